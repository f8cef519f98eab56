/*
 * Shows ProfileEditPromptFragment as a dialog over a frame layout, with its cancelability taken
 * from the EXTRA_CAN_DISMISS intent extra.
 */
package im.twogo.godroid.ui.profile;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.profile.adapter.ProfileEditPromptFragment;

import im.twogo.godroid.activities.GoActivity;
import im.twogo.gomatch.R;

import org.jetbrains.annotations.Nullable;

public final class MoreProfilePicturesRequiredActivity extends GoActivity {
    public static final MoreProfilePicturesRequiredActivity instance = null;
    /**
     * Tag under which the dialog is found again in the fragment manager.
     */
    public static final String fragmentTag;

    static{
        String _fragmentTag = ProfileEditPromptFragment.class.getSimpleName();
        fragmentTag = _fragmentTag;
    }

    public static final String EXTRA_CAN_DISMISS = "EXTRA_CAN_DISMISS";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_frame);
        // After recreation the fragment manager restores the dialog under this tag, so a new one
        // is shown only when none is found.
        if(this.getSupportFragmentManager().findFragmentByTag(fragmentTag) == null){
            DialogFragment fragment = (DialogFragment)(new ProfileEditPromptFragment());
            // A missing extra defaults to true, so the prompt can be dismissed unless the caller
            // passes false.
            fragment.setCancelable(this.getIntent().getBooleanExtra(EXTRA_CAN_DISMISS, true));
            fragment.show(this.getSupportFragmentManager(), fragmentTag);
        }
    }
}
