/*
 * Detects a kiss (type 0), an open mouth (type 1) or a smile (type 2) from successive landmark
 * frames. Each detect call takes geometric means of landmark distances and compares them with a
 * baseline kept in the state object. It then steps a small state machine: the baseline refreshes
 * while idle, the state activates when the change passes a threshold, and it releases after
 * MAX_HOLD_MS. The fired latch makes detect return true only once per activation.
 */
package face.gesture;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import bridge.BridgeTask;

public final class MouthSmileDetector extends GestureDetector {
    /**
     * These are static, so every instance shares them. The kiss path uses OPEN_RATIO, OPEN_MIN and
     * MAX_TIME_MS. The open-mouth path uses OPEN_LIMIT and HOLD_MS. The smile path uses
     * SMILE_RATIO, SMILE_MIN and SMILE_HOLD_MS.
     */
    public static int MAX_TIME_MS = 300;
    public static double OPEN_RATIO = 13.0;
    public static double OPEN_MIN = 40.0;
    public static int HOLD_MS = 300;
    public static double OPEN_LIMIT = 4.0;
    public static int SMILE_HOLD_MS = 500;
    public static double SMILE_RATIO = 4.0;
    public static double SMILE_MIN = 48.0;
    /**
     * The star conditions the page sends with its smile, kiss and open-mouth preferences. The
     * detection above doesn't read them; they are kept for the page's setting.
     */
    public static int smileStarCondition;
    public static int kissStarCondition;
    public static int openMouthStarCondition;
    /**
     * Time of the latest detect call, or the construction time before the first call.
     */
    public long lastTime;
    /**
     * Set when detect returns true and cleared only when the active period ends, so one gesture is
     * reported once.
     */
    public boolean fired;
    public final int type;
    /**
     * Holds a MouthState for type 1 and a SmileState for every other type; detect casts it using
     * the same type.
     */
    public final Object state;

    public MouthSmileDetector(BridgeTask imageBufferInfo, int type) {
        this.type = type;
        // Every state timestamp starts at this time, so no path can activate before MIN_HOLD_MS
        // (50 ms) have passed.
        this.lastTime = System.currentTimeMillis();
        this.fired = false;

        switch (type) {
            case 1:
                MouthState mouthState = new MouthState();
                mouthState.timestamp = lastTime;
                mouthState.lastValue = 0.0;
                mouthState.active = false;
                this.state = mouthState;
                break;
            case 2:
                SmileState smileState = new SmileState();
                smileState.timestamp = lastTime;
                smileState.lastAverage = 0.0;
                smileState.lastOther = 0.0;
                smileState.active = false;
                this.state = smileState;
                break;
            default:
                smileState = new SmileState();
                smileState.timestamp = lastTime;
                smileState.lastAverage = 0.0;
                smileState.lastOther = 0.0;
                smileState.active = false;
                this.state = smileState;
        }

        this.landmarks = imageBufferInfo;
        // Type 0, and any type other than 1 and 2, gets KISS.
        if (type == 1) {
            this.expression = Expression.OPEN_MOUTH;
        } else if (type == 2) {
            this.expression = Expression.SMILE;
        } else {
            this.expression = Expression.KISS;
        }
    }

