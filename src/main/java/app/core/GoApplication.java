/*
 * An Android Application subclass that sets up process-wide state at startup and tracks whether
 * the app is in the foreground. onCreate stores the singleton, opens the database, resets
 * diagnostics and starts background loading, and the static helpers here assume it has already
 * run. Activities report pause and resume through onAnyActivityPaused and onAnyActivityResumed,
 * which post a TransitionRunnable on a main-thread Handler; that runnable switches focusState,
 * starts or cancels connection and location work, and sends a presence change. Callers that need
 * the GoService queue a callback, and the queue is drained once the service has been delivered
 * through setGoService.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.commands.CommandProtocol;
import app.connection.ConnectionManager;
import app.connection.DisableAutoReconnectTask;
import app.connection.SocketConnection;
import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.MessageRepository;
import app.chatlist.ChatListManager;
import app.billing.BillingManager;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.MediaStorage;
import app.core2.PermissionTask;
import app.fastlane.FastlaneManager;
import app.image.loader.ImageCache;
import app.location.LocationTracker;

import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;

@SuppressWarnings("deprecation")
public abstract class GoApplication extends MultiDexApplication
{
	/**
	 * Stays UNDETERMINED from onCreate until the first TransitionRunnable runs, so the service is
	 * not started before then.
	 */
	public enum FocusState
	{
		UNDETERMINED,
		BACKGROUND,
		FOREGROUND
	}

	/**
	 * Invoked with the ready service, either at once or later from setGoService or one of the get
	 * methods.
	 */
	public interface GoServiceCallback
	{
		void onGoServiceReady(GoService goService);
	}

	/**
	 * Delay in milliseconds for Handler.postDelayed: 8 * 1000 = 8000.
	 */
	public static final long APP_TRANSITION_TIMEOUT_MILLIS = 8 * 1000;
	public static final String LOG_TAG = "GoApp";
	public static GoApplication instance;
	public static ChatDatabase dbHelper;
	public static volatile FocusState focusState;
	/**
	 * Both fields are null until onCreate, so calling the pause or resume hooks earlier throws a
	 * NullPointerException.
	 */
	public static Handler appTransitionHandler;
	public static TransitionRunnable transitionRunnable;

	/**
	 * Repeating location task; it is non-null only while the app is in the foreground, because
	 * going to background cancels it and sets it to null.
	 */
	public static ScheduledFuture<?> locationCheckFuture;
	public static volatile ContactItem.Presence currentUserPresence;
	/**
	 * A single slot: setting it again replaces any task that has not yet run.
	 */
	public static PermissionTask tempPostPermissionAction = null;

	public volatile GoService goService;
	public SocketConnection goSocket;
	public final List<GoServiceCallback> goServiceCallbackList = new LinkedList<>();

	public static Context getInstance()
	{
		return instance;
	}

	public static GoApplication getAppInstance()
	{
		return instance;
	}

	public static FocusState getAppFocusState()
	{
		return focusState;
	}

	/**
	 * Before any presence has been set, this returns OFFLINE instead of null.
	 */
	public static ContactItem.Presence getPresence()
	{
		if(currentUserPresence != null)
		{
			return currentUserPresence;
		}
		else
		{
			return ContactItem.Presence.OFFLINE;
		}
	}

	public static void onAnyActivityResumed(String activityName, boolean immediate)
	{
		/*
		 With immediate set to false, the foreground transition is delayed by 8 seconds,
		 so that a following onAnyActivityPaused call can cancel it.
		 */
		appTransitionHandler.removeCallbacks(transitionRunnable);
		// The new runnable must be stored so that the next pause or resume call can remove it with
		// removeCallbacks.
		transitionRunnable = new TransitionRunnable(TransitionRunnable.RUNNABLE_MODE_RESUMED);
		if(immediate)
		{
			appTransitionHandler.post(transitionRunnable);
		}
		else
		{
			// Example: activity A pauses and B resumes 2 s later with immediate false; the pending
			// pause runnable is removed, and a resume runnable runs 8 s later, where it does
			// nothing if focusState is already FOREGROUND.
			appTransitionHandler.postDelayed(transitionRunnable, APP_TRANSITION_TIMEOUT_MILLIS);
		}
	}

	public static void setPostPermissionAction(PermissionTask runnable)
	{
		tempPostPermissionAction = runnable;
	}

	public static void executePostPermissionAction()
	{
		if(tempPostPermissionAction != null)
		{
			tempPostPermissionAction.checkPermissionsAndRunTask();
			// Cleared after the task runs, so each stored action runs at most once.
			tempPostPermissionAction = null;
		}
	}

	//when the next activity is resumed, the pending runnable is removed without execution
	public static void onAnyActivityPaused(String activityName)
	{
		appTransitionHandler.removeCallbacks(transitionRunnable);
		transitionRunnable = new TransitionRunnable(TransitionRunnable.RUNNABLE_MODE_PAUSED);
		// Going to background is always delayed, so switching quickly between activities never
		// marks the app as in the background.
		appTransitionHandler.postDelayed(transitionRunnable, APP_TRANSITION_TIMEOUT_MILLIS);
	}

	public static void updatePresence(final ContactItem.Presence presence, final AppUtils2.ResultCallback callback, final boolean saveToAppPrefs)
	{
		AppUtils2.sendPresence(presence, new AppUtils2.ResultCallback() {
			@Override
			public void onResult(ContactItem.Presence result)
			{
				// The static field is set before the caller's callback runs, so getPresence inside
				// that callback already returns the new value.
				GoApplication.currentUserPresence = result;

				if (callback != null)
				{
					callback.onResult(result);
				}

				// Listeners are told about the change with the code of the presence that came
				// back, which may differ from the one requested.
				CommandProtocol.notifyListeners("P", result.code);
			}
		}, saveToAppPrefs);
	}

	/**
	 * Copies the whole database file to "backup.db" in the same directory; a failed copy is
	 * reported to Crashlytics and never thrown.
	 */
	public static void backupDatabase(String dbName)
	{
		FileChannel src = null;
		FileChannel dst = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			File dbFile = getInstance().getDatabasePath(dbName);
			File dir = dbFile.getParentFile();
			fis = new FileInputStream(dbFile);
			fos = new FileOutputStream(new File(dir, "backup.db"));
			src = fis.getChannel();

			dst = fos.getChannel();
			// Copies src.size() bytes starting at position 0, so a second backup overwrites the
			// earlier copy.
			dst.transferFrom(src, 0, src.size());
		}
		catch(IOException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		finally
		{
			try
			{
				if(fis != null)
				{
					fis.close();
				}

				if(fos != null)
				{
					fos.close();
				}

				if(src != null)
				{
					src.close();
				}

				if(dst != null)
				{
					dst.close();
				}
			}
			catch(IOException ex)
			{
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// AppDiagnostics counts a change only when the orientation differs from the one it has
		// stored, so other configuration changes are not counted.
		AppDiagnostics.getShared().onOrientationChanged(newConfig);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be set first: AppDiagnostics reads resources through getInstance() when it is
		// initialised, and openDatabase passes getInstance() to ChatDatabase.
		instance = this;
		// Created on the thread that runs onCreate, which is the main thread, so the transition
		// runnables always run there.
		appTransitionHandler = new Handler();
		focusState = FocusState.UNDETERMINED;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		}

		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));


		goSocket = new SocketConnection(ConnectionManager.getInstance());
		// If opening the database fails, openDatabase rethrows the SQLiteException, and app
		// startup stops at this point.
		openDatabase();
		// The default of 25 means that, when no version is stored, the database is not rebuilt; a
		// stored 24 leads to recreateDatabase(24).
		int oldVersion = AppPrefs.getInt("current_database_version", 25);

		if(oldVersion < 25)
		{
			dbHelper.recreateDatabase(oldVersion);
		}

		AppDiagnostics.getShared().resetState();

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run()
			{
				ContactRepository.INSTANCE.loadContacts();

				MessageRepository.INSTANCE.loadMessages();

				ChatListManager.INSTANCE.initialize();

				FastlaneManager.INSTANCE.refresh();

				// Listeners are registered only after the repositories have loaded, in the same
				// task, so the first load does not send them change events.
				MessageRepository.INSTANCE.addListener(ContactRepository.INSTANCE);

				MessageRepository.INSTANCE.addListener(ChatListManager.INSTANCE);

				ContactRepository.INSTANCE.addListener(ChatListManager.INSTANCE);
			}
		});

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					MediaStorage.moveImagesToNewFolder();
					MediaStorage.removeOldProfilePictures();
					ImageCache.INSTANCE.sweepWebpFiles();
				}
				catch(Exception ex)
				{
					// Because one catch covers all three steps, an exception in one step skips the
					// steps after it but does not affect app startup.
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		});

		AppUtils2.refreshStorageState();

		BackgroundExecutor.getInstance().schedule(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs once, after a delay of 10000 passed to schedule.
				ImageCache.INSTANCE.removeInvalidImages();
			}
		}, 10000);

		//initialize the billing manager
		BillingManager.getInstance();

	}

	public void setGoService(GoService goService)
	{
		this.goService = goService;
		// The callbacks are copied and the list cleared while holding the lock; the callbacks then
		// run outside the lock, so a callback can queue a new callback without blocking.
		List<GoServiceCallback> currentCallbacks = new LinkedList<>();
		synchronized(goServiceCallbackList)
		{
			currentCallbacks.addAll(goServiceCallbackList);
			goServiceCallbackList.clear();
		}

		for(GoServiceCallback callback : currentCallbacks)
		{
			callback.onGoServiceReady(goService);
		}
	}

	public SocketConnection getSocket()
	{
		return goSocket;
	}

	/**
	 * Get the GoService asynchronously. When the service is ready, it is
	 * passed to the callback. The service is only started while the app is
	 * in the foreground.
	 *
	 * @param callback the callback to execute once the GoService is ready
	 */
	public void getServiceAsync(GoServiceCallback callback)
	{
		// The volatile field is read once, so the null check and the service handed to callbacks
		// use the same value.
		GoService goService = this.goService;
		boolean serviceReady = goService != null;

		if(!serviceReady)
		{
			synchronized(goServiceCallbackList)
			{
				goServiceCallbackList.add(callback);
			}

			// In the background or UNDETERMINED states the callback only waits in the queue until
			// setGoService or a later request runs it.
			if(focusState == FocusState.FOREGROUND)
			{
				Intent goServiceIntent = new Intent(getInstance(), GoService.class);
				GoApplication.getInstance().startService(goServiceIntent);
			}

			return;
		}

		List<GoServiceCallback> currentCallbacks = new LinkedList<>();
		synchronized(goServiceCallbackList)
		{
			currentCallbacks.addAll(goServiceCallbackList);
			// Earlier queued callbacks run before this one, so requests are served in the order
			// they arrived.
			currentCallbacks.add(callback);
			goServiceCallbackList.clear();
		}

		for(GoServiceCallback cb : currentCallbacks)
		{
			cb.onGoServiceReady(goService);
		}
	}

	/**
	 * Get the GoService synchronously. If it is not ready, null is returned.
	 *
	 * @return the current GoService instance, or null if it is not ready yet.
	 */
	public GoService getServiceSynchronous()
	{
		GoService goService = this.goService;

		if(goService == null)
		{
			// Like getServiceAsync, this starts the service only when the app is in the
			// foreground; otherwise the caller gets null and nothing is started.
			if(focusState == FocusState.FOREGROUND)
			{
				Intent goServiceIntent = new Intent(getInstance(), GoService.class);
				GoApplication.getInstance().startService(goServiceIntent);
			}
		}
		else
		{
			// A ready service also drains callbacks still waiting in the queue, so they are not
			// left behind.
			List<GoServiceCallback> currentCallbacks = new LinkedList<>();
			synchronized(goServiceCallbackList)
			{
				currentCallbacks.addAll(goServiceCallbackList);
				goServiceCallbackList.clear();
			}

			for(GoServiceCallback cb : currentCallbacks)
			{
				cb.onGoServiceReady(goService);
			}
		}

		return goService;
	}

	/**
	 * Called when/if on low memory.
	 *
	 * @param level Level can be one of the following:
	 *              TRIM_MEMORY_BACKGROUND
	 *              TRIM_MEMORY_COMPLETE
	 *              TRIM_MEMORY_MODERATE
	 *              TRIM_MEMORY_RUNNING_CRITICAL
	 *              TRIM_MEMORY_RUNNING_LOW
	 *              TRIM_MEMORY_RUNNING_MODERATE
	 *              TRIM_MEMORY_UI_HIDDEN
	 */
	@Override
	public void onTrimMemory(int level)
	{
		// Diagnostics record the level first and, at the RUNNING_LOW, RUNNING_CRITICAL, MODERATE
		// and COMPLETE levels, clear the bitmap cache before the superclass handles the call.
		AppDiagnostics.getShared().onTrimMemory(level);
		super.onTrimMemory(level);
	}

	public static void openDatabase()
	{
		SQLiteException exception = null;
		dbHelper = new ChatDatabase(getInstance());

		try
		{
			dbHelper.openWritableDatabase();
		}
		catch(SQLiteException e)
		{
			exception = e;
		}

		if(exception != null)
		{
			try
			{
				// Falls back to a read-only open only to log whether that open succeeds.
				dbHelper.openReadableDatabase();
				FirebaseCrashlytics.getInstance().log("Opened a readable only database.");
			}
			catch(SQLException e)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				FirebaseCrashlytics.getInstance().log(new StringBuilder().append("Encountered SQLiteException while opening readable database.\n").append(errors.toString()).toString());
			}

			// Whether or not the read-only open worked, the original writable failure is rethrown
			// to the caller.
			throw exception;
		}
	}


	/**
	 * Moves focusState to BACKGROUND (mode 0) or FOREGROUND (mode 1); if the state already
	 * matches, run does nothing.
	 */
	public static class TransitionRunnable implements Runnable
	{

		public static final int RUNNABLE_MODE_RESUMED = 1;
		public static final int RUNNABLE_MODE_PAUSED = 0;

		public int mode = 0; //1=resumed

		public TransitionRunnable(int mode)
		{
			this.mode = mode;
		}

		@Override
		public void run()
		{
			final ConnectionManager.LoginState loginState = ConnectionManager.LoginState.LOGGED_IN;
			final ContactItem.Presence p_away = ContactItem.Presence.AWAY;
			final ContactItem.Presence p_invisible = ContactItem.Presence.INVISIBLE;

			if(mode == TransitionRunnable.RUNNABLE_MODE_PAUSED)
			{
				if(focusState != FocusState.BACKGROUND)
				{
					focusState = FocusState.BACKGROUND;
					AppDiagnostics diagnostics = AppDiagnostics.getShared();
					diagnostics.appInForeground = false;
					FirebaseCrashlytics.getInstance().setCustomKey("app_in_fore_ground", Boolean.toString(diagnostics.appInForeground));
					ConnectionManager connectionManager = ConnectionManager.getInstance();

					synchronized(connectionManager.lock)
					{
						if(connectionManager.foregroundTask != null)
						{
							// Any earlier scheduled task is cancelled without interrupting it, so
							// only one task of this kind is pending.
							connectionManager.foregroundTask.cancel(false);
						}

						try
						{
							// Schedules DisableAutoReconnectTask after a delay of 720000, under
							// connectionManager.lock; a resume within that time can cancel it
							// through foregroundTask.
							connectionManager.foregroundTask = BackgroundExecutor.getInstance().schedule(new DisableAutoReconnectTask(connectionManager), 720000L);
						}
						catch(RejectedExecutionException e)
						{
						}
					}

					if(locationCheckFuture != null)
					{
						// Cancelled with interrupt and set to null, so the resume branch will
						// start a new repeating task.
						locationCheckFuture.cancel(true);
						locationCheckFuture = null;
					}

					ContactItem.Presence appPresence = getPresence();
					ConnectionManager.LoginState connectionLoginState = connectionManager.getLoginState();

					// A user who set INVISIBLE or AWAY keeps that presence; only a logged-in user
					// with another presence is marked INACTIVE here.
					if(appPresence != p_invisible && appPresence != p_away && connectionLoginState == loginState)
					{
						GoApplication.getAppInstance().getServiceAsync(new GoServiceCallback() {
							@Override
							public void onGoServiceReady(GoService goService)
							{
								// Passes false for saveToAppPrefs, so this automatic change does
								// not replace the presence the user chose.
								updatePresence(ContactItem.Presence.INACTIVE, null, false);
							}
						});
					}
				}
			}
			else if(mode == TransitionRunnable.RUNNABLE_MODE_RESUMED)
			{
				if(focusState != FocusState.FOREGROUND)
				{
					focusState = FocusState.FOREGROUND;
					AppDiagnostics diagnostics = AppDiagnostics.getShared();
					diagnostics.appInForeground = true;
					FirebaseCrashlytics.getInstance().setCustomKey("app_in_fore_ground", Boolean.toString(diagnostics.appInForeground));
					ConnectionManager connectionManager = ConnectionManager.getInstance();
					connectionManager.onForeground();

					// Starts the location task only when none is running, so resuming several
					// times never schedules two of them.
					if(locationCheckFuture == null || locationCheckFuture.isCancelled())
					{

						// Arguments 0 and 310000 go to scheduleRepeating, with GPS and then
						// network updates tried on each run.
						locationCheckFuture = BackgroundExecutor.getInstance().scheduleRepeating(new Runnable() {
							@Override
							public void run()
							{
								LocationTracker.INSTANCE.tryGpsUpdate();
								LocationTracker.INSTANCE.tryNetworkUpdate();
							}
						}, 0, 310000L);

					}

					ContactItem.Presence appPresence = getPresence();
					ConnectionManager.LoginState connectionLoginState = connectionManager.getLoginState();

					if(appPresence != p_invisible && appPresence != p_away && connectionLoginState == loginState)
					{
						GoApplication.getAppInstance().getServiceAsync(new GoServiceCallback() {
							@Override
							public void onGoServiceReady(GoService goService)
							{
								// Under the same condition as the pause branch, the user is set
								// back to ONLINE.
								updatePresence(ContactItem.Presence.ONLINE, null, false);
							}
						});
					}

				}
			}
		}
	}

}
