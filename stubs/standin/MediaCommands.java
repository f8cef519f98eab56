// Stand-in chat server (see ChatServer): voice notes and shared files in a private chat. A voice
// note (M2V naming an uploaded file, to a match) is relayed to the recipient's sessions as M2V with
// the sender, a message id, the size and the length read from its AMR frames; the sender gets M2VR
// (0 with the message id, 3 when the recipient is no match, 5 when there is no such file). A shared
// file (SUSF, then its FLP chunks) is stored once every chunk came and offered to the recipient
// (MMD with the share's id); the recipient accepting it (IG2 naming the share) is sent its chunks
// (FLP). A declined offer sends nothing.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.ChatServer.Account;
import standin.ChatServer.Session;
import standin.ChatServer.StoredFile;

final class MediaCommands {

    /** The bytes of an AMR-NB frame (with its header byte) by frame type; each frame is 20 ms. */
    private static final int[] AMR_FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

    /** A file being shared: to whom, its name and the chunks received. */
    static final class ShareUpload {
        final String to;
        final String name;
        final byte[][] chunks;

        ShareUpload(String to, String name, int chunks) {
            this.to = to;
            this.name = name;
            this.chunks = new byte[chunks][];
        }
    }

    /** A stored share offered to a user. */
    static final class Share {
        final StoredFile file;
        final String to;

        Share(StoredFile file, String to) {
            this.file = file;
            this.to = to;
        }
    }

    private MediaCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("M2V", (session, args) -> voiceNote(server, session, args));
        // each session's shares being uploaded by the client's packet id, and the offered ones by id
        Map<Session, Map<String, ShareUpload>> uploads = new WeakHashMap<>();
        Map<String, Share> shares = new ConcurrentHashMap<>();
        server.handlers.put("SUSF", (session, args) -> {
            Account from = session.account;
            Account to = server.account(args[2]);
            int chunks;
            try {
                chunks = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                return;
            }
            if (from == null || to == null || !from.matches.containsKey(to.username) || chunks < 1) {
                return;
            }
            synchronized (uploads) {
                uploads.computeIfAbsent(session, s -> new ConcurrentHashMap<>()).put(args[0], new ShareUpload(to.username, args[3], chunks));
            }
        });
        server.handlers.put("FLP", (session, args) -> {
            ShareUpload upload;
            synchronized (uploads) {
                Map<String, ShareUpload> own = uploads.get(session);
                upload = own == null ? null : own.get(args[0]);
            }
            if (upload == null) {
                return;
            }
            try {
                int index = Integer.parseInt(args[1]);
                if (index >= 0 && index < upload.chunks.length) {
                    upload.chunks[index] = Base64.getDecoder().decode(args[2]);
                }
            } catch (IllegalArgumentException e) {
                return;
            }
            byte[] bytes = FileCommands.join(upload.chunks);
            if (bytes == null) {
                return;
            }
            synchronized (uploads) {
                uploads.get(session).remove(args[0]);
            }
            StoredFile file = server.storeFile(session.account.username, upload.name, bytes);
            shares.put(file.id, new Share(file, upload.to));
            for (Session recipient : server.sessionsOf(upload.to)) {
                recipient.send("MMD", file.id, "2", session.account.username, String.valueOf(bytes.length), upload.name);
            }
        });
        server.handlers.put("IG2", (session, args) -> {
            Share share = args.length > 1 ? shares.get(args[1]) : null;
            if (share == null || session.account == null || !share.to.equalsIgnoreCase(session.account.username)) {
                return;
            }
            byte[] bytes = share.file.bytes;
            int parts = (bytes.length + FileCommands.PART_SIZE - 1) / FileCommands.PART_SIZE;
            for (int part = 0; part < parts; part++) {
                byte[] chunk = Arrays.copyOfRange(bytes, part * FileCommands.PART_SIZE,
                        Math.min((part + 1) * FileCommands.PART_SIZE, bytes.length));
                session.send("FLP", share.file.id, String.valueOf(part), String.valueOf(parts),
                        Base64.getEncoder().encodeToString(chunk));
            }
        });
    }

    /** M2V mode to sequence fileId hash size. */
    static void voiceNote(ChatServer server, Session session, String[] args) throws IOException {
        Account from = session.account;
        if (from == null) {
            return;
        }
        Account to = server.account(args[1]);
        if (to == null || !from.matches.containsKey(to.username)) {
            session.send("M2VR", args[0], args[1], args[2], "3");
            return;
        }
        StoredFile file = server.file(args[3]);
        if (file == null || !file.hash.equals(args[4])) {
            session.send("M2VR", args[0], args[1], args[2], "5");
            return;
        }
        String messageId = String.valueOf(server.nextMessageIds(1)[0]);
        for (Session recipient : server.sessionsOf(to.username)) {
            recipient.send("M2V", args[0], from.username, messageId, args[2], file.id, file.hash,
                    String.valueOf(file.bytes.length), String.valueOf(amrMillis(file.bytes)));
        }
        session.send("M2VR", args[0], args[1], args[2], "0", messageId);
    }

    /** The length of AMR-NB audio in milliseconds, from its frames; 0 for other bytes. */
    static long amrMillis(byte[] bytes) {
        if (bytes.length < AMR_HEADER.length || !Arrays.equals(Arrays.copyOf(bytes, AMR_HEADER.length), AMR_HEADER)) {
            return 0;
        }
        long frames = 0;
        for (int at = AMR_HEADER.length; at < bytes.length; at += AMR_FRAME_BYTES[(bytes[at] >> 3) & 0x0f]) {
            frames++;
        }
        return frames * 20;
    }
}
