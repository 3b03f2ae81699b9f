/*
 * Per-eye wink state: type 1 or 2 picks the landmark set in updateWink. Both times start at the
 * detector's lastTime, so a new detector waits MIN_HOLD_MS first.
 */
package face.gesture;

public final class WinkState {
    public final int type;
    public long timestamp;
    public double lastValue;
    public boolean active;
    public boolean complete;
    public long completedAt;

    public WinkState(WinkDetector detector, int type) {
        this.type = type;
        this.timestamp = detector.lastTime;
        this.lastValue = 0.0;
        this.active = false;
        this.complete = false;
        this.completedAt = detector.lastTime;
    }
}
