/*
 * Executor that in mode 0 forwards each command to the singleton's four-thread pool, and in any
 * other mode runs it at once on the calling thread.
 */
package app.concurrent;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {
    public final int mode;

    public TaskExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public void execute(Runnable command) {
        switch (mode) {
            case 0:
                MainThreadRunner.getInstance().handlers.executor.execute(command);
                break;
            default:
                command.run();
                break;
        }
    }
}
