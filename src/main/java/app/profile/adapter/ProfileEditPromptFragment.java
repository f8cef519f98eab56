/*
 * Dialog fragment that prompts the user to add photos. It inflates the prompt layout into a
 * Material alert dialog with a transparent background. The add-photos button dismisses the dialog
 * and opens the profile edit screen, and the later button only dismisses it. Any dismissal or
 * cancel also finishes the host activity.
 */
package app.profile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

import app.ui.databinding.PicturesRequiredBindingBase;

import im.twogo.godroid.activities.ProfileEditActivity;

public final class ProfileEditPromptFragment extends DialogFragment {
    public static final void onEditProfileClick(ProfileEditPromptFragment fragment, View view) {
        // dismissAllowingStateLoss still dismisses after the host has saved its state.
        // requireContext throws if the fragment is already detached.
        fragment.dismissAllowingStateLoss();
        ProfileEditActivity.startProfileEditActivity(fragment.requireContext());
    }

    public static final void onLaterClick(ProfileEditPromptFragment fragment, View view) {
        fragment.dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Inflated with no parent because the dialog builder takes the root view through setView.
        PicturesRequiredBindingBase binding = PicturesRequiredBindingBase.inflate(LayoutInflater.from(context), null, false);
        binding.addPhotosButton.setOnClickListener(view -> onEditProfileClick(this, view));
        binding.maybeLaterButton.setOnClickListener(view -> onLaterClick(this, view));
        // The later button is visible (0) only when the dialog is cancelable, and gone (8)
        // otherwise.
        binding.maybeLaterButton.setVisibility(isCancelable() ? 0 : 8);
        Context context2 = getContext();
        Intrinsics.checkNotNull(context2);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context2);
        builder.setView(binding.getRoot());
        // transparent dialog background
        builder.setBackground(new ColorDrawable(0));
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached, so finishing is skipped in that case.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as a back press or an outside touch, finishes the host activity too.
        super.onCancel(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
