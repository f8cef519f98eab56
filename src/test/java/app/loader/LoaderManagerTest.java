package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Forced loads, the way the swipe deck reaches its screen: the deck's answer forces a load, which
 * must not be lost while the screen's first load is still reading the deck from before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoaderManagerTest {

    @Test
    public void forcedLoadsMergeWhilePendingAndFollowALoadThatRuns() throws Exception {
        AtomicInteger data = new AtomicInteger();
        CountDownLatch reading = new CountDownLatch(1), release = new CountDownLatch(1);
        List<String> delivered = new ArrayList<>();
        LoaderManager.LoaderCallbacks<Integer> callbacks = new LoaderManager.LoaderCallbacks<Integer>() {
            @Override
            public Loader<Integer> onCreateLoader(int id) {
                return new Loader<Integer>(id, this) {
                    @Override
                    public Integer loadInBackground() {
                        int value = data.get();
                        reading.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return value;
                    }
                };
            }

            @Override
            public void onLoaderFinished(int id, Integer value, int resultCode) {
                delivered.add(value + " with " + resultCode);
            }
        };
        LoaderManager<Integer> manager = new LoaderManager<>();
        manager.initLoader(1, callbacks);
        assertTrue(reading.await(10, TimeUnit.SECONDS));

        data.set(1);
        manager.scheduleForceLoad(1, 1);
        manager.scheduleForceLoad(1, 3);
        release.countDown();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (delivered.size() < 2 && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0 with 5", "1 with 1"), delivered);
        manager.destroyLoader(1);
    }
}
