/*
 * Holds the ordered server addresses for connection attempts and the index of the current one.
 * buildServers assembles a fixed list and moves a valid saved address from preferences to the
 * front, or stores the default address when none is saved. saveServer stores a new address,
 * rebuilds the list and restarts at index zero. ConnectionManager advances serverIndex and reads
 * servers under its own lock.
 */
package app.connection;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.core2.AppPrefs;
import app.core2.AppUtils2;

public final class ServerList
{
   public static final Integer DEFAULT_PORT = 6596;

   /** List of usable servers. */
   public List<Pair<String, Integer>> servers;
   /** Index of current server in the list. */
   public int serverIndex;

   public ServerList()
   {
      this.servers = buildServers();
      this.serverIndex = 0;
   }

   public void saveServer(final Pair<String, Integer> server)
   {
      // An empty host or a port of zero or less is ignored, so the stored address and the current
      // list stay unchanged.
      if (AppUtils2.isNotEmpty(server.first) && (server.second > 0))
      {
         AppPrefs.putString("server_ip", server.first);
         AppPrefs.putInt("server_port", server.second);

         this.servers = this.buildServers();
         this.serverIndex = 0;
      }
   }

   public final List<Pair<String, Integer>> buildServers()
   {
      final List<Pair<String, Integer>> servers = new ArrayList<Pair<String, Integer>>();

      servers.add(Pair.create("primary.server.example", DEFAULT_PORT));
      servers.add(Pair.create("primary.server.example", 443));
      servers.add(Pair.create("secondary.server.example", 6596));
      servers.add(Pair.create("secondary.server.example", 443));

      servers.add(Pair.create("203.0.113.1", 443));
      servers.add(Pair.create("203.0.113.2", 443));
      servers.add(Pair.create("203.0.113.3", 443));

      final String savedServer = AppPrefs.getString("server_ip", "");
      final int savedPort = AppPrefs.getInt("server_port", 0);

      if (AppUtils2.isNotEmpty(savedServer) && (savedPort > 0))
      {
         // the saved server is always tried first
         final Pair<String, Integer> customServer = Pair.create(savedServer, savedPort);

         if (!servers.contains(customServer))
         {
            servers.add(0, customServer);
         }
         else if (servers.indexOf(customServer) > 0)
         {
            // For example, a saved pair equal to the third entry is removed there and reinserted
            // at index 0, so the list keeps seven entries with no duplicate.
            servers.remove(servers.indexOf(customServer));
            servers.add(0, customServer);
         }
      }
      else
      {
         // no valid saved server: store the default one
         AppPrefs.putString("server_ip", "primary.server.example");
         AppPrefs.putInt("server_port", DEFAULT_PORT);
      }

      return servers;
   }
}
