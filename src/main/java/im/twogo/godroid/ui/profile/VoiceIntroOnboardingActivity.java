package im.twogo.godroid.ui.profile;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.profile.adapter.VoiceIntroDialog;

import im.twogo.godroid.activities.GoActivity;
import im.twogo.gomatch.R;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the voice intro prompt (VoiceIntroDialog), opened by VoiceIntroOnboardingAction; the
 * dialog finishes this activity when it closes.
 */
public final class VoiceIntroOnboardingActivity extends GoActivity {
    public static final String fragmentTag = VoiceIntroDialog.class.getSimpleName();

    public static final String EXTRA_CAN_DISMISS = "EXTRA_CAN_DISMISS";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_frame);
        // After recreation the fragment manager restores the dialog under the same tag.
        if (this.getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            DialogFragment fragment = new VoiceIntroDialog();
            // Without "later" the prompt can't be cancelled: only recording closes it.
            fragment.setCancelable(this.getIntent().getBooleanExtra(EXTRA_CAN_DISMISS, true));
            fragment.show(this.getSupportFragmentManager(), fragmentTag);
        }
    }
}
