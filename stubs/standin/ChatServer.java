// Stand-in for the app's chat server, which can't be had here. It speaks the client's own socket
// protocol over TLS (a certificate for chatserver.example): text commands `NAME\x01arg...;` + LF,
// and binary frames after `BM;`. Its accounts, profiles, matches and messages are made only by the
// commands that make them (sign-up, login...) or by an admin's call (addUser, addMatch); nothing
// is paid unless a payment is recorded by such a call. Each group of commands registers its
// handlers in `handlers`; a command with no handler is taken without a reply, as the client sends
// many only to report. Run it on its own with `main`, or start it in-process with `start`.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class ChatServer {

    public static final String DOMAIN = "chat.example";
    public static final String NAME = "chatserver.example";

    /** What a command does; args are the fields after the name. */
    public interface Handler {
        void handle(Session session, String[] args) throws IOException;
    }

    /** An account, with the profile fields the protocol carries. */
    public static final class Account {
        public final String username;
        public String password;
        public String facebookId;
        public String displayName;
        public String birthday = ""; // yyyy-MM-dd
        public String gender = "";
        public String bio = "";
        public String jobTitle = "", company = "", school = "", graduationYear = "";
        public String location = "", hometown = "", lookingFor = "";
        /** The state's key in the server's list of places (see ProfileCommands). */
        public String state = "";
        public String profileImageId = "";
        public int albumSizeCap = 6;
        /** The album's image ids, in slot order. */
        public final List<String> album = new ArrayList<>();
        /** Whether the server asks the user for more photos (PPMR) until the user adds one. */
        public boolean photosRequired;
        /** Matched usernames and when each match was made. */
        public final Map<String, Long> matches = new LinkedHashMap<>();
        /** Grows with each change of the roster; the client's token names the version it has. */
        public int rosterVersion = 1;
        public String presence = "U";
        /** Discovery settings: distance in km, 0 men, 1 women, 2 both, the age range, hidden. */
        public int maxDistance = 20, genderPreference = 2, minAge = 18, maxAge = 100;
        public boolean hidden;
        /** The device's last reported position, or null; whether the user refused to share it. */
        public Double latitude, longitude;
        public boolean locationRefused;
        /** Reports against this user ("reporter: reason text"), and the usernames this user blocked. */
        public final List<String> reports = new ArrayList<>();
        public final Set<String> blocked = new LinkedHashSet<>();
        /** Push: asked for (PNR2), the device's token (PNDR2), whether the device can take it (PNS2). */
        public boolean pushRegistered;
        public String pushToken;
        public Boolean pushAvailable;
        /** Set by the user's own deactivation (AD), with the reason's number and text. */
        public boolean deactivated;
        public String deactivationReason = "";
        /** What this user swiped on others (username → "like", "dislike" or "superlike"). */
        public final Map<String, String> swipes = new LinkedHashMap<>();
        /** Super likes bought and not used yet; only a recorded payment adds to them. */
        public int superLikes;
        /** The voice intro: its file id and key and its length in ms; none while the id is empty. */
        public String voiceIntroId = "", voiceIntroKey = "";
        public long voiceIntroMillis;

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String jid() {
            return username + "@" + DOMAIN;
        }

        /** Whole years since the birthday, or 0 when none is known. */
        public int age() {
            if (birthday.isEmpty()) {
                return 0;
            }
            java.time.LocalDate born = java.time.LocalDate.parse(birthday);
            return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
        }
    }

    /** One client connection. */
    public final class Session implements Runnable {
        public final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        public volatile Account account;
        public String challenge;
        public String clientVersion = "";
        public String trackerId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        public ChatServer server() {
            return ChatServer.this;
        }

        public void send(String name, String... args) throws IOException {
            StringBuilder line = new StringBuilder(name);
            for (String arg : args) {
                line.append('\u0001').append(arg);
            }
            line.append(";\n");
            byte[] bytes = line.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        }

        /** Sends frames in binary mode: `BM;`, each frame as length + payload, then type 0. */
        public void sendBinary(List<byte[]> frames) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            data.write("BM;\n".getBytes(StandardCharsets.UTF_8));
            for (byte[] frame : frames) {
                data.writeInt(frame.length);
                data.write(frame);
            }
            data.writeInt(2);
            data.writeShort(0);
            synchronized (out) {
                out.write(buffer.toByteArray());
                out.flush();
            }
        }

        /** Reads one command: bytes up to a LF that follows `;`. Null at the end of the stream. */
        String readCommand() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int previous = -1;
            while (true) {
                int b = in.read();
                if (b < 0) {
                    return null;
                }
                if (b == '\n' && previous == ';') {
                    byte[] bytes = line.toByteArray();
                    return new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8);
                }
                line.write(b);
                previous = b;
            }
        }

        @Override
        public void run() {
            try {
                String command;
                while ((command = readCommand()) != null) {
                    if (latencyMillis > 0) {
                        Thread.sleep(latencyMillis);
                    }
                    int split = command.indexOf('\u0001');
                    String name = split < 0 ? command : command.substring(0, split);
                    String[] args = split < 0 ? new String[0] : command.substring(split + 1).split("\u0001", -1);
                    received.add(new Received(account == null ? null : account.username, name, args));
                    Handler handler = handlers.get(name);
                    if (handler != null) {
                        handler.handle(this, args);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client went away, or the server stopped
            } finally {
                close();
            }
        }

        public void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            Account gone = account;
            account = null;
            if (gone != null && sessionsOf(gone.username).isEmpty()) {
                setPresence(gone, "U");
            }
        }
    }

    /** A file stored from an upload: found by its id, named by the clients with its hash too. */
    public static final class StoredFile {
        public final String id;
        public final String hash;
        public final String owner;
        public final String name;
        public final byte[] bytes;

        StoredFile(String id, String hash, String owner, String name, byte[] bytes) {
            this.id = id;
            this.hash = hash;
            this.owner = owner;
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** An image as its owner uploaded it, with the square part the owner chose for thumbnails. */
    public static final class Image {
        public final String id;
        public final byte[] bytes;
        public final int[] crop; // left, top, right, bottom

        Image(String id, byte[] bytes, int[] crop) {
            this.id = id;
            this.bytes = bytes;
            this.crop = crop;
        }

        /** What the client checks an album image by: a digest of its bytes. */
        public String hash() {
            try {
                byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(bytes);
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    hex.append(String.format("%02x", digest[i]));
                }
                return hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A command as the server received it. */
    public static final class Received {
        public final String username;
        public final String name;
        public final String[] args;

        Received(String username, String name, String[] args) {
            this.username = username;
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return (username == null ? "" : username + ": ") + name + (args.length == 0 ? "" : " " + String.join(" | ", args));
        }
    }

    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Answers Facebook sign-ins: which token it issued to whom. */
    public final FacebookServer facebook;
    /** The feature flags sent in FSGR, by name. */
    public final Map<String, String> features = Collections.synchronizedMap(new LinkedHashMap<>());
    /** While set, new connections wait unanswered, as while the server restarts. */
    public volatile boolean holding;
    /** The SMS texts the server sent, each as `<username> <text>`, oldest first. */
    public final List<String> smsOutbox = new CopyOnWriteArrayList<>();
    /** The newest and the oldest supported client versions, and where to get the newest. */
    public volatile String latestVersion = "", minimumVersion = "", downloadUrl = "";
    /** The fastlane entries, the banner ad slots, and the prompts sent with their answers. */
    public final FastlaneCommands fastlane;
    public final AdCommands ads;
    public final PromptCommands prompts;

    /** The stored files by id. */
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** How far the server's clock is ahead of this machine's (negative: behind). */
    public volatile long clockOffsetMillis;

    /** Uploaded images by id. */
    public final Map<String, Image> images = new ConcurrentHashMap<>();
    /**
     * How long a command takes to reach the server, as over a real network; 0 is this machine's
     * loopback, where an answer can come back before the client's main thread has run again.
     */
    public volatile int latencyMillis;
    /** How long a client whose deck came back empty waits before asking again, in seconds. */
    public volatile int deckRetrySeconds = 300;
    /**
     * The catalogue, set by an admin's call: the Play Billing offers sent for PSBOG (each row its
     * command, PSBOC, PSBOST or PSBOSU, then its fields) and the SMS credit codes sent after login
     * (code, cost, text, credits).
     */
    public final List<String[]> billingOffers = new CopyOnWriteArrayList<>(), smsCreditCodes = new CopyOnWriteArrayList<>();
    /** Super-like orders taken by SPIE and not paid yet: id → username and tier. */
    public final Map<String, String[]> superLikeOrders = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextMessageId = 1000;
    /** The next id of a stored file or image: one series, so an id names one of them. */
    private long nextFileId = 5000;
    private SSLServerSocket serverSocket;

    public ChatServer(FacebookServer facebook) {
        this.facebook = facebook;
        SessionCommands.register(this);
        DiscoveryCommands.register(this);
        ChatCommands.register(this);
        FileCommands.register(this);
        MediaCommands.register(this);
        fastlane = FastlaneCommands.register(this);
        ads = AdCommands.register(this);
        prompts = PromptCommands.register(this);
        SettingsCommands.register(this);
        ProfileCommands.register(this);
        AccountCommands.register(this);
        MatchCommands.register(this);
        PurchaseCommands.register(this);
    }

    /** Listens on the port (0 for any free one) of this machine's loopback; returns the port. */
    public int start(int port, String keyStore, char[] password) throws Exception {
        serverSocket = (SSLServerSocket) tls(keyStore, password).getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    while (holding) {
                        Thread.sleep(10);
                    }
                    Session session = new Session(socket);
                    sessions.add(session);
                    Thread thread = new Thread(session, "chat-session");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException | InterruptedException e) {
                    // closed, or a failed handshake
                }
            }
        }, "chat-accept");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    /** A TLS context that presents the key pair of the key store (PKCS12). */
    static SSLContext tls(String keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("PKIX");
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    // ----- accounts: an admin's calls and what the commands share -----

    public synchronized Account addUser(String username, String password, String displayName) {
        Account account = new Account(username, password);
        account.displayName = displayName;
        accounts.put(username.toLowerCase(Locale.US), account);
        return account;
    }

    public synchronized Account account(String username) {
        return accounts.get(username.toLowerCase(Locale.US));
    }

    public synchronized Account accountByFacebookId(String facebookId) {
        for (Account account : accounts.values()) {
            if (facebookId.equals(account.facebookId)) {
                return account;
            }
        }
        return null;
    }

    /** Makes the two users a match on both sides; each one online gets its roster's change. */
    public void addMatch(String first, String second) throws IOException {
        Account a = account(first), b = account(second);
        long now = System.currentTimeMillis();
        synchronized (this) {
            a.matches.put(b.username, now);
            b.matches.put(a.username, now);
            a.rosterVersion++;
            b.rosterVersion++;
        }
        for (Session session : sessionsOf(a.username)) {
            SessionCommands.sendRoster(session, "");
        }
        for (Session session : sessionsOf(b.username)) {
            SessionCommands.sendRoster(session, "");
        }
    }

    /** Ends the match on both sides; each one online is told (RD) which contact it lost. */
    public void removeMatch(String first, String second) {
        Account a = account(first), b = account(second);
        synchronized (this) {
            a.matches.remove(b.username);
            b.matches.remove(a.username);
            a.rosterVersion++;
            b.rosterVersion++;
        }
        for (Session session : sessionsOf(a.username)) {
            try {
                session.send("RD", b.jid());
            } catch (IOException ignored) {
            }
        }
        for (Session session : sessionsOf(b.username)) {
            try {
                session.send("RD", a.jid());
            } catch (IOException ignored) {
            }
        }
    }

    /** The carrier's report that the premium SMS of a super-like order came in: the order is paid. */
    public void superLikesPaid(String orderId) throws IOException {
        PurchaseCommands.paid(this, orderId);
    }

    public List<Session> sessionsOf(String username) {
        List<Session> found = new ArrayList<>();
        for (Session session : sessions) {
            Account account = session.account;
            if (account != null && account.username.equalsIgnoreCase(username)) {
                found.add(session);
            }
        }
        return found;
    }

    /** Drops the user's connections, as a server restart or a lost route would. */
    public void disconnect(String username) {
        for (Session session : sessionsOf(username)) {
            session.close();
        }
    }

    /** Tells the user's matches that are online about the user's presence. */
    public void setPresence(Account account, String code) {
        account.presence = code;
        Set<String> matches;
        synchronized (this) {
            matches = new LinkedHashSet<>(account.matches.keySet());
        }
        for (String match : matches) {
            for (Session session : sessionsOf(match)) {
                try {
                    session.send("P", code, account.jid());
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** An admin's command to each of the user's sessions (an alert, a redirect, a check...). */
    public void sendTo(String username, String name, String... args) throws IOException {
        for (Session session : sessionsOf(username)) {
            try {
                session.send(name, args);
            } catch (IOException gone) {
                session.close(); // a connection the client has already left
            }
        }
    }

    /** The server's time, in milliseconds since the epoch. */
    public long time() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public String randomText(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getEncoder().encodeToString(value);
    }

    /** Stores an uploaded image under a new id. */
    public synchronized Image addImage(byte[] bytes, int[] crop) {
        Image image = new Image(String.valueOf(nextFileId++), bytes, crop);
        images.put(image.id, image);
        return image;
    }

    public synchronized long[] nextMessageIds(int count) {
        long first = nextMessageId;
        nextMessageId += count;
        return new long[] {first, nextMessageId - 1};
    }

    /** Stores the bytes as a new file of the owner, with a new id and their SHA-1 as the hash. */
    public StoredFile storeFile(String owner, String name, byte[] bytes) {
        String id;
        synchronized (this) {
            id = String.valueOf(nextFileId++);
        }
        StringBuilder hash = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hash.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StoredFile file = new StoredFile(id, hash.toString(), owner, name, bytes);
        files.put(id, file);
        return file;
    }

    /** An admin's look-up of a stored file by its id; null when there is none. */
    public StoredFile file(String id) {
        return files.get(id);
    }

    /** The login response the client computes: HMAC-MD5 of the challenge, keyed with the password. */
    public static String loginResponse(String password, String challenge) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(password.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        return Base64.getEncoder().encodeToString(mac.doFinal(Base64.getDecoder().decode(challenge)));
    }

    public List<Received> received(String name) {
        List<Received> found = new ArrayList<>();
        for (Received command : received) {
            if (command.name.equals(name)) {
                found.add(command);
            }
        }
        return found;
    }

    /** Usage: ChatServer port keystore.p12 password [facebookPort facebookKeystore.p12] */
    public static void main(String[] args) throws Exception {
        FacebookServer facebook = new FacebookServer();
        if (args.length > 4) {
            System.out.println("Facebook's stand-in, as an HTTPS proxy, on 127.0.0.1:"
                    + facebook.start(Integer.parseInt(args[3]), args[4], args[2].toCharArray()));
        }
        ChatServer server = new ChatServer(facebook);
        int port = server.start(Integer.parseInt(args[0]), args[1], args[2].toCharArray());
        System.out.println("chat server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
