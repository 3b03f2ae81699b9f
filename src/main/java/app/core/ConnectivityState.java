/*
 * Declares five connection states, named only, in a fixed order.
 */
package app.core;

/** Connection states. */
public enum ConnectivityState {
    CONNECTING,
    READY,
    TRANSIENT_FAILURE,
    IDLE,
    SHUTDOWN
}
