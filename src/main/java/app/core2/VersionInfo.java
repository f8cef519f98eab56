package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.NewVersionDialogActivity;

/**
 * Offers the newer client version that LVCRF reports: its download url, the latest and the
 * minimum version, and an optional message (null shows the default text).
 */
public final class VersionInfo extends ActivityAction {

    public final String downloadUrl;
    public final String latestVersion;
    public final String minimumVersion;
    public final String message;

    public VersionInfo(String downloadUrl, String latestVersion, String minimumVersion, String message) {
        this.downloadUrl = downloadUrl;
        this.latestVersion = latestVersion;
        this.minimumVersion = minimumVersion;
        this.message = message;
    }

    @Override
    public void launch(Activity from) {
        NewVersionDialogActivity.startNewVersionDialogActivity(from, message, latestVersion, downloadUrl);
    }

    /**
     * One offer per latest version.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VersionInfo && ((VersionInfo) obj).latestVersion.equals(latestVersion);
    }

    @Override
    public int hashCode() {
        return latestVersion.hashCode();
    }
}
