/*
 * Callback receiving a profile, voice note, time and boolean flag.
 */
package app.profile.adapter;

import app.chat.BaseProfile;
import app.voice.VoiceNote;

public interface ProfileEventListener {
    void onProfileEvent(BaseProfile baseProfile, VoiceNote voiceNote, long time, boolean value);
}
