// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served here): the tag and
// extras of a job that a JobService is running.
package com.firebase.jobdispatcher;

import android.content.Intent;
import android.os.Bundle;

public final class JobParameters {

    private final String tag;
    private final Bundle extras;
    /** The intent that started the job, kept to start it again when it asks to be rescheduled. */
    final Intent intent;

    JobParameters(String tag, Bundle extras, Intent intent) {
        this.tag = tag;
        this.extras = extras;
        this.intent = intent;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
