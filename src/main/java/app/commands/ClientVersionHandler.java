/*
 * Compares the server-reported latest client version with the one cached in preferences and, when
 * they differ, queues a VersionInfo with the client id, both versions and the optional hint.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core2.AppPrefs;
import app.core2.VersionInfo;

/**
 * Queues version info when the reported latest version differs from the stored one.
 */
public final class ClientVersionHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        String clientId = args[1];
        String latestVersion = args[2];
        String mininumVersion = args[3];
        // The hint is the only optional argument; shorter messages pass null.
        String hint = args.length > 4 ? args[4] : null;
        String cacheKey = "latest_client_version";
        if (!AppPrefs.getString(cacheKey, "").equals(latestVersion)) {
            VersionInfo info = new VersionInfo(clientId, latestVersion, mininumVersion, hint);
            MessageDispatcher.instance.enqueue(info, false);
        }
    }
}
