package app.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import app.DisconnectTimeoutTask;
import app.chat.CacheClearTask;
import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.FeatureFlags;
import app.chat.MessageQueue;
import app.chat.MessageRepository;
import app.chat.SegmentSettings;
import app.chat.session.SessionState;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;
import app.core2.ScheduledRunnable;

import im.twogo.goservice.GoService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tracks the socket connection state and the login state, informs registered listeners of state changes and
 * schedules automatic reconnects.
 */
@SuppressWarnings("WeakerAccess")
public final class ConnectionManager implements SocketConnection.ConnectionListener
{
   /**
    * One scheduled reconnect attempt; on a successful connect request it schedules the next one,
    * so attempts chain until a check stops them.
    */
   public class ReconnectTask implements Runnable
   {
      @Override
      public void run()
      {
         synchronized (ConnectionManager.this.lock)
         {
            // Five counts completed passes through the server list, as counted by
            // cycleServerAddress; past that, retries continue only if there was activity in the
            // last 60 seconds.
            if (ConnectionManager.this.reconnectAttempts == 5)
            {
               if (!ConnectionManager.this.isRecentActivity())
               {
                  // too many attempts and no recent activity: stop reconnecting
                  return;
               }
               else
               {
                  ConnectionManager.this.resetReconnect();
               }
            }

            if (ConnectionManager.this.paused)
            {
               // don't do anything, as autoreconnect has been disabled
               return;
            }
         }

         final GoService service = GoApplication.getAppInstance().getServiceSynchronous();

         if (service == null)
         {
            // unable to reconnect at the moment
            return;
         }

         if (!service.connectSocket())
         {
            return;
         }

         // Queues the next attempt even if this one later fails, so the chain keeps going while
         // connecting.
         ConnectionManager.this.scheduleReconnect();
      }
   }

   /**
    * Listener for connection and application state changes. Listeners are called from background threads and must
    * not do long-running work on them.
    */
   public interface ConnectionListener
   {
      void onSocketSendFailed();
      void onConnectionStateChange(final ConnectionState state, final LoginState loginState);

      /**
       * Listener to listen for "application state" changes, which ultimately ends up in the application UI in some
       * manner.
       *
       * @param state current connection state, see {@link ConnectionState}.
       * @param loginState new login state; see {@link LoginState}.
       */
      void onApplicationStateChange(final ConnectionState state, final LoginState loginState);
   }

   /**
    * NO_NETWORK and MAX_RECONNECTS are cleared to DISCONNECTED before a fresh reconnect in
    * handleSocketFailure and onForeground.
    */
   public enum ConnectionState
   {
      NO_NETWORK,
      MAX_RECONNECTS,
      DISCONNECTED,
      CONNECTING,
      CONNECTED,

      /**
       * pseudo-state reported by {@link #getConnectionState()} while the heartbeat is poor.
       */
      POOR_HEARTBEAT
   }

   public enum LoginState
   {
      PRE_LOGIN,
      SIGNUP,
      LOGGED_OUT,
      AUTO_LOGIN,
      LOGGING_IN,
      LOGGED_IN
   }

   // ========= access reference =========
   public static final ConnectionManager INSTANCE = new ConnectionManager();

   public static ConnectionManager getInstance()
   {
      return INSTANCE;
   }
   // ====================================

   public ConnectionState connectionState;
   public LoginState loginState;
   public volatile int reconnectAttempts;
   public volatile long reconnectDelayMs;
   public volatile boolean paused;
   public volatile boolean initialized;

   public ScheduledFuture<?> reconnectTask;
   public ScheduledFuture<?> delayedTask;
   public ScheduledFuture<?> foregroundTask;
   public int networkType;
   public volatile long lastActivityTime;
   public volatile boolean loggedInPending;
   public volatile boolean addressCyclingEnabled;
   public volatile boolean windowInitialized;

   /**
    * Addresses the server sent (IPR) for the next connection attempts, used before the server list.
    */
   public final List<Pair<String, Integer>> serverAddresses;

