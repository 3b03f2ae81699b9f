/*
 * Draws a list of BeautyRenderer layers into a GLSurfaceView. Other threads add or release layers,
 * and the GL thread draws them on every frame. Frames are drawn on demand. requestFrame asks the
 * view directly or, when an fps limit is set, goes through a FrameRateThread that spaces out the
 * requestRender calls. Tasks submitted before the GL surface exists wait in pendingTasks until
 * onSurfaceCreated queues them to the GL thread. Each frame picks a video size from the layers,
 * may post a RenderTask that resizes the surface on the main thread, draws every layer and updates
 * an estimate of frames per second.
 */
package app.webrtc;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.listeners.GpuInfo;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.ui.LayoutListener;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.beautification.BertyGlSupport;

public final class GlRenderer implements GLSurfaceView.Renderer {
    public GLSurfaceView glView;
    public final MainActivity activity;
    public boolean released = false;
    /**
     * The last limit passed to setFpsLimit. A value of 0 means no throttling thread is used.
     */
    public volatile int renderMode = 0;
    /**
     * Every method here that reads or changes this list locks it, because callers add layers while
     * the GL thread draws them.
     */
    public final ArrayList layers;
    public final ArrayList pendingTasks = new ArrayList();
    /**
     * Set once a resize RenderTask has been posted. While it is true, onDrawFrame computes no
     * further resize.
     */
    public boolean sizeChanged = false;
    public boolean surfaceReady = false;
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Frame size of the layer that updateViewport picked. It stays 0 until a layer reports a size.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Target surface size. onSurfaceChanged fills it with the first surface size while it is still
     * 0.
     */
    public int frameWidth = 0;
    public int frameHeight = 0;
    /**
     * Minimum size that a computed surface size is grown to: 640 by 480 in landscape, with the
     * sides swapped for a portrait target.
     */
    public final int defaultWidth = 640;
    public final int defaultHeight = 480;
    public int glTexture = 0;
    public int glProgram = 0;
    /**
     * Forces the resize check in the next onDrawFrame even when the video size has not changed.
     */
    public boolean needsRedraw = false;
    public FrameRateThread renderThread = null;
    /**
     * Start of the current one-second window for measuring fps. It stays 0 until a frame arrives
     * with layer input.
     */
    public long fpsTimestamp = 0;
    public int fpsFrames = 0;
    public float fpsValue = 0.0f;
    public float clearRed = 0.0f;
    public float clearGreen = 0.0f;
    public float clearBlue = 0.0f;
    public float clearAlpha = 0.0f;
    public int pendingFrames = 0;
    /** Largest side in pixels the page allows for the GL surface (checkWebViewInnerSize); 0 = no limit. */
    public int maxSize = 0;
    public final Rect viewRect = new Rect();

