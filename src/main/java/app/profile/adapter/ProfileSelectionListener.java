package app.profile.adapter;

import app.chat.BaseProfile;
import app.voice.VoiceNote;

/**
 * Callback when a profile is chosen, with its voice note if any.
 */
public interface ProfileSelectionListener {
    void onProfileSelected(BaseProfile baseProfile, VoiceNote voiceNote);
}
