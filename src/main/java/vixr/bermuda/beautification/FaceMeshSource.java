package vixr.bermuda.beautification;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.fendario.api.Hyprface;
import face.gesture.CameraSource;

/**
 * The face mesh of the local layer's camera source, captured for one frame (capturePair) so that
 * the reshaping and makeup passes draw with the mesh that belongs to the frame they draw. Only
 * captured while enabled (BertyBridge turns it on when a pass needs it). getGeneration counts the
 * captures that found a face; the passes rebuild their maps when it or the frame time changes.
 */
public final class FaceMeshSource {
    public boolean enabled = false;
    /** The source whose session the mesh is read from (BeautyRenderer.setFaceDetector). */
    public CameraSource source = null;
    public boolean face = false;
    public long inputTimestampNs = 0L;
    public long generation = 0L;
    public float[] vertices = null;
    public int[] triangles = null;
    public float neutralFaceWidth = 0.0f;
    public final float[] headPose = new float[16];
    public int rotation = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;

    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.face = false;
        }
    }

    public final synchronized void setSource(CameraSource source) {
        this.source = source;
        this.face = false;
        this.triangles = null;
    }

    /**
     * Reads the mesh of the face the source tracked in the frame of timestampNs. Without a face,
     * an open session or while disabled, hasFace is false until a later capture.
     */
    public final synchronized void capturePair(long timestampNs) {
        this.inputTimestampNs = timestampNs;
        this.face = false;
        CameraSource camera = this.source;
        if (!this.enabled || camera == null || camera.getLandmarks() == null) {
            return;
        }
        long session = camera.session;
        if (session == 0L) {
            return;
        }
        int[] count = new int[1];
        if (Hyprface.GetFaceMeshNumVertices(session, count) != 0 || count[0] <= 0) {
            return;
        }
        int vertexCount = count[0];
        FloatBuffer points = ByteBuffer.allocateDirect(vertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (Hyprface.GetFaceMeshVertices(session, 0, points) != 0) {
            return;
        }
        float[] mesh = new float[vertexCount * 3];
        points.get(mesh);
        FloatBuffer neutral = ByteBuffer.allocateDirect(vertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (Hyprface.GetNeutralFaceMeshVertices(session, 0, neutral) != 0) {
            return;
        }
        // The neutral face's width: the extent of its vertices along x.
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < vertexCount; i++) {
            float x = neutral.get(i * 3);
            min = Math.min(min, x);
            max = Math.max(max, x);
        }
        FloatBuffer pose = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (Hyprface.GetHeadPose(session, 0, pose) != 0) {
            return;
        }
        if (this.triangles == null) {
            if (Hyprface.GetFaceMeshNumTriangles(session, count) != 0 || count[0] <= 0) {
                return;
            }
            IntBuffer indices = ByteBuffer.allocateDirect(count[0] * 3 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            if (Hyprface.GetFaceMeshTriangles(session, indices) != 0) {
                return;
            }
            int[] read = new int[count[0] * 3];
            indices.get(read);
            this.triangles = read;
        }
        pose.get(this.headPose);
        this.vertices = mesh;
        this.neutralFaceWidth = max - min;
        // CameraSource keeps the frame rotation in landmarkCount and the frame size in
        // trackedCount and lastEvent.
        this.rotation = camera.landmarkCount;
        this.frameWidth = camera.trackedCount;
        this.frameHeight = camera.lastEvent;
        this.face = true;
        this.generation++;
    }

    public final synchronized boolean hasFace() {
        return this.face;
    }

    public final synchronized long getInputTimestampNs() {
        return this.inputTimestampNs;
    }

    public final synchronized long getGeneration() {
        return this.generation;
    }

    /** x, y, z per vertex. */
    public final synchronized float[] getVertices() {
        return this.vertices;
    }

    public final synchronized int[] getTriangles() {
        return this.triangles;
    }

    public final synchronized float getNeutralFaceWidth() {
        return this.neutralFaceWidth;
    }

    public final synchronized float[] getHeadPose() {
        return this.headPose;
    }

    public final synchronized int getRotation() {
        return this.rotation;
    }

    public final synchronized int getFrameWidth() {
        return this.frameWidth;
    }

    public final synchronized int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Writes the x/y bound of the map offsets (a fraction of the viewport) when the source
     * supplies one for config, and returns whether it did; BertyWarp computes the bound itself
     * (BertyWarpBound) otherwise. The tracker reports the mesh and head pose only, no morph bound,
     * so this source never supplies one and leaves out untouched.
     */
    public final boolean getMaxOffset(BertyConfig config, float[] out) {
        return false;
    }

    /**
     * CameraSource opens its session with the frame width as the focal length, so the horizontal
     * field of view is 2 * atan(0.5), about 53 degrees.
     */
    public final float getFovXDegrees() {
        return (float) Math.toDegrees(2.0 * Math.atan(0.5));
    }
}
