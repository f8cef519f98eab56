/*
 * Base for an action that starts a screen from an Activity.
 */
package app.core2;

import android.app.Activity;

public abstract class ActivityAction {

    public abstract void launch(Activity context);

}
