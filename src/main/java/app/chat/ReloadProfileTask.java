/*
 * When run, saves the stored voice note as the current user's voice intro in ChatDatabase; if no
 * user is current it does nothing.
 */
package app.chat;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.voice.VoiceNote;

public class ReloadProfileTask implements Runnable {

    public final VoiceNote note;

    public ReloadProfileTask(ProfileEditor profileEditor, VoiceNote note) {
        this.note = note;
    }

    @Override
    public void run() {
        Jid jid = AppUtils2.getCurrentUser();
        if (jid != null) {
            ChatDatabase.saveVoiceIntro(jid, this.note);
        }
    }
}
