package app.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.core.util.Pair;

import app.connection.ConnectionManager;
import app.core2.ChatDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the bytes that the chat socket moves over mobile data and keeps a total per day in the
 * NetworkUsage table, for NetworkUsageActivity. WiFi traffic is not counted.
 */
public final class NetworkUsageTracker
{
   public interface NetworkUsageListener
   {
      /**
       * Each pair holds bytes sent first and bytes received second.
       */
      void onUpdateNetworkUsage(Pair<Long, Long> today, Pair<Long, Long> yesterday, Pair<Long, Long> lastSevenDays);
   }

   public static final long DAY_MS = 24L * 60 * 60 * 1000;

   public static final Object lock = new Object();

   /** Bytes counted since the last save. */
   public static final AtomicLong bytesSent = new AtomicLong();
   public static final AtomicLong bytesReceived = new AtomicLong();

   /** Saved totals by local day number: bytes sent and bytes received. */
   public static final Map<Long, Pair<Long, Long>> usageHistory = new HashMap<Long, Pair<Long, Long>>();

   /** True while the current network is mobile data, the only traffic that is counted. */
   public static volatile boolean trafficStatsSupported;

   /** The repeating SaveTask; it cancels itself once nothing more is counted. */
   public static volatile ScheduledFuture<?> updateTask;

   public static volatile NetworkUsageListener listener;

   public static boolean historyLoaded;

   static
   {
      refreshState();
   }

   /**
    * Moves the counted bytes into today's total and saves it.
    */
   public static class SaveTask implements Runnable
   {
      @Override
      public void run()
      {
         synchronized (lock)
         {
            final long sent = bytesSent.getAndSet(0L);
            final long received = bytesReceived.getAndSet(0L);
            if (sent == 0L && received == 0L)
            {
               final ScheduledFuture<?> task = updateTask;
               if (task != null)
               {
                  task.cancel(false);
               }
               return;
            }

            loadHistory();
            final long day = today();
            final Pair<Long, Long> total = usage(day);
            final Pair<Long, Long> newTotal = Pair.create(total.first + sent, total.second + received);
            usageHistory.put(day, newTotal);

            if (ChatDatabase.isOpen())
            {
               createTable();
               final ContentValues values = new ContentValues();
               values.put("day", day);
               values.put("sent", newTotal.first);
               values.put("received", newTotal.second);
               ChatDatabase.db.insertWithOnConflict("NetworkUsage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
         }
         notifyListener();
      }
   }

   public static void setListener(final NetworkUsageListener newListener)
   {
      listener = newListener;
      // A new listener gets the figures at once.
      notifyListener();
   }

   /**
    * Counts only while the current network is mobile data.
    */
   public static void refreshState()
   {
      trafficStatsSupported = ConnectionManager.getNetworkType() == ConnectivityManager.TYPE_MOBILE;
   }

   /**
    * Gives the listener, if any, the totals of today, yesterday and the last seven days, counting
    * the bytes not saved yet into today.
    */
   public static void notifyListener()
   {
      final NetworkUsageListener current = listener;
      if (current == null)
      {
         return;
      }

      final Pair<Long, Long> today;
      final Pair<Long, Long> yesterday;
      long weekSent = 0L;
      long weekReceived = 0L;
      synchronized (lock)
      {
         loadHistory();
         final long day = today();
         final Pair<Long, Long> saved = usage(day);
         today = Pair.create(saved.first + bytesSent.get(), saved.second + bytesReceived.get());
         yesterday = usage(day - 1);
         for (long d = day - 6; d < day; d++)
         {
            final Pair<Long, Long> usage = usage(d);
            weekSent += usage.first;
            weekReceived += usage.second;
         }
      }
      current.onUpdateNetworkUsage(today, yesterday, Pair.create(weekSent + today.first, weekReceived + today.second));
   }

   public static Pair<Long, Long> usage(final long day)
   {
      final Pair<Long, Long> usage = usageHistory.get(day);
      return usage != null ? usage : Pair.create(0L, 0L);
   }

   public static long today()
   {
      final long now = System.currentTimeMillis();
      return (now + TimeZone.getDefault().getOffset(now)) / DAY_MS;
   }

   /**
    * Reads the saved days once; called under the lock.
    */
   public static void loadHistory()
   {
      if (historyLoaded || !ChatDatabase.isOpen())
      {
         return;
      }
      historyLoaded = true;
      createTable();
      final Cursor cursor = ChatDatabase.db.query("NetworkUsage", new String[]{"day", "sent", "received"}, null, null, null, null, null);
      try
      {
         while (cursor.moveToNext())
         {
            usageHistory.put(cursor.getLong(0), Pair.create(cursor.getLong(1), cursor.getLong(2)));
         }
      }
      finally
      {
         cursor.close();
      }
   }

   public static void createTable()
   {
      ChatDatabase.db.execSQL("CREATE TABLE IF NOT EXISTS NetworkUsage (day INTEGER PRIMARY KEY, sent INTEGER NOT NULL, received INTEGER NOT NULL)");
   }
}
