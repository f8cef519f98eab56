package app.commands;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.ChatDatabase;

import app.fastlane.FastlaneEntry;
import app.fastlane.FastlaneManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListEntryHandler implements CommandHandler {
   @Override
   public void execute(String... args) {
      List<Pair<Long, Integer>> allKeys = new ArrayList<>();

      for (int i = 0; i < args.length; ++i) {
         try {
            String[] parts = args[i].split("\u0002", -1);
            Long id = Long.valueOf(parts[0]);
            Integer revision = Integer.valueOf(parts[1]);
            allKeys.add(new Pair<>(id, revision));
         } catch (NumberFormatException e) {
            String buf = "FLELS: " + Arrays.toString(args) + ";" + "Specific arg: " + i + ": " + args[i];
            FirebaseCrashlytics.getInstance().log(buf);
            FirebaseCrashlytics.getInstance().recordException(e);
         } catch (IndexOutOfBoundsException e) {
            String buf = "FLELS: " + Arrays.toString(args) + ";" + "Specific arg: " + i + ": " + args[i];
            FirebaseCrashlytics.getInstance().log(buf);
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      FastlaneManager manager = FastlaneManager.INSTANCE;
      if (allKeys.size() == 0) {
         manager.setEnabled(false, true);
         ChatDatabase.deleteAllFastlaneEntries();
         manager.clearCache();
         manager.scheduleForceLoad(-1, 6);
      } else {
         synchronized (manager.lock) {
            int slot = 0;
            for (Pair<Long, Integer> key : allKeys) {
               FastlaneManager.ImageKey entry = new FastlaneManager.ImageKey(slot, key.first, key.second);
               manager.pendingKeys.put(key.first, entry);
               ++slot;
            }
         }

         if (!manager.hasEntries()) {
            manager.reload(false);
         }

         if (!manager.hasEntries()) {
            List<Long> imageIdsToRequest = new ArrayList<>();
            synchronized (manager.lock) {
               for (Pair<Long, Integer> key : allKeys) {
                  imageIdsToRequest.add(key.first);
               }

               manager.logRequest(imageIdsToRequest);
            }

            EventLogger.logFlelgEvent(null, null, imageIdsToRequest);
         } else {
            List<Long> imageIdsToRequest = new ArrayList<>();
            List<Long> entriesToUpdate = new ArrayList<>();
            for (Pair<Long, Integer> key : allKeys) {
               imageIdsToRequest.add(key.first);
            }

            synchronized (manager.lock) {
               for (FastlaneEntry entry : manager.entriesById.values()) {
                  entriesToUpdate.add(Long.valueOf(entry.entryId));
               }
            }

            List<Long> entriesToDelete = new ArrayList<>(entriesToUpdate);
            entriesToDelete.removeAll(imageIdsToRequest);
            List<Long> newEntries = new ArrayList<>(imageIdsToRequest);
            newEntries.removeAll(entriesToUpdate);
            if (entriesToDelete.size() > 0) {
               for (Long id : entriesToDelete) {
                  ChatDatabase.deleteFastlaneEntry(id);
               }

               manager.reload(false);
            }

            // stored entries whose revision is outdated are requested again
            synchronized (manager.lock) {
               for (FastlaneEntry entry : manager.entriesById.values()) {
                  FastlaneManager.ImageKey key = manager.pendingKeys.get(entry.entryId);
                  if (key != null && key.revision > entry.revisionCounter) {
                     newEntries.add(Long.valueOf(entry.entryId));
                  }
               }
            }

            if (newEntries.size() > 0) {
               manager.logRequest(newEntries);
               EventLogger.logFlelgEvent(null, null, newEntries);
            } else {
               List<FastlaneManager.ImageKey> keyList = new ArrayList<>();
               synchronized (manager.lock) {
                  keyList.addAll(manager.pendingKeys.values());
               }

               for (FastlaneManager.ImageKey key : keyList) {
                  ChatDatabase.setFastlaneOrderingKey(key.id, key.slot);
               }

               manager.updateUnseenState(true);
            }

            manager.setEnabled(true, true);
            manager.scheduleForceLoad(-1, 6);
         }
      }
   }
}
