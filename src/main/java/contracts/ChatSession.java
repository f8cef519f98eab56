package contracts;

import app.core2.Jid;

public interface ChatSession extends MessageItem {
	/**
	 * @return the JID of the chat session
	 */
	Jid getJid();

	/**
	 * Count tied to this session; it can be overwritten through setCount.
	 */
	long getCount();

	long getLastActivityTime();

	void setCount(long count);
}
