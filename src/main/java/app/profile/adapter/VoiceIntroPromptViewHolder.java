package app.profile.adapter;

import app.fragment.BindingViewHolder;
import app.ui.databinding.ItemVoicePromptOptionBinding;

/**
 * Row holder for one prompt option; binding is done through the generic holder's variable call.
 */
public final class VoiceIntroPromptViewHolder extends BindingViewHolder {
    public VoiceIntroPromptViewHolder(ItemVoicePromptOptionBinding binding) {
        super(binding);
    }
}
