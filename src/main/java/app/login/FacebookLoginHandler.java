/*
 * Concrete FacebookLogin bound to a FacebookLoginModel, which the base class and
 * FacebookLoginCallback reach by casting to this type.
 */
package app.login;

import androidx.annotation.NonNull;

import models.login.FacebookLoginModel;

/**
 * Forwards Facebook login failures to the login model.
 */
public final class FacebookLoginHandler extends FacebookLogin {
    @NonNull
    public final FacebookLoginModel loginModel;

    public FacebookLoginHandler(@NonNull final FacebookLoginModel loginModel) {
        this.loginModel = loginModel;
    }

    @Override
    public void onLoginFailed(@NonNull final Exception error) {
        // The exception itself is not passed on; the model only learns that a failure happened.
        this.loginModel.onFacebookLoginError();
    }
}
