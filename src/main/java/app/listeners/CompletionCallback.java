package app.listeners;

/**
 * Told when a job has finished.
 */
public interface CompletionCallback {
    void onComplete();
}
