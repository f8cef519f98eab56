/*
 * Stores the seven texts of a custom SMS info dialog and forwards them to the dialog activity on
 * launch, in constructor order.
 */
package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.SmsCustomDialogActivity;

/**
 * @brief Launches a custom SMS info dialog.
 */
public class SmsCustomDialogAction extends ActivityAction {

    public SmsCustomDialogAction(String header, String body, String confirmLabel, String cancelLabel,
                                 String tagLine, String extraLine, String footer) {
        this.header =  header;
        this.body = body;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.tagLine = tagLine;
        this.extraLine = extraLine;
        this.footer = footer;
    }

    @Override
    public void launch(Activity from) { SmsCustomDialogActivity.startInfoCustomDialogActivity(from, header, body, confirmLabel,
            cancelLabel, tagLine, extraLine, footer); }   // Launch the activity

    /**
     * hashCode hashes the same three fields, so equal instances hash alike.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) return true;

        if (!(another instanceof SmsCustomDialogAction)) return false;

        SmsCustomDialogAction that = (SmsCustomDialogAction) another;
        // Only header, cancel label and tag line decide equality, so two actions that differ just
        // in body, confirm label, extra line or footer compare equal. All three fields must be
        // non-null here.
        return !(!that.header.equals(this.header) || !that.cancelLabel.equals(this.cancelLabel) || !that.tagLine.equals(this.tagLine));
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode combines the three as 31 * (31 * (31 + h(header)) + h(cancelLabel)) +
        // h(tagLine), treating a null entry as 0.
        return java.util.Arrays.hashCode(new Object[] {header, cancelLabel, tagLine});
    }

    public String header;
    public String body;
    public String confirmLabel;
    public String cancelLabel;
    public String tagLine;
    public String extraLine;
    public String footer;
}
