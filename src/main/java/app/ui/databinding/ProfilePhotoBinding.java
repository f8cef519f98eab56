/*
 * Concrete binding for a profile detail card that shows a photo, caption, subtitle and a play
 * control with progress, all driven by a ProfileDetailCard view model. setVariable stores the
 * model in observer slot 0, and onFieldChange turns each observed property change into a dirty
 * bit. executeBindings reads and clears the bits, then updates only the views whose inputs are
 * dirty. Bit 1 means the whole model changed and bit 128 means a full invalidation, so every view
 * mask includes both.
 */
package app.ui.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core2.AppUtils;
import app.profile.adapter.ProfileDetailCard;
import im.twogo.godroid.ui.common.CircularProgressBar;

import views.ImageLoaderView;
import views.SecondaryTintedProgressBar;

public class ProfilePhotoBinding extends ProfileImageBindingBase {
    /**
     * Created lazily in executeBindings and reused afterwards; it forwards play-button clicks to
     * the current model.
     */
    public ClickListener clickListener;
    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;
    public final LinearLayout contentLayout;
    public final FrameLayout visibilityLayout;
    public final FloatingActionButton actionButton;
    public final SecondaryTintedProgressBar progressBar;
    public final LinearLayout labelLayout;

    public ProfilePhotoBinding(DataBindingComponent component, View view) {
        // Ten slots with no id map, so every view is found through its layout tag, with slot 0
        // being the root.
        this(component, view, ViewDataBinding.mapBindings(component, view, 10, null, null));
    }

