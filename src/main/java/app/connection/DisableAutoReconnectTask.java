/*
 * Turns off automatic reconnecting: it sets the manager's paused flag, which tryReconnect and
 * ReconnectTask check, cancels any pending reconnect, then drops the socket when the service is
 * available.
 */
package app.connection;

import app.core.GoApplication;

import im.twogo.goservice.GoService;

public class DisableAutoReconnectTask implements Runnable
{
   public final ConnectionManager manager;

   public DisableAutoReconnectTask(final ConnectionManager manager)
   {
      this.manager = manager;
   }

   @Override
   public void run()
   {
      this.manager.paused = true;
      this.manager.resetReconnect();

      final GoService service = GoApplication.getAppInstance().getServiceSynchronous();

      if (service != null)
      {
         service.disconnectSocket();
      }
   }
}
