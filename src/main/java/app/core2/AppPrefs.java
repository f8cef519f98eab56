/*
 * Reads and writes typed values in the app's default SharedPreferences and mirrors most of them
 * into ErrorReporter's core key map, so crash reports carry the current setting. The getters fall
 * back to the supplied default when prefs is null, but the setters and getStringSet use prefs
 * directly. String sets are stored as one comma-joined string of URL-encoded items. Credentials
 * are kept under the plain keys username and password.
 */
package app.core2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.core.GoApplication;
import app.login.GoLoginCredentials;
import app.reporting.ErrorReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Static accessors for the default shared preferences. Most values that are read or written
 * are also attached to crash reports as keys, except for the sensitive ones listed below.
 */
public final class AppPrefs {

	/**
	 * Set once by the static initializer; being public and non-final, it can be replaced by any
	 * caller.
	 */
	public static SharedPreferences prefs;

	static {
		// Needs GoApplication.getInstance() to be available the first time this class is touched,
		// since the accessors read this field.
		prefs = PreferenceManager.getDefaultSharedPreferences(GoApplication.getInstance());
	}

	public static SharedPreferences.Editor getEditor() {
		// Each call opens a fresh editor and each put method commits its own, so writes are not
		// batched across calls.
		return prefs.edit();
	}

	public static GoLoginCredentials getCredentials() {
		// Both values go through getString, so the username is mirrored to the crash report while
		// the password key is filtered out there.
		final String un = AppPrefs.getString("username", "");
		final String pw = AppPrefs.getString("password", "");
		// Either field empty means no saved login, which is also what setCredentials(null)
		// produces. A whitespace-only password passes this check and is trimmed to an empty string
		// below.
		if (TextUtils.isEmpty(un) || TextUtils.isEmpty(pw)) {
			return null;
		}
		return new GoLoginCredentials(un.trim(), pw.trim());
	}

	public static int getInt(final String key, final int defaultValue) {
		int value = defaultValue;
		if (prefs != null) {
			value = prefs.getInt(key, defaultValue);
			// Reported even when the default comes back, so the crash report shows the effective
			// value.
			ErrorReporter.getInstance().core.setKey(key, String.valueOf(value));
		}
		return value;
	}

	public static String getString(final String key, final String defaultValue) {
		String value = defaultValue;
		if (prefs != null) {
			value = prefs.getString(key, defaultValue);
			// Same exclusion list as putString; a new sensitive key has to be added to both lists,
			// or it reaches crash reports on read or on write.
			if (!key.equals(PREF_KEY_PASSWORD) && !key.equals(PREF_KEY_SIGNUP_PROMPT) &&
					!key.equals(PREF_KEY_USER_ROOM_NICK_BUFFER) && !key.equals(PREF_KEY_TEXT_COLOUR) &&
					!key.equals(PREF_KEY_COLLAPSED_GROUPS) &&
					!key.equals(PREF_KEY_FIRST_NAME) &&
					!key.equals(PREF_KEY_LAST_NAME) &&
					!key.equals(PREF_KEY_PASSWORD_FORMAT) && !key.equals(PREF_KEY_MOBILE) &&
					!key.equals(PREF_KEY_USER_ENTERED_MOBILE) &&
					!key.equals(PREF_KEY_USER_PURCHASED_TOKENS)
					) {
				ErrorReporter.getInstance().core.setKey(key, value);
			}

		}
		return value;
	}

