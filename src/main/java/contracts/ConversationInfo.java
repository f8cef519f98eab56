package contracts;

import java.util.List;

/**
 * A row of the searchable contact list: a contact or a header.
 */
public interface ConversationInfo {
	/**
	 *
	 * @return the view type of the row; headers have their own.
	 */
	int getViewType();

	/**
	 *
	 * @return the title that is displayed for the row.
	 */
	CharSequence getTitle();

	/**
	 *
	 * @return the text that a search term is matched against.
	 */
	String getSearchText();

	/**
	 *
	 * @return further terms a search may match, such as the user name.
	 */
	List<String> getAlternativeSearchTerms();

	/**
	 *
	 * @return true if a search term must match from the start of the text.
	 */
	boolean isPrefixSearch();
}
