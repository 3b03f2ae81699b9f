/*
 * Exercises SharedPools.pool and PermissionType. Jobs queued on a named lane run in order on a
 * thread named after that lane. Delayed jobs wait for the Robolectric system clock and can be
 * withdrawn from timedTasks. PermissionType answers its pending listeners by posting to the main
 * looper.
 */
package app.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.base.BaseApplication;
import app.bridge2.PermissionType;
import app.listeners.SharedPools;
import app.listeners.ValueListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthResponderTest {

    @Test
    public void laneJobsRunInOrderOnTheLaneThread() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // The same lane name is used for both jobs, so they share one lane.
        SharedPools.pool.execute(() -> seen.add("1 " + Thread.currentThread().getName()), "[BMD] test lane");
        Future last = SharedPools.pool.submit(() -> seen.add("2 " + Thread.currentThread().getName()), "[BMD] test lane");
        // The wait is on the second job only; the checks below then show the first job has run as
        // well, and ran before it.
        last.get(5, TimeUnit.SECONDS);
        assertEquals(2, seen.size());
        // A prefix check, so the thread name may carry more after the lane name.
        assertTrue(seen.get(0), seen.get(0).startsWith("1 [BMD] test lane"));
        assertTrue(seen.get(1), seen.get(1).startsWith("2 [BMD] test lane"));
    }

    @Test
    public void permissionAnswersReachListenersOnTheMainThread() {
        List<Object> answers = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        ValueListener listener = new ValueListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onValue(Object value) {
                answers.add(value);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        // The listener is queued directly on CAMERA's pending list, as a request in flight would
        // be.
        PermissionType.CAMERA.pending.add(listener);
        PermissionType.CAMERA.resolvePending(Boolean.TRUE);
        // resolvePending only posts the answers, so nothing arrives until the main looper runs.
        assertTrue("answered before the main thread ran", answers.isEmpty());

        ShadowLooper.idleMainLooper();

        assertEquals(List.of(Boolean.TRUE), answers);
        assertEquals(List.of(Boolean.TRUE), onMain);
        // Resolving clears the pending list, so each listener is answered once.
        assertTrue(PermissionType.CAMERA.pending.isEmpty());
    }

    @Test
    public void timedJobRunsOnceDueUnlessWithdrawn() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        CountDownLatch withdrawnRan = new CountDownLatch(1);
        Runnable withdrawn = withdrawnRan::countDown;
        SharedPools.pool.postDelayed(ran::countDown, 200L);
        SharedPools.pool.postDelayed(withdrawn, 200L);
        // timedTasks is guarded by its own lock. A task is withdrawn by matching its runnable by
        // identity.
        synchronized (SharedPools.pool.timedTasks) {
            SharedPools.pool.timedTasks.removeIf(task -> task.runnable == withdrawn);
        }
        // A 300 ms real wait is not enough, because the deadline is measured on the Robolectric
        // clock, which has not moved.
        assertFalse("ran before its deadline", ran.await(300, TimeUnit.MILLISECONDS));

        // Moving the Robolectric clock forward 200 ms reaches both deadlines, yet only the job
        // left in timedTasks runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertFalse(withdrawnRan.await(300, TimeUnit.MILLISECONDS));
    }
}
