/*
 * Two callbacks, start and stop; ListenerRegistration wraps one with a priority and a threshold.
 */
package face.gesture;

public interface GestureListener {
    public void onStart();
    public void onStop();
}
