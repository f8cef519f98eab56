package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.WebViewActivity;

/**
 * Opens a page the server names in the app's web view.
 */
public final class OpenUrlAction extends ActivityAction {

    public final String url;

    public OpenUrlAction(String url) {
        this.url = url;
    }

    @Override
    public void launch(Activity from) {
        WebViewActivity.launchWebViewActivity(from, url);
    }

    /**
     * Equality and the hash depend only on the url, so url must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof OpenUrlAction && ((OpenUrlAction) obj).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
