package app.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import animation.core.TaskRunnable;
import app.face.FrameSinkProcessor;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import detector.ObjectDetector;
import enums.AlignmentMode;
import face.gesture.CameraSource;
import face.gesture.GestureTracker;
import vixr.bermuda.MainActivity;
import vixr.bermuda.beautification.BertyConfig;
import vixr.bermuda.beautification.FaceMeshSource;

/**
 * One video layer of the GL view: the local camera (slot 0) or the remote video (slot 1). Frames
 * arrive as a VideoSink and wait in nextFrame until the GL thread takes them in renderFrame. The
 * page places the layer in percent of the view: defaultCrop is the part of the frame shown
 * (setCrop), cropSetting the place in the view (setCropSetting, updateCropRect). A capture request
 * (setCapture) is answered with the next frame drawn, as a Bitmap, on the shared pool.
 */
public final class BeautyRenderer implements VideoSink {
    public final MainActivity activity;
    public final GLSurfaceView glView;
    public final GlRenderer host;
    public final int slot;
    public final boolean recordingEnabled;

    /** Part of the frame shown, in percent of the frame. */
    public final FloatRect defaultCrop = new FloatRect(0.0f, 0.0f, 100.0f, 100.0f);
    /** Place of the layer, in percent of the view. */
    public final FloatRect cropSetting = new FloatRect(0.0f, 0.0f, 100.0f, 100.0f);
    /** 0 = not set, 1 = fit, 2 = fill. */
    public int scalingType = 0;
    /** -1 = top, 0 = middle, 1 = bottom: where a fitted frame sits in its place. */
    public int verticalAlign = 0;
    public volatile boolean layoutChanged = true;
    public volatile boolean visible = true;

    public int inputWidth = 0;
    public int inputHeight = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int frameRotation = 0;

    /** The frame last taken for drawing, and the newest frame not yet taken. */
    public VideoFrame pendingFrame = null;
    public VideoFrame nextFrame = null;
    public boolean hasFrame = false;

    public int glHandle = 0;
    /** The Y, U and V plane textures of the frame drawn (GL thread). */
    public int[] yuvTextures = null;
    public boolean released = false;

    /** Local layer: the camera gate, and whether rendered frames go to it instead of raw ones. */
    public GatedCapturerObserver frameSink = null;
    public boolean sendingFrames = false;
    public long lastSentTimestampNs = -1L;

    /**
     * Face tracking of this layer uses the face mesh (front camera). Changed with frameCountdown
     * set to 3 under this layer's lock (DispatchTask kind 12, after a camera switch).
     */
    public boolean useFaceMesh = true;
    public int frameCountdown = 0;

    /**
     * Face and sticker state. faceSource tracks the face of this layer's camera (setFaceDetector);
     * expressionDetector is the same source while it watches expressions. sinks holds one sticker
     * scene per key ("sticker", "actionSticker"); pendingStickers the sticker name a queued
     * LayerTask gives the scene it creates. Both are locked on sinks.
     */
    public GestureTracker faceSource = null;
    public CameraSource expressionDetector = null;
    public final FaceTracker faceTracker = new FaceTracker();
    /** The face mesh of faceSource for the frame drawn (the reshaping and makeup passes). */
    public final FaceMeshSource faceMesh = new FaceMeshSource();
    public final HashMap sinks = new HashMap();
    public final HashMap pendingStickers = new HashMap();
    /** The sticker last put on slot 0; refused while effects are bypassed (gpuPassthrough). */
    public String stickerPath = null;
    public boolean gpuPassthrough = false;

