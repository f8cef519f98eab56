package app.commands;

import app.chat.QueryListener;
import app.chat.SuperlikeAnalytics;
import java.util.Iterator;

/**
 * Passes field 1 to every query listener; field 0 is ignored.
 */
public final class NotifyListenersCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        String str = strArr[1];
        SuperlikeAnalytics superlikeAnalytics = SuperlikeAnalytics.INSTANCE;
        // Throws a NullPointerException if the singleton is null.
        if (superlikeAnalytics == null) {
            throw null;
        }
        Iterator it = superlikeAnalytics.listeners.iterator();
        while (it.hasNext()) {
            ((QueryListener) it.next()).onQuery(str);
        }
    }
}
