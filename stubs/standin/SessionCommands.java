// Stand-in chat server (see ChatServer): the commands of a session. Login by challenge (CLG, LI2),
// Facebook sign-in and sign-up (FBLI), the heartbeat, the roster of matches in binary frames (GCR3),
// presence, the user's own profile (MPG2), feature flags (FSG), message id ranges (M2GIR) and the
// version check (LVC), with what the client reports on connecting (BA, CTID).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.ChatServer.Account;
import standin.ChatServer.Session;

final class SessionCommands {

    private SessionCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("BA", (session, args) -> session.clientVersion = args[0]);
        server.handlers.put("CTID", (session, args) -> {
            if ("null".equals(args[0])) {
                session.trackerId = server.randomText(9);
                session.send("CTID", "0", session.trackerId);
            } else {
                session.trackerId = args[0];
            }
        });
        server.handlers.put("LVC", (session, args) -> {
            String latest = server.latestVersion;
            if (latest.isEmpty() || compareVersions(session.clientVersion, latest) >= 0) {
                session.send("LVCRS");
            } else {
                session.send("LVCRF", "1", server.downloadUrl, latest, server.minimumVersion);
            }
        });
        server.handlers.put("Z", (session, args) -> session.send("Z"));
        server.handlers.put("CLG", (session, args) -> {
            // one challenge a connection: the client may ask again before it answers
            if (session.challenge == null) {
                session.challenge = server.randomText(16);
            }
            session.send("CLG", session.challenge);
        });
        server.handlers.put("LI2", (session, args) -> login(server, session, args[0], args[1]));
        server.handlers.put("FBLI", (session, args) -> facebookLogin(server, session, args[0], args[1]));
        server.handlers.put("P", (session, args) -> {
            if (session.account != null) {
                server.setPresence(session.account, args[0]);
            }
        });
        server.handlers.put("GCR3", (session, args) -> {
            if (session.account != null) {
                sendRoster(session, args[0]);
            }
        });
        server.handlers.put("MPG2", (session, args) -> {
            if (session.account != null) {
                sendOwnProfile(server, session, args[0]);
                ProfileCommands.prompts(server, session);
            }
        });
        server.handlers.put("FSG", (session, args) -> {
            List<String> reply = new ArrayList<>();
            reply.add(args[0]);
            synchronized (server.features) {
                for (Map.Entry<String, String> feature : server.features.entrySet()) {
                    reply.add(feature.getKey() + '\u0002' + feature.getValue());
                }
            }
            session.send("FSGR", reply.toArray(new String[0]));
        });
        server.handlers.put("M2GIR", (session, args) -> {
            long[] range = server.nextMessageIds(1000);
            session.send("M2GIRR", args[0], "0", String.valueOf(range[0]), String.valueOf(range[1]));
        });
    }

    static void login(ChatServer server, Session session, String username, String response) throws IOException {
        Account account = server.account(username);
        String challenge = session.challenge;
        boolean valid = false;
        if (account != null && challenge != null) {
            try {
                valid = ChatServer.loginResponse(account.password, challenge).equals(response);
            } catch (Exception e) {
                valid = false;
            }
        }
        if (!valid) {
            session.send("AE", "1", "The username or password is incorrect.");
            return;
        }
        if (account.deactivated) {
            session.send("AE", "1", "This account was deactivated.");
            return;
        }
        session.account = account;
        session.send("0L", account.jid());
        server.setPresence(account, "A");
    }

    /** Signs in with a token that the Facebook stand-in issued; an unknown Facebook id signs up. */
    static void facebookLogin(ChatServer server, Session session, String facebookId, String token) throws IOException {
        FacebookServer.User user = server.facebook.userForToken(token);
        if (user == null || !user.id.equals(facebookId)) {
            session.send("FBLIR", facebookId, "1", "Facebook could not confirm this sign-in.");
            return;
        }
        Account account;
        synchronized (server) {
            account = server.accountByFacebookId(facebookId);
            if (account == null) {
                String base = user.name.split(" ")[0].toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
                String username = base.isEmpty() ? "user" : base;
                for (int n = 2; server.account(username) != null; n++) {
                    username = base + n;
                }
                account = server.addUser(username, server.randomText(9).replaceAll("[^A-Za-z0-9]", "x"), user.name);
                account.facebookId = facebookId;
                account.birthday = user.birthday;
                account.gender = user.gender;
            }
        }
        session.send("FBLIR", facebookId, "0", account.username, account.password, token);
    }

    /**
     * The roster as binary frames: the whole list (160, a contact each, 170 with the version token),
     * or, when the client already has the current version, an empty change list (180, 190).
     */
    static void sendRoster(Session session, String clientToken) throws IOException {
        Account account = session.account;
        if (account == null) {
            return;
        }
        ChatServer server = session.server();
        List<byte[]> frames = new ArrayList<>();
        byte[] token;
        Map<String, Long> matches;
        synchronized (server) {
            token = ("v" + account.rosterVersion).getBytes(StandardCharsets.UTF_8);
            matches = new LinkedHashMap<>(account.matches);
        }
        boolean current = Base64.getEncoder().encodeToString(token).equals(clientToken.trim());
        frames.add(frame(current ? 180 : 160, out -> out.writeShort(0)));
        if (!current) {
            for (Map.Entry<String, Long> match : matches.entrySet()) {
                Account contact = server.account(match.getKey());
                frames.add(frame(80, out -> {
                    writeString(out, contact.username);
                    writeString(out, contact.displayName);
                    writeString(out, "");
                    writeString(out, "");
                    out.writeLong(contact.profileImageId.isEmpty() ? 0 : Long.parseLong(contact.profileImageId));
                    out.writeShort(0);
                    out.writeLong(match.getValue());
                    out.writeShort("female".equals(contact.gender) ? 1 : 0);
                }));
            }
        }
        frames.add(frame(current ? 190 : 170, out -> {
            out.writeByte(token.length);
            out.write(token);
        }));
        session.sendBinary(frames);
        for (String match : matches.keySet()) {
            Account contact = server.account(match);
            if (!"U".equals(contact.presence)) {
                session.send("P", contact.presence, contact.jid());
            }
        }
    }

    static void sendOwnProfile(ChatServer server, Session session, String tag) throws IOException {
        Account a = session.account;
        session.send("MPG2R", tag, a.username, a.profileImageId, a.profileImageId, String.valueOf(a.albumSizeCap), ProfileCommands.album(server, a),
                a.displayName, a.bio, String.valueOf(a.age()), a.gender, a.jobTitle + '\u0002' + a.company,
                a.school + '\u0002' + a.graduationYear, a.location, a.hometown, a.lookingFor, "0", "0", "0", ProfileCommands.voiceIntro(a));
    }

    interface FrameWriter {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] frame(int type, FrameWriter body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(type);
        body.write(out);
        return bytes.toByteArray();
    }

    static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    /** Compares dotted version numbers part by part; a missing or unreadable part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
