/*
 * Reacts to a signup result code that comes with an error message. Code 3 disconnects the socket,
 * clears stored credentials, logs out of Facebook, and hands the error to the Facebook login
 * model. Any other code clears the saved password. Once the service is ready, code 0 resets local
 * user state and goes LOGGED_OUT, while other codes log the service out; both then clear
 * dispatcher queues and queue an auth error alert.
 */
package app.commands;

import app.core.GoApplication;
import app.connection.ConnectionManager;

import app.core2.AppPrefs;
import app.core2.GoAuthErrorAction;

import app.chat.MessageDispatcher;
import app.chat.MessageRepository;
import app.chat.NotificationHelper;
import app.chat.ProfileEditor;
import app.chat.SmsCodeManager;
import app.image.loader.ImageCache;
import app.login.LoginState;
import app.login.FacebookLogin;

import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

import models.login.FacebookLoginModel;

public final class SignupResultHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        ConnectionManager.LoginState loginState = ConnectionManager.LoginState.SIGNUP;
        final int code = Integer.parseInt(args[0]);
        final String errorMessage = args[1];
        // The code 3 path returns early, so the password reset and the auth alert below never run
        // for it.
        if (code == 3) {
            ConnectionManager.INSTANCE.requestLoginState(loginState);
            GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                @Override
                public void onGoServiceReady(GoService goService) {
                    goService.disconnectSocket();
                }
            });
            FacebookLoginModel model = FacebookLoginModel.INSTANCE;
            ConnectionManager.INSTANCE.requestLoginState(loginState);
            AppPrefs.setCredentials(null);
            FacebookLogin.COMPANION.logOut();
            model.updateLoginState(
                    new FacebookLoginModel.LoginState(LoginState.FAST_TRACK_FACEBOOK_LOGIN,
                            new FacebookLoginModel.LoginError(errorMessage)));
            return;
        }
        // The title is resolved now, outside the callback, and is captured together with code and
        // errorMessage.
        final String errorTitle = GoApplication.getInstance().getString(R.string.general_error);
        AppPrefs.putString("password", "");
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(GoService goService) {
                if (code == 0) {
                    AppPrefs.putBoolean("is_auto_login_disabled", true);
                    ProfileEditor.INSTANCE.reset();
                    MessageRepository.INSTANCE.chatTags.clear();
                    NotificationHelper.INSTANCE.cancelAll(GoApplication.getInstance());
                    MessageDispatcher.instance.clearPending();
                    SmsCodeManager.INSTANCE.resetCodes();
                    ImageCache.instance.clear();
                    ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.LOGGED_OUT);
                } else {
                    goService.logout(true);
                }
                // Queues are cleared before the alert is enqueued, so the auth error is queued
                // after the clear and is not removed by it.
                MessageDispatcher.instance.clearQueues();
                MessageDispatcher.instance.enqueue(new GoAuthErrorAction(errorTitle, errorMessage, 99), false);
            }
        });
    }
}
