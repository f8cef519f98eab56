/*
 * Click callback that deletes an image entry from the profile edit list after confirmation. When
 * logged in, it marks the view model to ignore results and shows a cancelable dialog. Confirming
 * swaps the SectionItem for a trailing AddPhotoItem, notifies the adapter of both changes and
 * records the profile image id in the shared excluded-id set. Confirm, cancel and dismiss each
 * clear the ignore flag again. When not logged in, only the socket-failure alert is raised.
 */
package app.profile.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.chat.BaseProfile;
import app.commands.CommandSender;
import app.connection.ConnectionManager;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;
import im.twogo.gomatch.R;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteImageClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
    public final ProfileEditViewModel viewModel;
    public final SectionItem section;
    public final BindingHolder holder;

    /**
     * The holder is used only for its view context when the dialog is built; the section is the
     * list entry removed on confirmation.
     */
    public DeleteImageClickHandler(ProfileEditViewModel profileEditViewModel, BindingHolder bindingHolder, SectionItem sectionItem) {
        super(1);
        this.viewModel = profileEditViewModel;
        this.holder = bindingHolder;
        this.section = sectionItem;
    }


    @Override
    public Unit invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (ConnectionManager.INSTANCE.getLoginState() != ConnectionManager.LoginState.LOGGED_IN) {
            ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
        } else {
            viewModel.ignoreResult = true;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(holder.itemView.getContext());
            builder.setTitle(R.string.album_image_delete_dialog_title);
            builder.setMessage(R.string.album_image_delete_dialog_text);
            // The button lambda captures the view model and section rather than this handler, so
            // the static method receives everything it needs.
            AlertDialog.Builder alertDialog = builder.setPositiveButton(R.string.media_capture_delete, (dialog, which) -> onDeleteConfirmed(viewModel, section, dialog, which));
            alertDialog.setCancelable(true);
            DialogInterface.OnCancelListener cancelListener = dialog -> onDeleteCancel(viewModel, dialog);
            alertDialog.setOnCancelListener(cancelListener);
            DialogInterface.OnDismissListener onDismissListener = dialog -> onDeleteDismiss(viewModel, dialog);
            alertDialog.setOnDismissListener(onDismissListener);
            alertDialog.show();
        }
        return Unit.INSTANCE;
    }

    public static final void onDeleteConfirmed(ProfileEditViewModel viewModel, SectionItem this$1, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        Intrinsics.checkNotNullParameter(this$1, "this$1");
        dialog.dismiss();
        // The index is read before removal so notifyItemRemoved gets the old position. For
        // example, removing index 1 of [section, section, add] reports removal at 1; the new
        // AddPhotoItem is then appended and reported at size - 1 = 2.
        int position = viewModel.items.indexOf(this$1);
        viewModel.items.remove(this$1);
        viewModel.items.add(new AddPhotoItem(viewModel));

        RecyclerView.Adapter adapter = viewModel.adapter;
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
        adapter = viewModel.adapter;
        if (adapter != null) {
            adapter.notifyItemInserted(viewModel.items.size() - 1);
        }
        // The addition runs while holding the set's own monitor; the profile and its imageId must
        // both be non-null or these checks throw.
        synchronized (viewModel.excludedIds) {
            Set<String> set = viewModel.excludedIds;
            BaseProfile baseProfile = viewModel.profile;
            Intrinsics.checkNotNull(baseProfile);
            String str = baseProfile.imageId;
            Intrinsics.checkNotNull(str);
            set.add(str);
        }
        viewModel.ignoreResult = false;

    }

    /**
     * Cancel and dismiss both only clear the flag; dismiss also fires after dialog.dismiss() on
     * confirm, so the flag is cleared twice on that path.
     */
    public static final void onDeleteCancel(ProfileEditViewModel viewModel, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        viewModel.ignoreResult = false;
    }
    public static final void onDeleteDismiss(ProfileEditViewModel viewModel, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        viewModel.ignoreResult = false;
    }
}