	public static Set<String> getStringSet(final String key, final Set<String> defaultValue) {
		Set<String> result = defaultValue;
		try {
			// The stored form comes from putStringSet. For example "a%2Cb,c" splits on the comma
			// into two segments and decodes to {"a,b", "c"}. An empty or missing value returns
			// defaultValue unchanged.
			String input = prefs.getString(key, "");
			if (AppUtils2.isNotEmpty(input)) {
				String[] segments = input.split(",");
				// A value made only of commas splits into zero segments and also keeps the
				// default.
				if (segments.length > 0) {
					Set<String> string = new HashSet<>();
					for (String s : segments) {
						string.add(URLDecoder.decode(s, "UTF8"));
					}
					result = string;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// The partly built set is dropped here and defaultValue is returned.
			ErrorReporter.getInstance().report(e);
		}
		return result;
	}

	public static boolean getBoolean(final String key, final boolean defaultValue) {
		boolean value = defaultValue;
		if (prefs != null) {
			value = prefs.getBoolean(key, defaultValue);
			ErrorReporter.getInstance().core.setKey(key, String.valueOf(value));
		}
		return value;
	}

	public static void setCredentials(final GoLoginCredentials credentials) {
		// Clearing writes empty strings rather than removing the keys; getCredentials treats that
		// as no login.
		if (credentials == null) {
			putString("username", "");
			putString("password", "");
		} else {
			putString("username", credentials.username);
			putString("password", credentials.password);
		}
	}

	public static void putInt(final String key, final int value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(key, value);
		// commit() writes synchronously, so the value is persisted before it is reported.
		editor.commit();
		// The last selected tab is stored but not mirrored into crash reports.
		if (!key.equals(PREF_KEY_LAST_SELECTED_TAB)) {
			ErrorReporter.getInstance().core.setKey(key, String.valueOf(value));
		}
	}

	public static void putLong(final String key, final long value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(key, value);
		editor.commit();
		// Every long is reported; there is no exclusion list for this type.
		ErrorReporter.getInstance().core.setKey(key, String.valueOf(value));
	}

	public static void putString(final String key, final String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		editor.commit();
		if (!key.equals(PREF_KEY_PASSWORD) && !key.equals(PREF_KEY_SIGNUP_PROMPT) &&
				!key.equals(PREF_KEY_USER_ROOM_NICK_BUFFER) && !key.equals(PREF_KEY_TEXT_COLOUR) &&
				!key.equals(PREF_KEY_COLLAPSED_GROUPS) &&
				!key.equals(PREF_KEY_FIRST_NAME) &&
				!key.equals(PREF_KEY_LAST_NAME) &&
				!key.equals(PREF_KEY_PASSWORD_FORMAT) && !key.equals(PREF_KEY_MOBILE) &&
				!key.equals(PREF_KEY_USER_ENTERED_MOBILE) &&
				!key.equals(PREF_KEY_USER_PURCHASED_TOKENS)) {
			ErrorReporter.getInstance().core.setKey(key, value);
		}
	}

	public static void putStringSet(final String key, final Set<String> values) {
		try {
			StringBuilder b = new StringBuilder();
			int i = 0;
			for (String s : values) {
				b.append(URLEncoder.encode(s, "UTF-8"));
				// A comma goes only between items, and the encoder turns commas inside an item
				// into %2C, so splitting on ',' in getStringSet recovers each item. An empty set
				// stores "", which reads back as the default.
				if (i != values.size() - 1) {
					b.append(",");
				}
				i++;
			}

			final SharedPreferences.Editor e = getEditor();
			// Unlike the other setters, this value is not mirrored to ErrorReporter.
			e.putString(key, b.toString());
			e.commit();
		} catch (UnsupportedEncodingException e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public static void putBoolean(final String key, final boolean value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(key, value);
		editor.commit();
		// Only these two boolean keys are kept out of crash reports.
		if (!key.equals(PREF_KEY_FETCH_ROOM_RULE_TIME) &&
				!key.equals(PREF_KEY_SHOW_INVITE_PROFILE_WARNING_MESSAGE)) {

			ErrorReporter.getInstance().core.setKey(key, String.valueOf(value));
		}
	}

	public static final String PREF_KEY_COLLAPSED_GROUPS = "collapsed_groups";

	public static final String PREF_KEY_FETCH_ROOM_RULE_TIME = "fetch_room_rules";

	public static final String PREF_KEY_FIRST_NAME = "first_name";

	public static final String PREF_KEY_LAST_NAME = "last_name";

	public static final String PREF_KEY_LAST_SELECTED_TAB = "last_selected_tab";

	public static final String PREF_KEY_MOBILE = "mobile_number";

	public static final String PREF_KEY_PASSWORD = "password";

	public static final String PREF_KEY_PASSWORD_FORMAT = "password_format";

	public static final String PREF_KEY_SIGNUP_PROMPT = "last_signup_screen_shown";

	public static final String PREF_KEY_USER_ROOM_NICK_BUFFER = "rooms_nick_buffer";

	public static final String PREF_KEY_TEXT_COLOUR = "text_colour";

	public static final String PREF_KEY_SHOW_INVITE_PROFILE_WARNING_MESSAGE = "show_invite_profile_warning_message";

	public static final String PREF_KEY_USER_ENTERED_MOBILE = "user_entered_mobile_number";

	public static final String PREF_KEY_USER_PURCHASED_TOKENS = "purchased_tokens";
}
