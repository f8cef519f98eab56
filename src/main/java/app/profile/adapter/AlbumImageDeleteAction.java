package app.profile.adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.AlbumImage;
import app.commands.AnalyticsLogger;
import app.connection.ConnectionManager;

import f.e.b.d.y.b;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;
import im.twogo.gomatch.R;

import m.l.c.l_2;
import m.l.d.h_2;
import m.l.d.i_2;

/**
 * Click action for an album image's delete control; it asks for confirmation before removing the
 * row.
 */
public final class AlbumImageDeleteAction extends i_2 implements l_2<View, m.i_2> {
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
    public Object invoke(Object o) {
        View it = (View)o;
        h_2.e(it, "it");
        // Deleting needs a live session; otherwise the socket failure is reported and no dialog is
        // shown.
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            // The flag stays set while the dialog is open; confirm, cancel and dismiss each clear
            // it again.
            viewModel.ignoreResult = true;
            b builder = new b(holder.itemView.getContext());
            builder.q(R.string.album_image_delete_dialog_title);
            builder.n(R.string.album_image_delete_dialog_text);
            e.b.k.h_2.a dialog = builder.p(R.string.media_capture_delete, (dialog_, which) -> {
                AlbumImageDeleteAction.onDeleteConfirm(viewModel, item, albumImage, dialog_, which);
            });
            dialog.a_5.o = true;
            DialogInterface.OnCancelListener onCancelListener = (DialogInterface dialogI) -> {
                AlbumImageDeleteAction.onCancel(viewModel, dialogI);
            };
            dialog.a_5.p = onCancelListener;
            DialogInterface.OnDismissListener onDismissListener = (DialogInterface dialogI) -> {
                AlbumImageDeleteAction.onDismiss(viewModel, dialogI);
            };
            dialog.a_5.q = onDismissListener;
            dialog.m();

        } else {
            ConnectionManager.INSTANCE.reportSocketFailure(AnalyticsLogger.LogMode.ALERT, true);
        }

        return m.i_2.a;
    }

    public static void onCancel(ProfileEditViewModel viewModel, DialogInterface dialog) {
        h_2.e(viewModel, "this$0");
        viewModel.ignoreResult = false;
    }

    public static void onDeleteConfirm(ProfileEditViewModel viewModel, AlbumImageItem item, AlbumImage albumImage, DialogInterface dialog, int which) {
        h_2.e(viewModel, "this$0");
        h_2.e(item, "this$1");
        h_2.e(albumImage, "$image");

        dialog.dismiss();

        // A missing item gives -1, and then nothing changes, including the flag.
        int index = viewModel.items.indexOf(item);
        if (index >= 0) {
            // Removing the row and appending an AddPhotoItem keeps the list length the same; with
            // 6 items, removing index 2 and appending puts the new item at index 5.
            viewModel.items.remove(index);
            viewModel.items.add(new AddPhotoItem(viewModel));
            RecyclerView.e_2 adapter = viewModel.adapter;
            if (adapter != null) {
                // The removal is announced before the insertion so the adapter's positions match
                // the list at each step.
                adapter.notifyItemRemoved(index);
            }
            RecyclerView.e_2 adapter2 = viewModel.adapter;
            if (adapter2 != null) {
                adapter2.notifyItemInserted(viewModel.items.size() - 1);
            }

            // The set is locked because other code may read or change it while this runs.
            synchronized (viewModel.excludedIds) {
                viewModel.excludedIds.add(albumImage.imageId);
            }
            viewModel.ignoreResult = false;
        }
    }

    public static void onDismiss(ProfileEditViewModel viewModel, DialogInterface dialog) {
        h_2.e(viewModel, "this$0");
        viewModel.ignoreResult = false;
    }
}
