package app.connection;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager.ConnectionState;
import app.connection.ConnectionManager.LoginState;
import app.core.GoApplication;
import app.core2.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * The socket's heartbeat. While connected, a silence of PING_INTERVAL_MS makes it ping the server
 * with Z; when no answer comes within TIMEOUT_MS the heartbeat counts as poor, and
 * ConnectionManager reports POOR_HEARTBEAT until the server's Z, or any later packet, arrives.
 */
public class LatencyTracker implements ConnectionManager.ConnectionListener
{
   public static final long PING_INTERVAL_MS = 30000;
   public static final long TIMEOUT_MS = 15000;

   /**
    * System.nanoTime() of the last packet read from the socket; the reader threads set it under
    * this tracker's lock.
    */
   public long lastPacketTime = System.nanoTime();

   /** Runs out TIMEOUT_MS after a ping unless the answer cancels it. */
   public ScheduledFuture<?> pendingTimeout;
   public ScheduledFuture<?> checkTask;
   public volatile boolean poor;

   public boolean isHeartbeatPoor()
   {
      return this.poor;
   }

   /**
    * Starts over as if a packet had just arrived: no ping is outstanding and the heartbeat is good.
    */
   public void reset()
   {
      synchronized (this)
      {
         this.lastPacketTime = System.nanoTime();
         if (this.pendingTimeout != null)
         {
            this.pendingTimeout.cancel(false);
            this.pendingTimeout = null;
         }
      }
      this.setPoor(false);
   }

   /**
    * The server answered the ping.
    */
   public void stop()
   {
      synchronized (this)
      {
         this.pendingTimeout = null;
      }
      this.setPoor(false);
   }

   /**
    * Pings when nothing has arrived for PING_INTERVAL_MS and no ping is outstanding; traffic seen
    * within the interval ends a poor heartbeat.
    */
   public void check()
   {
      final boolean ping;
      synchronized (this)
      {
         if (this.pendingTimeout != null)
         {
            return;
         }
         ping = System.nanoTime() - this.lastPacketTime >= PING_INTERVAL_MS * 1000000L;
         if (ping)
         {
            this.pendingTimeout = BackgroundExecutor.INSTANCE.schedule(new Runnable()
            {
               @Override
               public void run()
               {
                  synchronized (LatencyTracker.this)
                  {
                     LatencyTracker.this.pendingTimeout = null;
                  }
                  LatencyTracker.this.setPoor(true);
               }
            }, TIMEOUT_MS);
         }
      }

      if (!ping)
      {
         this.setPoor(false);
         return;
      }
      // Written straight to the socket: the command queue fails every command while the heartbeat
      // is poor, and the ping is what ends that state.
      final SocketConnection socket = GoApplication.getAppInstance().getSocket();
      if (socket != null)
      {
         socket.sendMessage(new QueuedTask(CommandSender.encode("Z"), LoginState.PRE_LOGIN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.HIGH_PRIORITY, null, null));
      }
   }

   /**
    * Listeners hear of a change as a connection state change, with POOR_HEARTBEAT while it is poor.
    */
   public void setPoor(final boolean poor)
   {
      synchronized (this)
      {
         if (this.poor == poor)
         {
            return;
         }
         this.poor = poor;
      }

      final ConnectionManager manager = ConnectionManager.INSTANCE;
      final ConnectionState state = manager.getConnectionState();
      final LoginState loginState = manager.getLoginState();
      final List<ConnectionManager.ConnectionListener> listeners = manager.getListeners();
      for (ConnectionManager.ConnectionListener listener : listeners)
      {
         if (listener != this)
         {
            listener.onConnectionStateChange(state, loginState);
         }
      }
   }

   /**
    * Follows the stored socket state, since the reported one reads POOR_HEARTBEAT while poor.
    */
   @Override
   public void onConnectionStateChange(final ConnectionState state, final LoginState loginState)
   {
      final ConnectionState stored = ConnectionManager.INSTANCE.getStoredConnectionState();
      synchronized (this)
      {
         if (stored == ConnectionState.CONNECTED)
         {
            if (this.checkTask == null)
            {
               this.lastPacketTime = System.nanoTime();
               this.checkTask = BackgroundExecutor.INSTANCE.scheduleRepeating(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     LatencyTracker.this.check();
                  }
               }, PING_INTERVAL_MS, PING_INTERVAL_MS);
            }
            return;
         }
         // Any other state has no live socket, which ends the heartbeat until the next CONNECTED.
         if (this.checkTask != null)
         {
            this.checkTask.cancel(false);
            this.checkTask = null;
         }
         if (this.pendingTimeout != null)
         {
            this.pendingTimeout.cancel(false);
            this.pendingTimeout = null;
         }
      }
      this.setPoor(false);
   }

   @Override
   public void onApplicationStateChange(final ConnectionState state, final LoginState loginState)
   {
   }

   @Override
   public void onSocketSendFailed()
   {
   }
}
