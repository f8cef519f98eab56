package app.commands;

/**
 * A task used to notify about a successfully sent request.
 */
public class RequestSentNotifier implements Runnable {

	public final ServerRequest request;

	/**
	 * The registry argument is not kept.
	 */
	public RequestSentNotifier(CallbackRegistry registry, ServerRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		// The listener is read once, so it is not called twice if it is cleared meanwhile.
		final ServerRequest.SendCallback listener = request.listener;
		if (listener != null)
			listener.onRequestSent();
	}
}
