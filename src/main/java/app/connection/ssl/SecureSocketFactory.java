package app.connection.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Makes the unconnected TLS sockets that SocketConnection dials the chat server with. The server is
 * trusted as the platform's trust store says; SocketConnection checks the host name once the
 * handshake is done.
 */
public final class SecureSocketFactory
{
   public final SSLSocketFactory factory;

   public SecureSocketFactory() throws NoSuchAlgorithmException, KeyManagementException
   {
      final SSLContext context = SSLContext.getInstance("TLS");
      // No key managers, the default trust managers and the default random source.
      context.init(null, null, null);
      this.factory = context.getSocketFactory();
   }

   public Socket createSocket() throws IOException
   {
      return this.factory.createSocket();
   }
}
