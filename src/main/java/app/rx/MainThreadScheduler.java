/*
 * A final RxJava Scheduler subclass that adds no members of its own.
 */
package app.rx;

import io.reactivex.Scheduler;

public final class MainThreadScheduler extends Scheduler {
}
