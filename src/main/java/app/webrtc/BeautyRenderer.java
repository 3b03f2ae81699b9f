package app.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import app.listeners.SharedPools;
import app.listeners.ValueListener;
import vixr.bermuda.MainActivity;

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
    public boolean released = false;

    /** Local layer: the camera gate, and whether rendered frames go to it instead of raw ones. */
    public GatedCapturerObserver frameSink = null;
    public boolean sendingFrames = false;

    /**
     * Face tracking of this layer uses the face mesh (front camera). Changed with frameCountdown
     * set to 3 under this layer's lock (DispatchTask kind 12, after a camera switch).
     */
    public boolean useFaceMesh = true;
    public int frameCountdown = 0;

    public ValueListener captureListener = null;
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

    /** GL thread: the layer's texture. */
    public final void initGl() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.glHandle = textures[0];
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
            frame.retain();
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
            if (VideoStatsSink.enabled && this.recordingEnabled) {
                VideoStatsSink.drawCount.incrementAndGet();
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
        if (texture != 0) {
            this.host.queueTask(() -> GLES20.glDeleteTextures(1, new int[]{texture}, 0));
        }
    }
}
