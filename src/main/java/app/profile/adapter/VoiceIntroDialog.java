/*
 * Dialog fragment that offers to record a voice intro, drawn from a VoiceIntroBaseBinding on a
 * Material dialog with a transparent background. The record button dismisses the dialog and opens
 * a ViewModelActivity built from VoiceNoteFragmentFactory, titled with the profile voice intro
 * string. The later button only dismisses, and it is shown only while the fragment is cancelable.
 * Both cancelling and dismissing finish the host activity, so closing the dialog in any way also
 * ends that activity.
 */
package app.profile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.databinding.VoiceIntroBaseBinding;

import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceIntroDialog extends DialogFragment {

    @Override
    public void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onCancel(dialog);
        Activity activity = getActivity();
        // With no host activity, there is nothing to finish.
        if (activity != null)
            activity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // No parent and attachToRoot false; builder.setView attaches the view to the dialog.
        VoiceIntroBaseBinding binding = VoiceIntroBaseBinding.inflate(LayoutInflater.from(context), null, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.from(context!!), null, false)");

        VoiceIntroDialog voiceIntroDialog = VoiceIntroDialog.this;
        binding.recordButton.setOnClickListener(v -> {
            openVoiceIntroGuide(voiceIntroDialog, v);
        });

        binding.laterButton.setOnClickListener(v -> {
            onSkipClick(voiceIntroDialog, v);
        });

        // Reads isCancelable once, when the dialog is built; later changes do not update the
        // button.
        binding.laterButton.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);

        Context builderContext = getContext();
        Intrinsics.checkNotNull(builderContext);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(builderContext);
        builder.setView(binding.getRoot());
        // A transparent background leaves the inflated layout as the only drawn surface.
        builder.setBackground(new ColorDrawable(Color.TRANSPARENT));

        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "MaterialAlertDialogBuilder(context!!)\n                .setView(binding.root)\n                .setBackground(ColorDrawable(Color.TRANSPARENT))\n                .create()");

        return dialog;
    }

    public static void onSkipClick(VoiceIntroDialog voiceIntroDialog, View v) {
        Intrinsics.checkNotNullParameter(voiceIntroDialog, "this$0");
        // dismissAllowingStateLoss also works after the state has been saved, and the resulting
        // onDismiss finishes the activity.
        voiceIntroDialog.dismissAllowingStateLoss();
    }

    public static void openVoiceIntroGuide(VoiceIntroDialog voiceIntroDialog, View v) {
        Intrinsics.checkNotNullParameter(voiceIntroDialog, "this$0");

        // Both getContext calls below are null-checked and throw if the fragment has no context at
        // that point.
        voiceIntroDialog.dismissAllowingStateLoss();
        ViewModelActivity.Companion companion = ViewModelActivity.Companion;
        Context context = voiceIntroDialog.getContext();
        Intrinsics.checkNotNull(context);
        VoiceNoteFragmentFactory factory = new VoiceNoteFragmentFactory();
        Context defaultContext = voiceIntroDialog.getContext();
        Intrinsics.checkNotNull(defaultContext);
        String defaultTitle = defaultContext.getString(R.string.profile_voice_intro);
        Intent intent = ViewModelActivity.Companion.createIntentWithDefaults(companion, context, factory, defaultTitle, null, 0, null, 56);
        voiceIntroDialog.startActivity(intent);
    }
}
