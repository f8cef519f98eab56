package app.commands;

import app.core.GoApplication;

import app.core2.GoAlertAction;

import app.chat.MessageDispatcher;
import app.chat.SwipeRepository;

import im.twogo.gomatch.R;

public final class ErrorDialogHandler2 implements CommandHandler {
   @Override
   public void execute(String... args) {
      // args[0] is not read; 1 in args[1] shows args[2] as an error alert, and any other value may
      // refresh the swipe model.
      int showDialog = Integer.parseInt(args[1]);
      if (showDialog == 1) {
         String title = GoApplication.getInstance().getString(R.string.error_title);
         String message = args[2];
         GoAlertAction action = new GoAlertAction(title, message);
         MessageDispatcher.instance.enqueue(action, false);
         EventLogger.requestDiscoverySettings(null, null);
      } else {
         SwipeRepository repository = SwipeRepository.INSTANCE;
         synchronized (repository.lock) {
            // The refresh runs under the repository lock and only when one is needed (a fetch
            // still loading under the old filters) or pending (the saved filters were sent, see
            // markReady); the pending flag is cleared first.
            if (repository.loading || repository.ready) {
               repository.ready = false;
               repository.clearModel(true);
               repository.reloadSwipes(true, true);
            }
         }
      }
   }
}
