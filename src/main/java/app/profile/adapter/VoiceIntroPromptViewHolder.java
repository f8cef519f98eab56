/*
 * View holder for one prompt option row, wrapping its inflated binding through BindingViewHolder.
 */
package app.profile.adapter;

import app.fragment.BindingViewHolder;
import app.ui.databinding.VoiceIntroPromptOptionBinding;

public final class VoiceIntroPromptViewHolder extends BindingViewHolder {
    public VoiceIntroPromptViewHolder(VoiceIntroPromptOptionBinding binding) {
        super(binding);
    }
}
