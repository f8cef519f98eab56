/*
 * Runs the username and password login screen: it shows a splash while connecting, then either
 * starts the socket or sends a login through the background service, depending on the current
 * connection and login states. Once logged in it hands off to MainActivity. State callbacks are
 * posted to the UI thread and then retry login, send a pending password reset, or finish into the
 * main screen. A password reset sends a "PR" command, connecting first if needed, and can arm an
 * SMS receiver whose credentials feed back into an automatic login. The password field's input
 * type follows a format fetched with a "PFR" command and cached in preferences. Launch extras for
 * a chat, a profile or a tab are passed along both when this screen is started and when it hands
 * off.
 */
package im.twogo.godroid.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import app.chat.MessageDispatcher;
import app.login.GoLoginCredentials;
import app.login.LoginState;
import app.sms.SmsPasswordReceiver;
import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.GoAlertAction;
import app.core2.PriorityFutureTask;
import app.core.GoApplication;
import app.commands.CommandSender;
import app.connection.ConnectionManager;

import im.twogo.godroid.activities.MainActivity;
import im.twogo.godroid.activities.SplashActivity;
import im.twogo.godroid.activities.WebViewActivity;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

import models.login.FacebookLoginModel;

public class LoginActivity extends SplashActivity {

    public static final String LOG_TAG = "LoginActivity";

    public static final String ACTIVITY_TAG = "LoginActivity";

    /**
     * Set when a reset is requested while disconnected. onConnectionStateChange sends "PR" and
     * clears the flag at the next CONNECTED. It is volatile so a write is visible to whichever
     * thread reads it.
     */
    public volatile boolean sendPrOnConnect = false;
    /**
     * True from getPasswordFormat until a reply arrives whose username matches the field. While it
     * stays true, each reconnect sends the request again.
     */
    public volatile boolean awaitingPasswordFormatResponse = false;
    public TextInputEditText usernameInputView;
    public TextInputEditText passwordInputView;
    /**
     * The last format applied to the password field, so that repeating the same format does
     * nothing. It is null until the first call.
     */
    public String currentInputFormat = null;
    /**
     * Non-null only while an SMS wait is in progress. requestPasswordReset returns early rather
     * than arm a second receiver, and the receiver's callbacks set it back to null.
     */
    public SmsPasswordReceiver retriever;
    /**
     * Created in onCreate, added in onPostResume and removed in onPause, so Facebook login updates
     * reach this screen only while it is resumed.
     */
    public FacebookLoginModel.LoginListener listener = null;

