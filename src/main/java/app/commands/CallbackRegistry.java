package app.commands;

import app.core.text.TextFormatter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class keeping track of all pending server requests.
 * Responsible for routing a server response to the
 * listeners that should be notified.
 */
public final class CallbackRegistry {

	/**
	 * Singleton instance
	 */
	public static final CallbackRegistry INSTANCE = new CallbackRegistry();
	/**
	 * Pending server requests indexed by the event type
	 * registered to receive them.
	 */
	public static final Map<String, Set<ServerRequest>> pendingRequests = new HashMap<>();
	/**
	 * List of pending tickets.
	 */
	public static final List<AdRequest> pendingTickets = new LinkedList<>();
	/**
	 * lock for accessing the request lists
	 */
	public static final Object LOCK = new Object();

	/**
	 * Handle the response from server, routing callback to the queued task listeners.
	 * @param eventId id of the event sent from server
	 * @param args list of arguments passed from server, starting with the request id
	 */
	public void dispatchResponse(final String eventId, final String... args) {
		// The request is looked up under LOCK. The handler then runs outside the lock, so
		// callbacks can take LOCK without deadlock.
		ServerRequest request = null;

		synchronized (LOCK) {
			// get the list of pending requests for this event type
			final Set<ServerRequest> requests = pendingRequests.get(eventId.trim());
			if (requests == null)
				return;

			// get the corresponding request, based on the request id, by iterating over requests
			try {
				// The response's first argument must be the numeric request id. If it does not
				// parse, the error is reported and the response dropped.
				final long requestId = TextFormatter.parseLong(args[0]);

				for (final ServerRequest r : requests) {
					if (requestId == r.requestId) {
						request = r;
						break;
					}
				}
			} catch (TextFormatter.NumberParseException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				return;
			}
		}
		// if there is no matching request do nothing
		if (request != null) {
			// remove the request id value from response args
			final String[] shortArgs = new String[args.length - 1];
			for (int i = 1; i < args.length; i++) {
				shortArgs[i - 1] = args[i];
			}

			// pass callback
			final ServerRequest.ResponseHandler handler = request.responseHandler;
			// A request without a handler counts as completed. A handler returning false stays
			// registered for later responses.
			final boolean completed = handler != null
					? handler.onResponse(eventId, shortArgs)
					: true;

			if (completed) {
				// remove the listener
				request.listener = null;
				request.responseHandler = null;

				synchronized (LOCK) {
					// remove the request from the queue
					for (final String key : request.spec.commands) {
						final Set<ServerRequest> requests = pendingRequests.get(key);
						if (requests != null)
							requests.remove(request);
					}
				}
			}
		} else {
			final String requestId = args[0];
		}
	}

	public AdRequest createTicket() {
		final AdRequest req = new AdRequest();
		// Tickets are added under the same LOCK that guards pendingRequests.
		synchronized (LOCK) {
			pendingTickets.add(req);
		}
		return req;
	}
}
