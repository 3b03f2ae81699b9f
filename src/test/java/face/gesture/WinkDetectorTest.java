/*
 * Checks WinkDetector against landmark coordinates written straight into the FloatBuffer behind a
 * BridgeTask. The static WINK_RATIO sets the percentage drop in eye opening that completes a wink.
 * checkBoth reports a left wink rather than both when the two eyes complete apart in time.
 * Timestamps and last values are set by hand so the time checks pass without waiting.
 */
package face.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bridge.BridgeTask;

import java.nio.FloatBuffer;

import org.junit.Test;

public class WinkDetectorTest {

    /** 160 landmarks, each eye's lid pairs opened by the given height, face scale fixed. */
    private static void fill(FloatBuffer b, float leftOpen, float rightOpen) {
        // 160 points of x then y fill the 320 floats. Each point starts at (100 + i, 100).
        for (int i = 0; i < 160; i++) {
            b.put(i * 2, 100f + i);
            b.put(i * 2 + 1, 100f);
        }
        // Face-scale landmarks 93 and 105 stay apart by a fixed distance.
        b.put(93 * 2, 0f);
        b.put(93 * 2 + 1, 0f);
        b.put(105 * 2, 100f);
        b.put(105 * 2 + 1, 0f);
        // Left eye: 106..110 against 116..112, right eye: 94..98 against 104..100.
        for (int k = 0; k < 5; k++) {
            // Upper and lower lid points share an x, so each pair's distance is just the opening
            // written into y.
            b.put((106 + k) * 2, 500f);
            b.put((106 + k) * 2 + 1, 0f);
            b.put((116 - k) * 2, 500f);
            b.put((116 - k) * 2 + 1, leftOpen);
            b.put((94 + k) * 2, 700f);
            b.put((94 + k) * 2 + 1, 0f);
            b.put((104 - k) * 2, 700f);
            b.put((104 - k) * 2 + 1, rightOpen);
        }
    }

    @Test
    public void pageTuningReachesTheDetector() throws Exception {
        // 320 floats are 160 (x, y) points.
        FloatBuffer buffer = FloatBuffer.allocate(320);
        BridgeTask landmarks = new BridgeTask(buffer);
        // WINK_RATIO is static and shared, so it is restored in finally.
        double saved = WinkDetector.WINK_RATIO;
        try {
            // setWinkPreference(.., .., 95): a 70 percent drop is no longer a wink.
            WinkDetector.WINK_RATIO = 95.0;
            WinkDetector strict = new WinkDetector(Expression.WINK_LEFT, landmarks);
            fill(buffer, 10f, 10f);
            // The first update records an opening of 10 for the left eye.
            strict.updateWink(strict.leftWink);
            // The start time is moved 1000 ms back, so enough time seems to have passed.
            strict.leftWink.timestamp -= 1000L;
            strict.leftWink.lastValue = 10.0;
            // The left eye drops from 10 to 3, a 70 percent drop, while the right stays at 10.
            fill(buffer, 3f, 10f);
            strict.lastTime = System.currentTimeMillis();
            strict.updateWink(strict.leftWink);
            // 70 is below the 95 required, so no wink.
            assertFalse(strict.leftWink.complete);

            WinkDetector.WINK_RATIO = 60.0;
            WinkDetector normal = new WinkDetector(Expression.WINK_LEFT, landmarks);
            normal.leftWink.timestamp -= 1000L;
            normal.leftWink.lastValue = 10.0;
            normal.lastTime = System.currentTimeMillis();
            // The buffer still holds a left opening of 3. Against 60, the 70 percent drop
            // completes the wink.
            normal.updateWink(normal.leftWink);
            assertTrue(normal.leftWink.complete);
            assertEquals(3.0, normal.leftWink.lastValue, 1e-6);
        } finally {
            WinkDetector.WINK_RATIO = saved;
        }
    }

    @Test
    public void aSecondEyeWinkAloneDoesNotMakeTheNextWinkBoth() {
        WinkDetector detector = new WinkDetector(Expression.WINK_LEFT, new BridgeTask(FloatBuffer.allocate(320)));
        long now = System.currentTimeMillis();
        detector.lastTime = now;
        // The right eye winks alone: not reported by a left-wink detector.
        detector.rightWink.complete = true;
        // completedAt is two HOLD_MIN_MS in the past, so the hold time has passed.
        detector.rightWink.completedAt = now - 2L * WinkDetector.HOLD_MIN_MS;
        detector.checkBoth(detector.leftWink, detector.rightWink);
        assertFalse(detector.leftDetected || detector.bothDetected);
        // Later the left eye winks alone: a left wink, not both.
        detector.lastTime = now + 1000L;
        detector.leftWink.complete = true;
        // The left eye completes 1000 ms after the right, far apart in time, so checkBoth does not
        // pair them.
        detector.leftWink.completedAt = now + 1000L - 2L * WinkDetector.HOLD_MIN_MS;
        detector.checkBoth(detector.leftWink, detector.rightWink);
        assertTrue(detector.leftDetected);
        // The earlier right-only wink does not turn this left wink into both.
        assertFalse(detector.bothDetected);
    }
}
