/*
 * Limits how often a GLSurfaceView is asked to render. Callers set renderRequested and notify
 * under this thread's monitor. The loop then calls requestRender at most once every 1000/fps
 * milliseconds and waits on the same monitor in between. setFps and stopAndJoin also notify, so a
 * waiting loop checks its state again at once. The view is held weakly, and the loop ends when the
 * view has been collected or when stopped is set.
 */
package app.webrtc;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

public final class FrameRateThread extends Thread {
    public final WeakReference viewRef;
    public boolean stopped = false;
    public int fps = 30;
    public boolean renderRequested = false;
    /**
     * Time of the last requestRender, in elapsedRealtime milliseconds. Because it starts at 0, the
     * first request renders at once.
     */
    public long lastRenderTime = 0;

    public FrameRateThread(GLSurfaceView gLSurfaceView) {
        this.viewRef = new WeakReference(gLSurfaceView);
    }

    public final synchronized void setFps(int fps) {
        if (this.stopped) {
            return;
        }
        if (this.fps == fps) {
            return;
        }
        this.fps = fps;
        notify();
    }

    public final void stopAndJoin() {
        synchronized (this) {
            if (this.stopped) {
                return;
            }
            this.stopped = true;
            notify();
        }
        try {
            // Waits at most three seconds for the loop to finish, so the caller is not blocked
            // without limit.
            join(3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        while (!this.stopped) {
            try {
                synchronized (this) {
                    if (!this.renderRequested) {
                        wait();
                    } else {
                        long now = SystemClock.elapsedRealtime();
                        long elapsed = now - this.lastRenderTime;
                        // Integer division: 30 fps gives an interval of 33 ms and 60 fps gives 16
                        // ms.
                        long interval = 1000 / this.fps;
                        if (elapsed < interval) {
                            // Waits only for the rest of the interval, for example 33 - 20 = 13
                            // ms. Any notify wakes the loop early, and it then checks again.
                            wait((int) (interval - elapsed));
                        } else {
                            GLSurfaceView view = (GLSurfaceView) this.viewRef.get();
                            if (view != null) {
                                view.requestRender();
                                this.lastRenderTime = now;
                                this.renderRequested = false;
                            } else {
                                // The view is gone, so the thread has nothing left to render
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
