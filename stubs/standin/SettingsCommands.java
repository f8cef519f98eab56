// Stand-in chat server (see ChatServer): a user's settings and the server's checks. Push
// registration (PNR2 asks for it, PNDR2 gives the device's token, PND2 turns it off, PNS2 reports
// whether the device can take push), stored per account; the server's time for the clock check
// (STG → STR). Alerts, errors, redirects and the other checks are sent by an admin's call (sendTo).
package standin;

import standin.ChatServer.Account;

final class SettingsCommands {

    private SettingsCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("PNR2", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                a.pushRegistered = true;
            }
        });
        server.handlers.put("PNDR2", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                a.pushToken = args[1];
            }
        });
        server.handlers.put("PND2", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                a.pushRegistered = false;
                a.pushToken = null;
            }
        });
        server.handlers.put("PNS2", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                a.pushAvailable = "1".equals(args[0]);
            }
        });
        server.handlers.put("STG", (session, args) -> session.send("STR", args.length > 0 ? args[0] : "", String.valueOf(server.time())));
    }
}
