package app.listeners;

/**
 * Answer of a job: onValue with its result, or onStart when no result could be had.
 */
public interface ValueListener {
    void onStart();

    void onValue(Object value);
}
