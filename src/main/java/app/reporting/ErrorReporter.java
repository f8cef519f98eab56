package app.reporting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends caught exceptions and state keys to the crash reports.
 */
public final class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    public final Core core = new Core();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * The keys attached to every later crash report.
     */
    public static final class Core {
        public void setKey(String key, String value) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }
}
