/*
 * Turns each incoming Firebase push message and each new registration token into a one-shot job
 * for PushJobService. The data travels in the job's extras Bundle under a job_type marker. Both
 * callbacks build the job the same way: a FirebaseJobDispatcher over the Google Play driver, an
 * immediate trigger, a lifetime up to the next reboot and a tag made unique by the shared
 * jobCounter. When mustSchedule fails, the PushHandler call the job would have made runs on the
 * BackgroundExecutor instead.
 */
package im.twogo.godroid.push;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import app.core.GoApplication;
import app.push.PushHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;

public class GoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by both callbacks and every service instance; getAndIncrement is atomic, so
     * concurrent callbacks never get the same tag suffix.
     */
    public static final AtomicLong jobCounter = new AtomicLong(0L);

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        final Bundle bundle = new Bundle();
        bundle.putString("job_type", "new_message_job");
        // The key names are saved as their own list because PushJobService rebuilds the data map
        // only from this list, not from every key in the Bundle, which also holds job_type and the
        // list itself.
        final ArrayList<String> keysList = new ArrayList<>();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            keysList.add(entry.getKey());
            bundle.putString(entry.getKey(), entry.getValue());
        }

        bundle.putStringArrayList("bundle_keys_list_key", keysList);

        final FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(GoApplication.getAppInstance()));
        // Tags come out as push_job_tag_0, push_job_tag_1 and so on, so within one process run
        // jobs for different messages do not replace each other; the counter restarts at 0 with
        // the process.
        final String jobTag = new StringBuilder("push_job_tag_").append(jobCounter.getAndIncrement()).toString();
        final Job.Builder builder = jobDispatcher.newJobBuilder();
        builder.setService(PushJobService.class);
        builder.setLifetime(Lifetime.UNTIL_NEXT_BOOT);
        builder.setReplaceCurrent(true);
        builder.setTrigger(Trigger.NOW);
        builder.setTag(jobTag);
        builder.setRecurring(false);
        builder.setExtras(bundle);
        final Job job = builder.build();

        try {
            // mustSchedule reports failure by throwing ScheduleFailedException rather than
            // returning a code, which is what sends control to the fallback below.
            jobDispatcher.mustSchedule(job);
        } catch (FirebaseJobDispatcher.ScheduleFailedException e) {
            // Scheduling failed, handle the message directly in the background
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            // Priority 10 is the same value PushJobService uses for this work.
            executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
                @Override
                public void run() {
                    PushHandler.INSTANCE.handleMessage(message.getData());
                }
            }, 10));
        }

    }

    @Override
    public void onNewToken(final String token) {
        final Bundle bundle = new Bundle();
        bundle.putString("job_type", "new_token_job");
        // token_key is the key PushJobService reads for a new_token_job.
        bundle.putString("token_key", token);

        final FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(GoApplication.getAppInstance()));
        final String jobTag = new StringBuilder("push_job_tag_").append(jobCounter.getAndIncrement()).toString();
        final Job.Builder builder = jobDispatcher.newJobBuilder();
        builder.setService(PushJobService.class);
        builder.setLifetime(Lifetime.UNTIL_NEXT_BOOT);
        builder.setReplaceCurrent(true);
        builder.setTrigger(Trigger.NOW);
        builder.setTag(jobTag);
        builder.setRecurring(false);
        builder.setExtras(bundle);
        Job job = builder.build();

        try {
            jobDispatcher.mustSchedule(job);
        } catch (FirebaseJobDispatcher.ScheduleFailedException e) {
            // Scheduling failed, update the token directly in the background
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
                @Override
                public void run() {
                    PushHandler.INSTANCE.updateToken(token);
                }
            }, 10));
        }

    }

}
