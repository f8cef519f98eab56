/*
 * Runs the jobs scheduled by GoFirebaseMessagingService, choosing the work by the job_type extra.
 * A message job rebuilds the data map from the saved key list and passes it to
 * PushHandler.handleMessage. A token job passes token_key to PushHandler.updateToken. Both run on
 * the BackgroundExecutor, and onStartJob returns true so the job stays open until the task calls
 * jobFinished.
 */
package im.twogo.godroid.push;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.ArrayList;
import java.util.HashMap;

import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;
import app.push.PushHandler;

public class PushJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final Bundle extras = jobParameters.getExtras();
        // With no extras there is nothing to run; returning false tells the dispatcher no work is
        // pending.
        if (extras == null) {
            return false;
        }
        final String type = extras.getString("job_type");
        if ("new_message_job".equals(type)) {
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
                @Override
                public void run() {
                    final ArrayList<String> keys = extras.getStringArrayList("bundle_keys_list_key");
                    if (keys == null) {
                        return;
                    }
                    final HashMap<String, String> pushBundle = new HashMap<String, String>();
                    // Keys whose value reads as null are skipped, so keys [a, b] with only a
                    // present in the Bundle yield a map holding just a.
                    for (String key : keys) {
                        final String value = extras.getString(key);
                        if (value == null) {
                            continue;
                        }
                        pushBundle.put(key, value);
                    }
                    PushHandler.INSTANCE.handleMessage(pushBundle);
                    // Mark the job as finished
                    if (jobParameters != null) {
                        // false asks the dispatcher not to reschedule the job.
                        jobFinished(jobParameters, false);
                    }
                }
            }, 10));
            return true;
        } else if ("new_token_job".equals(type)) {
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
                @Override
                public void run() {
                    final String token = extras.getString("token_key");
                    PushHandler.INSTANCE.updateToken(token);
                    jobFinished(jobParameters, false);
                }
            }, 10));
            // Like the message job, this path calls jobFinished once the work is done.
            return true;
        }
        // An unknown or missing job_type ends the job at once without work.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // Returning false means a job stopped by the system is dropped rather than retried.
        return false;
    }
}
