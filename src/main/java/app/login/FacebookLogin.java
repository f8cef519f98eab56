/*
 * Base of the Facebook sign-in flow. It owns the SDK CallbackManager, and once a token exists,
 * requestProfile queries the Graph "me" endpoint for the fields in PROFILE_FIELDS. A response
 * carrying a JSON object yields the user id, records success and the token, and hands both to the
 * login model. A response without an object goes to an error path that reports an exception and
 * calls onLoginFailed. The success path casts this to FacebookLoginHandler, so it needs that
 * subclass. Outcomes are kept in public fields that FacebookLoginCallback also writes.
 */
package app.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import app.commands.EventLogger;
import app.reporting.ErrorReporter;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import models.login.FacebookLoginModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public abstract class FacebookLogin {
    public static final String TAG = FacebookLogin.class.getSimpleName();

    @NonNull
    public static final LogoutHelper COMPANION = new LogoutHelper();
    public static final List<String> BASIC_PERMISSIONS = CollectionsKt.listOf("public_profile", "email", "user_gender", "user_birthday", "user_location", "user_hometown", "user_photos");
    /**
     * Joined with commas into the "fields" request parameter, giving
     * "id,name,email,gender,birthday".
     */
    public static final List<String> PROFILE_FIELDS = CollectionsKt.listOf("id", "name", "email", "gender", "birthday");

    @NonNull
    public final CallbackManager callbackManager;

    @Nullable
    public AccessToken accessToken;
    public String facebookId;
    /**
     * These wrappers stay null until an outcome is known; this code only ever sets them to true.
     */
    public Boolean loginSucceeded;
    public Boolean cancelled;
    public Exception lastError;

    public FacebookLogin() {
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Runs asynchronously; the callback later gets either a JSON object or a response that may
     * carry an error.
     */
    public final void requestProfile(final AccessToken accessToken) {
        EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_GRAPH_QUERY_START, null);
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        // result marks that a JSON object arrived; it stays set even when reading
                        // the id fails and onLoginFailed is called below, so the error paths are
                        // skipped.
                        Unit result = null;
                        if (null != me) {
                            result = Unit.INSTANCE;

                            EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_GRAPH_QUERY_SUCCESS, null);
                            String facebookIdJsonObject;
                            try {
                                // getString throws JSONException when "id" is absent, so the state
                                // fields below are set only after an id was read.
                                facebookIdJsonObject = me.getString("id");
                                loginSucceeded = true;
                                facebookId = facebookIdJsonObject;
                                FacebookLogin.this.accessToken = accessToken;
                                FacebookLoginHandler handler = (FacebookLoginHandler) FacebookLogin.this;
                                // The state moves to GO_LOGIN_CREDENTIALS_NEEDED before the id and
                                // token are passed on.
                                handler.loginModel.updateLoginState(new FacebookLoginModel.LoginState(LoginState.GO_LOGIN_CREDENTIALS_NEEDED, null));
                                handler.loginModel.onFacebookCredentials(facebookIdJsonObject, accessToken);
                            } catch (JSONException e) {
                                EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_GRAPH_QUERY_SUCCESS_JSON_ERROR, EventLogger.toParams(new Pair(FacebookLoginModel.KEY_ERROR_MESSAGE, e.getMessage())));
                                ErrorReporter.getInstance().report(e);
                                lastError = e;
                                FacebookLogin.this.onLoginFailed(lastError);
                            }
                        }

                        if (result == null) {
                            FacebookRequestError error = response.getError();
                            // result1 marks that the response carried an error. With neither an
                            // object nor an error, the unknown-failure path below reports an
                            // "UNKNOWN" exception.
                            Unit result1 = null;
                            if (error != null) {
                                EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_GRAPH_QUERY_ERROR, EventLogger.paramsOf(new Pair[]{new Pair(FacebookLoginModel.KEY_ERROR_CATEGORY, error.getCategory().name()), new Pair(FacebookLoginModel.KEY_ERROR_MESSAGE, error.getErrorMessage())}));
                                // The message is the error category name, then ": ", then the
                                // SDK's error text.
                                String errorMessage = error.getCategory().name() + ": " + error.getErrorMessage();
                                Exception exception = new Exception(errorMessage);
                                ErrorReporter.getInstance().report(exception);

                                lastError = exception;
                                FacebookLogin.this.onLoginFailed(lastError);
                                result1 = Unit.INSTANCE;
                            }

                            if (result1 == null) {
                                EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_GRAPH_QUERY_FAILURE_UNKNOWN, null);
                                Exception exception = new Exception("UNKNOWN");
                                ErrorReporter.getInstance().report(exception);
                                lastError = exception;
                                FacebookLogin.this.onLoginFailed(lastError);
                            }
                        }
                    }
                });

        Bundle cfg = new Bundle();
        // Separator ",", empty prefix and postfix, limit -1 for no truncation, and no transform;
        // this joins all five field names.
        cfg.putString("fields", CollectionsKt.joinToString(PROFILE_FIELDS, ",", "", "", -1, "...", null));
        request.setParameters(cfg);

        request.executeAsync();
    }

    /**
     * Called from every failure path here and from FacebookLoginCallback.onError, each time after
     * lastError is set.
     */
    public abstract void onLoginFailed(Exception exception);

    public static final class LogoutHelper {
        public LogoutHelper() {
        }

        /**
         * The logout event is logged before the SDK's logOut is called.
         */
        public final void logOut() {
            EventLogger.logEvent(FacebookLoginModel.EVENT_FACEBOOK_SDK_LOGOUT, null);
            LoginManager.getInstance().logOut();
        }

    }
}
