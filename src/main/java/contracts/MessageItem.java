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
	 * @return The id of the conversation the item belongs to.
	 */
	String getId();
	/**
	 * @return The short text that stands for the item in notifications and the chat list.
	 */
	String getPreviewText();
	/**
	 * @return The time as long.
	 */
	long getTimestamp();
	/**
	 * @return The type of the message.
	 */
	MessageRepository.MessageType getMessageType();

	void setState(MessageState messageState);

	void setTimestamp(long time);

	/**
	 * @return The content of the message.
	 */
	String getBody();

	/**
	 * Sets whether the item shows the date header above it.
	 */
	void setShowDateHeader(boolean showDateHeader);
}
