// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served here): the Service a
// job runs in. Each start from GooglePlayDriver calls onStartJob on the main thread; a job that
// returns true keeps running until it calls jobFinished. The service stops itself once no job is
// running.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";
    static final String EXTRA_REPLACE_CURRENT = "replace_current";

    /** A job that asks to be rescheduled is started again after this delay. */
    private static final long RETRY_DELAY_MILLIS = 30000;

    /** The running jobs by tag; also the lock for lastStartId. */
    private final Map<String, JobParameters> runningJobs = new HashMap<String, JobParameters>();
    private int lastStartId;

    /**
     * Starts the job. Returns true if the job goes on in the background and will call jobFinished,
     * false if it is already done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when a running job has to stop before it called jobFinished (the service is being
     * destroyed). Returns true to have the job started again later.
     */
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    /** Reports that the job is done; may be called from any thread. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        synchronized (runningJobs) {
            // A job counts once; a later job with the same tag is not ended by this one.
            if (runningJobs.get(job.getTag()) != job) {
                return;
            }
            runningJobs.remove(job.getTag());
            if (runningJobs.isEmpty()) {
                stopSelf(lastStartId);
            }
        }
        if (needsReschedule) {
            reschedule(job);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = null;
        JobParameters replaced = null;
        synchronized (runningJobs) {
            lastStartId = startId;
            if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
                String tag = intent.getStringExtra(EXTRA_TAG);
                JobParameters current = runningJobs.get(tag);
                if (current == null || intent.getBooleanExtra(EXTRA_REPLACE_CURRENT, false)) {
                    job = new JobParameters(tag, intent.getBundleExtra(EXTRA_EXTRAS), intent);
                    replaced = current;
                    runningJobs.put(tag, job);
                }
            }
            if (runningJobs.isEmpty()) {
                stopSelf(startId);
            }
        }
        if (replaced != null) {
            onStopJob(replaced);
        }
        if (job != null && !onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ArrayList<JobParameters> stopped;
        synchronized (runningJobs) {
            stopped = new ArrayList<JobParameters>(runningJobs.values());
            runningJobs.clear();
        }
        for (JobParameters job : stopped) {
            if (onStopJob(job)) {
                reschedule(job);
            }
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    private void reschedule(final JobParameters job) {
        final Context context = getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    context.startService(job.intent);
                } catch (IllegalStateException e) {
                    // The app may not start services from the background now; the job is dropped.
                } catch (SecurityException e) {
                    // Dropped as well.
                }
            }
        }, RETRY_DELAY_MILLIS);
    }
}
