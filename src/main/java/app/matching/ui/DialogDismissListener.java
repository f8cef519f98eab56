/*
 * Dialog click handler that dismisses the dialog for any button index; it keeps no state, so
 * callers share the single INSTANCE.
 */
package app.matching.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i2) {
        dialogInterface.dismiss();
    }

    private DialogDismissListener() {
    }
}
