package app.commands;

import android.util.Pair;

import app.connection.ConnectionManager;
import app.core.GoApplication;
import im.twogo.goservice.GoService;

/**
 * Queue the received server address and connect to the server.
 */
public final class ConnectServiceCommand implements CommandHandler {
	@Override
	public void execute(final String... args) {
		// args[0] = server address as host:port

		final String host;
		final int port;

		// The address must be host:port; a missing port throws ArrayIndexOutOfBoundsException, and
		// a bad one NumberFormatException.
		final String[] parts = args[0].split(":", -1);
		host = parts[0];
		port = Integer.parseInt(parts[1]);

		GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
			@Override
			public void onGoServiceReady(GoService goService) {
				final ConnectionManager manager = ConnectionManager.INSTANCE;
				final Pair<String, Integer> address = new Pair<>(host, port);
				// The address list is shared with ConnectionManager, so it is updated only under
				// manager.lock.
				synchronized (manager.lock) {
					manager.serverAddresses.add(address);
				}
				// The current connection is dropped, so that connectSocket dials the queued address.
				GoApplication.getAppInstance().getSocket().disconnect();
				goService.connectSocket();
			}
		});
	}
}
