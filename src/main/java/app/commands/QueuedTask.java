package app.commands;

import app.connection.ConnectionManager;

/**
 * Class representing a command in the queue
 */
public final class QueuedTask implements Comparable {
	/**
	 * Name of the command.
	 */
	public final String eventName;
	/**
	 * Login state of the command.
	 */
	public final ConnectionManager.LoginState state;
	/**
	 * Response mode of the command.
	 */
	public final CommandSender.ResponseMode logLevel;
	/**
	 * Task priority - high priority tasks sort before low priority tasks.
	 */
	public final TaskPriority priority;
	/**
	 * Task to run on success.
	 */
	public final Runnable onSuccess;
	/**
	 * Task to run on failure.
	 */
	public final Runnable onFailure;

	public QueuedTask(final String eventName, final ConnectionManager.LoginState state, final CommandSender.ResponseMode logLevel, final TaskPriority priority,
					  final Runnable onSuccess, final Runnable onFailure) {
		this.state = state;
		this.priority = priority;
		this.logLevel = logLevel;
		this.eventName = eventName;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	/**
	 * Higher ordinals sort first, so HIGH_PRIORITY comes before LOW_PRIORITY. Equal priorities
	 * compare as 0, and their order is up to the queue.
	 */
	@Override
	public int compareTo(Object another) {
		final QueuedTask t = (QueuedTask) another;
		return priority == t.priority ? 0 : priority.ordinal() > t.priority.ordinal() ? -1: 1;
	}

	/**
	 * Task priority. The queue is sorted in decreasing order according to enum ordinal.
	 */
	public static enum TaskPriority {
		/**
		 * The sort order depends on declaration order; adding a value changes the priorities.
		 */
		LOW_PRIORITY,
		HIGH_PRIORITY
	}
}
