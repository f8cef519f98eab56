/*
 * Stateless listener shared through INSTANCE that dismisses whichever dialog it is attached to.
 * The constructor is private, so INSTANCE is the only instance.
 */
package app.profile.adapter;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
