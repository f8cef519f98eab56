package app.commands;

import app.connection.ConnectionManager;

/**
 * Send the received route to the server.
 */
public final class ReportRouteCommand implements CommandHandler {
	/**
	 * @param args one string argument: route id
	 */
	@Override
	public void execute(String... args) {
		// The route is sent in PRE_LOGIN state at high priority, with its response ignored.
		final String routeId = args[0];
		CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.PRE_LOGIN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.HIGH_PRIORITY,
				"Z2R", routeId);
	}
}
