package app.commands;

import app.chat.BannerAdController;
import app.chat.ContactsHolder;
import app.core.AppDiagnostics;
import app.util.MessageBuilder;

public final class AssuResponseHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        AppDiagnostics.sharedInstance.logEntry("CommandReceiver", "ASSU prompt");

        for (int i = 0; i < args.length; i++) {
            // each entry is "slotId<0x02>state"
            String[] parts = args[i].split(String.valueOf('\u0002'), -1);
            int slotId = Integer.parseInt(parts[0]);
            int adDisplayState = Integer.parseInt(parts[1]);
            BannerAdController controller = ContactsHolder.INSTANCE;
            BannerAdController.AdSlotState state = controller.getSlotState(slotId);
            state.isActive = adDisplayState == 1;
            synchronized (controller.lock){
                controller.optOutAllowed = true;
                controller.slotStates.put(slotId, state);
            }
            if (adDisplayState == 1) {
                BannerAdController.BannerAdSlot slot = controller.getBannerSlot(slotId);
                if (slot != null && !slot.isBannerAdViewConfiguredForAd(slotId)) {
                    EventLogger.logSlotWithoutAdUnit(null, null, "", slotId, controller.getTargetingKeyVals(slotId));
                }
            }
            controller.refreshOptOutOption();
            AppDiagnostics.sharedInstance.logMessage("CommandReceiver", MessageBuilder.newBuilder("ASSU payload - ").append(args[i]).toString());
        }
        AppDiagnostics.sharedInstance.logExit("CommandReceiver", "ASSU prompt");
    }
}
