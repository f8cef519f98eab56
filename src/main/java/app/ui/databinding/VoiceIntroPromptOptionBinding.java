/*
 * Holds the promptText view of a voice-intro prompt option row and the
 * VoiceIntroPromptOptionViewModel bound to it, and inflates the row layout through the default
 * binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.VoiceIntroPromptOptionViewModel;
import im.twogo.gomatch.R;

public abstract class VoiceIntroPromptOptionBinding extends ViewDataBinding {
    /**
     * A subclass's setVariable assigns this, and it is null until a model is bound.
     */
    public VoiceIntroPromptOptionViewModel viewModel;
    public final TextView promptText;

    public VoiceIntroPromptOptionBinding(Object bindingComponent, View view, int localFieldCount, TextView promptText) {
        super(bindingComponent, view, localFieldCount);
        this.promptText = promptText;
    }

    public static VoiceIntroPromptOptionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return (VoiceIntroPromptOptionBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_voice_intro_prompt_option, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }
}
