package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.dialogs.GoCreditsRedirectDialogActivity;

/**
 * Action that shows the go credits redirect dialog.
 */
public final class GoCreditsRedirectAction extends ActivityAction {

    /** The url passed to the redirect dialog. */
    public String url;

    /**
     * Creates the action.
     */
    public GoCreditsRedirectAction(final String url) {
        this.url = url;
    }

    /**
     * Launches the go credits redirect dialog.
     *
     * @param activity The activity for launching the dialog.
     */
    @Override
    public void launch(final Activity activity) {
        GoCreditsRedirectDialogActivity.startActivity(activity, url);
    }

    @Override
    public boolean equals(final Object o) {
        // Equality and the hash depend only on the url, so url must not be null.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final GoCreditsRedirectAction that = (GoCreditsRedirectAction) o;

        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
