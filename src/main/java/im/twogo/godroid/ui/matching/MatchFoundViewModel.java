/*
 * Builds the fixed values for the match-found screen from one MatchProfile at construction: its
 * image id, a localized subtitle with display name and distance, and a localized message button
 * text with the display name. It also vibrates the device for 100 ms. Both strings stay null when
 * the fragment has no context.
 */
package im.twogo.godroid.ui.matching;

import android.content.Context;

import androidx.fragment.app.Fragment;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.gomatch.R;

import app.chat.MatchProfile;
import app.core2.AppUtils2;

public final class MatchFoundViewModel extends FragmentViewModel<Fragment> {
    public final MatchProfile matchProfile;
    public final String imageId;
    public final String subtitle;
    public final String messageButtonText;

    public MatchFoundViewModel(Fragment fragment, MatchProfile matchProfile) {
        super(fragment);

        this.matchProfile = matchProfile;
        this.imageId = this.matchProfile.imageId;
        Context context = fragment.getContext();
        this.subtitle = context == null ? null
                : context.getString(
                        R.string.match_found_subtitle,
                        this.matchProfile.displayName,
                        this.matchProfile.distance);
        context = fragment.getContext();
        this.messageButtonText = context == null ? null
                : context.getString(
                        R.string.match_found_send_message,
                        this.matchProfile.displayName);

        context = fragment.getContext();
        // With no context, a null vibrator is passed to vibrate.
        AppUtils2.vibrate(
                context == null ? null : AppUtils2.getVibrator(context),
                100L);
    }

    @Override
    public void initBinding() {
        // no op
    }

    @Override
    public void onShow() {
        // no op
    }

    @Override
    public void onHide() {
        // no op
    }
}