    @Override
    public boolean detect() {
        long currentTime;

        // Each path first calls hasJumped. On a jump it returns false and leaves its state
        // untouched, apart from lastFaceScale.
        switch (this.type) {
            case 0:
                SmileState prevSmile = (SmileState) this.state;
                this.lastTime = System.currentTimeMillis();

                if (!super.hasJumped(this.lastTime)) {
                    // A geometric mean of a single distance, so it equals the distance between
                    // landmarks 117 and 129.
                    List<Double> avgEyeDist = Arrays.asList(pointDistance(117, 129));
                    double meanEyeCorL = 1.0;
                    for (double f : avgEyeDist) {
                        meanEyeCorL *= f;
                    }
                    meanEyeCorL = Math.pow(meanEyeCorL, 1.0 / (double) avgEyeDist.size());

                    // Geometric mean of six distances: landmarks 6, 7 and 8 to 117, and 24, 25 and
                    // 26 to 129. Example: distances 4 and 9 alone would give sqrt(36) = 6. A
                    // single zero distance makes the mean zero.
                    avgEyeDist = Arrays.asList(pointDistance(6, 117), pointDistance(7, 117), pointDistance(8, 117),
                            pointDistance(24, 129), pointDistance(25, 129), pointDistance(26, 129));
                    double meanEyeCorSGL = 1.0;
                    for (double f : avgEyeDist) {
                        meanEyeCorSGL *= f;
                    }
                    meanEyeCorSGL = Math.pow(meanEyeCorSGL, 1.0 / (double) avgEyeDist.size());

                    double scale = super.faceScale();
                    // A non-positive scale would break the division, so the state is left
                    // unchanged for this frame.
                    if (!(scale <= 0.0)) {
                        // Positive when the six-distance mean grew and the single distance shrank
                        // since the baseline, expressed as a percent of face scale. Example: scale
                        // 200, baseline 90 and 100, now 70 and 110: (10 + 20) / 200 * 100 = 15 >
                        // 13, and 70 / 200 * 100 = 35 < 40, so it activates.
                        double avgDIed = (meanEyeCorSGL - prevSmile.lastOther + (prevSmile.lastAverage - meanEyeCorL)) / scale * 100.0;
                        double avgLipHeight = meanEyeCorL / scale * 100.0;
                        if (prevSmile.active) {
                            // Once MAX_HOLD_MS (500 ms) have passed since activation, it releases,
                            // takes a fresh baseline and clears fired so a new kiss can be
                            // reported.
                            if (this.lastTime - prevSmile.timestamp >= (long) MAX_HOLD_MS) {
                                prevSmile.active = false;
                                prevSmile.timestamp = this.lastTime;
                                prevSmile.lastAverage = meanEyeCorL;
                                prevSmile.lastOther = meanEyeCorSGL;
                                this.fired = false;
                            }
                        } else {
                            // While idle, it checks only after MIN_HOLD_MS have passed since the
                            // baseline time.
                            currentTime = this.lastTime - prevSmile.timestamp;
                            if (currentTime >= (long) MIN_HOLD_MS) {
                                if (avgDIed > OPEN_RATIO && avgLipHeight < OPEN_MIN) {
                                    prevSmile.timestamp = this.lastTime;
                                    prevSmile.lastAverage = meanEyeCorL;
                                    prevSmile.lastOther = meanEyeCorSGL;
                                    prevSmile.active = true;
                                } else if (currentTime > (long) MAX_TIME_MS) {
                                    prevSmile.timestamp = this.lastTime;
                                    prevSmile.lastAverage = meanEyeCorL;
                                    prevSmile.lastOther = meanEyeCorSGL;
                                } else if (prevSmile.lastAverage < meanEyeCorL) {
                                    prevSmile.timestamp = this.lastTime;
                                    prevSmile.lastAverage = meanEyeCorL;
                                    prevSmile.lastOther = meanEyeCorSGL;
                                }
                            }
                        }
                    }

                    // This check runs even when scale was not positive. It returns true only on
                    // the frame that first sees active while fired is clear.
                    if (this.expression == Expression.KISS) {
                        if (!this.fired && prevSmile.active) {
                            this.fired = true;
                            return true;
                        }
                    }
                }
                return false;
            case 1:
                MouthState prevMouth = (MouthState) this.state;
                this.lastTime = System.currentTimeMillis();
                if (!super.hasJumped(this.lastTime)) {
                    // Geometric mean of seven distances, from pair 141-154 inward to pair 147-148.
                    List<Double> changes = Arrays.asList(pointDistance(141, 154), pointDistance(142, 153), pointDistance(143, 152),
                            pointDistance(144, 151), pointDistance(145, 150), pointDistance(146, 149), pointDistance(147, 148));
                    double meanMouthOH = 1.0;
                    for (double f : changes) {
                        meanMouthOH *= f;
                    }
                    meanMouthOH = Math.pow(meanMouthOH, 1.0 / (double) changes.size());
                    currentTime = this.lastTime;
                    if (prevMouth.active) {
                        if (currentTime - prevMouth.timestamp >= (long) MAX_HOLD_MS) {
                            prevMouth.active = false;
                            prevMouth.timestamp = currentTime;
                            prevMouth.lastValue = meanMouthOH;
                            this.fired = false;
                        }
                    } else {
                        currentTime = currentTime - prevMouth.timestamp;
                        if (currentTime >= (long) MIN_HOLD_MS) {
                            double avgDIed = meanMouthOH - prevMouth.lastValue;
                            FloatBuffer fBuffer = (FloatBuffer) this.landmarks.buffer;
                            // Positions 134 and 32 are landmarks 67 and 16; their distance,
                            // doubled, normalizes the change.
                            fBuffer.position(134);
                            float x1 = fBuffer.get();
                            float y1 = fBuffer.get();
                            fBuffer.position(32);
                            float x2 = fBuffer.get();
                            float y2 = fBuffer.get();

                            double eyeDist = Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
                            // Example: a reference distance of 50 and a mean 5 above the baseline
                            // give 5 / 100 * 100 = 5 > OPEN_LIMIT 4, so it activates.
                            double jumpChange = avgDIed / (eyeDist * 2.0) * 100.0;
                            // currentTime held the elapsed time above; it is reset to the current
                            // time for the stores below.
                            currentTime = this.lastTime;
                            if (jumpChange > OPEN_LIMIT) {
                                prevMouth.timestamp = currentTime;
                                prevMouth.lastValue = meanMouthOH;
                                prevMouth.active = true;
                            } else if (currentTime - prevMouth.timestamp > (long) HOLD_MS) {
                                prevMouth.timestamp = currentTime;
                                prevMouth.lastValue = meanMouthOH;
                            } else if (prevMouth.lastValue > meanMouthOH) {
                                prevMouth.timestamp = currentTime;
                                prevMouth.lastValue = meanMouthOH;
                            }
                        }
                    }

                    if (this.expression == Expression.OPEN_MOUTH) {
                        if (!this.fired && prevMouth.active) {
                            this.fired = true;
                            return true;
                        }
                    }
                }
                return false;
            default:
                // Reached for type 2 and any type other than 0 and 1. Only type 2 has expression
                // SMILE, so only it can return true here.
                prevSmile = (SmileState) this.state;
                this.lastTime = System.currentTimeMillis();
                if (!super.hasJumped(this.lastTime)) {
                    List<Double> avgEyeDist = Arrays.asList(pointDistance(117, 129));
                    double meanEyeCorL = 1.0;
                    for (double f : avgEyeDist) {
                        meanEyeCorL *= f;
                    }
                    meanEyeCorL = Math.pow(meanEyeCorL, 1.0 / (double) avgEyeDist.size());

                    avgEyeDist = Arrays.asList(pointDistance(6, 117), pointDistance(7, 117), pointDistance(8, 117),
                            pointDistance(24, 129), pointDistance(25, 129), pointDistance(26, 129));
                    double meanEyeCorSGL = 1.0;
                    for (double f : avgEyeDist) {
                        meanEyeCorSGL *= f;
                    }
                    meanEyeCorSGL = Math.pow(meanEyeCorSGL, 1.0 / (double) avgEyeDist.size());

                    double scale = super.faceScale();
                    if (!(scale <= 0.0)) {
                        // The sign is the opposite of the kiss path: positive when the single
                        // distance grew and the six-distance mean shrank. Example: scale 200,
                        // baseline 90 and 100, now 100 and 98: (2 + 10) / 200 * 100 = 6 > 4, and
                        // 100 / 200 * 100 = 50 > 48, so it activates.
                        double avgDIed = prevSmile.lastOther - meanEyeCorSGL + (meanEyeCorL - prevSmile.lastAverage);
                        avgDIed = avgDIed / scale * 100.0;

                        double avgLipHeight = meanEyeCorL / scale * 100.0;
                        if (prevSmile.active) {
                            if (this.lastTime - prevSmile.timestamp >= (long) MAX_HOLD_MS) {
                                prevSmile.active = false;
                                prevSmile.timestamp = this.lastTime;
                                prevSmile.lastAverage = meanEyeCorL;
                                prevSmile.lastOther = meanEyeCorSGL;
                                this.fired = false;
                            }
                        } else {
                            currentTime = this.lastTime - prevSmile.timestamp;
                            if (currentTime >= (long) MIN_HOLD_MS) {
                                if (avgDIed > SMILE_RATIO && avgLipHeight > SMILE_MIN) {
                                    prevSmile.timestamp = this.lastTime;
                                    prevSmile.lastAverage = meanEyeCorL;
                                    prevSmile.lastOther = meanEyeCorSGL;
                                    prevSmile.active = true;
                                } else if (currentTime > (long) SMILE_HOLD_MS) {
                                    prevSmile.timestamp = this.lastTime;
                                    prevSmile.lastAverage = meanEyeCorL;
                                    prevSmile.lastOther = meanEyeCorSGL;
                                } else if (prevSmile.lastAverage > meanEyeCorL) {
                                    prevSmile.timestamp = this.lastTime;
                                    prevSmile.lastAverage = meanEyeCorL;
                                    prevSmile.lastOther = meanEyeCorSGL;
                                }
                            }
                        }
                    }

                    if (this.expression == Expression.SMILE) {
                        if (!this.fired && prevSmile.active) {
                            this.fired = true;
                            return true;
                        }
                    }
                }
                return false;
        }
    }
}
