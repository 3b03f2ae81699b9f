/*
 * Keeps a process-wide list of Runnables that runPendingTasks runs once, in order, under the class
 * lock. Afterwards the list is set to null, so later calls do nothing; instances are RpcCall
 * objects with two extra flags.
 */
package app.tasks;

import com.google.android.gms.internal.gtm.zzbu;

import java.util.ArrayList;

public final class PendingTaskQueue extends RpcCall {
    public boolean running;
    public boolean drained;

    public static ArrayList pendingTasks = new ArrayList<>();

    public static void runPendingTasks() {
        synchronized (PendingTaskQueue.class) {
            ArrayList tasks = pendingTasks;
            if (tasks != null) {
                int size = tasks.size();
                for (int i = 0; i < size; i++)
                    ((Runnable) tasks.get(i)).run();

                pendingTasks = null;
            }
        }
    }

    public PendingTaskQueue(zzbu analyticsContext) {
        super(analyticsContext);
    }
}
