package app.commands;

import app.chat.ProfileEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public final class PairListHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        List<Pair<CharSequence, CharSequence>> list = new ArrayList<>();
        for (String str : args) {
            String[] kv = str.split("\u0002");
            if (kv.length == 2) {
                list.add(new Pair<>(kv[0], kv[1]));
            }
        }
        ProfileEditor editor = ProfileEditor.INSTANCE;
        editor.pairs = Collections.synchronizedList(list);
        if (editor.choicesListener != null) {
            editor.choicesListener.onValue(list);
        }
    }
}
