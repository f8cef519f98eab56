/*
 * Wraps the data for the first-time display name screen and opens it only if the connection
 * manager reports a logged-in state at launch time. Equality and hashing cover all four stored
 * values, so two actions built from the same inputs are interchangeable.
 */
package app.core2;

import android.app.Activity;

import app.connection.ConnectionManager;
import app.connection.ConnectionManager.LoginState;

import im.twogo.godroid.activities.FirstTimeDisplayNameEditActivity;

public class FirstTimeDisplayNameAction extends ActivityAction {

    public FirstTimeDisplayNameAction(String suggested, String email, String avatar, String source) {
        // The suggested name is stored in name and passed first to the activity, ahead of email,
        // avatar and source, which differs from the constructor's argument order.
        this.name = suggested;
        this.source = source;
        this.email = email;
        this.avatar = avatar;
    }

    /**
     * Only launches the activity while logged in.
     *
     * @see ConnectionManager.LoginState
     */
    @Override
    public void launch(Activity from) {
        LoginState loginState =  ConnectionManager.INSTANCE.getLoginState();
        // In any other state the call returns without effect.
        if(loginState == LoginState.LOGGED_IN) {
            FirstTimeDisplayNameEditActivity.startActivity(from, this.name, this.email, this.avatar, this.source);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if(!(obj instanceof FirstTimeDisplayNameAction)) return false;

        FirstTimeDisplayNameAction that = (FirstTimeDisplayNameAction)obj;
        // All four fields must match and none may be null. hashCode agrees.
        return !(!that.email.equals(this.email) || !that.avatar.equals(this.avatar) || !that.source.equals(this.source) || !that.name.equals(this.name));
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {email, avatar, source, name});
    }

    public String email;
    public String avatar;
    public String source;
    public String name;
}
