/*
 * Serializable callback that receives the activity it is attached to.
 */
package app.fragment;

import android.app.Activity;

import java.io.Serializable;

public interface ActivityCallback extends Serializable {

	void onAttach(Activity activity);
}
