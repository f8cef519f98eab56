/*
 * Buffers incoming presence, contact, profile and chat events while a sync phase is open, then
 * hands them to ContactRepository and MessageRepository in batches when that phase ends; outside a
 * phase, events are applied at once. Every entry point holds the MessageQueue class monitor, so
 * buffering, clearing and flushing never interleave. startWorker opens the hidden-contact sync and
 * starts a worker that flushes after a quiet period. prepareLogin, resumeHistory and suspendSync
 * open the other buffers, which flushPendingReceipts and flushAllPending drain, while stopWorker
 * drops every buffer and flag.
 */
package app.chat;

import android.os.Process;

import contracts.MessageItem;
import app.core2.Jid;
import app.core2.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class MessageQueue {
    /**
     * System.nanoTime of the last buffered hidden send or robot contact; 0 means nothing has been
     * buffered since the worker started.
     */
    public static volatile long lastActivityNanos;
    public static volatile boolean sendPaused;
    public static volatile boolean fullSyncPaused;
    public static volatile boolean syncActive;
    public static volatile boolean stopRequested;
    public static volatile boolean contactSyncSuspended;
    /**
     * Seeded from wall-clock milliseconds and then used as a counter: each contact built here
     * takes the next value as its ordering key, so later contacts get larger keys.
     */
    public static final AtomicLong startTimeNanos = new AtomicLong(System.currentTimeMillis());
    public static List<ContactItem> fullContacts = new ArrayList<>();
    public static List<ContactItem> robotContacts = new ArrayList<>();
    public static List<ChatMessageItem> pendingMessages = new ArrayList<>();
    public static List<Triple<Jid, ContactItem.Presence, Long>> pendingSends = new ArrayList<>();
    public static List<Triple<Jid, ContactItem.Presence, Long>> deferredSends = new ArrayList<>();
    public static List<Jid> pendingRemovals = new ArrayList<>();
    public static List<ProfileUpdate> pendingProfiles = new ArrayList<>();
    public static WorkerThread workerThread;

    /**
     * Interrupts any existing worker. If a sync was active, stopRequested makes the old worker's
     * flush, if it reaches one, return without applying anything. The new run starts with empty
     * hidden-send and robot buffers.
     */
    public static synchronized void startWorker() {
        stopRequested = false;
        if (workerThread != null) {
            if (syncActive) {
                stopRequested = true;
            }
            workerThread.interrupt();
        }
        lastActivityNanos = 0L;
        robotContacts.clear();
        deferredSends.clear();
        (workerThread = new WorkerThread()).start();
        syncActive = true;
        ContactRepository.INSTANCE.syncComplete = false;
    }

    /**
     * Interrupts the worker and resets every flag and buffer, so anything still buffered is
     * dropped rather than applied.
     */
    public static synchronized void stopWorker() {
        if (workerThread != null) {
            workerThread.interrupt();
            if (syncActive) {
                stopRequested = true;
            }
        }
        fullSyncPaused = false;
        sendPaused = false;
        contactSyncSuspended = false;
        syncActive = false;
        pendingSends.clear();
        pendingRemovals.clear();
        pendingProfiles.clear();
        fullContacts.clear();
        lastActivityNanos = 0L;
        deferredSends.clear();
        robotContacts.clear();
        pendingMessages.clear();
    }

    public static void flushDeferred() {
        // Uses the same monitor as the static synchronized methods.
        synchronized (MessageQueue.class) {
            Thread.currentThread().getId();
            // A stop or restart during sync leaves this flag set; the flush consumes it and
            // applies nothing.
            if (stopRequested) {
                Thread.currentThread().getId();
                stopRequested = false;
                return;
            }
            syncActive = false;
            // The buffers are copied before they are cleared, so the repositories receive lists
            // that later buffering cannot change.
            ArrayList<Triple<Jid, ContactItem.Presence, Long>> sends = new ArrayList<>(deferredSends);
            ArrayList<ContactItem> contacts = new ArrayList<>(robotContacts);
            ArrayList<ChatMessageItem> messages = new ArrayList<>(pendingMessages);
            deferredSends.clear();
            robotContacts.clear();
            pendingMessages.clear();
            ContactRepository.INSTANCE.replaceRobotContacts(contacts, sends);
            ContactRepository.INSTANCE.syncComplete = true;
            MessageRepository.INSTANCE.insertMessages(messages);
        }
    }

    public static synchronized void queueSend(Jid jid, ContactItem.Presence presence, long timestamp) {
        // During sync, a hidden jid is buffered with timestamp 0 and restarts the quiet timer.
        // Otherwise, while sends are paused, it is kept with its own timestamp; in every other
        // case it is applied at once.
        if (syncActive && jid.isHidden()) {
            lastActivityNanos = System.nanoTime();
            deferredSends.add(new Triple<>(jid, presence, 0L));
        } else if (sendPaused) {
            pendingSends.add(new Triple<>(jid, presence, Long.valueOf(timestamp)));
        } else {
            ContactRepository.INSTANCE.updatePresence(presence, jid, timestamp);
        }
    }

    /**
     * During sync only hidden senders are buffered, and their read state comes from whether the
     * chat is open, not from isRead.
     */
    public static synchronized void queueChatMessage(String algorithm, String id, String contactInfo, long timestamp, boolean isRead) {
        if (syncActive) {
            Jid senderJid;
            senderJid = new Jid(id);
            if (senderJid.isHidden()) {
                MessageItem.MessageState state = MessageItem.MessageState.LEGACY_UNREAD;
                if (NotificationHelper.INSTANCE.isChatOpen(algorithm)) {
                    state = MessageItem.MessageState.LEGACY_READ;
                }
                pendingMessages.add(new ChatMessageItem(algorithm, senderJid, contactInfo, timestamp, MessageRepository.MessageType.CHAT_RECEIVED, state));
            } else {
                MessageRepository.INSTANCE.onIncomingMessage(algorithm, id, contactInfo, timestamp, isRead);
            }
        } else {
            MessageRepository.INSTANCE.onIncomingMessage(algorithm, id, contactInfo, timestamp, isRead);
        }
    }

    /**
     * Builds an online robot contact with level and timestamp set to -1 and no gender.
     */
    public static synchronized void queueRobotMessage(Jid jid, String locationCategory, String partialAddress, String genderCode, String onlineNow) {
        ContactItem entry = new ContactItem(jid, locationCategory, partialAddress, genderCode, onlineNow, ContactItem.ContactType.ROBOT, ContactItem.Presence.ONLINE, true, -1, startTimeNanos.getAndIncrement(), -1L, null);

        if (syncActive) {
            lastActivityNanos = System.nanoTime();
            robotContacts.add(entry);
        } else {
            ContactRepository.INSTANCE.storeContact(entry, true, true);
        }
    }

    /**
     * Removes the contact at once, or records the removal while contact sync is suspended.
     */
    public static synchronized void queueContactUpdate(Jid jid) {
        if (contactSyncSuspended) {
            pendingRemovals.add(jid);
        } else {
            ContactRepository.INSTANCE.removeContact(jid, true);
        }
    }

    /**
     * Builds an offline full contact whose gender comes from Gender.fromCode(flags); it is
     * buffered while the full sync is paused.
     */
    public static synchronized void queueOfflineMessage(Jid jid, String locationCategory, String partialAddress, String genderCode, String onlineNow, int level, long timestamp, short flags) {
        ContactItem entry = new ContactItem(jid, locationCategory, partialAddress, genderCode, onlineNow, ContactItem.ContactType.FULL, ContactItem.Presence.OFFLINE, true, level, startTimeNanos.getAndIncrement(), timestamp, ContactItem.Gender.fromCode(flags));

        if (fullSyncPaused) {
            fullContacts.add(entry);
        } else {
            ContactRepository.INSTANCE.storeContact(entry, true, true);
        }
    }

    public static synchronized void queueProfileUpdate(ProfileUpdate update) {
        if (contactSyncSuspended) {
            pendingProfiles.add(update);
        } else {
            ContactRepository.INSTANCE.applyProfileUpdate(update);
        }
    }

    /**
     * Opens the send buffer; flushPendingReceipts or flushAllPending closes it.
     */
    public static synchronized void prepareLogin() {
        pendingSends.clear();
        sendPaused = true;
    }

    /**
     * Opens the full-contact buffer, which flushPendingReceipts drains.
     */
    public static synchronized void resumeHistory() {
        fullContacts.clear();
        fullSyncPaused = true;
    }

    /**
     * Starts buffering removals and profile updates and also empties the full-contact buffer;
     * flushAllPending drains them.
     */
    public static synchronized void suspendSync() {
        pendingRemovals.clear();
        pendingProfiles.clear();
        fullContacts.clear();
        contactSyncSuspended = true;
    }

    public static synchronized void flushPendingReceipts() {
        fullSyncPaused = false;
        sendPaused = false;
        ArrayList<Triple<Jid, ContactItem.Presence, Long>> sends = new ArrayList<>(pendingSends);
        ArrayList<ContactItem> contacts = new ArrayList<>(fullContacts);
        // Assigns keys just below Long.MAX_VALUE in list order, far above the keys from
        // startTimeNanos. Example: three contacts get MAX-3, MAX-2 and MAX-1, and the counter ends
        // exactly at MAX, so it cannot overflow.
        long baseNanos = Long.MAX_VALUE - contacts.size();
        Iterator<ContactItem> it = contacts.iterator();
        while (it.hasNext()) {
            ContactItem entry = it.next();
            entry.orderingKey = baseNanos;
            baseNanos++;
        }
        pendingSends.clear();
        fullContacts.clear();
        ContactRepository.INSTANCE.replaceFullContacts(contacts, sends);
    }

    public static synchronized void flushAllPending() {
        // Clears contactSyncSuspended and sendPaused but leaves fullSyncPaused as it is; all four
        // buffers go to the repository in one batch.
        contactSyncSuspended = false;
        sendPaused = false;
        ArrayList<Triple<Jid, ContactItem.Presence, Long>> sends = new ArrayList<>(pendingSends);
        ArrayList<ContactItem> contacts = new ArrayList<>(fullContacts);
        ArrayList<ProfileUpdate> profiles = new ArrayList<>(pendingProfiles);
        ArrayList<Jid> removals = new ArrayList<>(pendingRemovals);
        pendingSends.clear();
        fullContacts.clear();
        pendingProfiles.clear();
        pendingRemovals.clear();
        ContactRepository.INSTANCE.applyContactBatch(profiles, contacts, removals, sends);
    }

    public static class ProfileUpdate {
        public Jid jid;
        public ProfileField field;
        public String value;

        public enum ProfileField {
            GROUP_NAME,
            DISPLAY_NAME,
            STATUS_TEXT,
            PROFILE_IMAGE_ID,
            STAR_LEVEL
        }

        public ProfileUpdate(Jid jid, ProfileField field, String value) {
            this.jid = jid;
            this.field = field;
            this.value = value;
        }
    }

    /**
     * Single-use worker created by startWorker. It checks every 5 seconds and ends after one flush
     * or when interrupted.
     */
    public static class WorkerThread extends app.core2.WorkerThread {
        public int iterations;
        public boolean active;

        public WorkerThread() {
            this.iterations = 0;
            this.active = true;
        }

        @Override
        public void run() {
            // 0 is the default Android thread priority.
            Process.setThreadPriority(0);
            Thread.currentThread().getId();
            // Flushes the deferred data once no new activity arrived for 15 seconds, or after five checks.
            while (this.iterations < 5 && this.active && !Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the worker without flushing and clears
                    // stopRequested.
                    Thread.currentThread().getId();
                    stopRequested = false;
                    return;
                }
                // Example: activity 20 s before a check flushes at that check, while activity 10 s
                // before keeps it waiting. With no activity at all, the loop runs five checks,
                // about 25 s, and then flushes below.
                if (MessageQueue.lastActivityNanos == 0) {
                    this.active = true;
                } else if (System.nanoTime() - MessageQueue.lastActivityNanos < 15000000000L) {
                    this.active = true;
                } else if (Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().getId();
                    stopRequested = false;
                    return;
                } else {
                    MessageQueue.flushDeferred();
                    return;
                }
                this.iterations++;
            }
            if (this.active) {
                if (Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().getId();
                    stopRequested = false;
                    return;
                }
                MessageQueue.flushDeferred();
            }
        }
    }
}
