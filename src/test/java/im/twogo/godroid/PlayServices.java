package im.twogo.godroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services on the device, the part the app uses for a password reset: the installed
 * package, its SMS Retriever accepting the app's request to watch for an SMS (a test class uses
 * {@link Retriever} as a shadow, since Play services can't run here), and the SMS it then hands
 * over to the app as its broadcast.
 */
public final class PlayServices {

    private PlayServices() {
    }

    /** Play services, installed and current. */
    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * An SMS that arrived for the app, as the SMS Retriever hands it over: a broadcast that only
     * holders of the Retriever's send permission (Play services) may send.
     */
    public static void smsRetrieved(String text) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        app.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
        Device.idle();
    }

    /** The SMS Retriever's client: Play services takes the request and watches for the SMS. */
    @Implements(SmsRetriever.class)
    public static class Retriever {

        @Implementation
        protected static SmsRetrieverClient getClient(Context context) {
            return new SmsRetrieverClient(context) {
                @Override
                public Task<Void> startSmsRetriever() {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> startSmsUserConsent(String sender) {
                    return Tasks.forResult(null);
                }
            };
        }
    }
}
