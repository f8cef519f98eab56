/*
 * Receives the SDK login result for a FacebookLogin owner. On success it logs and passes the
 * access token to owner.requestProfile. On error it logs, reports, stores the exception in
 * lastError and calls onLoginFailed. On cancel it sets cancelled and tells the login model the
 * token could not be obtained; this cast requires the owner to be a FacebookLoginHandler.
 */
package app.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import app.commands.EventLogger;
import app.reporting.ErrorReporter;

import kotlin.Pair;

import models.login.FacebookLoginModel;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final FacebookLogin owner;

    public FacebookLoginCallback(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResult result) {
        EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_SUCCESS, null);
        AccessToken accessToken = result.getAccessToken();
        this.owner.requestProfile(accessToken);
    }

    @Override
    public void onError(FacebookException error) {
        EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_ERROR, EventLogger.toParams(new Pair(FacebookLoginModel.KEY_ERROR_MESSAGE, error.getMessage())));
        ErrorReporter.getInstance().report(error);
        this.owner.lastError = error;
        this.owner.onLoginFailed(this.owner.lastError);
    }

    @Override
    public void onCancel() {
        EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_CANCELED, null);
        // Cancelling skips onLoginFailed and goes straight to the model's token-failure handler.
        this.owner.cancelled = true;
        ((FacebookLoginHandler) this.owner).loginModel.onFacebookTokenFailure();
    }
}
