package contracts;

import app.chat.MessageRepository;

public interface MessageItem extends ViewRenderer {

	/**
	 * States are split into legacy, outgoing and incoming groups; voice notes have their own seen
	 * and unseen states.
	 */
	enum MessageState {LEGACY_READ, LEGACY_UNREAD, LEGACY_SENT,
		OUTGOING_UNSENT, OUTGOING_ERROR,
		OUTGOING_SENT, OUTGOING_DELIVERED, OUTGOING_READ,
		INCOMING_UNREAD, INCOMING_READ, INCOMING_READ_CONFIRMED,
		INCOMING_ERROR,
		INCOMING_VN_UNSEEN, INCOMING_VN_SEEN}

	MessageState getState();
	/**
	 * @return The message id.
	 */
	String getMessageId();
	/**
	 * @return A serialized Jid.
	 */
	String getSerializedJid();
	/**
	 * @return The time as long.
	 */
	long getTime();
	/**
	 * @return The type of the message.
	 */
	MessageRepository.MessageType getType();

	void setState(MessageState messageState);

	void setTime(long time);

	/**
	 * @return The content of the message.
	 */
	String getContent();

	/**
	 * Sets whether new content has arrived for this message.
	 */
	void setNewContentArrived(boolean newContentArrived);
}
