// Stand-in chat server (see ChatServer): the account's own commands. The password's format for the
// login screen (PFR: 1 digits only, 0 text); a forgotten password (PR: a new numeric password is
// set and sent to the user by SMS, kept in the server's smsOutbox); a new password (SPS); and
// deactivation (AD <request id> <reason 0-7> [text] → ADR <request id> <0 done, 1 refused> <title>
// <message>), after which the account's logins are refused.
package standin;

import java.security.SecureRandom;

import standin.ChatServer.Account;

final class AccountCommands {

    /** The app's hash that ends the SMS, as the SMS Retriever requires: the server's setting. */
    static final String APP_HASH = "Fq8u7Vzk2Gd";

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("PFR", (session, args) -> {
            Account a = server.account(args[1]);
            boolean digits = a == null || a.password.matches("[0-9]+");
            session.send("PFR", args[0], args[1], digits ? "1" : "0");
        });
        server.handlers.put("PR", (session, args) -> {
            Account a = server.account(args[0]);
            if (a == null || a.deactivated) {
                session.send("E", "Password reset", "There is no account with this username.");
                return;
            }
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (server) {
                a.password = password;
            }
            server.smsOutbox.add(a.username + " <#> Your new login: " + a.username + " " + password + "\n" + APP_HASH);
            session.send("I", "Password reset", "A new password was sent to you by SMS.");
        });
        server.handlers.put("SPS", (session, args) -> {
            Account a = session.account;
            if (a != null && !args[0].isEmpty()) {
                synchronized (server) {
                    a.password = args[0];
                }
            }
        });
        server.handlers.put("AD", (session, args) -> {
            Account a = session.account;
            if (a == null) {
                return;
            }
            if (args.length < 2 || !args[1].matches("[0-7]")) {
                session.send("ADR", args[0], "1", "Deactivate account", "Choose a reason to deactivate your account.");
                return;
            }
            synchronized (server) {
                a.deactivated = true;
                a.deactivationReason = args[1] + (args.length > 2 ? " " + args[2] : "");
            }
            session.send("ADR", args[0], "0", "Account deactivated", "Your account was deactivated. Your profile is hidden.");
        });
    }
}
