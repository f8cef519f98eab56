/*
 * Binds a VoiceIntroPromptOptionViewModel to a prompt-option row, copying the model's title into
 * labelText and its emoji into promptText. setVariable and whole-object changes set dirty bit
 * value 1, the constructor and invalidateAll set value 2, and executeBindings applies the text
 * whenever either bit is set.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.VoiceIntroPromptOptionViewModel;

public class ItemVoiceIntroPromptOptionBinding extends VoiceIntroPromptOptionBinding {
    public final ConstraintLayout container;
    public long dirtyFlags = -1;
    public final TextView labelText;

    public ItemVoiceIntroPromptOptionBinding(DataBindingComponent component, View view) {
        // There are three slots: 0 is the root container, 1 is labelText and 2 is promptText,
        // which the base class stores.
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, null));
    }

    private ItemVoiceIntroPromptOptionBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 1, (TextView) bindings[2]);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.labelText = (TextView) bindings[1];
        this.labelText.setTag(null);
        this.promptText.setTag(null);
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
        // Only local field 0, the registered model, with field id 0 marks the row dirty; anything
        // else returns false.
        if (localFieldId != 0) {
            return false;
        }
        VoiceIntroPromptOptionViewModel voiceIntroPromptOptionViewModel = (VoiceIntroPromptOptionViewModel) object;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (24 != variableId) {
            return false;
        }
        VoiceIntroPromptOptionViewModel voiceIntroPromptOptionViewModel = (VoiceIntroPromptOptionViewModel) variable;
        // Registers the model as local field 0 so that its whole-object change notifications reach
        // onFieldChange.
        updateRegistration(0, voiceIntroPromptOptionViewModel);
        this.viewModel = voiceIntroPromptOptionViewModel;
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
        CharSequence title;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change during this pass leaves
            // bits for a later pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        VoiceIntroPromptOptionViewModel voiceIntroPromptOptionViewModel = this.viewModel;
        CharSequence emoji = null;
        // For example, after setVariable, flags is 1 and 1 & 3 is 1, so the text is applied; a
        // pass with flags 0 changes nothing.
        long changed = flags & 3;
        // A null model sets both texts to null, which clears the row instead of keeping the text
        // of an earlier option.
        if (changed == 0 || voiceIntroPromptOptionViewModel == null) {
            title = null;
        } else {
            emoji = voiceIntroPromptOptionViewModel.emoji;
            title = voiceIntroPromptOptionViewModel.title;
        }
        if (changed != 0) {
            this.labelText.setText(title);
            this.promptText.setText(emoji);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
