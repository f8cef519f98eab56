// Stand-in chat server (see ChatServer): the swipe deck and the swipes. The deck (SWLG → SWLGR) is
// built from the other accounts' stored profiles that fit this user's discovery settings (gender
// preference, age range, distance from the stored positions), leaving out hidden accounts, profiles
// without a photo, the ones already swiped and the matches; a deck with nothing in it tells the
// client when to ask again. Swipes (SWR like, SWL dislike, SWS super like → SWRR, SWLR, SWSR) are
// recorded; a like answering the other user's like makes a match on both sides (the roster, and `C`
// to the other user). A super like uses one bought super like; with none, the answer asks the client
// to offer them, as a swipe on the promotional card does. Once the device's position is stored
// (DL), the client is told that discovery can start (DLS).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.ChatServer.Account;
import standin.ChatServer.Session;

final class MatchCommands {

    /** The promotional card's username: a card in the deck of a user with no super likes. */
    static final String PROMOTION = "superlike2900";
    static final int DECK_SIZE = 10;

    private MatchCommands() {
    }

    static void register(ChatServer server) {
        ChatServer.Handler storePosition = server.handlers.get("DL");
        server.handlers.put("DL", (session, args) -> {
            storePosition.handle(session, args);
            if (session.account != null) {
                session.send("DLS");
            }
        });
        server.handlers.put("SWLG", (session, args) -> {
            if (session.account != null) {
                sendDeck(server, session, args[0]);
            }
        });
        server.handlers.put("SWR", (session, args) -> swipe(server, session, "SWRR", "like", args));
        server.handlers.put("SWL", (session, args) -> swipe(server, session, "SWLR", "dislike", args));
        server.handlers.put("SWS", (session, args) -> swipe(server, session, "SWSR", "superlike", args));
    }

    static void sendDeck(ChatServer server, Session session, String tag) throws IOException {
        Account a = session.account;
        List<String> reply = new ArrayList<>();
        synchronized (server) {
            if (a.hidden) {
                session.send("SWLGR", tag, "3");
                return;
            }
            for (Account other : server.accounts.values()) {
                if (reply.size() < DECK_SIZE && fits(a, other)) {
                    reply.add(card(a, other));
                }
            }
            if (!reply.isEmpty() && a.superLikes == 0) {
                reply.add(PROMOTION);
            }
        }
        if (reply.isEmpty()) {
            session.send("SWLGR", tag, "1", String.valueOf(server.deckRetrySeconds));
            return;
        }
        reply.add(0, tag);
        reply.add(1, "0");
        session.send("SWLGR", reply.toArray(new String[0]));
    }

    /** Whether the other account belongs in the user's deck. */
    static boolean fits(Account a, Account other) {
        if (other == a || other.hidden || other.profileImageId.isEmpty() || a.swipes.containsKey(other.username)
                || a.matches.containsKey(other.username)) {
            return false;
        }
        if (a.genderPreference == 0 && !"male".equals(other.gender) || a.genderPreference == 1 && !"female".equals(other.gender)) {
            return false;
        }
        int age = other.age();
        if (age < a.minAge || age > a.maxAge) {
            return false;
        }
        return a.latitude != null && other.latitude != null && distance(a, other) <= a.maxDistance;
    }

    /**
     * A card as the client reads it, fields split by \x02: username, photo, nickname, distance, bio,
     * age, gender, job\x03company, school\x03year, location, hometown, looking for, whether the
     * other user super liked this one, then the voice intro (id, key, length in ms) and whether the
     * user may play it (when the user has a voice intro too).
     */
    static String card(Account a, Account other) {
        String[] fields = {other.username, other.profileImageId, other.displayName, Math.round(distance(a, other)) + " km",
                other.bio, String.valueOf(other.age()), other.gender, other.jobTitle + '\u0003' + other.company,
                other.school + '\u0003' + other.graduationYear, other.location, other.hometown, other.lookingFor,
                "superlike".equals(other.swipes.get(a.username)) ? "1" : "0", other.voiceIntroId, other.voiceIntroKey,
                other.voiceIntroId.isEmpty() ? "" : String.valueOf(other.voiceIntroMillis), a.voiceIntroId.isEmpty() ? "0" : "1"};
        return String.join("\u0002", fields);
    }

    /** Kilometres between the two stored positions, on a sphere of the earth's mean radius. */
    static double distance(Account a, Account b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Records a swipe (args: tag, username, tab, image, voice id, ack token, voice offset) and answers it. */
    static void swipe(ChatServer server, Session session, String reply, String kind, String[] args) throws IOException {
        Account a = session.account;
        if (a == null) {
            return;
        }
        String tag = args[0], username = args[1];
        if (PROMOTION.equals(username)) {
            // a like of the promotional card asks for the purchase; a dislike puts it away
            session.send(reply, tag, username, "dislike".equals(kind) ? "0" : "5");
            return;
        }
        Account other = server.account(username);
        if (other == null || other == a) {
            session.send(reply, tag, username, "1", "This profile is no longer available.");
            return;
        }
        boolean match;
        synchronized (server) {
            if ("superlike".equals(kind)) {
                if (a.superLikes == 0) {
                    session.send(reply, tag, username, "5");
                    return;
                }
                a.superLikes--;
            }
            a.swipes.put(other.username, kind);
            String theirs = other.swipes.get(a.username);
            match = !"dislike".equals(kind) && theirs != null && !"dislike".equals(theirs) && !a.matches.containsKey(other.username);
        }
        if (!match) {
            session.send(reply, tag, username, "0");
            return;
        }
        server.addMatch(a.username, other.username);
        for (Session theirs : server.sessionsOf(other.username)) {
            theirs.send("C", tag, a.username);
        }
        session.send(reply, tag, username, "superlike".equals(kind) ? "6" : "4");
    }
}
