package app.commands;

import app.commands.AdRequest.AdRequestSpec;
import app.commands.CommandSender.ResponseMode;
import app.commands.QueuedTask.TaskPriority;
import app.connection.ConnectionManager.LoginState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One request sent on behalf of an AdRequest, identified by spec name and owner for equality.
 */
public final class ServerRequest {
    public volatile SendCallback listener;
    public final ArrayList<String> args = new ArrayList();
    public final AdRequest owner;
    public volatile ResponseHandler responseHandler;
    public final long requestId;
    public Map<String, String[]> responses = new HashMap();
    public final AdRequestSpec spec;

    public interface ResponseHandler {
        boolean onResponse(String str, String... strArr);
    }

    public interface SendCallback {
        void onRequestSendFailed();

        void onRequestSent();
    }

    public ServerRequest(AdRequestSpec adRequestSpec, AdRequest adRequest) {
        this.owner = adRequest;
        this.spec = adRequestSpec;
        this.requestId = AdRequest.idSequence.getAndIncrement();
    }

    /**
     * Either replays stored responses or registers this request and sends it.
     */
    public void dispatch() {
        // Already collected responses are handed over until the handler reports it is done
        if (!this.responses.isEmpty()) {
            Iterator it = this.responses.keySet().iterator();
            while (it.hasNext()) {
                String str2 = (String) it.next();
                String[] strArr = (String[]) this.responses.get(str2);
                ResponseHandler responseHandler2 = this.responseHandler;
                // With no handler set, the replay stops at the first response.
                if (responseHandler2 != null ? responseHandler2.onResponse(str2, strArr) : true) {
                    return;
                }
            }
            return;
        }
        this.owner.getClass();
        CallbackRegistry callbackRegistry = CallbackRegistry.INSTANCE;
        // Registers this request under every command name its spec lists, so that any of those
        // commands can reach it.
        synchronized (CallbackRegistry.LOCK) {
            for (String str3 : this.spec.commands) {
                Set set2 = (Set) CallbackRegistry.pendingRequests.get(str3);
                if (set2 == null) {
                    HashSet hashSet = new HashSet();
                    CallbackRegistry.pendingRequests.put(str3, hashSet);
                    set2 = hashSet;
                }
                // An equal request already present is swapped for this instance, so the set always
                // holds the newest one.
                if (!set2.add(this)) {
                    set2.remove(this);
                    set2.add(this);
                }
            }
        }
        // These notifiers are passed as the send task's success and failure callbacks.
        RequestSentNotifier requestSentNotifier = new RequestSentNotifier(callbackRegistry, this);
        RequestSendFailedNotifier requestSendFailedNotifier = new RequestSendFailedNotifier(callbackRegistry, this);
        AdRequestSpec adRequestSpec = this.spec;
        // With the flag set, for args [a, b] and request id 7 the command sends [7, a, b].
        if (adRequestSpec.flag) {
            // the request id goes in front of the arguments
            LoginState loginState = adRequestSpec.requiredState;
            ResponseMode responseMode = adRequestSpec.errorPolicy;
            TaskPriority taskPriority = adRequestSpec.priority;
            String str4 = adRequestSpec.name;
            long j = this.requestId;
            String[] strArr2 = new String[this.args.size()];
            String[] strArr3 = (String[]) this.args.toArray(strArr2);
            String[] strArr4 = new String[(strArr3.length + 1)];
            strArr4[0] = String.valueOf(j);
            int i = 0;
            while (i < strArr3.length) {
                strArr4[i + 1] = strArr3[i];
                i++;
            }
            CommandSender.sendWithArgs(requestSentNotifier, requestSendFailedNotifier, loginState, responseMode, taskPriority, str4, strArr4);
            return;
        }
        LoginState loginState2 = adRequestSpec.requiredState;
        ResponseMode responseMode2 = adRequestSpec.errorPolicy;
        TaskPriority taskPriority2 = adRequestSpec.priority;
        String str5 = adRequestSpec.name;
        ArrayList arrayList = this.args;
        String[] strArr5 = new String[arrayList.size()];
        CommandSender.sendWithArgs(requestSentNotifier, requestSendFailedNotifier, loginState2, responseMode2, taskPriority2, str5, (String[]) arrayList.toArray(strArr5));
    }

    /**
     * Two requests are equal when they share a spec name and an owner id; the request id is
     * ignored.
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
        ServerRequest serverRequest = (ServerRequest) obj;
        if (!this.spec.name.equals(serverRequest.spec.name)) {
            return false;
        }
        AdRequest adRequest = this.owner;
        AdRequest adRequest2 = serverRequest.owner;
        if (adRequest.id != adRequest2.id) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // The int id is shifted by 32, which for an int equals a shift by 0, so the xor gives 0
        // and adds nothing to the hash.
        int hash = (527 + this.spec.name.hashCode()) * 31;
        int i = this.owner.id;
        return hash + (i ^ (i >>> 32));
    }
}
