package contracts;

/**
 * Receives the events of one file upload; each int argument carries a code or a value.
 */
public interface ChatEventListener {
	void onStart();
	void onProgress(int progress);
	void onDone(String fileId, String hashCode, long size);
	void onError(int code);
	void onFailure(int code);
	void onStatus(int status);
}