    /**
     * Acts only when both values are non-empty and the login state's ordinal is at most 2. It
     * saves the credentials, queues an alert and requests AUTO_LOGIN. Then it connects if the
     * connection state's ordinal is below 3, or logs in directly if already CONNECTED. For any
     * other connection state it makes no service call. A null service skips that call.
     */
    public static void attemptLoginAfterPasswordResetSMSReceived(String username, String password) {
        if (AppUtils2.isNotEmpty(username) && AppUtils2.isNotEmpty(password)
                && ConnectionManager.INSTANCE.getLoginState().ordinal() <= 2) {
            // Written before any connect so that login() reads these credentials from preferences
            // when the connection comes up.
            AppPrefs.putString("username", username);
            AppPrefs.putString("password", password);
            String title = GoApplication.getInstance().getString(R.string.reset_password_title);
            String message =
                    GoApplication.getInstance().getString(R.string.reset_password_message);
            final GoAlertAction alert = new GoAlertAction(title, message);
            MessageDispatcher.instance.enqueue(alert, true);
            ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.AUTO_LOGIN);
            final ConnectionManager.ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
            if (connectionState.ordinal() < 3) {
                final GoService goService = GoApplication.getAppInstance().getServiceSynchronous();
                if (goService != null) {
                    goService.connectSocket();
                }
            } else if (connectionState == ConnectionManager.ConnectionState.CONNECTED) {
                final GoService goService = GoApplication.getAppInstance().getServiceSynchronous();
                if (goService != null) {
                    goService.login(username, password);
                }
            }
        }
    }

    /**
     * Hands connectSocket to the shared background executor as a PriorityFutureTask with priority
     * 10, so the socket is never opened on the caller's thread.
     */
    private void connect(final GoService goService) {
        final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                goService.connectSocket();
            }
        };
        executor.executor.execute(new PriorityFutureTask(executor, task, 10));
    }

    /**
     * Use specified service to login user
     *
     * @param goService service to use
     */
    private void login(final GoService goService) {
        // Every branch that requests a login state requests AUTO_LOGIN. A later CONNECTED callback
        // then routes back into this method to send the credentials.
        final ConnectionManager.LoginState appLoginState = ConnectionManager.LoginState.AUTO_LOGIN;
        final ConnectionManager.ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
        final ConnectionManager.LoginState loginState = ConnectionManager.INSTANCE.getLoginState();
        // Cases follow the connection state's position in its enum
        switch (connectionState.ordinal()) {
            // Ordinal 1 shows the splash and connects but requests no login state.
            case 1:
                showLoadingSplashScreen();
                connect(goService);
                return;
            // Ordinal 3 requests AUTO_LOGIN and shows the splash but makes no socket or login call
            // here. Login follows only if a CONNECTED callback arrives while AUTO_LOGIN is set.
            case 3:
                ConnectionManager.INSTANCE.requestLoginState(appLoginState);
                showLoadingSplashScreen();
                return;
            // Ordinal 4: when the login state's ordinal is at most 3, the saved credentials are
            // sent, each defaulting to "" if absent. When already LOGGED_IN, the screen goes
            // straight to the main screen. Any other login state returns without acting.
            case 4:
                if (loginState.ordinal() <= 3) {
                    ConnectionManager.INSTANCE.requestLoginState(appLoginState);
                    showLoadingSplashScreen();
                    goService.login(AppPrefs.getString("username", ""), AppPrefs.getString("password", ""));
                    return;
                } else if (loginState == ConnectionManager.LoginState.LOGGED_IN) {
                    loginComplete();
                    return;
                } else {
                    return;
                }
            // Ordinals 0, 2 and 5 request AUTO_LOGIN and reconnect. Any ordinal not listed reaches
            // default and does nothing.
            case 0:
            case 2:
            case 5:
                ConnectionManager.INSTANCE.requestLoginState(appLoginState);
                showLoadingSplashScreen();
                connect(goService);
                return;
            default:
        }
    }

    /**
     * Marks that a login has happened and copies launch extras from this screen's intent into the
     * MainActivity intent. An extra is copied only if present and non-empty. The tab index uses -1
     * as "absent", so tab 2 is forwarded while a missing tab stays unset.
     */
    private void loginComplete() {
        AppPrefs.putBoolean("has_logged_in_before", true);
        final Intent mainActivityIntent = new Intent(this, MainActivity.class);
        final Intent launchIntent = getIntent();
        if (launchIntent != null) {
            String chatroomIdForImmediateLaunch = launchIntent.getStringExtra("launch_chat");
            if (AppUtils2.isNotEmpty(chatroomIdForImmediateLaunch)) {
                mainActivityIntent.putExtra("launch_chat", chatroomIdForImmediateLaunch);
            }
            String userIdForImmediateProfileRequest = launchIntent.getStringExtra("launch_request_profile");
            if (AppUtils2.isNotEmpty(userIdForImmediateProfileRequest)) {
                mainActivityIntent.putExtra("launch_request_profile", userIdForImmediateProfileRequest);
            }
            final int tabIndexForImmediateLaunch = launchIntent.getIntExtra("launch_with_tab", -1);
            if (tabIndexForImmediateLaunch >= 0) {
                mainActivityIntent.putExtra("launch_with_tab", tabIndexForImmediateLaunch);
            }
        }
        // CLEAR_TOP clears any activities above an existing MainActivity, and finish() removes
        // this screen, so login does not stay on the back stack.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * When disconnected, this only arms sendPrOnConnect and connects; the "PR" command is sent
     * later from onConnectionStateChange. Otherwise it fills an empty username field from the
     * saved reset username. It arms an SMS receiver when the first value from
     * getGooglePlayVersions is not below the second, then sends "PR" with that username.
     */
    private void requestPasswordReset() {
        ConnectionManager.ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
        if (connectionState == ConnectionManager.ConnectionState.DISCONNECTED) {
            // Requesting LOGGED_OUT rather than AUTO_LOGIN lets the coming CONNECTED callback skip
            // login() and reach the branch that sends the pending reset.
            ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.LOGGED_OUT);
            sendPrOnConnect = true;
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                        @Override
                        public void onGoServiceReady(GoService goService) {
                            goService.connectSocket();
                        }
                    });
                }
            };
            executor.executor.execute(new PriorityFutureTask(executor, task, 10));
            return;
        }
        // This is the last non-empty text typed in the username field, saved by its text watcher.
        // It is not the stored login username.
        String username = AppPrefs.getString("username_for_password_reset", "");
        if (!AppUtils2.isNotEmpty(usernameInputView.getText())) {
            usernameInputView.setText(username);
        }
        Pair<Long, Long> versions = AppUtils.getGooglePlayVersions(this);
        if ((Long) versions.first >= (Long) versions.second) {
            // Returning here also skips the "PR" send, so repeated taps during a wait send nothing
            // more.
            if (retriever != null) {
                return;
            }
            retriever = new SmsPasswordReceiver() {
                @Override
                public void onPasswordRetrieved(String username, String password) {
                    // Cleared before the login attempt so that a later reset can arm a new
                    // receiver.
                    LoginActivity.this.retriever = null;
                    LoginActivity.attemptLoginAfterPasswordResetSMSReceived(username, password);
                }
                @Override
                public void onReadyToReceiveSms() { }
                @Override
                public void onTimedOut() {
                    LoginActivity.this.retriever = null;
                }
            };
            retriever.prepareToReceivePasswordResetSms();
        }
        // Sent even when no receiver was armed because the version check failed; in that case this
        // screen does not capture the SMS.
        CommandSender.send(ConnectionManager.LoginState.PRE_LOGIN, CommandSender.ResponseMode.ALERT, "PR", username);
    }

    @Override
    public void debugMethodImagePressed(View v) {
    }

    public static void startLoginActivity(final Context context) {
        startLoginActivity(context, null);
    }

    /**
     * The reply comes back as an unsolicited "PFR" command, which onUnsolicitedCommand passes to
     * onPasswordFormatReceived.
     */
    public void getPasswordFormat(final String username) {
        awaitingPasswordFormatResponse = true;
        CommandSender.send(ConnectionManager.LoginState.PRE_LOGIN, CommandSender.ResponseMode.ALERT, "PFR", "", username);
    }

    @Override
    public void onApplicationStateChange(final ConnectionManager.ConnectionState connectionState, final ConnectionManager.LoginState applicationState) {
        super.onApplicationStateChange(connectionState, applicationState);
        // Posted to the UI thread because loginComplete starts an activity and finishes this one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (applicationState == ConnectionManager.LoginState.LOGGED_IN) {
                    loginComplete();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Disconnects only when the connection state's ordinal is 4 or higher. It then ends any
        // fast-track signup, requests SIGNUP and opens the Facebook login screen with this intent
        // before the default back handling.
        if (ConnectionManager.INSTANCE.getConnectionState().ordinal() >= 4) {
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                        @Override
                        public void onGoServiceReady(GoService goService) {
                            goService.disconnectSocket();
                        }
                    });
                }
            };
            executor.executor.execute(new PriorityFutureTask(executor, task, 10));
        }
        FacebookLoginModel.INSTANCE.finishFastTrackSignup();
        ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.SIGNUP);
        FacebookLoginActivity.startActivity(this, getIntent(), false);
        super.onBackPressed();
    }

    @Override
    public void onConnectionStateChange(final ConnectionManager.ConnectionState connectionState, final ConnectionManager.LoginState applicationState) {
        super.onConnectionStateChange(connectionState, applicationState);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CONNECTED with AUTO_LOGIN goes straight to login(), which sends the stored
                // credentials. Any other CONNECTED case reveals the form and sends any pending
                // reset or format request.
                if (connectionState == ConnectionManager.ConnectionState.CONNECTED && applicationState == ConnectionManager.LoginState.AUTO_LOGIN) {
                    GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                        @Override
                        public void onGoServiceReady(GoService goService) {
                            login(goService);
                        }
                    });
                    return;
                }
                if (connectionState == ConnectionManager.ConnectionState.CONNECTED) {
                    if (isSplashScreenVisible()) {
                        fadeOutSplashScreen();
                    }
                    // Both pending requests use the reset username, which the username watcher
                    // keeps equal to the last non-empty field text.
                    final String username = AppPrefs.getString("username_for_password_reset", "");
                    if (sendPrOnConnect) {
                        sendPrOnConnect = false;
                        CommandSender.send(ConnectionManager.LoginState.PRE_LOGIN, CommandSender.ResponseMode.ALERT, "PR", username);
                    }
                    if (awaitingPasswordFormatResponse && AppUtils2.isNotEmpty(username)) {
                        getPasswordFormat(username);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is built.
        setTheme(R.style.Theme_GoMatch_NoActionBar);
        super.onCreate(savedInstanceState);
        View contentView = setScreenContent(R.layout.activity_login);
        // The splash covers the form until a state callback or onPostResume fades it out or moves
        // on to another screen.
        showLoadingSplashScreen();
        usernameInputView = (TextInputEditText) contentView.findViewById(R.id.login_usernameInputView);
        passwordInputView = (TextInputEditText) contentView.findViewById(R.id.login_passwordInputView);
        final MaterialButton loginButton = (MaterialButton) contentView.findViewById(R.id.login_loginButton);
        final TextView resetPinView = (TextView) contentView.findViewById(R.id.login_resetPinView);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.putBoolean("dont_show_time_descrepancy", false);
                // When not connected, it reports the socket failure as an alert and stops without
                // saving anything.
                if (ConnectionManager.INSTANCE.getConnectionState() != ConnectionManager.ConnectionState.CONNECTED) {
                    ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
                    return;
                }
                final String username = usernameInputView.getText().toString().trim();
                final String password = passwordInputView.getText().toString().trim();
                // Both trimmed values must be non-empty. Otherwise LOGGED_OUT is requested and a
                // dialog asks for both fields.
                if (AppUtils2.isNotEmpty(username) && AppUtils2.isNotEmpty(password)) {
                    // The login state and credentials are written before login(), which reads the
                    // credentials back from AppPrefs.
                    ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.AUTO_LOGIN);
                    AppPrefs.putString("username", username);
                    AppPrefs.putString("password", password);
                    GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                        @Override
                        public void onGoServiceReady(GoService goService) {
                            login(goService);
                        }
                    });
                    return;
                }
                ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.LOGGED_OUT);
                final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle(R.string.signup_empty_fields_title);
                builder.setMessage(R.string.signup_enter_username_password_message);
                builder.setPositiveButton(getString(android.R.string.ok), null);
                builder.setCancelable(false);
                builder.show();
            }
        });
        resetPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });
        usernameInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // Empty text is ignored, so clearing the field keeps the last reset username.
                if (AppUtils2.isNotEmpty(editable)) {
                    AppPrefs.putString("username_for_password_reset", editable.toString());
                }
                // When a password is saved but the typed username differs from the saved one, the
                // password field is cleared and format "1" applied. A saved password therefore
                // never stays filled in under another username.
                if (AppUtils2.isNotEmpty(AppPrefs.getString("password", "")) && !AppPrefs.getString("username", "").equals(editable.toString())) {
                    passwordInputView.setText("");
                    setPasswordFieldInputType("1");
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }
        });
        this.passwordInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                final String string = LoginActivity.this.usernameInputView.getText().toString();
                // Focusing the password field fetches the format for the typed username, but only
                // while the inherited goService field is set.
                if (b && AppUtils2.isNotEmpty(string) && LoginActivity.this.goService != null) {
                    LoginActivity.this.getPasswordFormat(string);
                }
            }
        });
        this.passwordInputView.addTextChangedListener(new TextWatcher() {
            // Recorded before each edit, so only a change from some text to empty clears the saved
            // password. Setting an already empty field to "" leaves the saved password alone.
            public boolean previouslyContainedText = false;

            @Override
            public void afterTextChanged(final Editable editable) {
                if (editable.length() == 0 && this.previouslyContainedText) {
                    AppPrefs.putString("password", "");
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
                this.previouslyContainedText = (charSequence.length() > 0);
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }
        });
        ((TextView) this.findViewById(R.id.login_termsOfServiceView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WebViewActivity.launchWebViewActivity(LoginActivity.this, "https://terms.chatservice.example");
            }
        });
        ((TextView) this.findViewById(R.id.login_privacyPolicyView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WebViewActivity.launchWebViewActivity(LoginActivity.this, "https://privacy.chatservice.example");
            }
        });
        // Applies the cached format, defaulting to "1". currentInputFormat is still null here, so
        // this call always takes effect.
        this.setPasswordFieldInputType(AppPrefs.getString("password_format", "1"));
        // Reset because this screen logs in with a username and password.
        AppPrefs.putBoolean("logged_in_with_facebook", false);
        this.listener = new FacebookLoginModel.LoginListener(this.getLifecycle()) {
            @Override
            public void onState(final FacebookLoginModel.LoginState stateUpdate) {
                // Only FAST_TRACK_FACEBOOK_LOGIN updates act. The splash fades and the screen
                // hands over to the Facebook login screen and finishes. If an error is present,
                // this waits until its dialog is dismissed.
                if (stateUpdate.state == LoginState.FAST_TRACK_FACEBOOK_LOGIN) {
                    LoginActivity.this.fadeOutSplashScreen();
                    final FacebookLoginModel.LoginError error = stateUpdate.error;
                    if (error != null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage(error.message);
                        // Cancelling the dialog also ends the fast-track signup, which Continue
                        // does not do.
                        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialogInterface) {
                                FacebookLoginModel.INSTANCE.finishFastTrackSignup();
                                FacebookLoginActivity.startActivity(LoginActivity.this, LoginActivity.this.getIntent(), false);
                                LoginActivity.this.finish();
                            }
                        };
                        builder.setOnCancelListener(onCancelListener);
                        builder.setPositiveButton(R.string.general_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int n) {
                                FacebookLoginActivity.startActivity(LoginActivity.this, LoginActivity.this.getIntent(), false);
                                LoginActivity.this.finish();
                            }
                        });
                        builder.show();
                    } else {
                        FacebookLoginActivity.startActivity(LoginActivity.this, LoginActivity.this.getIntent(), false);
                        LoginActivity.this.finish();
                    }
                }
            }
        };
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stored so that loginComplete and the Facebook hand-off read the extras of the newest
        // launch.
        setIntent(intent);
    }

    /**
     * The format is applied only if the reply's username matches the field now. Otherwise, if the
     * field is non-empty, it requests again for the current text and
     * awaitingPasswordFormatResponse stays true. A reply for stale text is therefore dropped.
     */
    public void onPasswordFormatReceived(final String s, final String s2) {
        final String string = this.usernameInputView.getText().toString();
        if (string.equals(s)) {
            this.setPasswordFieldInputType(s2);
            this.awaitingPasswordFormatResponse = false;
            AppPrefs.putString("password_format", s2);
        } else if (AppUtils2.isNotEmpty(string)) {
            this.getPasswordFormat(string);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and added again in onPostResume, so listener registration follows the
        // resume cycle.
        final FacebookLoginModel.LoginListener listener = this.listener;
        if (listener != null) {
            FacebookLoginModel.INSTANCE.removeListener(listener);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        final FacebookLoginModel.LoginListener listener = this.listener;
        if (listener != null) {
            FacebookLoginModel.INSTANCE.addListener(listener);
        }
        // Fills the form from saved credentials first, else from the reset username with an empty
        // password, else with blanks. These setText calls run the field watchers too.
        final GoLoginCredentials credentials = AppPrefs.getCredentials();
        final String string = AppPrefs.getString("username_for_password_reset", "");
        if (credentials != null) {
            usernameInputView.setText(credentials.username);
            passwordInputView.setText(credentials.password);
        } else if (AppUtils2.isNotEmpty(string)) {
            usernameInputView.setText(string);
            passwordInputView.setText("");
        } else {
            usernameInputView.setText("");
            passwordInputView.setText("");
        }
        // Already logged in means the form is skipped and the screen goes to the main screen.
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            loginComplete();
        } else {
            final ConnectionManager.LoginState loginState = ConnectionManager.INSTANCE.getLoginState();
            final ConnectionManager.ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
            final String appStateText = "Application state is: " + loginState;
            final String connectionStateText = "Connection state is: " + connectionState;
            // With saved credentials and any login state but LOGGED_OUT, login() decides what to
            // do by connection state. Otherwise a CONNECTED socket reveals the form, and any state
            // other than CONNECTED or CONNECTING starts a connect.
            if ((loginState != ConnectionManager.LoginState.LOGGED_OUT)
                    && (credentials != null)) {
                GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                    @Override
                    public void onGoServiceReady(GoService goService) {
                        login(goService);
                    }
                });
            } else if (connectionState == ConnectionManager.ConnectionState.CONNECTED) {
                if (isSplashScreenVisible()) {
                    fadeOutSplashScreen();
                }
            } else if (connectionState != ConnectionManager.ConnectionState.CONNECTING) {
                GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                    @Override
                    public void onGoServiceReady(GoService goService) {
                        connect(goService);
                    }
                });
            }
        }
    }

    @Override
    public void onUnsolicitedCommand(final String s, final String... array) {
        super.onUnsolicitedCommand(s, array);
        final StringBuilder sb = new StringBuilder(s);
        for (final String text : array) {
            sb.append(" | ");
            sb.append(text);
        }
        // A "PFR" reply carries the username at index 1 and the format at index 2. They are
        // handled on the UI thread because they change the views.
        if (s.equals("PFR")) {
            final String usernameResponse = array[1];
            final String passwordFormat = array[2];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPasswordFormatReceived(usernameResponse, passwordFormat);
                }
            });
        } else if (s.equals("AE")) {
            // An "AE" command clears the stored password.
            AppPrefs.putString("password", "");
        }
    }

    /**
     * Does nothing when the requested format equals the one already applied. Format "1" gets one
     * input type and any other value gets another.
     */
    public void setPasswordFieldInputType(final String currentInputFormat) {
        if (AppUtils2.isNotEmpty(this.currentInputFormat) && this.currentInputFormat.equals(currentInputFormat)) {
            return;
        }
        if (currentInputFormat.equals("1")) {
            this.passwordInputView.setInputType(18);
            // The transformation is set after setInputType so the text stays masked whatever the
            // input type implies.
            this.passwordInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            this.passwordInputView.setInputType(524417);
            this.passwordInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        this.currentInputFormat = currentInputFormat;
    }

    public static void startLoginActivity(final Context context, final Intent intent) {
        // Delegates with a fixed flag value that is added to the launch intent.
        startLoginActivity(context, 67108864, intent);
    }

    /**
     * Copies the same three launch extras as loginComplete, with the same rules for empty strings
     * and negative tabs. It then adds the given flags and starts this screen from the given
     * context.
     */
    public static void startLoginActivity(final Context context, final int n, final Intent intent) {
        final Intent intent2 = new Intent(context, LoginActivity.class);
        if (intent != null) {
            final String stringExtra = intent.getStringExtra("launch_chat");
            if (AppUtils2.isNotEmpty(stringExtra)) {
                intent2.putExtra("launch_chat", stringExtra);
            }
            final String stringExtra2 = intent.getStringExtra("launch_request_profile");
            if (AppUtils2.isNotEmpty(stringExtra2)) {
                intent2.putExtra("launch_request_profile", stringExtra2);
            }
            final int intExtra = intent.getIntExtra("launch_with_tab", -1);
            if (intExtra >= 0) {
                intent2.putExtra("launch_with_tab", intExtra);
            }
        }
        intent2.addFlags(n);
        context.startActivity(intent2);
    }
}
