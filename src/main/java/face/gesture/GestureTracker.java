/*
 * Base for a face tracker that subclasses drive with process for each I420Frame and query for
 * landmarks, point positions, pitch and roll. The base keeps smoothing and counting fields for
 * subclasses, plus a listener list guarded by its own lock. stop clears that list once and marks
 * the tracker stopped. finalize calls stop, so a collected tracker drops its listeners.
 */
package face.gesture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import app.webrtc.BeautyRenderer;
import app.webrtc.I420Frame;

public abstract class GestureTracker {
    public int frameCount;
    public float smoothedX;
    public float smoothedY;
    public float smoothedScale;
    public GestureState leftEyeState;
    public GestureState rightEyeState;
    public GestureState mouthState;
    public boolean detecting;
    /**
     * Raw list of ListenerRegistration entries; every access in this class synchronizes on the
     * list itself.
     */
    public final ArrayList listeners;
    public boolean stopped;
    public int trackedCount;
    public int lastEvent;
    public float confidence;
    public int landmarkCount;
    public boolean listening = false;

    public GestureTracker() {
        super();
        this.frameCount = 0;
        this.smoothedX = 0.0F;
        this.smoothedY = 0.0F;
        this.smoothedScale = 0.0F;
        this.detecting = false;
        this.stopped = false;
        this.trackedCount = 0;
        this.confidence = 0.0F;
        this.landmarkCount = 0;
        this.listeners = new ArrayList();
        this.leftEyeState = null;
        this.rightEyeState = null;
        this.mouthState = null;
    }

    public abstract int process(BeautyRenderer renderer, I420Frame frame);

    public abstract GestureState getTrackingState();

    public abstract int getFrameIndex();

    public abstract PointState getPointState(int index, boolean useAlt);

    public abstract FloatBuffer getLandmarks();

    public abstract float getPitch();

    public abstract float getRoll();

    public final void addListener(ListenerRegistration listener) {
        synchronized (listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Clears listening once the last registration is removed; addListener does not set it back.
     */
    public final void removeListener(ListenerRegistration listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
            if (this.listeners.isEmpty())
                this.listening = false;
        }
    }

    /**
     * Holds both the tracker lock and the list lock. A second call returns at once, and listening
     * is left as it was.
     */
    public synchronized void stop() {
        if (this.stopped)
            return;
        this.stopped = true;
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            this.stop();
        } finally {
            super.finalize();
        }
    }
}
