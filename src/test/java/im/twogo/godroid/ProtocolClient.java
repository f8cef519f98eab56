package im.twogo.godroid;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import standin.ChatServer;

/**
 * Another user's client: a second account on the stand-in server, speaking the same socket
 * protocol as the app (text commands, and binary frames after `BM;`), for the other side of a
 * conversation or a match.
 */
public final class ProtocolClient implements Closeable {

    /** A text command as this client received it. */
    public static final class Command {
        public final String name;
        public final String[] args;

        Command(String name, String[] args) {
            this.name = name;
            this.args = args;
        }
    }

    public final List<Command> received = new CopyOnWriteArrayList<>();
    /** The binary frames received, each as its payload (type first). */
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    private final SSLSocket socket;
    private final OutputStream out;

    private ProtocolClient(SSLSocket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        Thread reader = new Thread(this::read, "protocol-client");
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects to the stand-in server and logs in with the challenge, as the app does. */
    public static ProtocolClient login(String username, String password) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", Device.serverPort);
            ProtocolClient client = new ProtocolClient(socket);
            client.send("CLG");
            String challenge = client.await("CLG").args[0];
            client.send("LI2", username, ChatServer.loginResponse(password, challenge), "null", "0", "1");
            client.await("0L");
            return client;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void send(String name, String... args) {
        StringBuilder line = new StringBuilder(name);
        for (String arg : args) {
            line.append('\u0001').append(arg);
        }
        line.append(";\n");
        try {
            synchronized (out) {
                out.write(line.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes as the app uploads them: in parts of 1020 bytes, each in base64. */
    public static List<String> parts(byte[] bytes) {
        List<String> parts = new ArrayList<>();
        for (int at = 0; at < bytes.length; at += 1020) {
            parts.add(Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 1020))));
        }
        return parts;
    }

    /** The first received command of that name, waiting for it while the app runs on. */
    public Command await(String name) {
        Device.idleUntil("the other client to receive " + name, () -> find(name) != null);
        return find(name);
    }

    public List<Command> received(String name) {
        List<Command> found = new ArrayList<>();
        for (Command command : received) {
            if (command.name.equals(name)) {
                found.add(command);
            }
        }
        return found;
    }

    private Command find(String name) {
        for (Command command : received) {
            if (command.name.equals(name)) {
                return command;
            }
        }
        return null;
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int previous = -1;
            int b;
            while ((b = in.read()) >= 0) {
                if (b == '\n' && previous == ';') {
                    byte[] bytes = line.toByteArray();
                    String text = new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8);
                    line.reset();
                    previous = -1;
                    if (text.equals("BM")) {
                        readFrames(in);
                        continue;
                    }
                    int split = text.indexOf('\u0001');
                    received.add(new Command(split < 0 ? text : text.substring(0, split),
                            split < 0 ? new String[0] : text.substring(split + 1).split("\u0001", -1)));
                    continue;
                }
                line.write(b);
                previous = b;
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void readFrames(DataInputStream in) throws IOException {
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            if (frame[0] == 0 && frame[1] == 0) {
                return;
            }
            frames.add(frame);
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