    /**
     * The GL effect chain of the layer, made on the GL thread by initGl. The effect and the beauty
     * settings asked for before it exists are kept and handed to it there.
     */
    public PreviewRenderer previewRenderer = null;
    public String effectName = null;
    public String effectData = null;
    public int beautyMode = 0;
    public float[] beautyFilter = null;
    /** Something is drawn over the camera picture that the call should send (refreshBeautyState). */
    public boolean beautyEnabled = false;
    /**
     * The reshaping/makeup config the PreviewRenderer draws with: the page's current one while
     * this layer's face mesh is on (BertyBridge turns it on for the local layer only), else null.
     */
    public BertyConfig beautyConfig = null;
    /** Read by the PreviewRenderer: while true the reshaping and makeup passes are not drawn. */
    public boolean effectsSuspended = false;
    /** The nudity detector fed with this layer's drawn frames (InitTask kind 1). */
    public ObjectDetector processorState = null;
    /** defaultCrop in pixels of the input frame (updateViewport), for the filter shaders. */
    public final Rect cropPixels = new Rect();

    /**
     * The beauty type chosen for this device on resume (MainActivity.resumeWebView, from the
     * stored "beauti1"): an unboxed value 1..4 whose ordinal is the beauty mode sent to the page
     * (OnBeautiTypeUpdated) and given to the filter. needsReset says it still has to be applied
     * (applyBeauty); lastSampleTimeMs is the elapsedRealtime of the choice.
     */
    public int beautyType = 0;
    public boolean needsReset = false;
    public long lastSampleTimeMs = 0L;

    public ValueListener captureListener = null;
    /** Run once, on the shared pool, after the layer next draws a frame (setVideoReadyListener). */
    public Runnable videoReadyListener = null;
    public int captureWidth = 0;
    public int captureHeight = 0;
    public boolean captureMirror = false;

    public BeautyRenderer(MainActivity activity, GLSurfaceView glView, GlRenderer host, int slot, boolean recordingEnabled) {
        this.activity = activity;
        this.glView = glView;
        this.host = host;
        this.slot = slot;
        this.recordingEnabled = recordingEnabled;
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        GestureTracker source = this.faceSource;
        if (source != null && !this.released) {
            // The face source copies what it needs before process returns.
            I420Frame i420 = null;
            try {
                i420 = new I420Frame(frame);
                source.process(this, i420);
            } catch (Throwable ignored) {
            } finally {
                if (i420 != null) {
                    i420.release();
                }
            }
        }
        synchronized (this) {
            if (this.released) {
                return;
            }
            frame.retain();
            VideoFrame old = this.nextFrame;
            this.nextFrame = frame;
            if (old != null) {
                old.release();
            }
        }
        this.host.requestFrame();
    }

    public final synchronized void setCrop(float x, float y, float w, float h) {
        FloatRect r = this.defaultCrop;
        if (r.left == x && r.top == y && r.width == w && r.height == h) {
            return;
        }
        r.left = x;
        r.top = y;
        r.width = w;
        r.height = h;
        this.layoutChanged = true;
        this.host.needsRedraw = true;
    }

    public final synchronized void setCropSetting(float x, float y, float w, float h) {
        FloatRect r = this.cropSetting;
        if (r.left == x && r.top == y && r.width == w && r.height == h) {
            return;
        }
        r.left = x;
        r.top = y;
        r.width = w;
        r.height = h;
        this.layoutChanged = true;
    }

    /** Moves the layer and draws it again at once. */
    public final void updateCropRect(float x, float y, float w, float h) {
        setCropSetting(x, y, w, h);
        this.host.requestFrame();
    }

    public final void setVerticalAlign(String va) {
        int align = "top".equals(va) ? -1 : "bottom".equals(va) ? 1 : 0;
        synchronized (this) {
            if (this.verticalAlign == align) {
                return;
            }
            this.verticalAlign = align;
            this.layoutChanged = true;
        }
        this.host.requestFrame();
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        this.host.requestFrame();
    }

    /** Width of the frame as drawn (rotation applied); 0 before the first frame. */
    public final synchronized int getFrameWidth() {
        return this.frameRotation % 180 == 0 ? this.frameWidth : this.frameHeight;
    }

    public final synchronized int getFrameHeight() {
        return this.frameRotation % 180 == 0 ? this.frameHeight : this.frameWidth;
    }

