package app.tasks2;

import java.util.concurrent.ScheduledFuture;

/**
 * Holds a lock object, fixed at construction, along with a count and a scheduled future.
 */
public final class TimerHandle {

  public final Object lock;

  public int count;

  public ScheduledFuture future;

  public TimerHandle(
      Object lock) {
    this.lock = lock;
  }

}