   public final LatencyTracker heartbeatMonitor;

   /**
    * Registered state listeners.
    */
   public final List<ConnectionListener> listeners;
   public final Object lock;
   public final ServerList serverList;

   public ConnectionManager()
   {
      // Auto-login is the default unless the user turned it off; a stored true starts the manager
      // logged out.
      this.loginState = AppPrefs.getBoolean("is_auto_login_disabled", false) ? LoginState.LOGGED_OUT : LoginState.AUTO_LOGIN;
      this.connectionState = ConnectionState.DISCONNECTED;
      this.networkType = getNetworkType();
      this.reconnectTask = null;
      this.delayedTask = null;
      this.paused = false;
      this.listeners = new ArrayList<ConnectionListener>();
      this.lock = new Object();
      this.reconnectAttempts = 0;
      this.reconnectDelayMs = 4000;
      this.lastActivityTime = System.currentTimeMillis();
      this.serverList = new ServerList();
      this.serverAddresses = new LinkedList<Pair<String, Integer>>();
      this.loggedInPending = false;
      this.addressCyclingEnabled = AppPrefs.getBoolean("connection_address_cycling_enabled", true);

      // The latency tracker is registered as a listener so it sees the same state changes as
      // everyone else.
      this.heartbeatMonitor = new LatencyTracker() {};
      this.addListener(this.heartbeatMonitor);
   }

   // =============== BEGIN SOCKET CONNECTION EVENT ================

   public void onConnected()
   {
      Thread.currentThread().getId();

      this.requestConnectionState(ConnectionState.CONNECTED);
      CommandSender.sendWithArgs(null, null, LoginState.PRE_LOGIN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "LVC", "");

      //if previously logged in, then proceed to auto-login
      if (this.getLoginState() == LoginState.AUTO_LOGIN)
      {
         final GoService service = GoApplication.getAppInstance().getServiceSynchronous();

         if (service != null)
         {
            service.login(null, null);
         }
      }
   }

   /**
    * Socket failures raised on the main thread are handled on the background executor with
    * priority 10, which keeps network and lock work off the UI thread.
    */
   public void reportSocketFailure(final CommandSender.ResponseMode responseMode, final boolean didSend)
   {
      if (AppUtils.isMainThread())
      {
         BackgroundExecutor background = BackgroundExecutor.INSTANCE;

         background.executor.execute(new PriorityFutureTask(background, new Runnable() {
            @Override
            public void run()
            {
               handleSocketFailure(responseMode, didSend);
            }
         }, 10));
      }
      else
      {
         handleSocketFailure(responseMode, didSend);
      }
   }

   public final void handleSocketFailure(final CommandSender.ResponseMode responseMode, final boolean didSend)
   {
      // Every state that restarts reconnecting first falls back to DISCONNECTED.
      ConnectionState additionalAttemptCheck = ConnectionState.DISCONNECTED;
      final ConnectionState state = this.getStoredConnectionState();
      final LoginState loginState = this.getLoginState();

      switch (state)
      {
         // Without a network nothing is attempted; the state stays NO_NETWORK until a later
         // failure or foreground event finds a connection.
         case NO_NETWORK:
         {
            //check if there's a network problem first
            if (isNetworkConnected())
            {
               this.requestConnectionState(additionalAttemptCheck);

               //request for reconnect
               this.tryReconnect(true);
            }
         }
         break;
         case MAX_RECONNECTS:
         {
            this.requestConnectionState(additionalAttemptCheck);
            this.tryReconnect(true);
         }
         break;
         // Uses no forced reset here, so the five-pass limit and the pending-task check still
         // apply while a reconnect is already running.
         case DISCONNECTED:
         case CONNECTING:
         {
            this.tryReconnect(false);
         }
         break;
         case CONNECTED:
         {
            switch (loginState)
            {
               case AUTO_LOGIN:
               {
                  final GoService service = GoApplication.getAppInstance().getServiceSynchronous();

                  if (service != null)
                  {
                     //re-attempt login
                     service.login(null, null);
                  }
               }
               break;
            }
         }
         break;
         case POOR_HEARTBEAT:
         {
            this.tryReconnect(true);
         }
         break;
      }

      // Listeners hear of a send failure only for alert-mode commands that actually reached the
      // send step.
      if ((responseMode == CommandSender.ResponseMode.ALERT) && didSend)
      {
         //notify listeners that sending failed
         List<ConnectionListener> mgrListeners = this.getListeners();
         for (ConnectionListener mgrListener : mgrListeners)
         {
            mgrListener.onSocketSendFailed();
         }
      }
   }

