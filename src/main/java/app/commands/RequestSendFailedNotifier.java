package app.commands;

/**
 * A task used to notify about a failed request.
 */
public class RequestSendFailedNotifier implements Runnable {

	public final ServerRequest request;

	/**
	 * The registry argument is not kept.
	 */
	public RequestSendFailedNotifier(CallbackRegistry registry, ServerRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		final ServerRequest.SendCallback listener = request.listener;
		if (listener != null)
			listener.onRequestSendFailed();
	}
}
