// Stand-in chat server (see ChatServer): text messages between matches and what a user does to a
// match. M2 from the sender is stored under a server id, acknowledged (M2R) and relayed (M2) to
// the recipient, or kept until the recipient logs in; the recipient's M2R makes it delivered
// (M2DE to the sender) and its M2RE read (M2RE to the sender, M2RER to the reader). Reports (RRU,
// and RFRRP → RFRRPR) are recorded on the reported account; a block (RB) is recorded and ends the
// match on both sides (RD).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ChatServer.Account;
import standin.ChatServer.Session;

final class ChatCommands {

    /** Result codes of M2R to the sender, as the client reads them. */
    static final String SUCCESS = "0", INVALID_CONTACT = "3";

    /** A text message the server holds: who sent it to whom, and how far it got. */
    static final class Message {
        final long id;
        final String mode, from, to, text;
        final long senderSeq;
        boolean delivered, read, deliveredTold, readTold;

        Message(long id, String mode, String from, String to, long senderSeq, String text) {
            this.id = id;
            this.mode = mode;
            this.from = from;
            this.to = to;
            this.senderSeq = senderSeq;
            this.text = text;
        }
    }

    private final ChatServer server;
    /** Every message by its server id. */
    private final Map<Long, Message> messages = new LinkedHashMap<>();

    private ChatCommands(ChatServer server) {
        this.server = server;
    }

    static void register(ChatServer server) {
        ChatCommands chat = new ChatCommands(server);
        server.handlers.put("M2", chat::send);
        server.handlers.put("M2R", chat::received);
        server.handlers.put("M2RE", chat::read);
        server.handlers.put("RRU", (session, args) -> {
            if (session.account != null) {
                chat.report(session.account, args[0].split("@")[0], args[1], args.length > 2 ? args[2] : "");
            }
        });
        server.handlers.put("RFRRP", (session, args) -> {
            if (session.account == null) {
                return;
            }
            Account reported = chat.report(session.account, args[0], args[1], args.length > 2 ? args[2] : "");
            if (reported != null) {
                session.send("RFRRPR", reported.displayName, "Thank you. We will look into your report about "
                        + reported.displayName + ".");
            }
        });
        server.handlers.put("RB", (session, args) -> {
            Account blocked = server.account(args[0].split("@")[0]);
            if (session.account != null && blocked != null) {
                synchronized (server) {
                    session.account.blocked.add(blocked.username);
                }
                server.removeMatch(session.account.username, blocked.username);
            }
        });
        // after a login, what waited for the user: messages to it and receipts of its own
        ChatServer.Handler login = server.handlers.get("LI2");
        server.handlers.put("LI2", (session, args) -> {
            login.handle(session, args);
            if (session.account != null) {
                chat.deliverWaiting(session.account.username);
            }
        });
    }

    /** M2 mode to senderSeq text: stored, acknowledged with its server id, relayed. */
    private void send(Session session, String[] args) throws IOException {
        Account sender = session.account;
        if (sender == null) {
            return;
        }
        String mode = args[0], to = args[1];
        long senderSeq = Long.parseLong(args[2]);
        Account recipient = server.account(to);
        Message message = null;
        synchronized (server) {
            if (recipient == null || !sender.matches.containsKey(recipient.username)) {
                recipient = null;
            } else {
                for (Message kept : messages.values()) {
                    if (kept.from.equals(sender.username) && kept.senderSeq == senderSeq) {
                        message = kept; // sent again: acknowledged again, not relayed twice
                    }
                }
                if (message == null) {
                    message = new Message(server.nextMessageIds(1)[0], mode, sender.username, recipient.username, senderSeq,
                            args.length > 3 ? args[3] : "");
                    messages.put(message.id, message);
                } else {
                    session.send("M2R", mode, to, args[2], SUCCESS, String.valueOf(message.id));
                    return;
                }
            }
        }
        if (recipient == null) {
            session.send("M2R", mode, to, args[2], INVALID_CONTACT);
            return;
        }
        session.send("M2R", mode, to, args[2], SUCCESS, String.valueOf(message.id));
        for (Session online : server.sessionsOf(recipient.username)) {
            relay(online, message);
        }
    }

    private static void relay(Session session, Message message) throws IOException {
        session.send("M2", message.mode, message.from, String.valueOf(message.id), String.valueOf(message.senderSeq), message.text);
    }

    /** M2R mode from id result: the recipient stored the message; the sender learns it arrived. */
    private void received(Session session, String[] args) throws IOException {
        Message message = own(session, args);
        if (message == null || !SUCCESS.equals(args[3])) {
            return;
        }
        synchronized (server) {
            message.delivered = true;
        }
        tellSender(message);
    }

    /** M2RE mode from id: the recipient read the message; confirmed to it, told to the sender. */
    private void read(Session session, String[] args) throws IOException {
        Message message = own(session, args);
        if (message == null) {
            return;
        }
        synchronized (server) {
            message.delivered = true;
            message.read = true;
        }
        session.send("M2RER", args[0], args[1], args[2], SUCCESS, args[2]);
        tellSender(message);
    }

    /** The message a receipt names, when it was sent to this session's user by that user. */
    private Message own(Session session, String[] args) {
        if (session.account == null) {
            return null;
        }
        synchronized (server) {
            Message message = messages.get(Long.parseLong(args[2]));
            return message != null && message.to.equals(session.account.username) && message.from.equalsIgnoreCase(args[1])
                    ? message : null;
        }
    }

    /** Sends the sender the receipts it hasn't had, when it is online. */
    private void tellSender(Message message) throws IOException {
        for (Session online : server.sessionsOf(message.from)) {
            String seq = String.valueOf(message.senderSeq), id = String.valueOf(message.id);
            boolean delivered, read;
            synchronized (server) {
                delivered = message.delivered && !message.deliveredTold;
                read = message.read && !message.readTold;
                message.deliveredTold |= delivered;
                message.readTold |= read;
            }
            if (delivered) {
                online.send("M2DE", message.mode, message.to, seq, id);
            }
            if (read) {
                online.send("M2RE", message.mode, message.to, seq, id);
            }
        }
    }

    private void deliverWaiting(String username) throws IOException {
        List<Message> waiting = new ArrayList<>();
        synchronized (server) {
            for (Message message : messages.values()) {
                if ((message.to.equals(username) && !message.delivered) || message.from.equals(username)) {
                    waiting.add(message);
                }
            }
        }
        for (Message message : waiting) {
            if (message.from.equals(username)) {
                tellSender(message);
            } else {
                for (Session online : server.sessionsOf(username)) {
                    relay(online, message);
                }
            }
        }
    }

    /** Records a report on the reported account; null when there is no such user. */
    private Account report(Account reporter, String username, String reason, String text) {
        Account reported = server.account(username);
        if (reported != null) {
            synchronized (server) {
                reported.reports.add(reporter.username + ": " + reason + (text.isEmpty() ? "" : " " + text));
            }
        }
        return reported;
    }
}
