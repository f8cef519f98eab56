/*
 * List row for one album image in the profile editor's draggable list, with view type 1 and item
 * info (1, image id, image hash). bind gives binding variable 24 a LinkItem that pairs the image
 * with a fresh AlbumImageDeleteAction. It then shows or hides the add button from the holder's
 * drag state flags and puts a touch listener on the image. Touch down, only while logged in, posts
 * a ShowAltFabTask; touch up performs a click and posts a FabHideRunnable, which shows the add
 * button again.
 */
package app.profile.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.chat.AlbumImage;
import app.connection.ConnectionManager;
import app.core2.Triple;
import app.ui.databinding.AlbumImageItemBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumImageItem extends ListItemBase {
    public final int viewType;
    public final AlbumImage albumImage;
    public final Triple<Integer, String, String> itemInfo;
    public final ProfileEditViewModel viewModel;

    public AlbumImageItem(AlbumImage albumImage, ProfileEditViewModel viewModel) {
        super();

        this.viewType = 1;
        this.albumImage = albumImage;
        this.viewModel = viewModel;
        // The leading 1 matches viewType.
        itemInfo = new Triple<>(1, albumImage.imageId, albumImage.imageHash);
    }

    @Override
    public Triple<Integer, String, String> getItemInfo() {
        return itemInfo;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bind(BindingHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // A new delete action is built on every bind, so it always refers to the holder currently
        // showing this item.
        holder.bindVariable(24, new LinkItem(albumImage, new AlbumImageDeleteAction(viewModel, holder, this, albumImage)));

        // Null when the holder carries another binding type; each use below checks for that.
        AlbumImageItemBinding binding = holder.binding instanceof AlbumImageItemBinding ? (AlbumImageItemBinding)holder.binding : null;

        // Only react when the holder's state flags carry the highest bit.
        DraggableItemState state = holder.state;
        // With bits 1 and 2 both clear the add button is shown; either bit set hides it instead.
        if ((state.getFlags() & 0x80000000) != 0) {
            // Worked flags: 0x80000000 shows the button; 0x80000001 or 0x80000002 hides it;
            // 0x00000002 has the top bit clear, so neither happens.
            if ((state.getFlags() & 2) == 0 && (state.getFlags() & 1) == 0) {
                if (binding != null) {
                    FloatingActionButton addButton = binding.addButton;
                    if (addButton != null) {
                        addButton.show();
                    }
                }
            } else if (binding != null) {
                FloatingActionButton addButton = binding.addButton;
                if (addButton != null) {
                    addButton.hide();
                }
            }
        }

        if (binding != null) {
            ImageView imageView = binding.image;
            if (imageView != null) {
                // setOnTouchListener replaces the previous listener, so rebinding does not stack
                // listeners.
                imageView.setOnTouchListener((v, event) -> onTouch(binding, v, event));
            }
        }
    }

    /**
     * Returning false on ACTION_DOWN means Android sends the rest of that gesture elsewhere, so no
     * ACTION_UP arrives here and no click is performed.
     */
    public static final boolean onTouch(AlbumImageItemBinding binding, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The listener consumes the event, so the view's own click handling is skipped;
                // performClick triggers the click explicitly.
                v.performClick();
                v.post(new FabHideRunnable(binding));
                return true;
            case MotionEvent.ACTION_DOWN:
                if (ConnectionManager.INSTANCE.getLoginState() != ConnectionManager.LoginState.LOGGED_IN)
                    return false;

                v.post(new ShowAltFabTask(binding));
                return true;
        }

        // Other actions, such as ACTION_MOVE and ACTION_CANCEL, return false and post nothing.
        return false;
    }
}
