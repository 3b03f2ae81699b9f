/*
 * Kiss and smile baseline: its time, both distance means, and the active flag.
 */
package face.gesture;

public final class SmileState {
    public long timestamp;
    public double lastAverage;
    public double lastOther;
    public boolean active;
}
