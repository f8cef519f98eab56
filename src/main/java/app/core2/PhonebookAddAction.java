/*
 * An action that opens the phonebook-add dialog activity from the given Activity.
 */
package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.PhonebookAddDialogActivity;

public class PhonebookAddAction extends ActivityAction {

    @Override
    public void launch(Activity context) {
        PhonebookAddDialogActivity.startPhonebookAddDialogActivity(context);
    }
    
    /**
     * Any two instances are equal, consistent with a hashCode taken from the class.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof PhonebookAddAction;
    }

    @Override
    public int hashCode() {
        return PhonebookAddAction.class.hashCode();
    }
}
