/*
 * Detects a left, right or both-eye wink. Each detect call clears the three result flags and
 * updates each eye's WinkState from the geometric mean of five landmark distances. checkBoth then
 * turns completed closures into at most one result, and detect returns the flag matching
 * expression. An eye goes from idle to complete (a drop over WINK_RATIO percent) to active
 * (reported, then blocked until MAX_HOLD_MS).
 */
package face.gesture;

import java.util.Arrays;
import java.util.List;

import bridge.BridgeTask;

public final class WinkDetector extends GestureDetector {
    /**
     * These are static, so every instance shares them. HOLD_MAX_MS limits how long an idle
     * baseline lasts. HOLD_MIN_MS is how long a lone closure waits for the other eye. WINK_RATIO
     * is the percent drop that counts as a closure.
     */
    public static int HOLD_MAX_MS = 200;
    public static int HOLD_MIN_MS = 100;
    public static double WINK_RATIO = 60.0;
    /**
     * The per-eye star conditions the page sends with its wink preference. The detection below
     * doesn't read them; they are kept for the page's setting.
     */
    public static int leftStarCondition;
    public static int rightStarCondition;
    public long lastTime;
    public final WinkState leftWink;
    public final WinkState rightWink;
    public boolean leftDetected;
    public boolean rightDetected;
    public boolean bothDetected;

    public WinkDetector(Expression expression, BridgeTask imageBufferInfo) {
        this.lastTime = System.currentTimeMillis();
        this.leftWink = new WinkState(this, 1);
        this.rightWink = new WinkState(this, 2);
        this.leftDetected = false;
        this.rightDetected = false;
        this.bothDetected = false;
        Expression winkExp;

        switch (expression) {
            // Any non-wink expression becomes NONE, for which detect always returns false.
            default:
                winkExp = Expression.NONE;
                break;
            case WINK_LEFT:
            case WINK_RIGHT:
            case WINK_BOTH:
                winkExp = expression;
        }

        this.landmarks = imageBufferInfo;
        this.expression = winkExp;
    }

    @Override
    public boolean detect() {
        this.lastTime = System.currentTimeMillis();
        if (!super.hasJumped(this.lastTime)) {
            this.leftDetected = false;
            this.rightDetected = false;
            this.bothDetected = false;
            this.updateWink(this.leftWink);
            this.updateWink(this.rightWink);

            // The eye passed first is the one whose lone closure gets reported: left for
            // WINK_LEFT, right for every other expression.
            if (this.expression == Expression.WINK_LEFT) {
                this.checkBoth(this.leftWink, this.rightWink);
            } else {
                this.checkBoth(this.rightWink, this.leftWink);
            }

            switch (this.expression) {
                case WINK_LEFT:
                    return this.leftDetected;
                case WINK_RIGHT:
                    return this.rightDetected;
                case WINK_BOTH:
                    return this.bothDetected;
            }
        }

        return false;
    }

    public final void updateWink(WinkState wink) {
        double eyeDist = 0.0;

        // Type 1 measures pairs 106-116 through 110-112, and type 2 measures pairs 94-104 through
        // 98-100; any other type leaves the value at 0.
        if (wink.type == 1) {
            List<Double> nums = Arrays.asList(pointDistance(106, 116), pointDistance(107, 115),
                    pointDistance(108, 114), pointDistance(109, 113), pointDistance(110, 112));
            eyeDist = 1.0;
            for (double f : nums) {
                eyeDist *= f;
            }
            eyeDist = Math.pow(eyeDist, 1.0 / (double) nums.size());
        } else if (wink.type == 2) {
            List<Double> nums = Arrays.asList(pointDistance(94, 104), pointDistance(95, 103), pointDistance(96, 102),
                    pointDistance(97, 101), pointDistance(98, 100));
            eyeDist = 1.0;
            for (double f : nums) {
                eyeDist *= f;
            }
            eyeDist = Math.pow(eyeDist, 1.0 / (double) nums.size());
        }
        if (wink.active) {
            // Active lasts MAX_HOLD_MS (500 ms) from the completion time; then the eye goes idle
            // with a fresh baseline.
            if (this.lastTime - wink.timestamp >= (long) MAX_HOLD_MS) {
                wink.active = false;
                wink.timestamp = this.lastTime;
                wink.lastValue = eyeDist;
                return;
            }
        } else if (this.lastTime - wink.timestamp >= (long) MIN_HOLD_MS) {
            // Percent drop from the baseline: a baseline of 10 and a current value of 3 give 100 -
            // 30 = 70 > 60, a closure. With a zero baseline the result is never above 60, so a
            // later branch replaces the baseline.
            double change = eyeDist / wink.lastValue;
            change = 100.0 - change * 100.0;
            if (change > WINK_RATIO) {
                wink.timestamp = this.lastTime;
                wink.lastValue = eyeDist;
                // checkBoth uses completedAt to time the wait for the other eye.
                wink.completedAt = this.lastTime;
                wink.complete = true;
                return;
            }

            long opTime = this.lastTime - wink.timestamp;
            if (opTime > (long) HOLD_MAX_MS) {
                wink.timestamp = this.lastTime;
                wink.lastValue = eyeDist;
                return;
            }

            // A wider opening raises the baseline at once, so a closure is measured from the most
            // open recent value.
            if (wink.lastValue < eyeDist) {
                wink.timestamp = this.lastTime;
                wink.lastValue = eyeDist;
            }
        }
    }

    public final void checkBoth(WinkState winkState1, WinkState winkState2) {
        long holdTime;
        // When both eyes complete in the same call, the result is a both-wink; both states are
        // cleared without becoming active.
        if (winkState1.complete) {
            if (winkState2.complete) {
                winkState1.complete = false;
                winkState2.complete = false;
                this.bothDetected = true;
            } else {
                holdTime = this.lastTime - winkState1.completedAt;
                // Example: the first eye completes at 1000 and the second at 1060, giving a
                // both-wink. If the second has not completed by 1101, the first is reported and
                // made active.
                if (holdTime > (long) HOLD_MIN_MS) {
                    winkState1.complete = false;
                    winkState1.active = true;
                    if (winkState1.type == 1) {
                        this.leftDetected = true;
                    } else if (winkState1.type == 2) {
                        this.rightDetected = true;
                    }
                }
            }
        } else if (winkState2.complete) {
            holdTime = this.lastTime - winkState2.completedAt;
            // A single wink of the second eye is not reported, but is cleared after HOLD_MIN_MS.
            if (holdTime > (long) HOLD_MIN_MS) {
                winkState2.complete = false;
                winkState2.active = true;
            }
        }
    }
}
