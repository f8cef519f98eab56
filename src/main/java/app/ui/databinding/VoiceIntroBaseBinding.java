/*
 * Abstract binding base for fragment_voice_intro_onboarding that holds a record button and a later
 * button. Its static inflate creates that layout's binding through the default binding component,
 * and subclasses map the two buttons from their own layouts.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public abstract class VoiceIntroBaseBinding extends ViewDataBinding {
    public final MaterialButton recordButton;
    public final MaterialButton laterButton;

    /**
     * The record button comes first and the later button second, matching the binding slots 1 and
     * 2 the subclasses pass.
     */
    public VoiceIntroBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialButton recordButton
        , MaterialButton laterButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recordButton = recordButton;
        this.laterButton = laterButton;
    }
    /**
     * The root argument is the parent that attachToRoot attaches to.
     */
    public static VoiceIntroBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // the layout is inflated with the given parent
        return (VoiceIntroBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_voice_intro_onboarding, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
