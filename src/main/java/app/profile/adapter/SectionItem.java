/*
 * Image entry of the profile edit list, view type 0, which supplies header data and binds a row
 * for the view model's profile. Binding sets a ProfileHeaderItem whose click runs the delete flow.
 * It also hides or shows the row's add button from the drag state flags and installs a touch
 * listener on the image. That listener consumes a press only when logged in and always consumes a
 * release, posting the button changes through ShowFabTask and HideFabTask.
 */
package app.profile.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;

import app.chat.ProfileData;
import app.connection.ConnectionManager;
import app.core2.Triple;
import app.ui.databinding.ProfileImageItemBinding;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class SectionItem extends ListItemBase {
    public final Triple<Integer, String, String> headerData;
    public final ProfileEditViewModel viewModel;
    public final String label;
    public SectionItem(String label, ProfileEditViewModel profileEditViewModel) {
        super();
        this.label = label;
        this.headerData = new Triple<>(0, this.label, "");
        this.viewModel = profileEditViewModel;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void bind(BindingHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ProfileData profile = viewModel.profile;
        // The view model's profile must be set before binding, or this check throws.
        Intrinsics.checkNotNull(profile);
        ProfileHeaderItem headerItem = new ProfileHeaderItem(profile, new DeleteImageClickHandler(this.viewModel, holder, this));
        // 24 is the data binding variable id of the item model
        holder.bindVariable(24, headerItem);
        ViewDataBinding viewDataBinding = holder.binding;
        ProfileImageItemBinding profileImageItemBinding = null;
        // Only the profile image layout has the add button and image, so other bindings skip those
        // steps.
        if (viewDataBinding instanceof ProfileImageItemBinding) {
            profileImageItemBinding = (ProfileImageItemBinding) viewDataBinding;
        }
        DraggableItemState changedProperties = holder.state;
        // drag state flags: 0x80000000 updated, 2 active, 1 dragging
        boolean changed = (changedProperties.getFlags() & Integer.MIN_VALUE) != 0;

        // Flags act only when the updated bit is set. For example, 0x80000002 hides the button,
        // 0x80000000 shows it, and 0x00000002 leaves it as it is.
        if (changed) {
            // Non-short-circuit OR: either active or dragging counts as pressed and hides the
            // button.
            boolean pressed = ((changedProperties.getFlags() & 2) != 0) | ((changedProperties.getFlags() & 1) != 0);

            if (pressed) {
                if (profileImageItemBinding != null) {
                    FloatingActionButton floatingActionButton = profileImageItemBinding.addButton;
                    if (floatingActionButton != null) {
                        floatingActionButton.hide();
                    }
                }

            } else if (profileImageItemBinding != null) {
                FloatingActionButton floatingActionButton2 = profileImageItemBinding.addButton;
                if (floatingActionButton2 != null) {
                    floatingActionButton2.show();
                }
            }
        }
        if (profileImageItemBinding != null) {
            ImageView imageView = profileImageItemBinding.image;
            if (imageView != null) {
                ProfileImageItemBinding touchBinding = profileImageItemBinding;
                // Each bind replaces the previous listener with one that captures this row's
                // binding.
                imageView.setOnTouchListener((view, event) -> onFabTouch(touchBinding, view, event));
            }
        }
    }

    public static final boolean onFabTouch(ProfileImageItemBinding binding, View view, MotionEvent event) {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; any other action, such as a move, is not
        // consumed.
        if (action != 0) {
            if (action != 1) {
                return false;
            }
            // Returning true consumes the touch, so the click is fired by hand before showing the
            // button.
            view.performClick();
            view.post(new HideFabTask(binding));
            return true;
        }
        // On press the button is hidden only when logged in; otherwise the event passes through.
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            view.post(new ShowFabTask(binding));
            return true;
        }
        return false;
    }

    @Override
    public Triple<Integer, String, String> getItemInfo() {
        // Returns the triple built in the constructor, the same instance on every call.
        return this.headerData;
    }
    }
