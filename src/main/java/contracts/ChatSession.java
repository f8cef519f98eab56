package contracts;

import app.core2.Jid;

public interface ChatSession extends MessageItem {
	/**
	 * @return the JID of the chat partner
	 */
	Jid getPeerJid();

	/**
	 * The sequence id the server knows the message by; receipts find the message through it and
	 * setTimeMillis overwrites it.
	 */
	long getTimeMillis();

	void setTimeMillis(long timeMillis);
}
