package app.core;

import static android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import app.commands.CommandProtocol;
import app.commands.EventLogger;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.image.loader.ImageCache;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppDiagnostics
{
	public static final AppDiagnostics sharedInstance = new AppDiagnostics();
	public static final AppDiagnostics INSTANCE = sharedInstance;

	
	public volatile boolean loggingEnabled = false;

	public volatile boolean appInForeground = false;

	public boolean systemLowMemory = false;

	public int lastTrimLevel = -1;

	public int orientation = GoApplication.getInstance().getResources().getConfiguration().orientation;
	public int orientationChangeCount = 0;

	public int memoryWarningCount = 0;
	public int activityCount = 0;
	public int pausedCount = 0;
	public int stoppedCount = 0;
	public int oomeCount = 0;

	public static AppDiagnostics getShared()
	{
		return sharedInstance;
	}

	public void logEntry(String tag, String message)
	{
		if(loggingEnabled)
		{
			logMessage(tag, " >>> " + message + " >>>");
		}
	}

	public void logExit(String tag, String message)
	{
		if(loggingEnabled)
		{
			logMessage(tag, " <<< " + message + " <<<");
		}
	}

	public void logMessage(String tag, String message)
	{
		if(loggingEnabled)
		{
			long threadId = Thread.currentThread().getId();
			String loggingTag = AppUtils2.isNotEmpty(tag) ? tag : "None";
			message = message.replaceAll(String.valueOf('\u0001'), " | ");
			message = message.replaceAll(String.valueOf('\u0002'), ",");
			message = message.replaceAll(String.valueOf(CommandProtocol.UNIT_SEPARATOR), "(037)");
			EventLogger.log(new StringBuilder().append("ThreadId: ").append(threadId).append(". ").append(loggingTag).append(". ").append(message).toString(), null, null);
		}
	}

	public void resetState()
	{
		appInForeground = false;
		systemLowMemory = false;
		lastTrimLevel = -1;
		orientation = GoApplication.getInstance().getResources().getConfiguration().orientation;
		orientationChangeCount = 0;
		memoryWarningCount = 0;
		activityCount = 0;
		pausedCount = 0;
		stoppedCount = 0;
		oomeCount = 0;

		FirebaseCrashlytics.getInstance().setCustomKey("time_app_created", AppUtils.currentUtcTimestamp());
		String osBuild = new StringBuilder().append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")").toString();
		String apiLevel = new StringBuilder().append(Build.VERSION.SDK_INT).append("").toString();
		String device = Build.DEVICE;
		String manufacturer = Build.MANUFACTURER;
		String modelAndProduct = new StringBuilder().append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")").toString();
		String screenSize = new StringBuilder().append(AppUtils2.getScreenWidth()).append(" x ").append(AppUtils2.getScreenHeight()).toString();
		String screenDensity = new StringBuilder().append(GoApplication.getInstance().getResources().getDisplayMetrics().densityDpi).append("").toString();
		FirebaseCrashlytics.getInstance().setCustomKey("os_version", osBuild);
		FirebaseCrashlytics.getInstance().setCustomKey("os_api_level", apiLevel);
		FirebaseCrashlytics.getInstance().setCustomKey("device", device);
		FirebaseCrashlytics.getInstance().setCustomKey("manufacturer", manufacturer);
		FirebaseCrashlytics.getInstance().setCustomKey("model_and_product", modelAndProduct);
		FirebaseCrashlytics.getInstance().setCustomKey("resolution", screenSize);
		FirebaseCrashlytics.getInstance().setCustomKey("screenDensity", screenDensity);

		Date buildDate = new Date(1635140763198L);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateString = new StringBuilder().append(dateFormat.format(buildDate)).append(" (GMT)").toString();
		FirebaseCrashlytics.getInstance().setCustomKey("build_date", dateString);
	}


	public void onOrientationChanged(Configuration configuration)
	{
		if(orientation != configuration.orientation)
		{
			orientation = configuration.orientation;
			orientationChangeCount += 1;
			FirebaseCrashlytics.getInstance().setCustomKey("num_orientation_changes", Integer.toString(orientationChangeCount));
		}
	}

	public void onTrimMemory(int level)
	{
		systemLowMemory = true;
		FirebaseCrashlytics.getInstance().setCustomKey("is_system_low_memory", Boolean.toString(systemLowMemory));
		lastTrimLevel = level;

		switch(level)
		{
			case TRIM_MEMORY_RUNNING_MODERATE:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_RUNNING_MODERATE");
				break;
			}

			case TRIM_MEMORY_RUNNING_LOW:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_RUNNING_LOW");
				ImageCache.INSTANCE.clearBitmapCache();
				break;
			}
			case TRIM_MEMORY_RUNNING_CRITICAL:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_RUNNING_CRITICAL");
				ImageCache.INSTANCE.clearBitmapCache();
				break;
			}
			case TRIM_MEMORY_UI_HIDDEN:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_UI_HIDDEN");
				break;
			}
			case TRIM_MEMORY_BACKGROUND:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_BACKGROUND");
				break;
			}
			case TRIM_MEMORY_MODERATE:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_MODERATE");
				ImageCache.INSTANCE.clearBitmapCache();
				break;
			}
			case TRIM_MEMORY_COMPLETE:
			{
				FirebaseCrashlytics.getInstance().setCustomKey("memory_trim_level", "TRIM_MEMORY_COMPLETE");
				ImageCache.INSTANCE.clearBitmapCache();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/*
	 * The step a media capture or its processing has reached, kept for the crash reports.
	 */
	public void trackMediaCaptureStarted()
	{
		FirebaseCrashlytics.getInstance().setCustomKey("media_capture_state", "capture_started");
	}

	public void trackMediaCaptureComplete()
	{
		FirebaseCrashlytics.getInstance().setCustomKey("media_capture_state", "capture_complete");
	}

	public void trackMediaProcessingStarted()
	{
		FirebaseCrashlytics.getInstance().setCustomKey("media_capture_state", "processing_started");
	}

	public void trackMediaProcessingComplete()
	{
		FirebaseCrashlytics.getInstance().setCustomKey("media_capture_state", "processing_complete");
	}

	public void logOutOfMemory(OutOfMemoryError e, String cause)
	{
		this.oomeCount += 1;
		FirebaseCrashlytics.getInstance().setCustomKey("num_oome_caught", Integer.toString(oomeCount));
		FirebaseCrashlytics.getInstance().setCustomKey("last_oome_cause", cause);
		final Runtime runtime = Runtime.getRuntime();
		final long free = runtime.freeMemory();
		final long max = runtime.maxMemory();
		final long total = runtime.totalMemory();
		final long mb = 1024 * 1024;
		final long heapFreeSpaceMb = free / mb;
		final long heapMaxMb = max / mb;
		final long heapSizeMb = total / mb;

		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) GoApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		final long systemAvailableMb = memoryInfo.availMem / mb;
		final boolean systemInLowMemoryState = memoryInfo.lowMemory;
		final long systemLowMemoryThresholdMb = memoryInfo.threshold / mb;
		final long systemTotalMb = memoryInfo.totalMem != -1 ? memoryInfo.totalMem / mb : memoryInfo.totalMem;

		String text = "Heap free space: " + heapFreeSpaceMb + " MB - Heap max size: " + heapMaxMb + " MB - Heap current size: " + heapSizeMb + " MB - System available memory: " + systemAvailableMb + " MB - System in low memory state: " + systemInLowMemoryState + " - System low memory threshold: " + systemLowMemoryThresholdMb + " MB - System total memory: " + systemTotalMb + " MB";
		FirebaseCrashlytics.getInstance().setCustomKey("memory_info_dump", text);
		FirebaseCrashlytics.getInstance().recordException(e);
		ImageCache.INSTANCE.clearBitmapCache();
		System.gc();
	}
}
