// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served here): the driver
// that runs scheduled jobs. This one starts the job's JobService through the application context
// with the job in the intent.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts the job's service; false if the system would not start it. */
    boolean schedule(Job job) {
        Intent intent = new Intent(context, job.service);
        intent.setAction(JobService.ACTION_EXECUTE);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        intent.putExtra(JobService.EXTRA_EXTRAS, job.extras);
        intent.putExtra(JobService.EXTRA_REPLACE_CURRENT, job.replaceCurrent);
        try {
            return context.startService(intent) != null;
        } catch (IllegalStateException e) {
            // Thrown when the app may not start services from the background.
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
}
