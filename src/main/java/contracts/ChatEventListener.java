package contracts;

/**
 * Receives updates for one chat; each int argument carries a state value.
 */
public interface ChatEventListener {
	void onUpdate();
	void onStateChanged(int state);
	void onStatusChanged(int state);
	void onContent(String text, String imgUrl, long imgCount);
	void onPositionChanged(int position);
	void onModeChanged(int state);
}
