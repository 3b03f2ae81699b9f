package face.gesture;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import animation.core.TaskRunnable;
import app.core.FaceModel;
import app.webrtc.BeautyRenderer;
import app.webrtc.I420Frame;
import bridge.BridgeTask;
import com.fendario.api.Hyprface;
import vixr.bermuda.MainActivity;
import vixr.bermuda.beautification.BridgeActionRunnable;

/**
 * Face tracker over one camera: index 0 is the front camera, 1 the back one. Each source owns a
 * session of the face-landmark SDK (Hyprface), opened on the model context of its index once the
 * first frame gives the image size. Frames are fed on the source's own thread by
 * DeferredRunnable; the landmarks, the head pose and the expression detectors follow each
 * processed frame. Where the SDK's native library can't run, no model context is published and
 * create returns null, so no source exists and nothing is detected.
 */
public final class CameraSource extends GestureTracker {
    /**
     * While false, FaceOverlay neither looks up nor registers expressions.
     */
    public static boolean gesturesEnabled = true;
    /**
     * Set by the page (enableFacialExpressionDetector). While false, the detectors are not polled
     * and triggered actions are ignored.
     */
    public static boolean detectionEnabled = false;
    /**
     * Published by MainActivityTask once every model context opened. Guarded by the class lock.
     */
    public static FaceModel[] faceModels;
    /**
     * Set when opening a model context failed.
     */
    public static boolean faceLoadFailed;
    /**
     * Run by MainActivityTask after the model load, whether it succeeded or not.
     */
    public static BridgeActionRunnable beautifier;
    /**
     * Set when a source could not open its SDK session on its model context.
     */
    public static boolean contextFailed;
    /**
     * Told of every change to contexts and contextFailed.
     */
    public static Runnable contextListener;
    /**
     * Every model context registered so far, in the order they opened; a source uses the entry at
     * its contextIndex.
     */
    public static FaceModel[] contexts;

    public final MainActivity activity;
    public final int contextIndex;
    public long session;
    public boolean primary;
    public boolean paused;
    public final Object lock = new Object();
    /**
     * The head pose of the last processed frame. ready once a face was seen.
     */
    public final GestureState gestureState = new GestureState();
    /**
     * The 4x4 head pose of the last processed frame that getPitch has not applied yet.
     */
    public float[] pendingUpdate;
    /**
     * Interleaved x, y landmark coordinates of the tracked face, in frame pixels.
     */
    public FloatBuffer landmarks;
    /**
     * The landmark buffer the expression detectors read.
     */
    public BridgeTask landmarkTask;
    /**
     * The number of landmarks of the model, and whether the last processed frame showed a face.
     */
    public int pointCount;
    public boolean faceFound;
    public final LandmarkCache landmarkCache = new LandmarkCache();
    /**
     * Per watched expression, the time (elapsedRealtime) it was last detected, Long.MAX_VALUE
     * while it has not been seen since it was watched or cleared. Locked on itself.
     */
    public final HashMap expressionTimes = new HashMap();
    /**
     * Expressions the page reported as triggered, with their elapsedRealtime. Locked on itself.
     */
    public final HashMap triggeredActions = new HashMap();
    public final ExpressionDetector expressionDetector = new ExpressionDetector();
    /**
     * The luminance plane of the frame being processed, reused while the size stays.
     */
    public ByteBuffer frameData;
    public int frameWidth;
    public int frameHeight;
    public long lastFrameTime;
    public long lastFrameTimestamp;
    /**
     * Run after each processed frame (the renderer hands the matching frame on).
     */
    public TaskRunnable frameCallback;
    public final float[] headPose = new float[16];
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CameraSource(MainActivity activity, int contextIndex) {
        super();
        this.activity = activity;
        this.contextIndex = contextIndex;
        this.session = 0L;
        this.primary = false;
        this.paused = false;
        this.pendingUpdate = null;
    }

    /**
     * Null while the model contexts are not published or the one for this index is missing.
     */
    public static CameraSource create(MainActivity activity, int index) {
        FaceModel[] models;
        synchronized (CameraSource.class) {
            models = faceModels;
        }
        if (models == null || index < 0 || index >= models.length || models[index] == null) {
            return null;
        }
        return new CameraSource(activity, index);
    }

    public static synchronized void registerModel(FaceModel model) {
        FaceModel[] old = contexts;
        int n = old == null ? 0 : old.length;
        FaceModel[] grown = new FaceModel[n + 1];
        if (old != null) {
            System.arraycopy(old, 0, grown, 0, n);
        }
        grown[n] = model;
        contexts = grown;
        notifyContextListener();
    }

