/*
 * Opens the generic alert dialog with a title and message, always passing false as the final flag.
 * Two alerts are equal when both texts match.
 */
package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.GoAlertDialogActivity;

public class GoAlertAction extends ActivityAction {

    public GoAlertAction(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void launch(Activity from) {
        GoAlertDialogActivity.startGoAlertDialogActivity(from, title, message, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // instanceof admits subclasses, so a GoAuthErrorAction with the same title and message
        // compares equal to a GoAlertAction.
        if (!(obj instanceof GoAlertAction)) return false;

        GoAlertAction that = (GoAlertAction) obj;
        // Equal when both title and message match; hashCode agrees.
        return !(!that.title.equals(this.title) || !that.message.equals(this.message));
    }

    @Override
    public int hashCode() {
        return 31 * title.hashCode() + message.hashCode();
    }

    public String title;
    public String message;
}
