/*
 * Applies the server's answer to a Facebook login. Result "0" brings Go credentials, which are
 * stored and used to start the Go login. Result "1" clears the stored credentials and the pending
 * Facebook login, logs out of Facebook, goes back to the short-lived-token step and queues an
 * error alert. Any other result code is ignored.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import app.core2.GoAlertAction;
import app.login.FacebookLogin;
import app.login.GoLoginCredentials;
import app.login.LoginState;
import models.login.FacebookLoginModel;

public final class FacebookLoginResponse implements CommandHandler {
    @Override
    public void execute(String... args) {
        String account = args[0];
        String resultCode = args[1];
        if ("0".equals(resultCode)) {
            String login = args[2];
            String password = args[3];
            String token = args[4];
            FacebookLoginModel facebookLoginModel = FacebookLoginModel.INSTANCE;
            GoLoginCredentials goLoginCredentials = new GoLoginCredentials(login, password);
            if (facebookLoginModel == null) {
                throw null;
            }
            // Credentials are applied only while the model is waiting for them; in any other state
            // the response is dropped and nothing is stored.
            if (facebookLoginModel.getLoginStateType() == LoginState.GO_LOGIN_CREDENTIALS_NEEDED_WAITING) {
                AppPrefs.setCredentials(goLoginCredentials);
                // The state moves to GO_LOGIN_READY before the login starts with the current
                // connection state.
                facebookLoginModel.updateLoginState(new FacebookLoginModel.LoginState(LoginState.GO_LOGIN_READY, null));
                ConnectionManager.ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
                // the returned state is not used
                ConnectionManager.INSTANCE.getLoginState();
                facebookLoginModel.startGoLogin(connectionState, goLoginCredentials);
            }
        } else if ("1".equals(resultCode)) {
            // args[2] holds the error text shown in the alert.
            String message = args[2];
            FacebookLoginModel facebookLoginModel = FacebookLoginModel.INSTANCE;
            if (facebookLoginModel != null) {
                AppPrefs.setCredentials(null);
                // The pending login is cleared under the model's own lock.
                synchronized (facebookLoginModel.lock) {
                    facebookLoginModel.pendingFacebookLogin = null;
                }
                FacebookLogin.COMPANION.logOut();
                facebookLoginModel.updateLoginState(new FacebookLoginModel.LoginState(LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null));
                GoAlertAction goAlertAction = new GoAlertAction("Error", message);
                MessageDispatcher.instance.enqueue(goAlertAction, false);
                return;
            }
            // Reached only when the model singleton is null; throw null raises a
            // NullPointerException.
            throw null;
        }
    }
}
