/*
 * Handles a successful login once the background service is available. It records the user's JID
 * with Crashlytics and Analytics, cancels any pending reconnect, and stores the JID in
 * preferences. When the JID differs from the last stored one, the cached per-user models
 * (messages, contacts, chat list, fastlane, voice notes and the roster token) are cleared and
 * reloaded. It then requests the LOGGED_IN state, sends GCR3 with the roster token, resets
 * retries, and starts a background sync. A profile image restore is scheduled to run five seconds
 * later.
 */
package app.commands;

import android.os.Bundle;
import android.text.TextUtils;

import app.core.GoApplication;
import app.startup.ProfileImageRestoreTask;
import app.connection.ConnectionManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.PriorityFutureTask;
import app.core2.ScheduledRunnable;

import app.chat.ContactRepository;
import app.chat.LoggedInSyncTask;
import app.chat.MessageRepository;
import app.chat.ProfileEditor;
import app.chat.RetryScheduler;
import app.chat.VoiceNoteUploader;
import app.chatlist.ChatListManager;
import app.fastlane.FastlaneManager;

import im.twogo.goservice.GoService;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LoginSuccessHandler implements CommandHandler {
    private static final String METHOD_UNKNOWN = "unknown";

    @Override
    public void execute(final String... args) {
        // All the work waits for the service callback, because the reconnect task and the restore
        // task both need the GoService instance.
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(GoService goService) {
                // args[0] is the logged-in user's JID string.
                Jid newJid = new Jid(args[0]);
                ConnectionManager.LoginState state = ConnectionManager.LoginState.LOGGED_IN;
                FirebaseCrashlytics.getInstance().setUserId(newJid.jid);
                FirebaseAnalytics.getInstance(GoApplication.getAppInstance()).setUserId(newJid.jid);
                Bundle b = new Bundle();
                b.putString("method", LoginSuccessHandler.METHOD_UNKNOWN);
                FirebaseAnalytics.getInstance(GoApplication.getAppInstance()).logEvent("login", b);
                FirebaseAnalytics.getInstance(GoApplication.getAppInstance()).logEvent("signedin", null);
                ScheduledFuture reconnectTask = goService.reconnectTask;
                if (reconnectTask != null) {
                    // cancel(false) stops a queued reconnect from starting but does not interrupt
                    // one that is already running.
                    reconnectTask.cancel(false);
                }
                Jid oldJid = null;
                // This is read before it is overwritten below. An empty stored value leaves oldJid
                // null, so a first login counts as a change of user.
                String lastUsername = AppPrefs.getString("user_jid", "");
                if (!TextUtils.isEmpty(lastUsername)) {
                    oldJid = new Jid(lastUsername);
                }
                AppPrefs.putString("user_jid", newJid.jid);
                AppPrefs.putString("previous_successful_username", newJid.jid);
                ProfileEditor.INSTANCE.reset();
                // With oldJid null the comparison is false, so the cache reset below also runs on
                // a first login.
                if (!newJid.equals(oldJid)) {
                    StringBuilder sb = new StringBuilder("onLoginCompleted() - username has changed from '");
                    sb.append(oldJid != null ? oldJid.getLocalPart() : "null");
                    sb.append("' to '");
                    sb.append(newJid);
                    sb.append("', re-initializing models!");
                    sb.toString();
                    final VoiceNoteUploader uploader = VoiceNoteUploader.INSTANCE;
                    synchronized (uploader) {
                        uploader.reset();
                    }
                    MessageRepository instance = MessageRepository.INSTANCE;
                    instance.chatStates.clear();
                    instance.lastMessages.clear();
                    instance.chatTags.clear();
                    synchronized (instance.chatLock) {
                        instance.threadCache.evictAll();
                    }
                    MessageRepository.resolvedJids.clear();
                    MessageRepository.typeNames.clear();
                    synchronized (MessageRepository.pendingShares) {
                        MessageRepository.pendingShares.clear();
                    }
                    instance.loaded = false;
                    ContactRepository contacts = ContactRepository.INSTANCE;
                    synchronized (contacts.lock) {
                        contacts.contacts.clear();
                    }
                    // The clearing comes before the reloads on the following lines, so the new
                    // user's data is not mixed with the old.
                    ChatListManager.INSTANCE.clear();
                    FastlaneManager.INSTANCE.clearCache();
                    ContactRepository.INSTANCE.loadContacts();
                    ChatListManager.INSTANCE.initialize();
                    FastlaneManager.INSTANCE.refresh();
                    // The token is dropped both in memory and in the database, so GCR3 below is
                    // sent with an empty token after a change of user.
                    EventLogger.rosterToken = null;
                    ChatDatabase.setRosterVerificationToken(null);
                }
                ConnectionManager.INSTANCE.requestLoginState(state);
                EventLogger.refresh();
                String token = EventLogger.rosterToken;

                // A null or empty token is sent as "". Otherwise surrounding whitespace is
                // trimmed, so "  abc " is sent as "abc".
                if (!AppUtils2.isNotEmpty(token))
                    token = "";
                else
                    token = token.trim();

                CommandSender.send(state, CommandSender.ResponseMode.IGNORE, "GCR3", token);
                EventLogger.logMpg2Event();
                EventLogger.requestDiscoverySettings(null, null);
                RetryScheduler.INSTANCE.resetRetry();
                MessageRepository repository = MessageRepository.INSTANCE;
                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                LoggedInSyncTask syncTask = new LoggedInSyncTask(repository);
                // The sync task is queued with priority 10 on the shared background executor.
                executor.executor.execute(new PriorityFutureTask(executor, syncTask, 10));
                MessageRepository.INSTANCE.refreshAll();
                VoiceNoteUploader.INSTANCE.processPending();
                BackgroundExecutor scheduler = BackgroundExecutor.INSTANCE;
                ProfileImageRestoreTask restoreTask = new ProfileImageRestoreTask(goService);
                // The profile image restore runs 5000 ms after login, on the same executor's
                // scheduler.
                scheduler.executor.schedule(new ScheduledRunnable(scheduler, restoreTask), 5000L, TimeUnit.MILLISECONDS);
            }
        });
    }
}
