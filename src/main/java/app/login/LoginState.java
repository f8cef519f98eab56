package app.login;

/**
 * Possible states of the Facebook and GO login flow.
 */
public enum LoginState {
    /**
     * Starting state before the flow has chosen a Facebook or GO login path.
     */
    UNDETERMINED,
    FAST_TRACK_FACEBOOK_LOGIN,
    BYPASSING_FACEBOOK_LOGIN,
    FB_SHORT_LIVED_TOKEN_NEEDED,
    FB_SHORT_LIVED_TOKEN_NEEDED_WAITING,
    FB_TOKEN_FAILURE_GET_USER_FEEDBACK,
    GO_LOGIN_CREDENTIALS_NEEDED,
    GO_LOGIN_CREDENTIALS_NEEDED_WAITING,
    GO_LOGIN_READY,
    GO_LOGIN_WAITING,
    GO_LOGIN_DONE;

}
