/*
 * Holds final references to the nine views of the voice-note editing layout and the
 * ProfileEditProfileVoiceNoteViewModel bound to it, and offers an inflate entry point that turns
 * that layout into a binding.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.visualizer.amplitude.AudioRecordView;

import im.twogo.godroid.ui.common.CircularProgressBar;
import im.twogo.godroid.ui.profile.ProfileEditProfileVoiceNoteViewModel;
import im.twogo.gomatch.R;

import views.SecondaryTintedProgressBar;

public abstract class EditProfileVoiceNoteFragmentBinding extends ViewDataBinding {
    public final TextView actionText;
    public final RecyclerView clipList;
    public final TextView counterText;
    public final TextView errorText;
    public final TextView hintText;
    public final CircularProgressBar progressBar;
    public final AudioRecordView recordView;
    public final TextView titleText;
    public final SecondaryTintedProgressBar uploadProgress;
    /**
     * This is neither final nor set here: a subclass assigns it when the view model variable is
     * bound, so it is null until then.
     */
    public ProfileEditProfileVoiceNoteViewModel viewModel;

    /**
     * Views arrive in the parameter order progressBar, titleText, uploadProgress, hintText,
     * clipList, counterText, errorText, actionText, recordView, which differs from the field
     * order. Five of them are TextViews, so a swapped argument still compiles but puts the view in
     * the wrong field.
     */
    public EditProfileVoiceNoteFragmentBinding(Object bindingComponent, View view, int localFieldCount, CircularProgressBar progressBar, TextView titleText, SecondaryTintedProgressBar uploadProgress, TextView hintText, RecyclerView clipList, TextView counterText, TextView errorText, TextView actionText, AudioRecordView recordView) {
        super(bindingComponent, view, localFieldCount);
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.uploadProgress = uploadProgress;
        this.hintText = hintText;
        this.clipList = clipList;
        this.counterText = counterText;
        this.errorText = errorText;
        this.actionText = actionText;
        this.recordView = recordView;
    }

    public static EditProfileVoiceNoteFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return (EditProfileVoiceNoteFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_edit_profile_voice_note, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }
}
