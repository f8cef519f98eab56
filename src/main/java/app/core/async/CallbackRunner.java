/*
 * Runnable that hands a stored ContactItem.Presence to an AppUtils2.ResultCallback when run; with
 * a null callback, run does nothing.
 */
package app.core.async;

import app.chat.ContactItem;

import app.core2.AppUtils2;

public final class CallbackRunner implements Runnable {

    public final AppUtils2.ResultCallback callback;
    public final ContactItem.Presence result;

    public CallbackRunner(AppUtils2.ResultCallback callback, ContactItem.Presence result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(result);
        }
    }

}
