// Stand-in chat server (see ChatServer): the fastlane, the main screen's tab of news and offers.
// Its entries are the ones an admin's call put on the server (add). After login the client asks
// (FLSG) and gets the list of ids and revisions (FLELS, after FLELB, which switches the tab on; an
// empty list switches it off); it fetches the entries (FLELG → an FLE each, then FLELE) and
// reports the ones the user opens (FLEAC, stored). publish sends the list to the online clients
// again; withdraw takes the fastlane off the server and off the online clients (FLD).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ChatServer.Session;

public final class FastlaneCommands {

    /** An entry: colours as hex without '#' (e.g. "FF8800"); action type 0 opens url in the app. */
    public static final class Entry {
        public final long id;
        public int revision = 1;
        public String title, text, background, foreground, url, actionText;
        public int actionType;
        public String imageId = "";

        Entry(long id) {
            this.id = id;
        }
    }

    public final Map<Long, Entry> entries = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The entries each user opened, by username, in order. */
    public final Map<String, List<Long>> opened = new ConcurrentHashMap<>();
    private final ChatServer server;
    private long nextId = 100;

    private FastlaneCommands(ChatServer server) {
        this.server = server;
    }

    static FastlaneCommands register(ChatServer server) {
        FastlaneCommands fastlane = new FastlaneCommands(server);
        server.handlers.put("FLSG", (session, args) -> {
            if (session.account != null) {
                fastlane.sendList(session);
            }
        });
        server.handlers.put("FLELG", (session, args) -> {
            for (String id : args) {
                Entry e = fastlane.entries.get(Long.valueOf(id));
                if (e == null) {
                    session.send("FLE", id, "0");
                } else {
                    String revision = String.valueOf(e.revision);
                    session.send("FLE", id, "1", revision, revision, e.imageId, e.title, e.text, e.background, e.foreground,
                            String.valueOf(e.actionType), e.url, e.actionText);
                }
            }
            session.send("FLELE");
        });
        server.handlers.put("FLEAC", (session, args) -> {
            if (session.account != null) {
                fastlane.opened.computeIfAbsent(session.account.username, u -> new CopyOnWriteArrayList<>()).add(Long.valueOf(args[0]));
            }
        });
        return fastlane;
    }

    /** An admin's call: a new entry on the server, listed from the next FLSG or publish on. */
    public synchronized Entry add(String title, String text, String background, String foreground, int actionType, String url,
                                  String actionText) {
        Entry e = new Entry(nextId++);
        e.title = title;
        e.text = text;
        e.background = background;
        e.foreground = foreground;
        e.actionType = actionType;
        e.url = url;
        e.actionText = actionText;
        entries.put(e.id, e);
        return e;
    }

    /** Sends the current list to every logged-in client. */
    public void publish() throws IOException {
        for (Session session : server.sessions) {
            if (session.account != null) {
                sendList(session);
            }
        }
    }

    /** Takes every entry off the server and the fastlane off the logged-in clients. */
    public void withdraw() throws IOException {
        entries.clear();
        for (Session session : server.sessions) {
            if (session.account != null) {
                session.send("FLD");
            }
        }
    }

    private void sendList(Session session) throws IOException {
        List<String> list = new ArrayList<>();
        synchronized (entries) {
            for (Entry e : entries.values()) {
                list.add(e.id + "\u0002" + e.revision);
            }
        }
        if (!list.isEmpty()) {
            session.send("FLELB");
        }
        session.send("FLELS", list.toArray(new String[0]));
    }
}
