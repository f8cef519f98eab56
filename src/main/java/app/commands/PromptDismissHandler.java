/*
 * Clears the opt-out flag under the controller lock, the same lock the ASSU and ASSGR handlers
 * hold when they set it, then resets and destroys the slots outside it.
 */
package app.commands;

import app.chat.BannerAdController;
import app.chat.ContactsHolder;
import app.core.AppDiagnostics;

/**
 * Disallows the ad opt-out and clears all banner ad slots.
 */
public final class PromptDismissHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        BannerAdController ctrl = ContactsHolder.INSTANCE;
        synchronized (ctrl.lock) {
            ctrl.optOutAllowed = false;

        }
        ctrl.resetSlots();
        ctrl.destroyAllSlots();
        AppDiagnostics.sharedInstance.logMessage("CommandReceiver","ASD prompt");
    }
}
