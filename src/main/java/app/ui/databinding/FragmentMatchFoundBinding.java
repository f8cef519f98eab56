package app.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import app.chat.MatchProfile;
import app.core2.AppUtils;
import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.godroid.ui.matching.MatchFoundViewModel;
import views.ImageLoaderView;

/**
 * Binds MatchFoundViewModel into the match found screen: the match's photo by its image id, the
 * subtitle and the send-message button, which opens the private chat with the match. Dirty bit 1 marks a view model change and bit 2 the
 * first bind.
 */
public class FragmentMatchFoundBinding extends MatchFoundBinding {
    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;
    public SendMessageClickListener sendMessageListener;

    public FragmentMatchFoundBinding(DataBindingComponent component, View view) {
        // Four slots: 0 root, 1 photo, 2 subtitle and 3 button, all by tag.
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, null, null));
    }

    private FragmentMatchFoundBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 1, (MaterialButton) bindings[3], (ImageLoaderView) bindings[1], (TextView) bindings[2]);
        this.bttnSendMessage.setTag(null);
        this.imgMatchOther.setTag(null);
        this.tvMatchSubtitle.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The view model's values are final, so only a change of all its fields (id 0) counts.
        if (localFieldId != 0 || fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 24 (the view model) is accepted.
        if (24 != variableId) {
            return false;
        }
        MatchFoundViewModel matchFoundViewModel = (MatchFoundViewModel) variable;
        updateRegistration(0, matchFoundViewModel);
        this.mViewModel = matchFoundViewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        MatchFoundViewModel matchFoundViewModel = this.mViewModel;
        String imageId = null;
        String subtitle = null;
        String messageButtonText = null;
        if ((flags & 3) != 0 && matchFoundViewModel != null) {
            imageId = matchFoundViewModel.imageId;
            subtitle = matchFoundViewModel.subtitle;
            messageButtonText = matchFoundViewModel.messageButtonText;
        }
        if ((flags & 3) != 0) {
            // A match without a photo keeps the layout's placeholder.
            if (imageId != null) {
                AppUtils.setImageById(this.imgMatchOther, imageId, 2);
            }
            this.tvMatchSubtitle.setText(subtitle);
            this.bttnSendMessage.setText(messageButtonText);
            SendMessageClickListener listener = null;
            if (matchFoundViewModel != null) {
                if (sendMessageListener == null) {
                    sendMessageListener = new SendMessageClickListener();
                }
                listener = sendMessageListener;
                listener.value = matchFoundViewModel;
            }
            this.bttnSendMessage.setOnClickListener(listener);
        }
    }

    public static class SendMessageClickListener implements View.OnClickListener {
        public MatchFoundViewModel value;

        @Override
        public void onClick(View view) {
            MatchProfile profile = value.matchProfile;
            PrivateChatActivity.startActivity(view.getContext(), profile.jid.jid, String.valueOf(profile.displayName), profile.imageId, null);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