    private ProfilePhotoBinding(DataBindingComponent component, View view, Object[] objArr) {
        // Slots 1, 9, 8 and 4 are handed to the base class, and the remaining slots are held here.
        super(component, view, 1, (ImageLoaderView) objArr[1], (TextView) objArr[9], (TextView) objArr[8], (CircularProgressBar) objArr[4]);
        this.photoView.setTag(null);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) objArr[2];
        this.contentLayout.setTag(null);
        this.visibilityLayout = (FrameLayout) objArr[3];
        this.visibilityLayout.setTag(null);
        this.actionButton = (FloatingActionButton) objArr[5];
        this.actionButton.setTag(null);
        this.progressBar = (SecondaryTintedProgressBar) objArr[6];
        this.progressBar.setTag(null);
        this.labelLayout = (LinearLayout) objArr[7];
        this.labelLayout.setTag(null);
        this.captionText.setTag(null);
        this.indexText.setTag(null);
        this.loadingIndicator.setTag(null);
        // Tagging the root lets the library find this binding from the view, and setting bit 128
        // before requestRebind makes the first pass refresh every view.
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    // Each changed property of the view model sets its own dirty bit
    @Override
    public boolean onFieldChange(int index, Object localFieldObject, int fieldId) {
        if (index != 0) {
            return false;
        }
        ProfileDetailCard profile = (ProfileDetailCard) localFieldObject;
        // Field ids map to bits as 0 to 1, 5 to 2, 25 to 4, 16 to 8, 3 to 16, 4 to 32 and 12 to
        // 64; any other id returns false and leaves the flags untouched.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 25) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != 12) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            return true;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (24 != variableId) {
            return false;
        }
        ProfileDetailCard item = (ProfileDetailCard) variable;
        // Moves observation in slot 0 to the new model, and bit 1 then forces every view group to
        // refresh.
        updateRegistration(0, item);
        this.viewModel = item;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        long total;
        synchronized (this) {
            total = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProfileDetailCard profile = this.viewModel;
        boolean defaultEnabled = false;
        int progressFrameVisibility;
        Drawable indexIcon;
        int captionVisibility;
        String indexText;
        Drawable background;
        String caption;
        ClickListener listener;
        String imageUrl;
        int gravity;
        long progress;
        boolean actionEnabled;
        Drawable actionIcon;
        int max;
        int progressBarVisibility;
        // Each value is computed only when its mask is dirty and the model is non-null; otherwise
        // it falls back to 0, null or false.
        if ((255 & total) != 0) {
            // Mask 137 is bits 128, 8 and 1. For example, a change to field 16 sets only bit 8, so
            // total is 8 and the playback position is read; below, only setProgress runs, because
            // 8 misses masks 129, 131, 133, 145, 161 and 193.
            progress = (total & 137) != 0 && profile != null ? profile.playbackPosition : 0;
            // 8 is View.GONE and 0 is View.VISIBLE, so the progress frame is hidden when the model
            // has no voiceIntro and stays visible when the model is null.
            progressFrameVisibility = (total & 131) != 0 && profile != null && profile.voiceIntro == null ? 8 : 0;
            // Mask 129 reacts only to a whole-model change or an invalidation, so the caption,
            // subtitle, icon, background, gravity, image and listener refresh together.
            if ((total & 129) != 0 && profile != null) {
                gravity = profile.getTextGravity();
                indexIcon = profile.superLikeIcon;
                captionVisibility = profile.textVisibility;
                indexText = profile.subtitle;
                background = profile.textBackground;
                caption = profile.introText;
                listener = this.clickListener;
                if (listener == null) {
                    listener = new ClickListener();
                    this.clickListener = listener;
                }
                listener.viewModel = profile;
                // The model's username is passed as the image id for the photo view.
                imageUrl = profile.username;
            } else {
                indexText = null;
                background = null;
                indexIcon = null;
                captionVisibility = 0;
                listener = null;
                imageUrl = null;
                caption = null;
                gravity = 0;
            }
            // Mask 133 ties field 25 to the indicator maximum, and mask 161 ties field 4 to the
            // play/pause icon.
            max = (total & 133) != 0 && profile != null ? profile.getDuration() : 0;
            actionIcon = (total & 161) != 0 && profile != null ? profile.getPlayPauseIcon() : null;
            // Masks 193 and 145 both read playOnLoad under different field bits: when it is true,
            // the progress bar is hidden and the action button is disabled.
            progressBarVisibility = (total & 193) != 0 && profile != null && !profile.playOnLoad ? 8 : 0;
            actionEnabled = (total & 145) != 0 && profile != null ? !profile.playOnLoad : defaultEnabled;
        } else {
            max = 0;
            progressBarVisibility = 0;
            gravity = 0;
            actionEnabled = false;
            actionIcon = null;
            indexText = null;
            background = null;
            indexIcon = null;
            captionVisibility = 0;
            listener = null;
            imageUrl = null;
            caption = null;
            progressFrameVisibility = 0;
            progress = 0;
        }
        if ((total & 129) != 0) {
            // The listener is set in the same group as the image and texts, so a null model also
            // clears the button's click handling.
            AppUtils.setImageById(this.photoView, imageUrl, 7);
            this.actionButton.setOnClickListener(listener);
            this.labelLayout.setGravity(gravity);
            this.captionText.setText(caption);
            this.captionText.setVisibility(captionVisibility);
            this.indexText.setText(indexText);
            AppUtils.setCompoundDrawables(this.indexText, indexIcon, null, null, null);
            // setBackground exists only from API 16 onward, so older builds keep their existing
            // background.
            if (ViewDataBinding.getBuildSdkInt() >= 16) {
                this.contentLayout.setBackground(background);
            }
        }
        if ((131 & total) != 0) {
            this.visibilityLayout.setVisibility(progressFrameVisibility);
        }
        if ((145 & total) != 0) {
            this.actionButton.setEnabled(actionEnabled);
        }
        if ((161 & total) != 0) {
            this.actionButton.setImageDrawable(actionIcon);
        }
        if ((193 & total) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((total & 133) != 0) {
            this.loadingIndicator.setMax(max);
        }
        if ((137 & total) != 0) {
            this.loadingIndicator.setProgress(progress);
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public ProfileDetailCard viewModel;

        @Override
        public void onClick(View arg0) {
            // viewModel is set in executeBindings before the listener is attached to the button.
            this.viewModel.onPlayClick(arg0);
        }
    }
}
