/*
 * Handles an expired Facebook token for users who signed in with Facebook. It drops the stored
 * credentials and the pending Facebook login, logs out of Facebook and resets the login state to
 * the short-lived-token step. Inside the service callback it then logs out of the service and
 * queues an auth error.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.GoAuthErrorAction;
import app.login.FacebookLogin;
import app.login.LoginState;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;
import models.login.FacebookLoginModel;

public final class FacebookTokenExpired implements CommandHandler {
    @Override
    public void execute(String... args) {
        // Users who did not log in with Facebook ignore this command entirely.
        if (AppPrefs.getBoolean("logged_in_with_facebook", false)) {
            final String message = args[0];
            FacebookLoginModel facebookLoginModel = FacebookLoginModel.INSTANCE;
            if (facebookLoginModel != null) {
                AppPrefs.setCredentials(null);
                synchronized (facebookLoginModel.lock) {
                    facebookLoginModel.pendingFacebookLogin = null;
                }
                FacebookLogin.COMPANION.logOut();
                facebookLoginModel.updateLoginState(new FacebookLoginModel.LoginState(LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null));
                // The service work runs in the callback given to getServiceAsync, after the login
                // state has already been reset.
                GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                    @Override
                    public void onGoServiceReady(GoService goService) {
                        goService.logout(true);
                        // Queues are cleared before the error is queued, so the new alert is not
                        // wiped out with them.
                        MessageDispatcher.instance.clearQueues();
                        GoAuthErrorAction goAuthErrorAction = new GoAuthErrorAction(GoApplication.getInstance().getString(R.string.general_error), message, 100);
                        MessageDispatcher.instance.enqueue(goAuthErrorAction, false);
                    }
                });
                return;
            }
            throw null;
        }
    }
}
