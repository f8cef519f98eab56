/*
 * Handles an incoming SMS code. It marks SMS codes as supported, stores an SmsCode built from the
 * first four arguments, and tells each non-null listener from copyListeners.
 */
package app.commands;

import app.chat.SmsCode;
import app.chat.SmsCodeManager;

public final class SmsCodeReceivedHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        SmsCodeManager smsCodeManager = SmsCodeManager.INSTANCE;
        smsCodeManager.smsCodesSupported = true;

        SmsCode smsCode = new SmsCode(args[0], args[1], args[2], args[3]);
        // Only the add to codes is done under the manager's lock; listeners are called after it is
        // released.
        synchronized(smsCodeManager.lock) {
            smsCodeManager.codes.add(smsCode);
        }

        for (SmsCodeManager.SmsCodeListener l : smsCodeManager.copyListeners()) {
            if (l != null) {
                l.onSmsCodeReceived(smsCode);
            }
        }
    }
}
