package app;

import app.chat.ContactRepository;
import app.connection.ConnectionManager;

import im.twogo.goservice.GoService;

/**
 * Runs some time after the connection was lost: if it has not come back by then, every contact is
 * shown offline.
 */
public class DisconnectTimeoutTask implements Runnable
{
   public final GoService service;

   public DisconnectTimeoutTask(final GoService service)
   {
      this.service = service;
   }

   @Override
   public void run()
   {
      // A connection made again in the meantime refreshes the presences itself.
      if (ConnectionManager.INSTANCE.getStoredConnectionState() != ConnectionManager.ConnectionState.CONNECTED)
      {
         ContactRepository.INSTANCE.setAllOffline();
      }
   }
}
