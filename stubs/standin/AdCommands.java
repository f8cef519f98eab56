// Stand-in chat server (see ChatServer): banner ad slots. The slots and their ad units are the ones
// an admin's call put on the server (assign). The client asks for its slots (ASSG <client id>
// <slot>...) and gets each known one's state (ASSGR, which also lets the user opt out of ads), or
// ASSGRD when the user gets no ads; it asks for an active slot's ad unit (AUCG <prefix> <slot>) and
// gets it (AUCGR <prefix> <slot> <unit> <refresh ms> <scale> <density> <priority> <0 fixed banner,
// 1 full width>). A user who opts out (DBA) gets no more ads: the slots are withdrawn (ASD). An
// admin's call sends the slots' states to the online clients that get ads (update → ASSU), or
// withdraws them from a user (withdraw → ASD).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ChatServer.Session;

public final class AdCommands {

    /** A slot: whether it shows ads, and the ad unit it shows. */
    public static final class Slot {
        public final int id;
        public boolean active = true;
        public String adUnit;
        public int type;
        public long refreshMillis = 60000;

        Slot(int id) {
            this.id = id;
        }
    }

    public final Map<Integer, Slot> slots = new ConcurrentHashMap<>();
    /** The users who opted out of ads, or whose ads an admin withdrew. */
    public final Set<String> withoutAds = ConcurrentHashMap.newKeySet();
    private final ChatServer server;

    private AdCommands(ChatServer server) {
        this.server = server;
    }

    static AdCommands register(ChatServer server) {
        AdCommands ads = new AdCommands(server);
        server.handlers.put("ASSG", (session, args) -> {
            if (session.account == null) {
                return;
            }
            List<String> reply = new ArrayList<>();
            reply.add(args[0]);
            for (int i = 1; i < args.length; i++) {
                Slot slot = ads.slots.get(Integer.valueOf(args[i]));
                if (slot != null) {
                    reply.add(slot.id + "\u0002" + (slot.active ? 1 : 0));
                }
            }
            if (ads.withoutAds.contains(session.account.username) || ads.slots.isEmpty()) {
                session.send("ASSGRD", args[0]);
            } else {
                session.send("ASSGR", reply.toArray(new String[0]));
            }
        });
        server.handlers.put("AUCG", (session, args) -> {
            Slot slot = ads.slots.get(Integer.valueOf(args[1]));
            if (session.account != null && slot != null && slot.active && slot.adUnit != null
                    && !ads.withoutAds.contains(session.account.username)) {
                session.send("AUCGR", args[0], String.valueOf(slot.id), slot.adUnit, String.valueOf(slot.refreshMillis), "1", "1", "0",
                        String.valueOf(slot.type));
            }
        });
        server.handlers.put("DBA", (session, args) -> {
            if (session.account != null) {
                ads.withdraw(session.account.username);
            }
        });
        return ads;
    }

    /** An admin's call: the slot shows the ad unit; type 0 a fixed-size banner, 1 a full-width one. */
    public Slot assign(int slotId, String adUnit, int type) {
        Slot slot = slots.computeIfAbsent(slotId, Slot::new);
        slot.adUnit = adUnit;
        slot.type = type;
        return slot;
    }

    /** Sends the slots' states to the logged-in clients of the users who get ads. */
    public void update() throws IOException {
        List<String> states = new ArrayList<>();
        for (Slot slot : slots.values()) {
            states.add(slot.id + "\u0002" + (slot.active ? 1 : 0));
        }
        for (Session session : server.sessions) {
            if (session.account != null && !withoutAds.contains(session.account.username)) {
                session.send("ASSU", states.toArray(new String[0]));
            }
        }
    }

    /** The user gets no more ads: the slots go from the user's clients. */
    public void withdraw(String username) throws IOException {
        withoutAds.add(username);
        for (Session session : server.sessionsOf(username)) {
            session.send("ASD");
        }
    }
}
