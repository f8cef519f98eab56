package app.commands;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.chat.AlbumImage;
import app.chat.NamedValue;
import app.chat.ShareEvent;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import app.core2.Jid;
import app.core2.TriState;
import app.location.LocationTracker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import okhttp3.HttpUrl;

import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.tz.DateTimeZoneBuilder;

import java.io.Closeable;
import java.io.DataInput;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Builds and sends event log commands, and holds shared static helpers.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class EventLogger {
    public enum Mode {
        DEFAULT(0);

        public int value;

        Mode(int value) {
            this.value = value;
        }

        public static Mode fromValue(int value) {
            if (value < 0) {
                throw new IllegalArgumentException();
            }

            for (Mode mode : Mode.values()) {
                if (value == mode.value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public enum SaveResult {
        SUCCESS(0),
        SAVING_FAILED_RETRY(1),
        SAVING_FAILED_ABORT(2);

        public int value;

        SaveResult(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static volatile long lastLocationTime;
    public static volatile String rosterToken;
    public static volatile boolean cacheLoaded;
    public static PeriodFormatter iso8601PeriodPrinter;

    /**
     * Builds the task that reports the app version.
     */
    public static QueuedTask getAppVersionInfo() {
        String appVer;
        int appVerCode;

        try {
            Context context = GoApplication.getInstance();
            appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appVerCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            appVer = "unknown";
            appVerCode = 0;
        }

        String command = CommandSender.encode("BA", appVer, String.valueOf(appVerCode));
        return new QueuedTask(
                command,
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                null,
                null
        );
    }

    public static QueuedTask getTrackerInfo() {
        String trackerID = AppPrefs.getString("tracker_id", "null");

        if (trackerID.equals("null")) {
            AppPrefs.putBoolean("is_new_install", true);
        } else {
            AppPrefs.putBoolean("is_new_install", false);
        }
        String command = CommandSender.encode("CTID", trackerID);
        return new QueuedTask(
                command,
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                null,
                null
        );
    }

    public static QueuedTask getDeviceInfo() {
        int screenWidth = AppUtils2.getScreenWidth();
        int screenHeight = AppUtils2.getScreenHeight();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL + "(" + Build.PRODUCT + ")";
        String androidVer = System.getProperty("os.version");
        int sdkVer = Build.VERSION.SDK_INT;
        int keypad = GoApplication.getInstance().getResources().getConfiguration().keyboard;
        String res = screenWidth + "x" + screenHeight;
        DisplayMetrics displayMetrics = GoApplication.getInstance().getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        String landscapeMode = (AppUtils2.hasSystemFeature2(PackageManager.FEATURE_SCREEN_LANDSCAPE) && !AppUtils2.hasSystemFeature2(PackageManager.FEATURE_SCREEN_PORTRAIT)) ? "1" : "0";
        String wifiSupport = AppUtils2.hasSystemFeature2(PackageManager.FEATURE_WIFI) ? "1" : "0";
        String smsSupport = AppUtils2.hasSystemFeature2(PackageManager.FEATURE_TELEPHONY) ? "1" : "0";
        String locFeature = AppUtils2.hasSystemFeature2(PackageManager.FEATURE_LOCATION_GPS) ? "1" : "0";
        String cameraFeature = AppUtils2.hasSystemFeature2(PackageManager.FEATURE_CAMERA) ? "1" : "0";
        String camera2Feature = AppUtils2.hasSystemFeature2(PackageManager.FEATURE_CAMERA_FRONT) ? "1" : "0";

        String command = CommandSender.encode("DA", manufacturer, model, androidVer, String.valueOf(sdkVer), String.valueOf(keypad), res, String.valueOf(densityDpi), landscapeMode, wifiSupport, smsSupport, locFeature, cameraFeature, camera2Feature);
        return new QueuedTask(
                command,
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                null,
                null
        );
    }

    public static QueuedTask getCountryInfo() {
        String lang = "en";

        String alCode = AppPrefs.getString("country_code", "null");

        String simCountryCode = "null";
        String result = "0";
        try {
            long mb = AppUtils2.getExternalStorageFreeMb();
            result = String.valueOf(mb);
        } catch (InvalidUsernameException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (InvalidJidException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) GoApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMb = mi.availMem / 1048576L;

        String deviceID = "null";
        String isFreshInstall = AppPrefs.getBoolean("is_new_install", true) ? "1" : "0";

        int hasExistingGoogleAccount = 0;
        TriState status;
        if (ContextCompat.checkSelfPermission(GoApplication.getAppInstance(), "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
            if (AccountManager.get(GoApplication.getInstance()).getAccountsByType("com.google").length >= 1) {
                status = TriState.TRUE;
            } else {
                status = TriState.FALSE;
            }
        } else {
            status = TriState.UNSET;
        }
        status.name();
        switch (status) {
            case TRUE:
                hasExistingGoogleAccount = 1; break;
            case FALSE: hasExistingGoogleAccount = 0; break;
            case UNSET: hasExistingGoogleAccount = 2; break;
        }

        androidx.core.util.Pair<Long, Long> googlePlayVersions = AppUtils.getGooglePlayVersions(GoApplication.getAppInstance());

        String command = CommandSender.encode("SA", lang, alCode, simCountryCode, String.valueOf(availableMb), result, isFreshInstall,
                deviceID, "1", String.valueOf(hasExistingGoogleAccount), String.valueOf(googlePlayVersions.first), String.valueOf(googlePlayVersions.second), "1");
        return new QueuedTask(
                command,
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                null,
                null
        );
    }


    public static void logDeviceError(String deviceError, String reqId, int epochTimeUTCInRequestHeaderSent, Runnable successTask, Runnable failureTask) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "VDER",
                //Variable number of arguments
                deviceError,
                reqId,
                String.valueOf(epochTimeUTCInRequestHeaderSent)
        );
    }

    public static void logLocation(Location location, boolean automaticRequest, Runnable successTask, Runnable failureTask) {
        LocationTracker.LocationProvider provider = LocationTracker.LocationProvider.NONE;
        String providerString = location.getProvider();
        if (LocationManager.GPS_PROVIDER.equals(providerString)) {
            provider = LocationTracker.LocationProvider.GPS;
        } else if (LocationManager.NETWORK_PROVIDER.equals(providerString)) {
            provider = LocationTracker.LocationProvider.NETWORK;
        }

        CommandSender.sendWithArgs(
                successTask,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "DL",
                //Variable number of arguments
                String.valueOf(location.getTime()),
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()),
                String.valueOf(location.getAltitude()),
                String.valueOf(location.getAccuracy()),
                "",
                automaticRequest ? "1" : "0",
                String.valueOf(provider.value)
        );
    }

    public static void logCalrEvent(String deviceId, String airplaneMode, String deviceTime, int maxSyncId, Runnable successTask, Runnable failureTask) {
        CommandSender.sendWithArgs(
                successTask,
                failureTask,
                ConnectionManager.LoginState.AUTO_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "CALR",
                //Variable Number of Arguments
                deviceId,
                deviceTime,
                airplaneMode,
                String.valueOf(maxSyncId)
        );
    }

    public static void logM2Event(
            Mode mode, Jid companion, long messageSeqId, String reelServerId, Runnable successTask, Runnable failTask) {
        CommandSender.sendWithArgs(
                null, null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "M2",
                //Variable number of arguments
                String.valueOf(mode.value),
                companion.getLocalPart(),
                String.valueOf(messageSeqId),
                reelServerId
        );
    }

    public static void logM2ResultEvent(
            Mode mode,
            Jid companion,
            long messageSeqId,
            SaveResult saveResult,
            Runnable successTask,
            Runnable failTask
    ) {
        CommandSender.sendWithArgs(
                null, null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "M2R",
                //Variable number of arguments
                String.valueOf(mode.value),
                companion.getLocalPart(),
                String.valueOf(messageSeqId),
                saveResult.toString()
        );
    }

    public static void recordResponse(String contactSyncHashMd5, boolean firstAttempt) {
        String containsDelta = firstAttempt ? "1" : "0";

        CommandSender.send(
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.DEFER,
                "ICR",
                contactSyncHashMd5,
                containsDelta
        );
    }

    public static void logM2vEvent(
            Mode mode, Jid companion, long messageSeqId, String tempFileId, String reelServerId, long fileSize, Runnable successTask, Runnable failTask) {
        String fileSizeStr = String.valueOf(fileSize);

        CommandSender.sendWithArgs(
                null, null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "M2V",
                //Variable Lenght Arg
                String.valueOf(mode.value),
                companion.getLocalPart(),
                String.valueOf(messageSeqId),
                tempFileId,
                reelServerId,
                fileSizeStr
        );
    }


    public static void logMpg2Event() {
        CommandSender.send(
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                "MPG2",
                "1"
        );
    }

    public static void requestDiscoverySettings(Runnable success, Runnable failure) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "DSG",
                "1"
        );
    }

    public static void logRecordingStart(String companion, String messageServerId, String localId, int duration, long direction, Runnable success, Runnable failure) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "IG2",
                //Variable Number of args
                companion,
                messageServerId,
                localId,
                String.valueOf(duration),
                String.valueOf(direction)
        );
    }

    public static void requestImage(String companion, String clientMessageId, int duration, Runnable success, Runnable failure) {
        if (!AppUtils2.isNotEmpty(companion)) {
            return;
        }
        CommandSender.sendWithArgs(
                success,
                failure,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "IG",
                //Variable arg list
                companion,
                clientMessageId,
                String.valueOf(duration)
        );
    }

    /**
     * Answers an IG2 download with IG2RER: the file id, its hash and 1 while the download is
     * still wanted, else 0.
     */
    public static void logEvent(String fileId, String hashCode, int open, Runnable success, Runnable failure) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "IG2RER",
                fileId,
                hashCode,
                String.valueOf(open)
        );
    }

    /**
     * The same IG2RER answer as logEvent, for a download that failed.
     */
    public static void logDownloadFailure(String fileId, String hashCode, int open, Runnable success, Runnable failure) {
        logEvent(fileId, hashCode, open, success, failure);
    }

    public static void logM2reEvent(Mode mode, Jid companion, long messageSeqId, Runnable successTask, Runnable failTask) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "M2RE",
                //Variable number of args
                String.valueOf(mode.value),
                companion.getLocalPart(),
                String.valueOf(messageSeqId)
        );
    }

    public static void runWithFallback(String clientToken, Runnable successTask, Runnable failTask) {
        CommandSender.sendWithArgs(
                successTask,
                failTask,
                ConnectionManager.LoginState.AUTO_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "SWLG",
                clientToken
        );
    }

    public static void logPrrEvent(Jid... participants) {
        List<String> userList = new ArrayList<String>();
        for (Jid jid : participants) {
            userList.add(jid.jid);
        }

        CommandSender.sendList(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "PRR",
                userList
        );
    }

    public static void log(String contactRulesHash, Runnable success, Runnable failure) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "RLE",
                //Variable Number of args
                contactRulesHash
        );
    }

    public static void logUsrlEvent(String contactRule, Runnable success, Runnable failure) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "USRL",
                //Variable number of args
                contactRule
        );
    }

    public static void logFlelgEvent(Runnable success, Runnable failure, List<Long> blockedUsers) {
        List<String> data = new ArrayList<String>();
        for (Long userId : blockedUsers) {
            data.add(String.valueOf(userId));
        }
        CommandSender.sendList(
                null, null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "FLELG",
                data
        );
    }

    public static void logSlotWithoutAdUnit(Runnable success, Runnable failure, String urlPrefix, int batchSize, List<androidx.core.util.Pair<String, String>> additionalIds) {
        if (additionalIds == null || additionalIds.size() == 0) {
            CommandSender.sendWithArgs(
                    null,
                    null,
                    ConnectionManager.LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.IGNORE,
                    QueuedTask.TaskPriority.LOW_PRIORITY,
                    "AUCG",
                    //Variable number of args
                    urlPrefix,
                    String.valueOf(batchSize)
            );
        } else {
            StringBuilder builder = new StringBuilder();

            for (androidx.core.util.Pair<String, String> entry : additionalIds) {
                if (builder.length() > 0) {
                    builder.append('\u0003');
                }
                builder.append(entry.first)
                        .append('\u0002')
                        .append(entry.second);
            }

            CommandSender.sendWithArgs(
                    null, null,
                    ConnectionManager.LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.IGNORE,
                    QueuedTask.TaskPriority.LOW_PRIORITY,
                    "AUCG",
                    //Variable Number of args
                    urlPrefix,
                    String.valueOf(batchSize),
                    builder.toString()
            );
        }
    }

    public static void logAutoLoginAlert(
            String deviceId, ShareEvent event,
            String appInstalled,
            int penalyApplied, Runnable successTask,
            Runnable failTask
    ) {
        int alertCode = event.code;
        CommandSender.sendWithArgs(
                successTask,
                failTask,
                ConnectionManager.LoginState.AUTO_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "CABP",
                //Variable Length args
                deviceId,
                appInstalled,
                String.valueOf(alertCode),
                String.valueOf(penalyApplied)
        );
    }

    public static void logPaidEvent(String deviceId, int deviceLanguageId, Runnable successTask, Runnable failTask) {
        CommandSender.sendWithArgs(
                null,
                failTask,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "PAID",
                //Var length Args
                deviceId,
                String.valueOf(deviceLanguageId)
        );
    }

    public static void logProfileChange(String feature, String functionName, String errorMessage) {
        CommandSender.send(
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT,
                "PFU",
                feature,
                functionName,
                errorMessage
        );
    }

    public static void logPaiuEvent(String contactHash, String reqID, String comV, int actV, Rect boundsOnScreen, Runnable successTask, Runnable failTask) {
        String command;
        if (actV == -1) {
            command = "PAIU2";
        } else {
            command = "PAIU";
        }
        ArrayList<String> arr = new ArrayList<String>();
        arr.add(contactHash);
        arr.add(reqID);
        arr.add(comV);
        if (actV != -1) {
            arr.add(String.valueOf(actV));
        }
        arr.add(String.valueOf(boundsOnScreen.left));
        arr.add(String.valueOf(boundsOnScreen.top));
        arr.add(String.valueOf(boundsOnScreen.right));
        arr.add(String.valueOf(boundsOnScreen.bottom));
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                command,
                //Var length args
                arr.toArray(new String[0])
        );
    }

    public static void submitRating(String contactHash, int wp, String sentFrom, Runnable successTask, Runnable failTask) {
        if (TextUtils.isEmpty(sentFrom)) {
            CommandSender.sendWithArgs(
                    null,
                    null,
                    ConnectionManager.LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.IGNORE,
                    QueuedTask.TaskPriority.LOW_PRIORITY,
                    "USRP",
                    contactHash,
                    String.valueOf(wp)
            );
        } else {
            CommandSender.sendWithArgs(
                    null, null,
                    ConnectionManager.LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.IGNORE,
                    QueuedTask.TaskPriority.LOW_PRIORITY,
                    "USRP",
                    contactHash,
                    String.valueOf(wp),
                    sentFrom
            );
        }
    }

    /**
     * Tells the server that the rating prompt under this tag was put off (USRD).
     */
    public static void postponeRating(String tag, Runnable successTask, Runnable failTask) {
        CommandSender.sendWithArgs(
                null,
                null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "USRD",
                tag
        );
    }

    public static void logEvent(String fbJid, Map<String, String> params) {
        CommandSender.ResponseMode mode = CommandSender.ResponseMode.ALERT;
        if (fbJid == null || TextUtils.isEmpty(fbJid)) {
            return;
        }
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (String key : params.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String val = params.get(key);
                if (TextUtils.isEmpty(val)) {
                    continue;
                }
                sb.append(key).append(",").append(val);
                if (i < params.keySet().size() - 1) {
                    sb.append('\u0003');
                }
                i++;
            }
            CommandSender.send(
                    ConnectionManager.LoginState.PRE_LOGIN,
                    mode,
                    "FBLOG",
                    fbJid.trim(),
                    sb.toString()
            );
        } else {
            CommandSender.send(
                    ConnectionManager.LoginState.PRE_LOGIN,
                    mode,
                    "FBLOG",
                    fbJid.trim()
            );
        }
    }

    public static void applyDiscoveryFilters(int hasForegroundService, int hasForegroundPermission, int foregroundServiceGranted, int startForegroundFailures, boolean phoneNumberStatusSticky, Runnable successTask, Runnable failureTask) {
        CommandSender.sendWithArgs(
                successTask,
                failureTask,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "DSS",
                "1",
                String.valueOf(hasForegroundService),
                String.valueOf(hasForegroundPermission),
                String.valueOf(foregroundServiceGranted),
                String.valueOf(startForegroundFailures),
                phoneNumberStatusSticky ? "1" : "0"
        );
    }

    /**
     * The same DSS command as applyDiscoveryFilters, under the name the settings screen uses.
     */
    public static void sendDiscoverySettings(int maxDistance, int genderPreference, int minAge, int maxAge, boolean hidden, Runnable successTask, Runnable failureTask) {
        applyDiscoveryFilters(maxDistance, genderPreference, minAge, maxAge, hidden, successTask, failureTask);
    }

    public static void logPushAvailability(boolean isAppLevelNotificationEnabled) {
        if (isAppLevelNotificationEnabled) {
            CommandSender.send(
                    ConnectionManager.LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.ALERT,
                    "PNS2",
                    "1"
            );
        } else {
            CommandSender.send(
                    ConnectionManager.LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.IGNORE,
                    "PNS2",
                    "0"
            );
        }
    }

    public static void requestAdSlots(Runnable successTask, Runnable failureTask, String clientId, int[] reelVersions) {
        List<String> parts = new LinkedList<String>();
        for (int version : reelVersions) {
            parts.add(String.valueOf(version));
        }
        parts.add(0, clientId);

        CommandSender.sendList(
                null, null,
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.LOW_PRIORITY,
                "ASSG",
                parts
        );
    }

    /**
     * The same ASSG command as requestAdSlots, sent for slots that have no ad configuration.
     */
    public static void logSlotsWithoutConfig(Runnable successTask, Runnable failureTask, String clientId, int[] slotIds) {
        requestAdSlots(successTask, failureTask, clientId, slotIds);
    }

    public static void logSmsEvent(int batteryLevel, String screenDimensions, String displayDensity) {
        String level = String.valueOf(batteryLevel);

        CommandSender.send(
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.DEFER,
                "SMSRE",
                level,
                screenDimensions,
                displayDensity
        );
    }

    /**
     * The same SMSRE command as logSmsEvent, for the credits screen's SMS.
     */
    public static void logPaymentEvent(int result, String recipient, String body) {
        logSmsEvent(result, recipient, body);
    }

    public static void logSmsRequestResult(String carrierId, int deviceSimNumber) {
        String simNumber = String.valueOf(deviceSimNumber);

        CommandSender.send(
                ConnectionManager.LoginState.PRE_LOGIN,
                CommandSender.ResponseMode.DEFER,
                "SMSRR",
                carrierId,
                simNumber
        );
    }

    public static void logSmsIntentSent(int carrierId, int deviceSimNumber, String externalId) {
        CommandSender.send(
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                "SMSPOC",
                //Variable Args
                String.valueOf(carrierId),
                String.valueOf(deviceSimNumber),
                externalId
        );
    }


    /**
     * Loads the location request time and the roster token from the session info once per login.
     */
    public static void refresh() {
        if (cacheLoaded) {
            return;
        }

        Cursor cursor = ChatDatabase.getSessionSpecificInfo();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastLocationTime = cursor.getLong(cursor.getColumnIndex("epochTimeLocationLastRequested"));
                    rosterToken = cursor.getString(cursor.getColumnIndex("rosterVerificationToken"));
                }
            } finally {
                cursor.close();
            }
        }
        cacheLoaded = true;
    }

    /**
     * Forgets when the location was last requested, so the next location update is sent at once.
     */
    public static void resetLocationState() {
        lastLocationTime = 0;
    }

    /**
     * Every command is handed to CommandSender as it is built, so nothing is held back here to
     * flush.
     */
    public static void flush() {
    }

    public static boolean areEqual(Object a, Object b) {
        if(a==b) return true;
        if(a==null || b== null) return false;
        return a.equals(b);
    }

    public static final <K, V> HashMap<K, V> hashMapOf(Pair<? extends K, ? extends V>... pairs) {
        HashMap<K, V> map = new HashMap<>(mapCapacity(pairs.length));
        putAll(map, pairs);
        return map;
    }

    public static final boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    /**
     * Joins the ints of the array; bits of {@code defaultsMask} pick the default for each optional argument.
     */
    public static String joinToString(int[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1<? super Integer, ? extends CharSequence> transform, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            separator = ", ";
        }
        String postfixText = "";
        String truncatedText = null;
        String prefixText;
        if ((defaultsMask & 2) != 0) {
            prefixText = "";
        } else {
            prefixText = prefix.toString();
        }
        if ((defaultsMask & 4) == 0) {
            postfixText = postfix.toString();
        }
        if ((defaultsMask & 8) != 0) {
            limit = -1;
        }
        if ((defaultsMask & 0x10) != 0) {
            truncatedText = "...";
        }
        int transformMask = defaultsMask & 0x20;
        StringBuilder builder = new StringBuilder();
        builder.append(prefixText);
        int count = 0;
        for (int element : array) {
            if (++count > 1) {
                builder.append(separator);
            }
            if (limit >= 0 && count > limit) {
                break;
            }
            builder.append(String.valueOf(element));
        }
        if (limit >= 0 && count > limit) {
            builder.append(truncatedText);
        }
        builder.append(postfixText);
        return builder.toString();
    }

    public static final <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }

    public static final <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V> pair) {
        return Collections.<K, V>singletonMap(pair.getFirst(), pair.getSecond());
    }

    public static final <K, V> Map<K, V> toParams(Pair<? extends K, ? extends V> pair) {
        return mapOf(pair);
    }

    public static final <K, V> Map<K, V> paramsOf(Pair<? extends K, ? extends V>... pairs) {
        Map map;
        if (pairs.length > 0) {
            map = new LinkedHashMap<>(mapCapacity(pairs.length));
            putAll(map, pairs);
        } else {
            map = MapsKt.emptyMap();
        }
        return map;
    }

    /**
     * Remainder of {@code dividend / divisor}, moved into the non-negative range for a positive divisor.
     */
    public static final int positiveMod(int dividend, int divisor) {
        int remainder = dividend % divisor;
        return remainder < 0 ? remainder + divisor : remainder;
    }

    public static boolean permitsRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static final <K, V> void putAll(Map<? super K, ? super V> map, Pair<? extends K, ? extends V>[] pairs) {
        for (Pair<? extends K, ? extends V> pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
    }

    /**
     * Reads a time zone; the first byte is 'C' (cached), 'F' (fixed) or 'P' (precalculated).
     */
    public static DateTimeZone readZoneFrom(DataInput input, String id) throws IOException {
        return DateTimeZoneBuilder.readFrom(input, id);
    }

    /**
     * Reads a millisecond value; the top two bits of the first byte select half hours, minutes, seconds or a raw long.
     */
    public static long readMillis(DataInput input) throws IOException {
        int header = input.readUnsignedByte();
        int encoding = header >> 6;
        long value;
        long unit;
        if (encoding != 1) {
            if (encoding != 2) {
                if (encoding == 3) {
                    return input.readLong();
                }
                value = header << 26 >> 26;
                unit = 1800000L;
            } else {
                value = (long) header << 58 >> 26 | input.readUnsignedByte() << 24
                        | input.readUnsignedByte() << 16 | input.readUnsignedByte() << 8 | input.readUnsignedByte();
                unit = 1000L;
            }
        } else {
            int high = header << 26 >> 2 | input.readUnsignedByte() << 16 | input.readUnsignedByte() << 8;
            value = input.readUnsignedByte() | high;
            unit = 60000L;
        }
        return value * unit;
    }

    public static final String readText(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
            writer.write(buffer, 0, read);
        }
        return writer.toString();
    }

    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? path + "?" + query : path;
    }

    public static long safeAdd(long value, long addend) {
        long sum = value + addend;
        if ((value ^ sum) < 0L && (value ^ addend) >= 0L) {
            throw new ArithmeticException("The calculation caused an overflow: " + value + " + " + addend);
        }
        return sum;
    }

    public static long safeSubtract(long value, long subtrahend) {
        long difference = value - subtrahend;
        if ((value ^ difference) < 0L && (value ^ subtrahend) < 0L) {
            throw new ArithmeticException("The calculation caused an overflow: " + value + " - " + subtrahend);
        }
        return difference;
    }

    public static int safeToInt(long value) {
        if (-2147483648L > value || value > 2147483647L) {
            throw new ArithmeticException("Value cannot fit in an int: " + value);
        }
        return (int) value;
    }

    public static final <T> Set<T> setOf(T... elements) {
        Set set;
        if (elements.length > 0) {
            int length = elements.length;
            if (length != 0) {
                if (length != 1) {
                    set = new LinkedHashSet<>(mapCapacity(elements.length));
                    toCollection(elements, set);
                } else {
                    set = Collections.singleton(elements[0]);
                }
            } else {
                set = SetsKt.emptySet();
            }
        } else {
            set = SetsKt.emptySet();
        }
        return set;
    }

    public static final <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    public static final char single(char[] array) {
        int length = array.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length != 1) {
            throw new IllegalArgumentException("Array has more than one element.");
        }
        return array[0];
    }

    public static void calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int inSampleSize;
        if (outWidth <= reqWidth && outHeight <= reqHeight) {
            inSampleSize = 1;
        } else {
            inSampleSize = Math.round((float) outWidth / reqWidth);
            int heightRatio = Math.round((float) outHeight / reqHeight);
            if (inSampleSize >= heightRatio) {
                inSampleSize = heightRatio;
            }
        }
        options.inSampleSize = inSampleSize;
    }

    /**
     * Lazily builds the ISO 8601 period formatter (PnYnMnWnDTnHnMnS).
     */
    public static PeriodFormatter standardPeriodFormatter() {
        if (iso8601PeriodPrinter == null) {
            iso8601PeriodPrinter = ISOPeriodFormat.standard();
        }
        return iso8601PeriodPrinter;
    }

    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        if (cause != closeException) {
                            cause.addSuppressed(closeException);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size()
                : defaultSize;
    }

    public static final <T, C extends Collection<? super T>> C toCollection(T[] array, C destination) {
        for (T element : array) {
            destination.add(element);
        }
        return destination;
    }

    public static final <T> boolean contains(T[] array, T element) {
        boolean found = false;
        int index;
        if (element == null) {
            int length = array.length;
            for (index = 0; index < length; index++) {
                if (array[index] == null) {
                    return index >= 0 ? true : found;
                }
            }
        } else {
            int length = array.length;
            for (index = 0; index < length; index++) {
                if (Intrinsics.areEqual(element, array[index])) {
                    return index >= 0 ? true : found;
                }
            }
        }
        index = -1;
        return index >= 0 ? true : found;
    }

    public static final <T> List<T> toList(T[] array) {
        int length = array.length;
        List list;
        if (length != 0) {
            if (length != 1) {
                list = ArraysKt.toMutableList(array);
            } else {
                list = listOf(array[0]);
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    public static final <K, V, M extends Map<? super K, ? super V>> M pairsToMap(Iterable<? extends Pair<? extends K, ? extends V>> pairs,
            M destination) {
        for (Pair<? extends K, ? extends V> pair : pairs) {
            destination.put(pair.getFirst(), pair.getSecond());
        }
        return destination;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, Bitmap.Config inPreferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = inPreferredConfig;
        BitmapFactory.decodeFile(path, options);
        calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static final <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> source) {
        int size = source.size();
        Map map;
        if (size != 0) {
            if (size != 1) {
                map = new LinkedHashMap<>(source);
            } else {
                map = toSingletonMap(source);
            }
        } else {
            map = MapsKt.emptyMap();
        }
        return map;
    }

    /**
     * Album entries as stored in the albumImageIds column: id and hash joined by \u0003, entries
     * by \u0002.
     */
    public static String joinAlbumIds(List<AlbumImage> albumImages) {
        List<String> list = new ArrayList<>();
        for (AlbumImage albumImage : albumImages) {
            list.add(albumImage.imageId + "\u0003" + albumImage.imageHash);
        }
        return TextUtils.join("\u0002", list);
    }

    public static final String joinNamedValues(Collection<NamedValue> values) {
        if (values == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (NamedValue namedValue : values) {
            list.add(namedValue.name + "\u0003" + namedValue.value);
        }
        return CollectionsKt.joinToString(list, "\u0002", "", "", -1, "...", null);
    }

    public static final <K, V> Map<K, V> toSingletonMap(Map<? extends K, ? extends V> source) {
        Map.Entry<? extends K, ? extends V> entry = source.entrySet().iterator().next();
        return Collections.<K, V>singletonMap(entry.getKey(), entry.getValue());
    }

    public static final IntRange until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(from, to - 1);
    }

    public static void verifyValueBounds(DateTimeField field, int value, int lowerBound, int upperBound) {
        if (value < lowerBound || value > upperBound) {
            throw new IllegalFieldValueException(field.getType(), Integer.valueOf(value), Integer.valueOf(lowerBound), Integer.valueOf(upperBound));
        }
    }

    public static final int mapCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                expectedSize++;
            } else if (expectedSize < 1073741824) {
                expectedSize = (int) (expectedSize / 0.75F + 1.0F);
            } else {
                expectedSize = Integer.MAX_VALUE;
            }
        }
        return expectedSize;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
