/*
 * Takes the finished Firebase instance-ID task and passes its token to the listener. Failed tasks
 * and empty tokens are dropped, so the listener is called only with a non-empty token.
 */
package app.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import app.core2.AppUtils2;

public class TokenCallback implements OnCompleteListener<InstanceIdResult> {

    public final TokenListener listener;

    public TokenCallback(final PlayServicesChecker signature, final TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            return;
        }

        final String token = task.getResult().getToken();

        if (AppUtils2.isNotEmpty(token)) {
            this.listener.onToken(token);
        }
    }
}
