package app.commands;

import app.commands.CommandSender.ResponseMode;
import app.commands.QueuedTask.TaskPriority;
import app.connection.ConnectionManager.LoginState;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Owns server requests; its identity is the instance id, taken from a process-wide counter.
 */
public final class AdRequest {
    /**
     * All these specs set the flag, so their requests carry the request id as the first argument.
     */
    public static final AdRequestSpec AD_SPEC = new AdRequestSpec("AD", "ADR", LoginState.PRE_LOGIN, ResponseMode.ALERT, TaskPriority.HIGH_PRIORITY, true);
    public static final AdRequestSpec FSG_SPEC = new AdRequestSpec("FSG", "FSGR", LoginState.LOGGED_IN, ResponseMode.IGNORE, TaskPriority.LOW_PRIORITY, true);
    public static final AdRequestSpec FV_SPEC = new AdRequestSpec("FV", "FV", LoginState.LOGGED_IN, ResponseMode.ALERT, TaskPriority.LOW_PRIORITY, true);
    public static final AdRequestSpec PFU_SPEC = new AdRequestSpec("PFU", "PFU", LoginState.LOGGED_IN, ResponseMode.ALERT, TaskPriority.LOW_PRIORITY, true);
    /**
     * The PSBOG spec listens on five response commands, while the others each listen on one.
     */
    public static final AdRequestSpec PSBOG_SPEC = new AdRequestSpec("PSBOG", new String[]{"PSBOGS", "PSBOC", "PSBOST", "PSBOSU", "PSBOGT"}, LoginState.LOGGED_IN, ResponseMode.IGNORE, TaskPriority.LOW_PRIORITY, true);
    public static final AdRequestSpec VNLG_SPEC = new AdRequestSpec("VNLG", "VNLGR", LoginState.LOGGED_IN, ResponseMode.IGNORE, TaskPriority.LOW_PRIORITY, true);
    /**
     * Request ids are shared across all owners, so they are unique within the process but not per
     * owner.
     */
    public static final AtomicLong idSequence = new AtomicLong();
    public static final AtomicInteger instanceCounter = new AtomicInteger();
    public final int id = instanceCounter.getAndIncrement();
    public volatile UnsolicitedListener listener;

    /**
     * Names the command to send, the response commands to wait for, the required login state, the
     * error policy and the priority.
     */
    public static final class AdRequestSpec {
        public final List<String> commands;
        public final ResponseMode errorPolicy;
        public final boolean flag;
        public final String name;
        public final TaskPriority priority;
        public final LoginState requiredState;

        public AdRequestSpec(String str, String str2, LoginState loginState, ResponseMode responseMode, TaskPriority taskPriority, boolean z) {
            this.name = str;
            this.requiredState = loginState;
            this.errorPolicy = responseMode;
            this.priority = taskPriority;
            this.flag = z;
            LinkedList linkedList = new LinkedList();
            linkedList.add(str2);
            // Both constructors wrap the command list so it cannot be changed later.
            this.commands = Collections.unmodifiableList(linkedList);
        }

        public AdRequestSpec(String str, String[] strArr, LoginState loginState, ResponseMode responseMode, TaskPriority taskPriority, boolean z) {
            this.name = str;
            this.requiredState = loginState;
            this.errorPolicy = responseMode;
            this.priority = taskPriority;
            this.flag = z;
            this.commands = Collections.unmodifiableList(Arrays.asList(strArr));
        }
    }

    /**
     * Drops this owner's tickets and requests from the registry under its lock and clears their
     * callbacks.
     */
    public void unregister() {
        CallbackRegistry callbackRegistry = CallbackRegistry.INSTANCE;
        synchronized (CallbackRegistry.LOCK) {
            Iterator it = CallbackRegistry.pendingTickets.iterator();
            while (it.hasNext()) {
                AdRequest adRequest = (AdRequest) it.next();
                if (adRequest != null && adRequest.equals(this)) {
                    it.remove();
                    adRequest.listener = null;
                }
            }
            // The matching requests are gathered first and removed afterwards, so the sets are not
            // changed while they are being iterated.
            HashSet hashSet = new HashSet();
            for (Set<ServerRequest> it2 : CallbackRegistry.pendingRequests.values()) {
                Iterator it3 = it2.iterator();
                while (it3.hasNext()) {
                    ServerRequest serverRequest = (ServerRequest) it3.next();
                    if (serverRequest.owner.equals(this)) {
                        hashSet.add(serverRequest);
                    }
                }
            }
            Iterator it4 = hashSet.iterator();
            while (it4.hasNext()) {
                ServerRequest serverRequest2 = (ServerRequest) it4.next();
                for (String str : serverRequest2.spec.commands) {
                    Set<ServerRequest> set = (Set) CallbackRegistry.pendingRequests.get(str);
                    if (set != null && set.remove(serverRequest2)) {
                        serverRequest2.listener = null;
                        serverRequest2.responseHandler = null;
                        // Empty sets are removed so that a command name with no waiting requests
                        // has no entry in the map.
                        if (set.size() == 0) {
                            CallbackRegistry.pendingRequests.remove(str);
                        }
                    }
                }
            }
        }
    }

    public void setListener(UnsolicitedListener listener) {
        this.listener = listener;
    }

    public interface UnsolicitedListener {
        void onUnsolicitedCommand(String str, String... strArr);
    }

    /**
     * Equality depends only on the instance id.
     */
    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (this.id != ((AdRequest) obj).id) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        return this.id + 0;
    }
}