   /**
    * With reset true the attempt count and delay go back to their start values and any queued
    * reconnect is cancelled before connecting again.
    */
   public final void tryReconnect(final boolean reset)
   {
      synchronized (this.lock)
      {
         if (reset)
         {
            // force reset.
            this.resetReconnect();
         }
         else
         {
            if (this.reconnectAttempts == 5)
            {
               if (!this.isRecentActivity())
               {
                  // too many attempts and no activity within the last 60 seconds. do nothing for now.
                  return;
               }
               else
               {
                  // recent activity within the last 60 seconds, so reset reconnect timing
                  this.resetReconnect();
               }
            }
         }

         if (this.paused)
         {
            // don't do anything, as autoreconnect has been disabled
            return;
         }
      }

      final GoService service = GoApplication.getAppInstance().getServiceSynchronous();

      if (service == null)
      {
         // unable to reconnect at the moment
         return;
      }

      final boolean reconnectInProgress;

      // Read under the lock because scheduleReconnect and resetReconnect change reconnectTask from
      // other threads.
      synchronized (this.lock)
      {
         // if reconnect in progress, do not allow a new reconnect task to be queued
         reconnectInProgress = (this.reconnectTask != null) && !this.reconnectTask.isDone();
      }

      if (reconnectInProgress)
      {
         return;
      }

      if (!service.connectSocket())
      {
         return;
      }

      this.scheduleReconnect();
   }

   /**
    * The delay is the backoff plus 15 s: 4000 + 15000 = 19 s at first, and after one doubling 8000
    * + 15000 = 23 s.
    */
   public final void scheduleReconnect()
   {
      // the next reconnect runs after the current backoff delay plus a fixed 15 seconds
      final long nextReconnectDelay;

      synchronized (this.lock)
      {
         nextReconnectDelay = this.reconnectDelayMs + 15000;

         // If the executor has been shut down, no task is queued and reconnectTask keeps its old
         // value.
         try
         {
            BackgroundExecutor background = BackgroundExecutor.INSTANCE;
            this.reconnectTask = background.executor.schedule(new ScheduledRunnable(background, new ReconnectTask()), nextReconnectDelay, TimeUnit.MILLISECONDS);
         }
         catch (RejectedExecutionException e)
         {
            return;
         }
      }

      String.format("Next auto reconnect scheduled for %d seconds from now.", nextReconnectDelay / 1000);
   }

   // ============== END SOCKET CONNECTION EVENT ==========================

   // ============== BEGIN ACTIVITY EVENT =================================

