/*
 * Download callback that VoiceIntroCard.onPlayClick registers. invoke receives the file id, hash
 * and local path and posts the update to the clicked view. On the UI thread, applyUpdate builds a
 * new VoiceNote that keeps the old duration, installs it through updateVoiceIntro and plays it if
 * the card's playOnLoad was set.
 */
package app.profile.adapter;

import android.view.View;

import app.chat.VoiceNoteManager;
import app.voice.LocalId;
import app.voice.VoiceNote;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public final class VoiceIntroUpdateHandler extends Lambda<Unit> implements Function3<String, String, String, Unit> {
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
    public Unit invoke(String a, String b, String c) {
        String fileId = (String) a;
        String fileHash = (String) b;
        String filePath = (String) c;
        // view.post runs the update on the UI thread, whichever thread invoke is called on.
        view.post(() -> {
            applyUpdate(card, voiceNote, fileId, fileHash, filePath);
        });
        return Unit.INSTANCE;
    }

    public static void applyUpdate(VoiceIntroCard card, VoiceNote voiceNote, String fileId, String fileHash, String filePath) {
        Intrinsics.checkNotNullParameter(card, "this$0");
        Intrinsics.checkNotNullParameter(voiceNote, "$voiceIntro");

        boolean playOnLoad = card.playOnLoad;

        // Cleared before playing, so a later completion plays only if a new click sets the flag
        // again.
        card.playOnLoad = false;
        VoiceNote voiceIntro = new VoiceNote(LocalId.newLocalId(), fileId, fileHash, voiceNote.durationMillis, filePath, null);

        VoiceIntroCard.updateVoiceIntro(card, voiceIntro);

        if (playOnLoad) {
            VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;
            VoiceNote voiceNote1 = card.voiceIntro;
            Intrinsics.checkNotNull(voiceNote1);

            voiceNoteManager.play(voiceNote1);
        }
    }
}
