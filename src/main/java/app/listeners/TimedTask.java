package app.listeners;

/**
 * An entry of the pool's timedTasks: the job and the elapsedRealtime at which it is due.
 */
public final class TimedTask {
    public final Runnable runnable;
    public final long deadline;

    public TimedTask(Runnable runnable, long deadline) {
        this.runnable = runnable;
        this.deadline = deadline;
    }
}
