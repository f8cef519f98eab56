/*
 * Handles an assignment response by turning off opt-out, then resetting and destroying every ad
 * slot and logging that the response arrived.
 */
package app.commands;

import app.chat.BannerAdController;
import app.chat.ContactsHolder;
import app.core.AppDiagnostics;

public final class AssignmentResponse implements CommandHandler {
    @Override
    public void execute(String... args) {
        String response = args[0];
        BannerAdController bannerAdController = ContactsHolder.INSTANCE;
        // The flag is written under the controller's shared lock, and the slot calls run only
        // after that lock is released.
        synchronized (bannerAdController.lock) {
            bannerAdController.optOutAllowed = false;
        }
        bannerAdController.resetSlots();
        bannerAdController.destroyAllSlots();
        AppDiagnostics.sharedInstance.logMessage("CommandReceiver", "ASSGRD response");
    }
}
