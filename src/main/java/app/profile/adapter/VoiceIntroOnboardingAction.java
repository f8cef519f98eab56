/*
 * Activity action that opens VoiceIntroOnboardingActivity, passing the canDismiss flag as the
 * extra EXTRA_CAN_DISMISS. Every instance is equal to every other and shares one hash, whatever
 * canDismiss holds.
 */
package app.profile.adapter;

import android.app.Activity;
import android.content.Intent;

import app.core2.ActivityAction;

import im.twogo.godroid.ui.profile.VoiceIntroOnboardingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceIntroOnboardingAction extends ActivityAction {
    public final boolean canDismiss;

    public VoiceIntroOnboardingAction(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    @Override
    public void launch(Activity context) {
        boolean canDismiss = this.canDismiss;

        Intrinsics.checkNotNullParameter(context, "context");

        Intent intent = new Intent(context, VoiceIntroOnboardingActivity.class);

        intent.putExtra("EXTRA_CAN_DISMISS", canDismiss);
        // setFlags replaces every flag; with SINGLE_TOP, an instance already on top gets the
        // intent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    @Override
    public boolean equals(Object obj) {
        // canDismiss is ignored, so actions with true and false compare equal.
        return obj instanceof VoiceIntroOnboardingAction;
    }

    @Override
    public int hashCode() {
        return VoiceIntroOnboardingAction.class.hashCode();
    }
}