    public GlRenderer(MainActivity mainActivity, GLSurfaceView gLSurfaceView) {
        this.layers = new ArrayList();
        this.activity = mainActivity;
        this.glView = gLSurfaceView;
        gLSurfaceView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 4));
        // Keeps the EGL context across pause, so the GL state of the layers can survive a resume.
        gLSurfaceView.setPreserveEGLContextOnPause(true);
        gLSurfaceView.setEGLContextClientVersion(2);
        gLSurfaceView.setRenderer(this);
        // RENDERMODE_WHEN_DIRTY: the view draws only when requestRender is called, which
        // requestFrame does.
        gLSurfaceView.setRenderMode(0);
    }

    /**
     * Picks one layer's frame size as the video size and returns true when it differs from the
     * stored size. A full-frame layer replaces any cropped one, and among layers of the same kind
     * the largest area wins. Example: a cropped 640x480 layer and a full-frame 320x240 layer give
     * 320x240.
     */
    public final boolean updateViewport() {
        if (this.released) {
            return false;
        }
        boolean changed = false;
        synchronized (this.layers) {
            Iterator it = this.layers.iterator();
            int width = 0;
            int height = 0;
            boolean hasFullFrame = false;
            while (it.hasNext()) {
                BeautyRenderer beautyRenderer = (BeautyRenderer) it.next();
                int layerWidth = beautyRenderer.getFrameWidth();
                int layerHeight = beautyRenderer.getFrameHeight();
                FloatRect floatRect = beautyRenderer.defaultCrop;
                // A crop at 0,0 with width and height 100 counts as uncropped.
                boolean fullFrame = floatRect.left == 0.0f && floatRect.top == 0.0f && floatRect.width == 100.0f && floatRect.height == 100.0f;
                // Uncropped layers take precedence; otherwise the largest layer wins
                if (hasFullFrame && !fullFrame) {
                    continue;
                }
                if (!hasFullFrame && fullFrame) {
                    hasFullFrame = true;
                } else if (layerWidth * layerHeight <= width * height) {
                    continue;
                }
                width = layerWidth;
                height = layerHeight;
            }
            // An empty list, or layers that all report a zero size, leave the stored size alone
            // and return false.
            if (width != 0 && height != 0 && (width != this.videoWidth || height != this.videoHeight)) {
                this.videoWidth = width;
                this.videoHeight = height;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Creates a layer bound to this view and adds it to the draw list. After release it returns
     * null. If the surface already exists, the layer gets the view size here, because
     * onSurfaceChanged only sizes layers that exist when it runs.
     */
    public final synchronized BeautyRenderer createLayer(int mode, boolean recordingEnabled) {
        BeautyRenderer beautyRenderer;
        if (this.released) {
            return null;
        }
        synchronized (this.layers) {
            MainActivity mainActivity = this.activity;
            GLSurfaceView gLSurfaceView = this.glView;
            beautyRenderer = new BeautyRenderer(mainActivity, gLSurfaceView, this, mode, recordingEnabled);
            if (this.surfaceReady) {
                beautyRenderer.setInputSize(this.viewWidth, this.viewHeight);
            }
            this.layers.add(beautyRenderer);
        }
        return beautyRenderer;
    }

    /**
     * Releases and drops every layer, then stops the throttling thread. After this, onDrawFrame,
     * createLayer, requestFrame and setFpsLimit do nothing.
     */
    public final synchronized void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        synchronized (this.layers) {
            Iterator it = this.layers.iterator();
            while (it.hasNext()) {
                ((BeautyRenderer) it.next()).release();
            }
            this.layers.clear();
        }
        FrameRateThread frameRateThread = this.renderThread;
        if (frameRateThread != null) {
            frameRateThread.stopAndJoin();
            this.renderThread = null;
            this.glView = null;
        }
    }

    /**
     * Runs a task on the GL thread. Once the surface exists, the task is queued to the view;
     * before that, it is stored for onSurfaceCreated. The second check inside the lock ensures
     * that a task either lands in the list before onSurfaceCreated drains it, or is queued
     * directly.
     */
    public final void queueTask(Runnable task) {
        try {
            if (this.surfaceReady) {
                GLSurfaceView gLSurfaceView = this.glView;
                if (gLSurfaceView != null) {
                    gLSurfaceView.queueEvent(task);
                }
            } else {
                synchronized (this.pendingTasks) {
                    if (!this.surfaceReady) {
                        this.pendingTasks.add(task);
                        return;
                    }
                }
                GLSurfaceView view = this.glView;
                if (view != null) {
                    view.queueEvent(task);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * With a throttling thread, marks a render as requested and wakes that thread, which picks the
     * time. Without one, asks the view to render at once.
     */
    public final void requestFrame() {
        if (this.released) {
            return;
        }
        FrameRateThread frameRateThread = this.renderThread;
        if (frameRateThread != null) {
            synchronized (frameRateThread) {
                if (frameRateThread.stopped) {
                    return;
                }
                frameRateThread.renderRequested = true;
                frameRateThread.notify();
                return;
            }
        }
        GLSurfaceView gLSurfaceView = this.glView;
        if (gLSurfaceView != null) {
            gLSurfaceView.requestRender();
        }
    }

    /** Draws again so a clear colour changed by the page shows without waiting for a frame. */
    public final void applyClearColor() {
        this.needsRedraw = true;
        requestFrame();
    }

    /**
     * A non-zero value starts the throttling thread if needed and sets its fps; setFpsLimit(15),
     * for example, allows one requestRender every 66 ms. A value of 0 stops and drops the thread.
     * That stop joins under this object's monitor, so it can hold the monitor for up to three
     * seconds.
     */
    public final void setFpsLimit(int mode) {
        synchronized (this) {
            if (this.released) {
                return;
            }
            this.renderMode = mode;
            if (mode != 0) {
                FrameRateThread frameRateThread = this.renderThread;
                if (frameRateThread == null) {
                    FrameRateThread newThread = new FrameRateThread(this.glView);
                    this.renderThread = newThread;
                    newThread.start();
                }
                this.renderThread.setFps(mode);
                return;
            }
            FrameRateThread oldThread = this.renderThread;
            if (oldThread != null) {
                oldThread.stopAndJoin();
                this.renderThread = null;
            }
        }
    }

    @Override // java.lang.Object
    public final void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override // android.opengl.GLSurfaceView.Renderer
    public final void onDrawFrame(GL10 gl) {
        // Runs on the GL thread for each frame. It clears to the current colour, checks whether
        // the surface needs a resize, draws every layer and updates fpsValue.
        if (this.released) {
            return;
        }
        BertyGlSupport.onDrawFrame();
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        synchronized (this) {
            // All four components are read together under this object's monitor.
            GLES20.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, this.clearAlpha);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The resize is computed only when the video size changed or a redraw was forced, and not
        // while sizeChanged is set.
        if (updateViewport() || this.needsRedraw) {
            if (!this.released && !this.sizeChanged) {
                int srcWidth = this.videoWidth;
                int srcHeight = this.videoHeight;
                int targetWidth = this.frameWidth;
                int targetHeight = this.frameHeight;
                // Any zero size, or a zero texture or program, skips the resize.
                if (srcWidth != 0 && srcHeight != 0 && targetWidth != 0 && targetHeight != 0 && this.glTexture != 0 && this.glProgram != 0) {
                    // Match the video orientation to the frame orientation
                    if ((targetWidth < targetHeight && srcWidth > srcHeight) || (targetWidth > targetHeight && srcWidth < srcHeight)) {
                        int swap = srcHeight;
                        srcHeight = srcWidth;
                        srcWidth = swap;
                    }
                    int minWidth = this.defaultWidth;
                    int minHeight = this.defaultHeight;
                    if ((targetWidth < targetHeight && minWidth > minHeight) || (minWidth > minHeight && minWidth < minHeight)) {
                        int swap = minHeight;
                        minHeight = minWidth;
                        minWidth = swap;
                    }
                    // Only a video that fits inside the target is scaled up to the target's aspect
                    // ratio. Example: target 1080x1920 and video 480x640 give ratios 2.25 and 3.0,
                    // so scaleY = 1.333 and the size becomes 480x853.
                    if (srcWidth <= targetWidth && srcHeight <= targetHeight) {
                        float widthScale = 1.0f;
                        float srcW = srcWidth;
                        float widthRatio = (targetWidth * 1.0f) / srcW;
                        float srcH = srcHeight;
                        float heightRatio = (targetHeight * 1.0f) / srcH;
                        float scaleX;
                        float scaleY;
                        if (widthRatio < heightRatio) {
                            scaleY = heightRatio / widthRatio;
                            scaleX = 1.0f;
                        } else {
                            scaleX = widthRatio / heightRatio;
                            scaleY = 1.0f;
                        }
                        int scaledWidth = (int) (srcW * scaleX);
                        int scaledHeight = (int) (srcH * scaleY);
                        // Keep the scaled size at least as large as the default size
                        if (minWidth > scaledWidth || minHeight > scaledHeight) {
                            float minW = minWidth;
                            float minWidthRatio = (minW * 1.0f) / scaledWidth;
                            float minH = minHeight;
                            float minHeightRatio = (minH * 1.0f) / scaledHeight;
                            float heightScale;
                            if (minWidthRatio < minHeightRatio) {
                                heightScale = 1.0f;
                                widthScale = minHeightRatio / minWidthRatio;
                            } else {
                                heightScale = minWidthRatio / minHeightRatio;
                            }
                            scaledHeight = (int) (minH * heightScale);
                            scaledWidth = (int) (minW * widthScale);
                        }
                        // Below API 24, the computed size becomes the new surface size. From API
                        // 24 on, the target stays frameWidth by frameHeight.
                        if (Build.VERSION.SDK_INT < 24) {
                            targetWidth = scaledWidth;
                            targetHeight = scaledHeight;
                        }
                        // A size that differs from the view posts a RenderTask with the new size
                        // to the main thread.
                        if (this.viewWidth != targetWidth || this.viewHeight != targetHeight) {
                            this.sizeChanged = true;
                            MyApplication.runOnMainThread(new RenderTask(this, targetWidth, targetHeight, 0));
                        }
                    }
                }
            }
            // Cleared even when the checks above stopped early, so one forced redraw leads to at
            // most one resize attempt.
            this.needsRedraw = false;
        }
        boolean hasFrame;
        synchronized (this.layers) {
            Iterator it = this.layers.iterator();
            hasFrame = false;
            while (it.hasNext()) {
                BeautyRenderer beautyRenderer = (BeautyRenderer) it.next();
                // True when any layer had a frame waiting before it was drawn. Only such a frame
                // opens the fps window.
                if (beautyRenderer.pendingFrame != null || beautyRenderer.nextFrame != null) {
                    hasFrame = true;
                }
                beautyRenderer.renderFrame();
            }
        }
        long now = SystemClock.elapsedRealtime();
        long timestamp = this.fpsTimestamp;
        if (timestamp == 0) {
            if (hasFrame) {
                this.fpsTimestamp = now;
                this.fpsFrames = 0;
                return;
            }
            return;
        }
        // After the window opens, every draw counts. Once at least a second has passed, fpsValue =
        // frames * 1000 / elapsed; 45 frames in 1500 ms give 30.0. The window then restarts.
        int frames = this.fpsFrames + 1;
        this.fpsFrames = frames;
        int elapsed = (int) (now - timestamp);
        if (elapsed >= 1000) {
            this.fpsValue = (frames * 1000.0f) / elapsed;
            this.fpsTimestamp = now;
            this.fpsFrames = 0;
        }
    }

    @Override // android.opengl.GLSurfaceView.Renderer
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.frameWidth == 0 || this.frameHeight == 0) {
            this.frameWidth = width;
            this.frameHeight = height;
        }
        synchronized (this.layers) {
            Iterator it = this.layers.iterator();
            while (it.hasNext()) {
                ((BeautyRenderer) it.next()).setInputSize(this.viewWidth, this.viewHeight);
            }
        }
    }

    @Override // android.opengl.GLSurfaceView.Renderer
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.surfaceReady = true;
        String previousRenderer = GpuInfo.renderer;
        String empty = "";
        try {
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            String version = GLES20.glGetString(GLES20.GL_VERSION);
            // The GPU strings are kept only when the renderer string is non-empty. They are saved
            // to preferences only when the renderer differs from the one already held, and a null
            // vendor or version is saved as empty text.
            if (renderer != null && !renderer.isEmpty()) {
                boolean unchanged = renderer.equals(GpuInfo.renderer);
                GpuInfo.renderer = renderer;
                GpuInfo.vendor = vendor;
                GpuInfo.glVersion = version;
                GpuInfo.initialized = true;
                if (!unchanged) {
                    PrefsStore prefs = PrefsHolder.Preferences;
                    prefs.putString("gpu_renderer", renderer);
                    prefs.putString("gpu_vendor", vendor == null ? "" : vendor);
                    prefs.putString("gpu_gl_version", version != null ? version : empty);
                }
                GpuInfo.reportGpuInfo(false);
            }
        } catch (Throwable e) {
            // Errors while reading or saving the GPU data are dropped, so surface setup goes on.
            e.toString();
        }
        synchronized (this.layers) {
            Iterator it = this.layers.iterator();
            while (it.hasNext()) {
                BeautyRenderer beautyRenderer = (BeautyRenderer) it.next();
                // Only layers whose glHandle is 0 are initialised.
                if (beautyRenderer.glHandle == 0) {
                    beautyRenderer.initGl();
                }
            }
        }
        // Byte alignment lets texture rows whose length is not a multiple of 4 bytes upload
        // correctly.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        ArrayList tasks;
        // The list is copied and cleared under its lock, then queued outside it. queueEvent runs
        // these tasks after this callback returns, so they see layers that are already set up.
        synchronized (this.pendingTasks) {
            tasks = new ArrayList(this.pendingTasks);
            this.pendingTasks.clear();
        }
        Iterator taskIterator = tasks.iterator();
        while (taskIterator.hasNext()) {
            Runnable runnable = (Runnable) taskIterator.next();
            this.glView.queueEvent(runnable);
        }
        synchronized (this.layers) {
            Iterator it = this.layers.iterator();
            while (it.hasNext()) {
                ((BeautyRenderer) it.next()).onGlReady();
            }
        }
    }
}