   public void onForeground()
   {
      synchronized (this.lock)
      {
         // Cancels without interrupting, so a foreground task that is already running finishes.
         if (this.foregroundTask != null)
         {
            // cancel any pending foreground task
            this.foregroundTask.cancel(false);
         }
      }

      //unpause reconnecting
      this.paused = false;

      //handle the current state on a background thread
      BackgroundExecutor background = BackgroundExecutor.INSTANCE;

      background.executor.execute(new PriorityFutureTask(background, new Runnable()
      {
         @Override
         public void run()
         {
            ConnectionState defaultAssertionState = ConnectionState.DISCONNECTED;
            final ConnectionState state = getStoredConnectionState();
            final LoginState loginState = getLoginState();

            final String message = "foreground state: " + state;

            switch (state)
            {
               case NO_NETWORK:
               {
                  if (isNetworkConnected())
                  {
                     // network is available again: reset the state and reconnect
                     requestConnectionState(defaultAssertionState);

                     tryReconnect(true);
                  }
               }
               break;
               case MAX_RECONNECTS:
               {
                  requestConnectionState(defaultAssertionState);

                  tryReconnect(true);
               }
               break;
               case DISCONNECTED:
               case CONNECTING:
               // In the foreground every unconnected state forces a full reset, unlike
               // socket-failure handling, which only resets for POOR_HEARTBEAT.
               case POOR_HEARTBEAT:
               {
                  tryReconnect(true);
               }
               break;
               case CONNECTED:
               {
                  switch (loginState)
                  {
                     case AUTO_LOGIN:
                     {
                        GoService service = GoApplication.getAppInstance().getServiceSynchronous();

                        if (service != null)
                        {
                           //re-attempt login
                           service.login(null, null);
                        }
                     }
                     break;
                  }
               }
               break;
            }
         }
      }, 10));
   }

   // =========== END ACTIVITY EVENT ==================

   public final void resetReconnect()
   {
      // reset the reconnect attempts and delay so that auto reconnecting starts over.
      synchronized (this.lock)
      {
         this.reconnectAttempts = 0;
         this.reconnectDelayMs = 4000;

         // kill any pending reconnect
         if (this.reconnectTask != null)
         {
            this.reconnectTask.cancel(false);
            this.reconnectTask = null;
         }
      }
   }

   /**
    * Sets the login state of the active client. When called from the main thread, the state is applied on a
    * background thread.
    *
    * @param state new login state.
    */
   public void requestLoginState(LoginState state)
   {
      if (AppUtils.isMainThread())
      {
         BackgroundExecutor background = BackgroundExecutor.INSTANCE;
         final LoginState finalState = state;

         background.executor.execute(new PriorityFutureTask(background, new Runnable()
         {
            @Override
            public void run()
            {
               applyLoginState(finalState);
            }
         }, 10));
      }
      else
      {
         applyLoginState(state);
      }
   }

