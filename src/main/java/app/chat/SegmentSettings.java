/*
 * Holds settings state in static fields: a text colour read once from preferences, and flags that
 * control sending a SEG command through CommandSender. init loads the colour the first time it
 * runs. It then sends the command if logged in and no request is outstanding; ClearFlagRunnable
 * clears segRequested when the command's callback runs.
 */
package app.chat;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core.text.TextFormatter;
import app.core2.AppPrefs;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SegmentSettings {
    public static final AtomicInteger counter = new AtomicInteger(0);

    public static final List<IntListener> listeners = new LinkedList<IntListener>();

    /**
     * True from sending the command until ClearFlagRunnable runs, which blocks repeat sends in
     * init.
     */
    public static volatile boolean segRequested;

    public static volatile boolean segFailed;

    public static volatile int textColour;

    public static volatile boolean settingsLoaded;

    public static interface IntListener {
        public void onValue(int value);
    }


    public static volatile boolean segDisabled;

    public static void init() {
        if(settingsLoaded == false) {
            try{
                textColour = AppPrefs.getInt("text_colour", 0);
            }
            catch (ClassCastException e) {
                try {
                    textColour = TextFormatter.parseInt(AppPrefs.getString("text_colour", String.valueOf(
                            0)));
                    AppPrefs.putInt("text_colour", (textColour));
                }
                catch (TextFormatter.NumberParseException e1) {
                    textColour = 0;
                    segFailed = true;
                }
            }
            settingsLoaded = true;
        }

        ConnectionManager.LoginState state = ConnectionManager.LoginState.LOGGED_IN;
        // Means no request is outstanding and either sending is enabled or loading failed; for
        // example, segDisabled true with segFailed false sends nothing.
        if(segDisabled == false && segRequested == false || segRequested == false && segFailed == true) {
            if(ConnectionManager.INSTANCE.getLoginState() == state) {
                segRequested = true;
                Runnable callback = new ClearFlagRunnable();
                CommandSender.sendWithArgs(null, callback, state, CommandSender.ResponseMode.IGNORE,
                        QueuedTask.TaskPriority.LOW_PRIORITY, "SEG");
            }
        }
    }

    public static void notifyListeners(final int value) {
        // Snapshot under the lock, calls outside it, so a listener can change the list without a
        // ConcurrentModificationException.
        final List<IntListener> listenerLL = new LinkedList<IntListener>();
        synchronized(listeners) {
            listenerLL.addAll(listeners);
        }
        for(IntListener listener : listenerLL) {
            listener.onValue(value);
        }
    }
}
