package vixr.bermuda;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Plays the GL thread of a GLSurfaceView, which Robolectric does not run: the renderer given to
 * setRenderer is called on its own thread "GLThread" as a device calls it. The surface exists while
 * the view is attached, shown and laid out: onSurfaceCreated once, onSurfaceChanged with the view's
 * size whenever it differs, then onDrawFrame on each requestRender (or every 16 ms in
 * RENDERMODE_CONTINUOUSLY); queueEvent runs its events on that thread. No EGL context is made: GLES
 * calls are Robolectric's (ids from ShadowGLES20, 0 or null otherwise). Pause stops the drawing.
 */
@Implements(GLSurfaceView.class)
public class GlHost extends ShadowGLSurfaceView {

    /** The GL threads and the application each draws for. */
    private static final Map<HandlerThread, Object> threads = new HashMap<>();

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private Handler handler;
    private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private volatile boolean paused;
    private boolean drawPending;
    private boolean created;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        HandlerThread thread = new HandlerThread("GLThread");
        thread.setDaemon(true);
        thread.start();
        synchronized (threads) {
            // An earlier test's app is gone: its GL threads end (Robolectric resets no test shadow).
            Object app = RuntimeEnvironment.getApplication();
            threads.entrySet().removeIf(entry -> entry.getValue() != app && entry.getKey().quit());
            threads.put(thread, app);
        }
        handler = new Handler(thread.getLooper());
        requestRender();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        requestRender();
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        synchronized (this) {
            if (handler == null || drawPending) {
                return;
            }
            drawPending = true;
        }
        handler.post(this::draw);
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        handler.post(event);
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
        requestRender();
    }

    private void draw() {
        synchronized (this) {
            drawPending = false;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        if (paused || !view.isAttachedToWindow() || !view.isShown() || w <= 0 || h <= 0) {
            return;
        }
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (w != width || h != height) {
            width = w;
            height = h;
            renderer.onSurfaceChanged(null, w, h);
        }
        renderer.onDrawFrame(null);
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            handler.postDelayed(this::requestRender, 16);
        }
    }
}
