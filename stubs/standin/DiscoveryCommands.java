// Stand-in chat server (see ChatServer): whom and where a user discovers. The discovery settings
// (DSG → DSG with the stored values; DSS stores new ones, checked, → DSSR) and the device's
// position (DL stores it; DLD records that the user refused to share it).
package standin;

import standin.ChatServer.Account;

final class DiscoveryCommands {

    private DiscoveryCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("DSG", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                session.send("DSG", args[0], String.valueOf(a.maxDistance), String.valueOf(a.genderPreference),
                        String.valueOf(a.minAge), String.valueOf(a.maxAge), a.hidden ? "1" : "0");
            }
        });
        server.handlers.put("DSS", (session, args) -> {
            Account a = session.account;
            if (a == null) {
                return;
            }
            int distance, gender, minAge, maxAge;
            try {
                distance = Integer.parseInt(args[1]);
                gender = Integer.parseInt(args[2]);
                minAge = Integer.parseInt(args[3]);
                maxAge = Integer.parseInt(args[4]);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                session.send("DSSR", args[0], "1", "The discovery settings could not be read.");
                return;
            }
            if (distance < 1 || gender < 0 || gender > 2 || minAge < 18 || maxAge < minAge) {
                session.send("DSSR", args[0], "1", "These discovery settings are not allowed.");
                return;
            }
            synchronized (server) {
                a.maxDistance = distance;
                a.genderPreference = gender;
                a.minAge = minAge;
                a.maxAge = maxAge;
                a.hidden = "1".equals(args[5]);
            }
            session.send("DSSR", args[0], "0");
        });
        server.handlers.put("DL", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                synchronized (server) {
                    a.latitude = Double.valueOf(args[1]);
                    a.longitude = Double.valueOf(args[2]);
                }
            }
        });
        server.handlers.put("DLD", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                a.locationRefused = true;
            }
        });
    }
}