   public final void applyLoginState(final LoginState state)
   {
      synchronized (this.lock)
      {
         // Repeated requests for the same state do nothing, so listeners and side effects run only
         // on a real change.
         if (this.loginState == state)
         {
            // return out since this post may have been sent redundantly
            return;
         }

         state.toString();

         this.loginState = state;

         //a new login state invalidates any pending logged-in follow-up
         this.loggedInPending = false;
      }

      //inform listeners that the application state has changed
      final ConnectionState cState = this.getConnectionState();

      List<ConnectionListener> listeners = this.getListeners();
      for (ConnectionListener listener : listeners)
      {
         listener.onApplicationStateChange(cState, state);
      }

      switch (state)
      {
         case LOGGED_OUT:
         {
            ContactRepository.INSTANCE.refresh(true);

            GoApplication.updatePresence(ContactItem.Presence.OFFLINE, null, true);

            //clear stored features & settings data
            FeatureFlags.remoteLoaded = false;
            FeatureFlags.requestPending = false;
            SegmentSettings.segRequested = false;
            SegmentSettings.segDisabled = false;
            EventLogger.cacheLoaded = false;

            break;
         }
         case PRE_LOGIN:
            break;
         case AUTO_LOGIN:
         {
            ContactRepository.INSTANCE.refresh(true);

            AppPrefs.putBoolean("is_auto_login_disabled", false);

            //clear stored features & settings data
            FeatureFlags.remoteLoaded = false;
            FeatureFlags.requestPending = false;
            SegmentSettings.segRequested = false;
            SegmentSettings.segDisabled = false;
            EventLogger.cacheLoaded = false;

            break;
         }
         case LOGGING_IN:
         {
            ContactRepository.INSTANCE.refresh(true);

            if (this.delayedTask != null)
            {
               // The login watchdog is cancelled with interrupt, so a replacement LOGGING_IN or
               // LOGGED_IN stops an older watchdog even mid-run.
               this.delayedTask.cancel(true);
            }

            //if still logging in after 15 seconds, reconnect and fall back to auto-login
            BackgroundExecutor background = BackgroundExecutor.INSTANCE;
            final Runnable task1 = new Runnable()
            {
               @Override
               public void run()
               {
                  // Acts only if the login is still in progress after 15 s; any other state means
                  // the login ended and nothing is done.
                  if (ConnectionManager.getInstance().getLoginState() == ConnectionManager.LoginState.LOGGING_IN)
                  {
                     final GoService service = GoApplication.getAppInstance().getServiceSynchronous();
                     if (service == null)
                     {
                        return;
                     }
                     // Reset comes before the disconnect so a queued reconnect cannot race with
                     // the manual connect below.
                     resetReconnect();
                     //force a reconnect then
                     service.disconnectSocket();
                     ConnectionManager.this.requestLoginState(LoginState.AUTO_LOGIN);

                     if (!service.connectSocket())
                     {
                     }
                  }
               }
            };
            // Replaces the old handle; the reference is what later LOGGING_IN or LOGGED_IN
            // transitions cancel.
            this.delayedTask = background.executor.schedule(new ScheduledRunnable(background, task1), 15000, TimeUnit.MILLISECONDS);

            break;
         }
         case LOGGED_IN:
         {
            if (this.delayedTask != null)
            {
               this.delayedTask.cancel(true);
            }

            BackgroundExecutor background = BackgroundExecutor.INSTANCE;
            final MessageRepository messageRepo = MessageRepository.INSTANCE;
            background.executor.execute(new PriorityFutureTask(background, new CacheClearTask(messageRepo), 10));

            GoApplication.updatePresence(ContactItem.Presence.ONLINE, null, true);

            //reload features and segment settings
            FeatureFlags.remoteLoaded = false;
            FeatureFlags.requestPending = false;
            FeatureFlags.loadFeatures();
            SegmentSettings.init();
            EventLogger.cacheLoaded = false;

            CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.HIGH_PRIORITY, "MO");

            //send the follow-up requests after 30 seconds, at most once per login
            final Runnable task2 = new Runnable()
            {
               @Override
               public void run()
               {
                  // The check and set of loggedInPending happen under the lock so overlapping runs
                  // send the follow-up commands only once per login.
                  synchronized (ConnectionManager.this.lock)
                  {
                     if (ConnectionManager.this.getLoginState() != LoginState.LOGGED_IN)
                     {
                        ConnectionManager.this.loggedInPending = false;
                        return;
                     }
                     else if (ConnectionManager.this.loggedInPending)
                     {
                        return;
                     }
                     else
                     {
                        ConnectionManager.this.loggedInPending = true;
                     }
                  }

                  CommandSender.send(LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, "ACS");
                  CommandSender.send(LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, "UAPC");
                  CommandSender.send(LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, "SUL");
                  CommandSender.sendWithArgs(null, null, LoginState.PRE_LOGIN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "STG", "");

                  //make sure the message queue worker is running
                  MessageQueue.startWorker();

                  CommandSender.send(LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, "RRG");

                  CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "FLSG");
               }
            };

            // Not kept in a field, so it cannot be cancelled; the login-state check inside it
            // handles a logout in the meantime.
            background.executor.schedule(new ScheduledRunnable(background, task2), 30000, TimeUnit.MILLISECONDS);

            break;
         }
         case SIGNUP:
            break;
      }
   }

   /**
    * Sets the connection state. If the state changes, all listeners are informed. When called from the main thread,
    * the state is applied on a background thread.
    *
    * @param state connection state which we are applying to this manager.
    */
   public void requestConnectionState(final ConnectionState state)
   {
      if (AppUtils.isMainThread())
      {
         BackgroundExecutor background = BackgroundExecutor.INSTANCE;
         final ConnectionState finalState = state;

         background.executor.execute(new PriorityFutureTask(background, new Runnable()
         {
            @Override
            public void run()
            {
               applyConnectionState(finalState);
            }
         }, 10));
      }
      else
      {
         applyConnectionState(state);
      }
   }

   public final void applyConnectionState(ConnectionState state)
   {
      synchronized (this.lock)
      {
         // Repeated identical states return before listeners or teardown, so a second DISCONNECTED
         // does not reschedule the timeout or repeat cleanup.
         if (this.connectionState == state)
         {
            // return out since this post may have been sent redundantly
            if ((state == ConnectionState.CONNECTED) && (this.loginState == LoginState.LOGGED_IN))
            {
               return;
            }
            return;
         }

         final String message = "New connection state: " + state.toString() + ". Old state was: " + this.connectionState;
         this.connectionState = state;
      }

      final ConnectionState cState = this.getConnectionState();
      final LoginState lState = this.getLoginState();

      List<ConnectionListener> listeners = this.getListeners();
      for (ConnectionListener listener : listeners)
      {
         listener.onConnectionStateChange(cState, lState);
      }

      final GoService service = GoApplication.getAppInstance().getServiceSynchronous();
      switch (state)
      {
         case NO_NETWORK:
         case DISCONNECTED:
         case POOR_HEARTBEAT:
         {
            if (service != null)
            {
               // The first disconnect starts a 30 s timeout; a second disconnect while it is still
               // pending cancels it and marks all contacts offline at once.
               if ((service.reconnectTask == null) || service.reconnectTask.isDone() || service.reconnectTask.isCancelled())
               {
                  BackgroundExecutor background = BackgroundExecutor.INSTANCE;
                  service.reconnectTask = background.executor.schedule(new ScheduledRunnable(background, new DisconnectTimeoutTask(service)), 30000, TimeUnit.MILLISECONDS);
               }
               else
               {
                  service.reconnectTask.cancel(false);
                  ContactRepository.INSTANCE.setAllOffline();
               }
            }

            //flag for requesting refresh on new connection state
            ContactRepository.INSTANCE.refreshPending = false;

            SessionState.INSTANCE.reset();

            GoApplication.updatePresence(ContactItem.Presence.OFFLINE, null, true);

            MessageQueue.stopWorker();

            BackgroundExecutor background = BackgroundExecutor.INSTANCE;
            background.executor.execute(new PriorityFutureTask(background, new Runnable()
            {
               @Override
               public void run()
               {
                  MessageRepository.INSTANCE.refreshAll();
               }
            }, 10));

            // After losing the connection, any logged-in or logging-in state falls back to
            // auto-login, and pre-login falls back to signup.
            switch (this.loginState)
            {
               case AUTO_LOGIN:
               case LOGGING_IN:
               case LOGGED_IN:
               {
                  //attempt to automatically log in on reconnect.
                  this.requestLoginState(LoginState.AUTO_LOGIN);
               }
               break;
               case LOGGED_OUT:
               {
                  this.requestLoginState(LoginState.LOGGED_OUT);
               }
               break;
               case PRE_LOGIN:
               case SIGNUP:
               {
                  this.requestLoginState(LoginState.SIGNUP);
               }
               break;
            }
            break;
         }
      }
   }

   /**
    * Moves on to the next server address when address cycling is enabled. Each completed pass through the server
    * list doubles the reconnect delay and counts as a reconnect attempt.
    */
   public final void cycleServerAddress()
   {
      if (!this.addressCyclingEnabled)
      {
         return;
      }

      synchronized (this.lock)
      {
         final ServerList serverList = this.serverList;

         // A full pass ends at the last index: with 8 entries, moving from index 7 doubles the
         // delay and counts one attempt, then wraps to 0.
         if (serverList.serverIndex == serverList.servers.size() - 1)
         {
            this.reconnectDelayMs *= 2;
            this.reconnectAttempts++;
         }

         serverList.serverIndex = (serverList.serverIndex + 1) % serverList.servers.size();
      }
   }

   /**
    * @return the server for the next connection attempt: a queued server address, taken off the
    * queue, or else the current entry of the server list.
    */
   public Pair<String, Integer> getCurrentServer()
   {
      synchronized (this.lock)
      {
         if (!this.serverAddresses.isEmpty())
         {
            return this.serverAddresses.remove(0);
         }
         return this.serverList.servers.get(this.serverList.serverIndex);
      }
   }

   /**
    * @return the collapsed state of the connection window, as last stored.
    */
   public boolean isWindowInitialized()
   {
      return this.windowInitialized;
   }

   public void setWindowInitialized(final boolean windowInitialized)
   {
      this.windowInitialized = windowInitialized;
   }

   /**
    * Attaches a listener to this connection manager.
    *
    * @param listener listener to attach. The listener will receive events.
    */
   public void addListener(ConnectionListener listener)
   {
      synchronized (this.lock)
      {
         // Duplicates are ignored, so a listener registered twice is called once per event.
         if (!this.listeners.contains(listener))
         {
            this.listeners.add(listener);
         }
      }
   }

   /**
    * Detaches a listener from the connection manager.
    *
    * @param listener listener to detach. If the listener is already detached, this is a no-op.
    */
   public void removeListener(ConnectionListener listener)
   {
      synchronized (this.lock)
      {
         if (this.listeners.contains(listener))
         {
            this.listeners.remove(listener);
         }
      }
   }

   /**
    * @return current login state. See {@link LoginState} for the possible states.
    */
   public LoginState getLoginState()
   {
      synchronized (this.lock)
      {
         return this.loginState;
      }
   }

   /**
    * @return last known connection state, which may include a pseudo-state of a POOR connectionState issue. To retrieve
    * a non-heartbeat rounded-up socket connectionState, call {@link #getStoredConnectionState()}.
    */
   public ConnectionState getConnectionState()
   {
      // A poor heartbeat overrides even CONNECTED; use getStoredConnectionState for the real
      // socket state.
      if (this.heartbeatMonitor.isHeartbeatPoor())
      {
         return ConnectionState.POOR_HEARTBEAT;
      }
      else // connectionState is the current state
      {
         synchronized (this.lock)
         {
            return this.connectionState;
         }
      }
   }

   /**
    * @return last known stored connectionState (as opposed to what pseudo-state that {@link #getConnectionState()} would return
    * to represent).
    */
   public final ConnectionState getStoredConnectionState()
   {
      synchronized (this.lock)
      {
         return this.connectionState;
      }
   }

   /**
    * @return copy of the registered listeners.
    */
   public final List<ConnectionListener> getListeners()
   {
      synchronized (this.lock)
      {
         // Returns a copy so callers can iterate without the lock while listeners are added or
         // removed.
         return new ArrayList<ConnectionListener>(this.listeners);
      }
   }

   /**
    * @return true if no more than 60 seconds have passed since the last recorded activity.
    */
   public boolean isRecentActivity()
   {
      // A lastActivityTime in the future also counts as recent, because the difference is then
      // negative.
      return (System.currentTimeMillis() - this.lastActivityTime) <= 60000;
   }

   /**
    * @return true if any network is connected right now.
    */
   public static boolean isNetworkConnected() {
      ConnectivityManager cm = (ConnectivityManager) GoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
      // Any connected network of any type is enough; the first match ends the search.
      for (NetworkInfo info : networkInfos)
      {
         if (info != null && info.isConnected())
         {
            String typeName = info.getTypeName();
            return true;
         }
      }

      return false;
   }

   /*
    * @return int connection network type
    */
   public static int getNetworkType() {
      ConnectivityManager cm = (ConnectivityManager)GoApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
      NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
      for (NetworkInfo info : networkInfos)
      {
         if (info != null && info.isConnected())
         {
            String typeName = info.getTypeName();
            return info.getType();
         }
      }

      // -1 means no connected network was found.
      return -1;
   }

}
