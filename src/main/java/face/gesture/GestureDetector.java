/*
 * Base for per-frame gesture detectors that read a shared landmark buffer of x,y float pairs, with
 * landmark n starting at float index 2n. Subclasses implement detect, measure shapes with
 * pointDistance and normalize them by faceScale. They call hasJumped first, so frames where the
 * face size shifts sharply are skipped. hasJumped compares against lastFaceScale and then
 * overwrites it, so each call measures the change since the previous call.
 */
package face.gesture;

import java.nio.FloatBuffer;

import bridge.BridgeTask;

public abstract class GestureDetector {
    public Expression expression;
    public BridgeTask landmarks;
    public double lastFaceScale;
    public static int MIN_HOLD_MS;
    public static int MAX_HOLD_MS;

    public GestureDetector() {
        super();
        this.lastFaceScale = 0.0D;
    }

    public abstract boolean detect();

    /**
     * Gives the Euclidean distance between two landmarks. It moves the buffer's position, so any
     * later read must set its own position first.
     */
    public final double pointDistance(int idx1, int idx2) {
        FloatBuffer fBuffer = (FloatBuffer) this.landmarks.buffer;

        fBuffer.position(idx1 * 2);
        float x1 = fBuffer.get();
        float y1 = fBuffer.get();

        fBuffer.position(idx2 * 2);
        float x2 = fBuffer.get();
        float y2 = fBuffer.get();

        return Math.sqrt(Math.pow(Math.abs(x1 - x2), 2.0D) + Math.pow(Math.abs(y1 - y2), 2.0D));
    }

    // True when the face scale changed by more than 3 percent since the last call.
    public final boolean hasJumped(long timestamp) {
        // Callers here pass System.currentTimeMillis(), which is far above 45, so the comparison
        // runs on each call.
        if (timestamp > 45) {
            double currentScale = this.faceScale();
            // With no baseline yet (lastFaceScale 0), it only stores the scale and reports false.
            // Example: 100 then 104 gives 4 / 100 * 100 = 4 percent, which counts as a jump.
            if (Math.min(currentScale, this.lastFaceScale) != 0) {
                boolean jumped = Math.abs(currentScale - this.lastFaceScale) / Math.min(currentScale, this.lastFaceScale) * 100.0 > 3.0;
                this.lastFaceScale = currentScale;
                return jumped;
            }
            this.lastFaceScale = currentScale;
        }
        return false;
    }

    // Distance between landmarks 93 and 105, scaled by 1.4.
    public final double faceScale() {
        FloatBuffer fBuffer = (FloatBuffer) this.landmarks.buffer;

        fBuffer.position(186);
        float x1 = fBuffer.get();
        float y1 = fBuffer.get();

        fBuffer.position(210);
        float x2 = fBuffer.get();
        float y2 = fBuffer.get();

        return Math.sqrt(Math.pow(x1 - x2, 2.0D) + Math.pow(y1 - y2, 2.0D)) * 1.4;
    }

    static {
        // Shared windows, in milliseconds, that subclass state machines use: the minimum wait
        // before checking and the maximum active time.
        MIN_HOLD_MS = 50;
        MAX_HOLD_MS = 500;
    }
}
