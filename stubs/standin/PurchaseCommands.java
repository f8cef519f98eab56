// Stand-in chat server (see ChatServer): what is sold and what was paid. Super likes by premium SMS:
// SPIE <tier> takes an order and answers UIDER with its id, which the client texts to the tier's
// number; the super likes are granted (SPSU <n>) only when an admin's call records that the
// carrier reported that SMS (ChatServer.superLikesPaid). The Play Billing offers (PSBOG → PSBOC,
// PSBOST and PSBOSU rows, then PSBOGT) and the SMS credit codes sent after login (COO rows, or CONA
// when there are none) come from the catalogue an admin's call sets. What the client reports of a
// purchase (PSCPI, PSBU, PSMSCPI) is only received; nothing here grants anything else.
package standin;

import java.io.IOException;

import standin.ChatServer.Account;
import standin.ChatServer.Session;

final class PurchaseCommands {

    /** The super likes of each SMS tier, by the tier's number in SPIE. */
    static final int[] SUPER_LIKES = {5, 12, 20};

    private PurchaseCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("SPIE", (session, args) -> {
            Account a = session.account;
            int tier;
            try {
                tier = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                return;
            }
            if (a == null || tier < 0 || tier >= SUPER_LIKES.length) {
                return;
            }
            String id = String.valueOf(server.nextMessageIds(1)[0]);
            server.superLikeOrders.put(id, new String[] {a.username, String.valueOf(tier)});
            session.send("UIDER", args[0], id);
        });
        server.handlers.put("PSBOG", (session, args) -> {
            if (session.account == null) {
                return;
            }
            for (String[] offer : server.billingOffers) {
                String[] row = new String[offer.length];
                row[0] = args[0];
                System.arraycopy(offer, 1, row, 1, offer.length - 1);
                session.send(offer[0], row);
            }
            session.send("PSBOGT", args[0]);
        });
        ChatServer.Handler login = server.handlers.get("LI2");
        server.handlers.put("LI2", (session, args) -> {
            login.handle(session, args);
            if (session.account != null) {
                sendSmsCodes(server, session);
            }
        });
    }

    static void sendSmsCodes(ChatServer server, Session session) throws IOException {
        if (server.smsCreditCodes.isEmpty()) {
            session.send("CONA");
            return;
        }
        for (String[] code : server.smsCreditCodes) {
            session.send("COO", code);
        }
    }

    /** Grants an SMS order's super likes, once, and tells the buyer's clients. */
    static void paid(ChatServer server, String orderId) throws IOException {
        String[] order = server.superLikeOrders.remove(orderId);
        if (order == null) {
            return;
        }
        Account a = server.account(order[0]);
        int count = SUPER_LIKES[Integer.parseInt(order[1])];
        synchronized (server) {
            a.superLikes += count;
        }
        for (Session session : server.sessionsOf(a.username)) {
            session.send("SPSU", String.valueOf(count));
        }
    }
}
