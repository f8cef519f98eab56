/*
 * An action that opens the MoreProfilePicturesRequiredActivity screen, passing whether the user
 * may dismiss it.
 */
package app.core2;

import android.app.Activity;
import android.content.Intent;

import im.twogo.godroid.ui.profile.MoreProfilePicturesRequiredActivity;

public final class MorePhotosRequiredAction extends ActivityAction {
    public final boolean allowPostponement;

    public MorePhotosRequiredAction(boolean allowPostponement) {
        this.allowPostponement = allowPostponement;
    }

    @Override
    public void launch(Activity context) {
        Intent intent = new Intent(context, MoreProfilePicturesRequiredActivity.class);
        // The screen reads EXTRA_CAN_DISMISS by this key. SINGLE_TOP reuses an instance already on
        // top of the task instead of stacking a second one.
        intent.putExtra("EXTRA_CAN_DISMISS", allowPostponement);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Any two instances are equal whatever their allowPostponement, matching the class-based
     * hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof MorePhotosRequiredAction;
    }

    @Override
    public int hashCode() {
        return MorePhotosRequiredAction.class.hashCode();
    }

    @Override
    public String toString() {
        return "MorePhotosRequiredMessage"
            + "("
            + "allowPostponement=" + allowPostponement
            + ")";
    }
}
