/*
 * Marks SMS codes as unsupported on SmsCodeManager, then calls onSmsCodesNotSupported on every
 * non-null listener returned by copyListeners.
 */
package app.commands;

import app.chat.SmsCodeManager;

public final class SmsCodesUnsupportedHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        SmsCodeManager smsCodeManager = SmsCodeManager.INSTANCE;
        smsCodeManager.smsCodesSupported = false;

        for (SmsCodeManager.SmsCodeListener l : smsCodeManager.copyListeners()) {
            if (l != null) {
                l.onSmsCodesNotSupported();
            }
        }
    }
}
