package app.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * The own voice intro last uploaded, kept with its amplitudes so playback can show them where the
 * saved intro has none.
 */
public final class VoiceNoteCache {
    public static final VoiceNoteCache INSTANCE = new VoiceNoteCache();
    public static final String[] KEYS = {"local_user_voice_note"};
    public static int currentIndex = 0;

    public final Map<String, Entry> entries = new HashMap<>();

    public static final class Entry {
        public final Object value;

        public Entry(Object value) {
            this.value = value;
        }
    }
}
