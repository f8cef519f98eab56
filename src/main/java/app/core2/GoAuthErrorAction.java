/*
 * Reuses the alert's title and message but opens the auth error dialog with an error code. The
 * inherited equality and hashing ignore that code.
 */
package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.GoAuthErrorDialogActivity;

public class GoAuthErrorAction extends GoAlertAction {
    public int errorCode = -1;

    public GoAuthErrorAction(String title, String message, int errorCode) {
        super(title, message);
        this.errorCode = errorCode;
    }

    @Override
    public void launch(Activity from) {
        GoAuthErrorDialogActivity.startGoAuthErrorDialogActivity(from, this.title, this.message, this.errorCode);
    }
}
