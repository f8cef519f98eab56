/*
 * Click handler for an album image's delete control. While logged in, it sets the view model's
 * ignoreResult flag and shows a Material confirmation dialog. Confirming removes the item from the
 * view model's list, appends an AddPhotoItem, tells the adapter about both changes and records the
 * image id in excludedIds. Cancelling or dismissing the dialog clears ignoreResult again. When not
 * logged in, no dialog appears and a socket failure is reported as an alert instead.
 */
package app.profile.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.AlbumImage;
import app.commands.CommandSender;
import app.connection.ConnectionManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;
import im.twogo.gomatch.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AlbumImageDeleteAction extends Lambda<Unit> implements Function1<View, Unit> {
    public final ProfileEditViewModel viewModel;
    public final BindingHolder holder;
    public final AlbumImageItem item;
    public final AlbumImage albumImage;

    public AlbumImageDeleteAction(ProfileEditViewModel context, BindingHolder holder, AlbumImageItem item, AlbumImage imageView) {
        super(1);
        viewModel = context;
        this.holder = holder;
        this.item = item;
        albumImage = imageView;
    }

    @Override
    public Unit invoke(View o) {
        View it = (View)o;
        Intrinsics.checkNotNullParameter(it, "it");
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            // ignoreResult stays true only while the dialog is open; the confirm, cancel and
            // dismiss paths each set it back to false.
            viewModel.ignoreResult = true;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(holder.itemView.getContext());
            builder.setTitle(R.string.album_image_delete_dialog_title);
            builder.setMessage(R.string.album_image_delete_dialog_text);
            AlertDialog.Builder dialog = builder.setPositiveButton(R.string.media_capture_delete, (dialog_, which) -> {
                AlbumImageDeleteAction.onDeleteConfirm(viewModel, item, albumImage, dialog_, which);
            });
            dialog.setCancelable(true);
            DialogInterface.OnCancelListener onCancelListener = (DialogInterface dialogI) -> {
                AlbumImageDeleteAction.onCancel(viewModel, dialogI);
            };
            dialog.setOnCancelListener(onCancelListener);
            DialogInterface.OnDismissListener onDismissListener = (DialogInterface dialogI) -> {
                AlbumImageDeleteAction.onDismiss(viewModel, dialogI);
            };
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();

        } else {
            // Not logged in: nothing is deleted and the failure is reported in alert mode.
            ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
        }

        return Unit.INSTANCE;
    }

    public static void onCancel(ProfileEditViewModel viewModel, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        viewModel.ignoreResult = false;
    }

    public static void onDeleteConfirm(ProfileEditViewModel viewModel, AlbumImageItem item, AlbumImage albumImage, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        Intrinsics.checkNotNullParameter(item, "this$1");
        Intrinsics.checkNotNullParameter(albumImage, "$image");

        // Dismissing first also fires the dismiss listener, which clears ignoreResult even when
        // the item is not found below.
        dialog.dismiss();

        // Items are matched through ListItemBase.equals, that is by stable id; a result of -1, for
        // example after the item was already removed, changes nothing.
        int index = viewModel.items.indexOf(item);
        if (index >= 0) {
            viewModel.items.remove(index);
            // Appending an AddPhotoItem keeps the list length unchanged: with 6 items, removing
            // index 2 and adding at the end puts the new item at index 5, which is size 6 minus 1.
            viewModel.items.add(new AddPhotoItem(viewModel));
            // The adapter can be null when no list is attached; the items list is updated either
            // way.
            RecyclerView.Adapter adapter = viewModel.adapter;
            if (adapter != null) {
                adapter.notifyItemRemoved(index);
            }
            RecyclerView.Adapter adapter2 = viewModel.adapter;
            if (adapter2 != null) {
                adapter2.notifyItemInserted(viewModel.items.size() - 1);
            }

            // The add is made while holding the collection's own monitor.
            synchronized (viewModel.excludedIds) {
                viewModel.excludedIds.add(albumImage.imageId);
            }
            viewModel.ignoreResult = false;
        }
    }

    public static void onDismiss(ProfileEditViewModel viewModel, DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        viewModel.ignoreResult = false;
    }
}
