// Stand-in chat server (see ChatServer): files uploaded and downloaded by id, for voice notes and
// voice intros. An upload (FUB → FUBR 0, FUP chunks, FUE) is kept as its chunks arrive and checked
// complete on FUE: FUER 0 with the stored file's id, hash and size, or FUER 1. A download (VD of a
// stored id and hash) is answered with VDR and the part count, then the bytes in binary type-30
// parts; an unknown file with VDR ... 1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.ChatServer.Session;
import standin.ChatServer.StoredFile;

final class FileCommands {

    /** The size of the parts a client uploads in and is sent a download in. */
    static final int PART_SIZE = 1020;

    /** An upload in progress: its announced part count, size and name, and the parts received. */
    static final class Upload {
        final long size;
        final String name;
        final byte[][] parts;

        Upload(int parts, long size, String name) {
            this.size = size;
            this.name = name;
            this.parts = new byte[parts][];
        }

        /** The file's bytes when every part came and they add up to the size, else null. */
        byte[] complete() {
            byte[] bytes = join(parts);
            return bytes != null && bytes.length == size ? bytes : null;
        }
    }

    /** The parts of an upload joined in order, or null while one is missing. */
    static byte[] join(byte[][] parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part == null) {
                return null;
            }
            bytes.write(part, 0, part.length);
        }
        return bytes.toByteArray();
    }

    private FileCommands() {
    }

    static void register(ChatServer server) {
        // each session's uploads by the client's task id
        Map<Session, Map<String, Upload>> uploads = new WeakHashMap<>();
        server.handlers.put("FUB", (session, args) -> {
            if (session.account == null) {
                return;
            }
            int parts;
            long size;
            try {
                parts = Integer.parseInt(args[1]);
                size = Long.parseLong(args[2]);
            } catch (NumberFormatException e) {
                session.send("FUER", args[0], "1");
                return;
            }
            if (parts < 1 || size < 1 || parts != (size + PART_SIZE - 1) / PART_SIZE) {
                session.send("FUER", args[0], "1");
                return;
            }
            synchronized (uploads) {
                uploads.computeIfAbsent(session, s -> new ConcurrentHashMap<>()).put(args[0], new Upload(parts, size, args[3]));
            }
            session.send("FUBR", args[0], "0");
        });
        server.handlers.put("FUP", (session, args) -> {
            Upload upload = upload(uploads, session, args[0]);
            if (upload == null) {
                return;
            }
            try {
                int index = Integer.parseInt(args[1]);
                if (index >= 0 && index < upload.parts.length) {
                    upload.parts[index] = Base64.getDecoder().decode(args[2]);
                }
            } catch (IllegalArgumentException e) {
                // a part that can't be read leaves the upload incomplete
            }
        });
        server.handlers.put("FUE", (session, args) -> {
            Upload upload;
            synchronized (uploads) {
                Map<String, Upload> own = uploads.get(session);
                upload = own == null ? null : own.remove(args[0]);
            }
            byte[] bytes = upload == null ? null : upload.complete();
            if (bytes == null) {
                session.send("FUER", args[0], "1");
                return;
            }
            StoredFile file = server.storeFile(session.account.username, upload.name, bytes);
            session.send("FUER", args[0], "0", file.id, file.hash, String.valueOf(bytes.length));
        });
        server.handlers.put("VD", (session, args) -> {
            if (session.account != null) {
                sendFile(session, server.file(args[1]), args[1], args[2]);
            }
        });
    }

    private static Upload upload(Map<Session, Map<String, Upload>> uploads, Session session, String taskId) {
        synchronized (uploads) {
            Map<String, Upload> own = uploads.get(session);
            return own == null ? null : own.get(taskId);
        }
    }

    /**
     * VDR with the format (0, AMR), a time to live and the part count, then the parts; a file
     * that isn't stored under that id and hash ends the download as failed.
     */
    static void sendFile(Session session, StoredFile file, String id, String hash) throws IOException {
        if (file == null || !file.hash.equals(hash)) {
            session.send("VDR", id, hash, "0", "1");
            return;
        }
        List<byte[]> parts = downloadParts(file.id, file.bytes, PART_SIZE);
        session.send("VDR", file.id, file.hash, "0", "0", String.valueOf(parts.size()));
        session.sendBinary(parts);
    }

    /** A download's binary type-30 parts, at least one: the id, the part's number, length and bytes. */
    static List<byte[]> downloadParts(String id, byte[] bytes, int partSize) throws IOException {
        List<byte[]> parts = new ArrayList<>();
        int count = Math.max(1, (bytes.length + partSize - 1) / partSize);
        for (int part = 0; part < count; part++) {
            int from = part * partSize, to = Math.min(bytes.length, from + partSize);
            int number = part;
            parts.add(SessionCommands.frame(30, out -> {
                SessionCommands.writeString(out, id);
                out.writeInt(number);
                out.writeInt(to - from);
                out.write(bytes, from, to - from);
            }));
        }
        return parts;
    }
}
