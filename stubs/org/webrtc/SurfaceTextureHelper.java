// Stand-in for WebRTC's SurfaceTextureHelper (no GL here): owns the named capture thread and its Handler; no texture is made.
package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    // Read and cleared by the app through reflection after a failed texture update.
    private volatile boolean isTextureInUse;
    private volatile boolean disposed;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        thread.quitSafely();
    }
}
