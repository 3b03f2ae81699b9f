package app.tasks2;

import android.os.Handler;

import app.bridge2.DebugLog;

import vixr.bermuda.MainActivity;

/**
 * Runnable that performs one of several small tasks, selected by {@link #taskKind}.
 */
public final class TaskRunnable implements Runnable {

    public final int taskKind;

    public Object secondary;

    public final Object primary;

    /**
     * Argument order is secondary then primary.
     */
    public TaskRunnable(int taskKind, Object secondary, Object primary, boolean flag) {
        this.taskKind = taskKind;
        this.secondary = secondary;
        this.primary = primary;
    }

    @Override
    public void run() {
        // The meaning of primary and secondary depends on taskKind, and each case casts them to
        // the types it expects. A kind built with the wrong pair of objects fails here with a
        // ClassCastException, not at construction.
        int taskKind = this.taskKind;
        int i = 0;
        // Kinds created only by library code are not part of this program (kept: 20).
        switch (taskKind) {
            case 20: {
                // Polls once per second until modelIndex is non-zero, then runs the detector
                // command once. An exception ends the polling, because the runnable is not posted
                // again.
                try {
                    final int modelIndex = ((MainActivity) this.secondary).analyticsSession.modelIndex;
                    if (modelIndex != 0) {
                        DebugLog.log.runScript("AndroidHandler.OnSetObjectDetector(\"yolo_" + modelIndex + "\")", true);
                    } else {
                        ((Handler) this.primary).postDelayed(this, 1000L);
                    }
                } catch (Exception ex) {
                }
                return;
            }
        }
    }
}
