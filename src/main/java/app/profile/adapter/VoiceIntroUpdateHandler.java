package app.profile.adapter;

import android.view.View;

import app.chat.VoiceNoteManager;
import app.voice.VoiceNote;

import m.l.d.h_2;
import m.l.d.i_2;

/**
 * Download callback that applies the fetched voice intro on the view's thread.
 */
public final class VoiceIntroUpdateHandler extends i_2 implements m.l.c.q_2<String, String, String, m.i_2> {
    public final View view;
    public final VoiceIntroCard card;
    public final VoiceNote voiceNote;

    public VoiceIntroUpdateHandler(View view, VoiceIntroCard context, VoiceNote voiceNote) {
        super(3);
        this.view = view;
        this.card = context;
        this.voiceNote = voiceNote;
    }

    @Override
    public Object b(Object a, Object b, Object c) {
        String fileId = (String) a;
        String fileHash = (String) b;
        String filePath = (String) c;
        // The result can arrive on a background thread, so the update is posted to the view.
        view.post(() -> {
            applyUpdate(card, voiceNote, fileId, fileHash, filePath);
        });
        return m.i_2.a;
    }

    public static void applyUpdate(VoiceIntroCard card, VoiceNote voiceNote, String fileId, String fileHash, String filePath) {
        h_2.e(card, "this$0");
        h_2.e(voiceNote, "$voiceIntro");

        boolean playOnLoad = card.playOnLoad;

        card.playOnLoad = false;
        VoiceNote voiceIntro = new VoiceNote(null, fileId, fileHash, voiceNote.durationMillis, filePath, null, 33);

        VoiceIntroCard.updateVoiceIntro(card, voiceIntro);

        if (playOnLoad) {
            VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;
            VoiceNote voiceNote1 = card.voiceIntro;
            h_2.c(voiceNote1);

            // Here the newly stored note is played, so the fresh file path is used.
            voiceNoteManager.play(voiceNote1);
        }
    }
}