    public static void notifyContextListener() {
        Runnable listener = contextListener;
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * Copies the frame's luminance plane and feeds it on this source's thread. Returns 0 when the
     * frame is skipped (paused, stopped or no plane), 1 when it was queued.
     */
    @Override
    public int process(BeautyRenderer renderer, I420Frame frame) {
        ByteBuffer dataY = frame.dataY;
        if (this.paused || this.stopped || dataY == null || frame.width <= 0 || frame.height <= 0) {
            return 0;
        }
        // As GestureTracker's readers take them: landmarkCount is the frame rotation in degrees,
        // trackedCount the frame width and lastEvent the frame height.
        this.landmarkCount = frame.rotation;
        this.trackedCount = frame.width;
        this.lastEvent = frame.height;
        synchronized (this) {
            int width = frame.width;
            int height = frame.height;
            if (this.frameData == null || this.frameWidth != width || this.frameHeight != height) {
                if (this.session != 0L) {
                    Hyprface.CloseSession(this.session);
                    this.session = 0L;
                }
                this.frameData = ByteBuffer.allocateDirect(width * height);
                this.frameWidth = width;
                this.frameHeight = height;
            }
            ByteBuffer src = dataY.duplicate();
            ByteBuffer dst = this.frameData;
            dst.clear();
            int stride = frame.strideY > 0 ? frame.strideY : width;
            for (int row = 0; row < height; row++) {
                src.limit(Math.min(src.capacity(), row * stride + width));
                src.position(row * stride);
                dst.put(src);
            }
            dst.flip();
        }
        this.executor.execute(new DeferredRunnable(this, frame.timestampNs));
        return 1;
    }

    /**
     * Feeds one frame to the SDK session and reads the first face's landmarks and head pose.
     */
    public synchronized void processFrame(ByteBuffer data, long time) {
        if (data == null || this.stopped) {
            return;
        }
        this.detecting = true;
        try {
            if (this.session == 0L && !openSession()) {
                return;
            }
            long sessionHandle = this.session;
            if (Hyprface.Feed2dFrame(sessionHandle, data, Hyprface.HYPRFACE_Y_8, time) != 0) {
                return;
            }
            if (Hyprface.ProcessFrame(sessionHandle) != 0) {
                return;
            }
            this.frameCount++;
            int[] faces = new int[1];
            if (Hyprface.GetNumFaces(sessionHandle, faces) != 0 || faces[0] <= 0) {
                setFaceFound(false);
                return;
            }
            FloatBuffer points = this.landmarks;
            points.clear();
            if (Hyprface.GetLandmarks2d(sessionHandle, 0, points) != 0) {
                return;
            }
            float[] score = new float[1];
            if (Hyprface.GetFaceScore(sessionHandle, 0, score) == 0) {
                this.confidence = score[0];
            }
            FloatBuffer pose = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            if (Hyprface.GetHeadPose(sessionHandle, 0, pose) == 0) {
                float[] matrix = new float[16];
                pose.get(matrix);
                synchronized (this.lock) {
                    this.pendingUpdate = matrix;
                }
            }
            setFaceFound(true);
            this.landmarkCache.reset();
            this.lastFrameTimestamp = time;
            if (detectionEnabled) {
                this.expressionDetector.poll();
            }
        } finally {
            this.detecting = false;
        }
    }

    /**
     * Tells each registered listener once when a face appears and once when it goes.
     */
    private void setFaceFound(boolean found) {
        this.faceFound = found;
        synchronized (this.listeners) {
            for (Object item : this.listeners) {
                ListenerRegistration registration = (ListenerRegistration) item;
                if (registration.fired != found && registration.listener != null) {
                    registration.fired = found;
                    if (found) {
                        registration.listener.onStart();
                    } else {
                        registration.listener.onStop();
                    }
                }
            }
        }
    }

    /**
     * Opens this source's session on its model context for the current frame size. A failure is
     * published through contextFailed.
     */
    public final boolean openSession() {
        FaceModel[] opened = contexts;
        if (opened == null || this.contextIndex >= opened.length) {
            return false;
        }
        FaceModel model = opened[this.contextIndex];
        long[] out = new long[1];
        // The focal length is not known for the camera, so the image width stands in for it.
        int result = Hyprface.OpenSession2d(model.handle, this.frameWidth, this.frameHeight, Hyprface.HYPRFACE_Y_8, (float) this.frameWidth, out);
        if (result != 0 || Hyprface.StartTracking(out[0]) != 0) {
            if (result == 0) {
                Hyprface.CloseSession(out[0]);
            }
            contextFailed = true;
            notifyContextListener();
            return false;
        }
        this.session = out[0];
        this.pointCount = model.landmarkCount;
        if (this.landmarks == null) {
            this.landmarks = ByteBuffer.allocateDirect(model.landmarkCount * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            this.landmarkTask = new BridgeTask(this.landmarks);
        }
        return true;
    }

    /**
     * The number of face-mesh vertices of the open session, -1 while none is open.
     */
    public int vertexCount() {
        long sessionHandle = this.session;
        if (sessionHandle == 0L) {
            return -1;
        }
        int[] out = new int[1];
        if (Hyprface.GetFaceMeshNumVertices(sessionHandle, out) != 0) {
            return -1;
        }
        return out[0];
    }

    /**
     * The recorded time of the expression is reset, so it must be detected again.
     */
    public void clearExpression(Expression expression) {
        synchronized (this.expressionTimes) {
            if (this.expressionTimes.containsKey(expression)) {
                this.expressionTimes.put(expression, Long.MAX_VALUE);
            }
        }
        synchronized (this.triggeredActions) {
            this.triggeredActions.remove(expression);
        }
    }

    /**
     * Applies a pending head pose to gestureState, then returns the pitch in degrees.
     */
    @Override
    public float getPitch() {
        float[] m;
        synchronized (this.lock) {
            float[] pending = this.pendingUpdate;
            if (pending != null) {
                System.arraycopy(pending, 0, this.headPose, 0, 16);
                this.gestureState.setMatrix(pending);
                this.gestureState.ready = true;
                this.pendingUpdate = null;
            }
            m = this.headPose;
            // Column-major rotation: pitch is the rotation about x, from m[6] and m[10].
            return (float) Math.toDegrees(Math.atan2(m[6], m[10]));
        }
    }

    @Override
    public float getRoll() {
        this.getPitch();
        synchronized (this.lock) {
            float[] m = this.headPose;
            return (float) Math.toDegrees(Math.atan2(m[1], m[0]));
        }
    }

    @Override
    public GestureState getTrackingState() {
        this.getPitch();
        return this.gestureState;
    }

    /**
     * The width of the tracked face in frame pixels: the horizontal extent of its landmarks.
     */
    @Override
    public int getFrameIndex() {
        FloatBuffer points = this.landmarks;
        if (points == null || !this.faceFound) {
            return 0;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < this.pointCount; i++) {
            float x = points.get(i * 2);
            min = Math.min(min, x);
            max = Math.max(max, x);
        }
        return (int) (max - min);
    }

    /**
     * Under the source's lock, as processFrame and its detectors: they share the landmark buffer's
     * read position.
     */
    @Override
    public synchronized PointState getPointState(int index, boolean useAlt) {
        return this.landmarkCache.getPoint(this.landmarks, index, useAlt);
    }

    /**
     * Null while the last processed frame showed no face.
     */
    @Override
    public FloatBuffer getLandmarks() {
        return this.faceFound ? this.landmarks : null;
    }

    /**
     * Pauses: frames are skipped until resume. Listeners stay registered.
     */
    @Override
    public synchronized void stop() {
        this.paused = true;
    }

    public synchronized void resume() {
        this.paused = false;
    }

    /**
     * Clears the listeners, closes the SDK session and ends the thread.
     */
    public void release() {
        super.stop();
        this.executor.shutdown();
        synchronized (this) {
            long sessionHandle = this.session;
            this.session = 0L;
            if (sessionHandle != 0L) {
                Hyprface.CloseSession(sessionHandle);
            }
        }
    }

    /**
     * Keeps one gesture detector per watched expression over the landmark buffer and records each
     * detection in expressionTimes.
     */
    public final class ExpressionDetector {
        public final HashMap detectors = new HashMap();

        public void watch(Expression expression) {
            synchronized (this.detectors) {
                if (this.detectors.containsKey(expression)) {
                    return;
                }
                this.detectors.put(expression, null);
            }
        }

        /**
         * Runs after each processed frame: builds detectors once the landmark buffer exists, polls
         * them, and moves the page's triggered actions into expressionTimes.
         */
        public void poll() {
            BridgeTask task = CameraSource.this.landmarkTask;
            ArrayList fired = new ArrayList();
            synchronized (this.detectors) {
                for (Object key : new ArrayList(this.detectors.keySet())) {
                    Expression expression = (Expression) key;
                    GestureDetector detector = (GestureDetector) this.detectors.get(expression);
                    if (detector == null && task != null) {
                        detector = createDetector(expression, task);
                        this.detectors.put(expression, detector);
                    }
                    if (detector != null && CameraSource.this.faceFound && detector.detect()) {
                        fired.add(expression);
                    }
                }
            }
            long now = SystemClock.elapsedRealtime();
            synchronized (CameraSource.this.triggeredActions) {
                fired.addAll(CameraSource.this.triggeredActions.keySet());
                CameraSource.this.triggeredActions.clear();
            }
            synchronized (CameraSource.this.expressionTimes) {
                for (Object expression : fired) {
                    if (CameraSource.this.expressionTimes.containsKey(expression)) {
                        CameraSource.this.expressionTimes.put(expression, now);
                    }
                }
            }
        }

        /**
         * Winks get a WinkDetector; kiss, open mouth and smile a MouthSmileDetector of type 0, 1
         * and 2. Other expressions have no detector and come only from triggered actions.
         */
        public GestureDetector createDetector(Expression expression, BridgeTask task) {
            switch (expression) {
                case WINK_LEFT:
                case WINK_RIGHT:
                case WINK_BOTH:
                    return new WinkDetector(expression, task);
                case KISS:
                    return new MouthSmileDetector(task, 0);
                case OPEN_MOUTH:
                    return new MouthSmileDetector(task, 1);
                case SMILE:
                    return new MouthSmileDetector(task, 2);
                default:
                    return null;
            }
        }
    }
}
