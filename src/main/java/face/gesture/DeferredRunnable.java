/*
 * Runs one deferred frame on its CameraSource: it passes the source's current frameData and the
 * captured time to processFrame, then stores that time as lastFrameTime and runs frameCallback if
 * one is set.
 */
package face.gesture;

import animation.core.TaskRunnable;

public final class DeferredRunnable implements Runnable {
    public final CameraSource owner;
    public final long time;

    public DeferredRunnable(CameraSource source, long time) {
        this.owner = source;
        this.time = time;
    }

    @Override
    public void run() {
        CameraSource owner = this.owner;
        long time = this.time;
        try {
            owner.processFrame(owner.frameData, time);
        } finally {
            owner.lastFrameTime = time;
            TaskRunnable callback = owner.frameCallback;
            if (callback != null) {
                callback.run();
            }
        }
    }
}
