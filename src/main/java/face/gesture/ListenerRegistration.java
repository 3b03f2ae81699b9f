/*
 * Pairs a GestureListener with a priority, a threshold and a fired flag that starts false;
 * GestureTracker stores these in its listener list.
 */
package face.gesture;

public final class ListenerRegistration {
    public final int priority;
    public final float threshold;
    public final GestureListener listener;
    public boolean fired;

    public ListenerRegistration(int priority, float threshold, GestureListener listener) {
        this.fired = false;
        this.priority = priority;
        this.threshold = threshold;
        this.listener = listener;
    }
}
