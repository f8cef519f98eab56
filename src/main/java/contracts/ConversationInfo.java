package contracts;

import java.util.List;

/**
 * Information shown for a contact in a conversation header or list.
 */
public interface ConversationInfo {
	/**
	 *
	 * @return the name that is displayed for the user.
	 */
	CharSequence getDisplayName();

	/**
	 *
	 * @return the time in seconds the contact is idle.
	 */
	int getIdleSeconds();

	/**
	 *
	 * @return true if the contact provided video
	 */
	boolean hasVideo();

	/**
	 *
	 * @return the url from which the profile image of the contact can be loaded
	 */
	String getProfileImageUrl();

	/**
	 *
	 * @return the list of tags which are attached to the contact.
	 */
	List<String> getTags();
}
