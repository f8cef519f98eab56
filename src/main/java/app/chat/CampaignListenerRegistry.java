/*
 * Tracks a campaign id that is waiting to be sent and sends the CAR command for it on every
 * login-state change that reports LOGGED_IN, until the command's callback clears it. The registry
 * hooks itself into ConnectionManager in its constructor, so the shared INSTANCE starts listening
 * as soon as the class loads. It also keeps listeners grouped per campaign id, in insertion order.
 */
package app.chat;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class CampaignListenerRegistry implements ConnectionManager.ConnectionListener {

    public static final Companion Companion = null;
    public static final CampaignListenerRegistry INSTANCE = new CampaignListenerRegistry();
    public volatile String pendingCampaignId;
    public final AtomicInteger nextId = new AtomicInteger(1);
    public final Map<String, Set<PairListener>> listenersByCampaign = new LinkedHashMap<>();

    /**
     * Each instance registers itself, so constructing a second registry adds a second connection
     * listener.
     */
    public CampaignListenerRegistry() {
        ConnectionManager.INSTANCE.addListener(this);
    }

    public static final void clearPendingCampaign(CampaignListenerRegistry registry) {
        registry.pendingCampaignId = null;
    }

    /**
     * Creates the campaign's set on first use; the set ignores a listener that is already present,
     * so adding it twice keeps one entry.
     */
    public final void addListener(String campaignId, PairListener listener) {
        if (!this.listenersByCampaign.containsKey(campaignId)) {
            Map<String, Set<PairListener>> map = this.listenersByCampaign;
            LinkedHashSet<PairListener> linkedHashSet = new LinkedHashSet<>();
            map.put(campaignId, linkedHashSet);
        }
        Set<PairListener> set = this.listenersByCampaign.get(campaignId);
        if (set != null) {
            set.add(listener);
        }
    }

    /**
     * An unknown campaign id is ignored, and a set that becomes empty stays in the map.
     */
    public final void removeListener(String campaignId, PairListener listener) {
        Set<PairListener> set = this.listenersByCampaign.get(campaignId);
        if (set != null) {
            set.remove(listener);
        }
    }

    @Override
    public void onApplicationStateChange(ConnectionManager.ConnectionState connectionState, ConnectionManager.LoginState loginState) {
        ConnectionManager.LoginState loggedIn = ConnectionManager.LoginState.LOGGED_IN;
        if (loginState == loggedIn) {
            // The volatile field is read once into a local, so a concurrent clear cannot make it
            // null between the check and the send.
            String campaignId = this.pendingCampaignId;
            if (campaignId != null) {
                // The pending campaign is cleared once the command has been handled.
                CommandSender.sendWithArgs(() -> clearPendingCampaign(this), (Runnable) null, loggedIn, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.HIGH_PRIORITY, "CAR", campaignId);
            }
        }
    }

    /**
     * Does nothing; only onApplicationStateChange drives the campaign send.
     */
    @Override
    public void onConnectionStateChange(ConnectionManager.ConnectionState connectionState, ConnectionManager.LoginState loginState) {
    }

    @Override
    public void onSocketSendFailed() {
    }

    public static final class Companion {
    }
}
