// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served here): when a
// scheduled job runs. The callers only start jobs right away.
package com.firebase.jobdispatcher;

public final class Trigger {

    /** Run the job as soon as it is scheduled. */
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