    /** Works out cropPixels from defaultCrop and the input size. */
    public final synchronized void updateViewport() {
        FloatRect crop = this.defaultCrop;
        int w = this.inputWidth;
        int h = this.inputHeight;
        int left = (int) (crop.left * w / 100.0f);
        int top = (int) (crop.top * h / 100.0f);
        this.cropPixels.set(left, top, left + (int) (crop.width * w / 100.0f), top + (int) (crop.height * h / 100.0f));
    }

    /** Width over height of the frame as drawn; 0 before the first frame. */
    public final float getAspectRatio() {
        int w = getFrameWidth();
        int h = getFrameHeight();
        if (w <= 0 || h <= 0) {
            return 0.0f;
        }
        return ((float) w) / ((float) h);
    }

    public final synchronized void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
        this.layoutChanged = true;
    }

    /** Asks for the next frame drawn as a Bitmap; a null listener cancels a request. */
    public final synchronized void setCapture(ValueListener listener, int width, int height, boolean mirror) {
        this.captureListener = listener;
        this.captureWidth = width;
        this.captureHeight = height;
        this.captureMirror = mirror;
        if (listener != null) {
            this.host.requestFrame();
        }
    }

    /**
     * Asks to be told when the layer has video: the listener runs once after the next frame drawn.
     * A null listener cancels the request.
     */
    public final synchronized void setVideoReadyListener(Runnable listener) {
        this.videoReadyListener = listener;
        if (listener != null) {
            this.host.requestFrame();
        }
    }

    /** GL thread: the layer's texture. */
    public final void initGl() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.glHandle = textures[0];
        String name;
        String data;
        int mode;
        float[] filter;
        synchronized (this) {
            name = this.effectName;
            data = this.effectData;
            mode = this.beautyMode;
            filter = this.beautyFilter;
        }
        PreviewRenderer renderer = new PreviewRenderer(this.host, this, name, data);
        renderer.getBeautiRenderer().setBeautiMode(mode);
        if (filter != null) {
            renderer.getBeautiRenderer().setFilterParameter(filter[0], filter[1], filter[2], filter[3]);
        }
        synchronized (this) {
            this.previewRenderer = renderer;
        }
    }

    /** GL thread, after the surface exists: the layout is worked out again on the next frame. */
    public final void onGlReady() {
        this.layoutChanged = true;
        this.host.requestFrame();
    }

    /**
     * GL thread: takes the newest frame, sets the viewport to the layer's place and answers a
     * pending capture with the frame.
     */
    public final void renderFrame() {
        VideoFrame frame;
        ValueListener listener = null;
        int capW = 0;
        int capH = 0;
        boolean mirror = false;
        Runnable ready = null;
        synchronized (this) {
            if (this.released) {
                return;
            }
            VideoFrame incoming = this.nextFrame;
            if (incoming != null) {
                this.nextFrame = null;
                if (this.pendingFrame != null) {
                    this.pendingFrame.release();
                }
                this.pendingFrame = incoming;
                this.hasFrame = true;
                VideoFrame.Buffer buffer = incoming.getBuffer();
                if (buffer.getWidth() != this.frameWidth || buffer.getHeight() != this.frameHeight || incoming.getRotation() != this.frameRotation) {
                    this.frameWidth = buffer.getWidth();
                    this.frameHeight = buffer.getHeight();
                    this.frameRotation = incoming.getRotation();
                    this.layoutChanged = true;
                }
            }
            frame = this.pendingFrame;
            if (frame == null || !this.visible) {
                return;
            }
            this.beautyConfig = this.faceMesh.enabled ? BertyConfig.current() : null;
            if (incoming != null) {
                this.faceMesh.capturePair(incoming.getTimestampNs());
            }
            frame.retain();
            if (this.videoReadyListener != null) {
                ready = this.videoReadyListener;
                this.videoReadyListener = null;
            }
            if (this.captureListener != null) {
                listener = this.captureListener;
                capW = this.captureWidth;
                capH = this.captureHeight;
                mirror = this.captureMirror;
                this.captureListener = null;
            }
        }
        try {
            FloatRect place = this.cropSetting;
            int vw = this.host.viewWidth;
            int vh = this.host.viewHeight;
            int x = (int) (place.left * vw / 100.0f);
            int w = (int) (place.width * vw / 100.0f);
            int h = (int) (place.height * vh / 100.0f);
            // GL counts y from the bottom of the view.
            int y = vh - (int) (place.top * vh / 100.0f) - h;
            GLES20.glViewport(x, y, w, h);
            this.layoutChanged = false;
            // The frame goes through the layer's effect chain into its place, and feeds the
            // detector.
            PreviewRenderer renderer = this.previewRenderer;
            if (renderer != null) {
                int[] planes = uploadPlanes(frame);
                float[] rotation = new float[16];
                android.opengl.Matrix.setIdentityM(rotation, 0);
                android.opengl.Matrix.translateM(rotation, 0, 0.5f, 0.5f, 0.0f);
                android.opengl.Matrix.rotateM(rotation, 0, frame.getRotation(), 0.0f, 0.0f, 1.0f);
                android.opengl.Matrix.translateM(rotation, 0, -0.5f, -0.5f, 0.0f);
                renderer.drawWithEffects(planes, PreviewRenderer.flippedTexCoords, rotation, null,
                        frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), x, y, w, h, false);
                renderer.deliverFrame(planes, rotation, false);
            }
            // The sticker scenes are drawn over the frame in its place: frame pixels, where the
            // face source's landmarks are, to the place's clip space, turned as the frame is.
            float[] ortho = new float[16];
            float[] turn = new float[16];
            float[] view = new float[16];
            android.opengl.Matrix.orthoM(ortho, 0, 0.0f, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), 0.0f, -1.0f, 1.0f);
            android.opengl.Matrix.setRotateM(turn, 0, frame.getRotation(), 0.0f, 0.0f, 1.0f);
            android.opengl.Matrix.multiplyMM(view, 0, turn, 0, ortho, 0);
            geometry.ImageTransform viewTransform = new geometry.ImageTransform();
            viewTransform.setMatrix(view);
            synchronized (this.sinks) {
                for (Object sink : this.sinks.values()) {
                    FrameSinkProcessor scene = (FrameSinkProcessor) sink;
                    // A scene made while the layer had no face source has no face to follow.
                    if (scene.gestureTracker != null) {
                        scene.draw(viewTransform, this.useFaceMesh, android.os.SystemClock.elapsedRealtime());
                    }
                }
            }
            if (VideoStatsSink.enabled && this.recordingEnabled) {
                VideoStatsSink.drawCount.incrementAndGet();
            }
            // While the call sends this layer's picture, the frame drawn goes to the call's
            // source in place of the camera frame that the gate holds back.
            GatedCapturerObserver sink = this.frameSink;
            if (this.sendingFrames && this.beautyEnabled && sink != null && !sink.enabled
                    && (!RtcCallSession.skipIdleSendFrame || frame.getTimestampNs() != this.lastSentTimestampNs)) {
                // With the page's setSkipIdleSendFrame on, a frame drawn again (no new frame
                // came) is not sent twice.
                this.lastSentTimestampNs = frame.getTimestampNs();
                sink.target.onFrameCaptured(frame);
            }
            if (ready != null) {
                SharedPools.pool.execute(ready, null);
            }
            if (listener != null) {
                Bitmap bitmap = toBitmap(frame, capW, capH, mirror);
                final ValueListener target = listener;
                final Bitmap result = bitmap;
                SharedPools.pool.execute(() -> target.onValue(result), null);
            }
        } finally {
            frame.release();
        }
    }

    /** GL thread: the Y, U and V planes of the frame as three luminance textures. */
    private int[] uploadPlanes(VideoFrame frame) {
        if (this.yuvTextures == null) {
            this.yuvTextures = new int[3];
            GLES20.glGenTextures(3, this.yuvTextures, 0);
        }
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            for (int i = 0; i < 3; i++) {
                int pw = i == 0 ? i420.getWidth() : (i420.getWidth() + 1) / 2;
                int ph = i == 0 ? i420.getHeight() : (i420.getHeight() + 1) / 2;
                ByteBuffer plane = (i == 0 ? i420.getDataY() : i == 1 ? i420.getDataU() : i420.getDataV()).duplicate();
                int stride = i == 0 ? i420.getStrideY() : i == 1 ? i420.getStrideU() : i420.getStrideV();
                if (stride != pw) {
                    // GL reads the rows packed.
                    ByteBuffer packed = ByteBuffer.allocateDirect(pw * ph);
                    for (int row = 0; row < ph; row++) {
                        plane.limit(row * stride + pw).position(row * stride);
                        packed.put(plane);
                    }
                    packed.flip();
                    plane = packed;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.yuvTextures[i]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
            }
        } finally {
            i420.release();
        }
        return this.yuvTextures;
    }

    /** The effect named initEffect with its data, or the plain picture for "NONE". */
    public final void setVideoEffect(String initEffect, String effectData) {
        PreviewRenderer renderer;
        synchronized (this) {
            this.effectName = initEffect;
            this.effectData = effectData;
            renderer = this.previewRenderer;
        }
        if (renderer != null) {
            renderer.setEffect(initEffect, effectData);
        }
        refreshBeautyState();
        updateRenderedVideo();
    }

    public final void setBeautyMode(int mode) {
        PreviewRenderer renderer;
        synchronized (this) {
            this.beautyMode = mode;
            renderer = this.previewRenderer;
        }
        if (renderer != null) {
            renderer.getBeautiRenderer().setBeautiMode(mode);
        }
        refreshBeautyState();
        updateRenderedVideo();
    }

    /** Applies the chosen beautyType as the beauty mode once, when it is flagged for reset. */
    public final void applyBeauty() {
        int mode;
        synchronized (this) {
            if (!this.needsReset || this.beautyType == 0) {
                return;
            }
            this.needsReset = false;
            mode = AlignmentMode.ordinal(this.beautyType);
        }
        setBeautyMode(mode);
    }

    public final void setBeautyFilter(float minBrightness, float maxBrightness, float minColor, float maxColor) {
        PreviewRenderer renderer;
        synchronized (this) {
            this.beautyFilter = new float[]{minBrightness, maxBrightness, minColor, maxColor};
            renderer = this.previewRenderer;
        }
        if (renderer != null) {
            renderer.getBeautiRenderer().setFilterParameter(minBrightness, maxBrightness, minColor, maxColor);
        }
    }

    /** Releases and drops the sticker scene under key, on the GL thread. */
    public final void removeSticker(String key) {
        synchronized (this.sinks) {
            this.pendingStickers.remove(key);
        }
        this.host.queueTask(new LayerTask(this, key, "remove"));
        this.host.queueTask(() -> {
            refreshBeautyState();
            updateRenderedVideo();
        });
    }

    /** Slot 1 face sticker. */
    public final void setSticker(String name) {
        synchronized (this) {
            this.stickerPath = name;
            applySticker(name);
        }
    }

    /** Expression-triggered sticker. */
    public final void setActionSticker(String name) {
        queueSticker("actionSticker", name);
    }

    /** Face sticker; the caller has set stickerPath. */
    public final void applySticker(String name) {
        queueSticker("sticker", name);
    }

    /**
     * A LayerTask on the GL thread creates the scene for key; addSink gives it the name and starts
     * its load.
     */
    public final void queueSticker(String key, String name) {
        synchronized (this.sinks) {
            this.pendingStickers.put(key, name);
        }
        this.host.queueTask(new LayerTask(this, key));
    }

    /**
     * Called by LayerTask: puts the scene under key (a scene already there is released), sets the
     * sticker name queued for key and loads it on the shared pool (TaskRunnable kind 5).
     */
    public final void addSink(String key, FrameSinkProcessor processor) {
        FrameSinkProcessor old = null;
        String name;
        synchronized (this.sinks) {
            name = (String) this.pendingStickers.remove(key);
            if (name != null) {
                old = (FrameSinkProcessor) this.sinks.put(key, processor);
            }
        }
        if (old != null) {
            old.release();
        }
        if (name == null) {
            // The sticker was removed, or an earlier task took its name, before this task ran.
            synchronized (this.sinks) {
                if (this.sinks.get(key) == processor) {
                    this.sinks.remove(key);
                }
            }
            processor.release();
            return;
        }
        processor.stickerName = name;
        SharedPools.pool.execute(new TaskRunnable(processor, 5), null);
        refreshBeautyState();
        updateRenderedVideo();
        this.host.requestFrame();
    }

    public final void pauseSticker() {
        synchronized (this.sinks) {
            Iterator it = this.sinks.values().iterator();
            while (it.hasNext()) {
                ((FrameSinkProcessor) it.next()).pauseSticker();
            }
        }
    }

    public final void resumeSticker() {
        synchronized (this.sinks) {
            Iterator it = this.sinks.values().iterator();
            while (it.hasNext()) {
                ((FrameSinkProcessor) it.next()).resumeSticker();
            }
        }
        this.host.requestFrame();
    }

    /** The camera source whose face this layer follows (MainActivity.initCameraSources). */
    public final synchronized void setFaceDetector(CameraSource source) {
        this.faceSource = source;
        this.expressionDetector = null;
        this.faceMesh.setSource(source);
        if (source != null) {
            // After each frame the source processed, the layer draws again with its landmarks.
            source.frameCallback = new TaskRunnable(this, 23);
        }
        PreviewRenderer renderer = this.previewRenderer;
        if (renderer != null && source != null) {
            renderer.getBeautiRenderer().setHyprfaceInfo(source);
        }
    }

    /** The layer no longer follows a face (the remote layer when a call ends). */
    public final synchronized void clearFaceDetector() {
        this.faceSource = null;
        this.expressionDetector = null;
        this.faceMesh.setSource(null);
    }

    /**
     * Works out beautyEnabled: a beauty mode, an effect other than NONE or a sticker scene is on
     * the picture.
     */
    public final void refreshBeautyState() {
        boolean stickers;
        synchronized (this.sinks) {
            stickers = !this.sinks.isEmpty() || !this.pendingStickers.isEmpty();
        }
        synchronized (this) {
            boolean effect = this.effectName != null && !"NONE".equals(this.effectName);
            this.beautyEnabled = this.beautyMode != 0 || effect || stickers;
        }
    }

    /** Sends the drawn picture while asked to (sendingFrames) and something is drawn over it. */
    public final void updateRenderedVideo() {
        setSendingRenderedVideo(this.sendingFrames && this.beautyEnabled);
    }

    public final void setSendingRenderedVideo(boolean send) {
        if (this.frameSink == null) {
            return;
        }
        if (send) {
            startSendingFrames();
        } else {
            stopSendingFrames(false);
        }
    }

    /**
     * The gate holds the camera frames back, so the call gets the frames this layer draws
     * (renderFrame).
     */
    public final void startSendingFrames() {
        GatedCapturerObserver sink = this.frameSink;
        if (sink == null) {
            return;
        }
        refreshBeautyState();
        sink.setEnabled(!this.beautyEnabled);
    }

    /** The call gets the camera frames again; clear also drops the page's request. */
    public final void stopSendingFrames(boolean clear) {
        if (clear) {
            this.sendingFrames = false;
        }
        GatedCapturerObserver sink = this.frameSink;
        if (sink != null) {
            sink.setEnabled(true);
        }
    }

    /** After the call's sink changed: the layer is laid out and drawn again for it. */
    public final void sync() {
        this.layoutChanged = true;
        this.host.requestFrame();
    }

    /**
     * Makes the layer's face source its expression detector when it is a CameraSource
     * (receiveTriggeredAction, before the first expression is looked up).
     */
    public final class FaceTracker {
        public final void ensureDetector() {
            synchronized (BeautyRenderer.this) {
                GestureTracker source = BeautyRenderer.this.faceSource;
                if (BeautyRenderer.this.expressionDetector == null && source instanceof CameraSource) {
                    BeautyRenderer.this.expressionDetector = (CameraSource) source;
                }
            }
        }
    }

    /**
     * The frame's shown part (defaultCrop) as an ARGB Bitmap, rotated upright, mirrored when asked,
     * and scaled down to width x height when both are given.
     */
    public final Bitmap toBitmap(VideoFrame frame, int width, int height, boolean mirror) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            int fw = i420.getWidth();
            int fh = i420.getHeight();
            FloatRect crop = this.defaultCrop;
            int cx = Math.max(0, (int) (crop.left * fw / 100.0f));
            int cy = Math.max(0, (int) (crop.top * fh / 100.0f));
            int cw = Math.max(1, Math.min(fw - cx, (int) (crop.width * fw / 100.0f)));
            int ch = Math.max(1, Math.min(fh - cy, (int) (crop.height * fh / 100.0f)));
            ByteBuffer yPlane = i420.getDataY();
            ByteBuffer uPlane = i420.getDataU();
            ByteBuffer vPlane = i420.getDataV();
            int sy = i420.getStrideY();
            int su = i420.getStrideU();
            int sv = i420.getStrideV();
            int[] argb = new int[cw * ch];
            for (int row = 0; row < ch; row++) {
                int py = cy + row;
                for (int col = 0; col < cw; col++) {
                    int px = cx + col;
                    int yv = (yPlane.get(py * sy + px) & 0xff);
                    int uv = (uPlane.get((py / 2) * su + px / 2) & 0xff) - 128;
                    int vv = (vPlane.get((py / 2) * sv + px / 2) & 0xff) - 128;
                    int r = clamp(yv + (int) (1.403f * vv));
                    int g = clamp(yv - (int) (0.344f * uv + 0.714f * vv));
                    int b = clamp(yv + (int) (1.77f * uv));
                    argb[row * cw + col] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(argb, cw, ch, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.postRotate(frame.getRotation());
            if (mirror) {
                matrix.postScale(-1.0f, 1.0f);
            }
            if (width > 0 && height > 0) {
                boolean swap = frame.getRotation() % 180 != 0;
                float outW = swap ? ch : cw;
                float outH = swap ? cw : ch;
                float scale = Math.min(1.0f, Math.min(width / outW, height / outH));
                matrix.postScale(scale, scale);
            }
            if (matrix.isIdentity()) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, cw, ch, matrix, true);
        } finally {
            i420.release();
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Drops the frames and, on the GL thread, the texture. Later frames are ignored. */
    public final void release() {
        final int texture;
        synchronized (this) {
            if (this.released) {
                return;
            }
            this.released = true;
            if (this.nextFrame != null) {
                this.nextFrame.release();
                this.nextFrame = null;
            }
            if (this.pendingFrame != null) {
                this.pendingFrame.release();
                this.pendingFrame = null;
            }
            this.hasFrame = false;
            this.captureListener = null;
            texture = this.glHandle;
            this.glHandle = 0;
        }
        final PreviewRenderer renderer;
        synchronized (this) {
            renderer = this.previewRenderer;
            this.previewRenderer = null;
        }
        this.host.queueTask(new ReleaseTask(this, texture != 0 ? new int[]{texture} : null, renderer, null, null, null));
        this.host.queueTask(() -> {
            int[] planes = this.yuvTextures;
            this.yuvTextures = null;
            if (planes != null) {
                GLES20.glDeleteTextures(3, planes, 0);
            }
        });
    }
}
