/*
 * Open-mouth baseline: when it was taken, the mean distance at that time, and whether the state is
 * active.
 */
package face.gesture;

public final class MouthState {
    public long timestamp;
    public double lastValue;
    public boolean active;
}
