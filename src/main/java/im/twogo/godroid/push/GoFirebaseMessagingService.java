package im.twogo.godroid.push;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import f.c.a.b0;
import f.c.a.d_2;
import f.c.a.f_2;
import f.c.a.m_2;
import f.c.a.y;

import app.core.GoApplication;
import app.push.PushHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import common.BackgroundExecutor;
import app.core2.PriorityFutureTask;

/**
 * Hands each incoming push message or token to PushJobService as a scheduled job, and falls back
 * to doing the work right away in the background if scheduling fails.
 */
public class GoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by both callbacks so that every job gets its own tag within this process. The count
     * starts again at zero when the process restarts.
     */
    public static final AtomicLong jobCounter = new AtomicLong(0L);

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        final Bundle bundle = new Bundle();
        bundle.putString("job_type", "new_message_job");
        // The key list travels with the bundle so the job can rebuild the data map. Without it the
        // job could not tell the payload keys apart from "job_type".
        final ArrayList<String> keysList = new ArrayList<>();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            keysList.add(entry.getKey());
            bundle.putString(entry.getKey(), entry.getValue());
        }

        bundle.putStringArrayList("bundle_keys_list_key", keysList);

        final f_2 jobDispatcher = new f_2(GoApplication.getAppInstance());
        final b0 validator = new b0(jobDispatcher.a_5);
        // For example, the third job scheduled in this process gets the tag "push_job_tag_2".
        final String jobTag = new StringBuilder("push_job_tag_").append(jobCounter.getAndIncrement()).toString();
        final m_2.b builder = new m_2.b(validator);
        builder.b = PushJobService.class.getName();
        builder.f_4 = 1;
        builder.i = true;
        builder.h = y.d;
        builder.d = jobTag;
        builder.j = false;
        builder.c = bundle;
        final m_2 job = builder.h();

        try {
            jobDispatcher.a(job);
        } catch (d_2 e) {
            // Scheduling failed, handle the message directly in the background
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            // The fallback uses the raw message data directly, because no job bundle is involved
            // on this path.
            executor.threadPool.execute(new PriorityFutureTask(executor, new Runnable() {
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
        bundle.putString("token_key", token);

        final f_2 jobDispatcher = new f_2(GoApplication.getAppInstance());
        final b0 validator = new b0(jobDispatcher.a_5);
        // Shares the counter with onMessageReceived, so token jobs and message jobs never get the
        // same tag.
        final String jobTag = new StringBuilder("push_job_tag_").append(jobCounter.getAndIncrement()).toString();
        final m_2.b builder = new m_2.b(validator);
        builder.b = PushJobService.class.getName();
        builder.f_4 = 1;
        builder.i = true;
        builder.h = y.d;
        builder.d = jobTag;
        builder.j = false;
        builder.c = bundle;
        m_2 job = builder.h();

        try {
            jobDispatcher.a(job);
        } catch (d_2 e) {
            // Scheduling failed, update the token directly in the background
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            executor.threadPool.execute(new PriorityFutureTask(executor, new Runnable() {
                @Override
                public void run() {
                    PushHandler.INSTANCE.updateToken(token);
                }
            }, 10));
        }

    }

}
