package vixr.bermuda;

import com.fendario.api.Hyprface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the face-landmark SDK's detect calls behind its licence check, which stays in force: a
 * session tracks the one face whose landmarks (x, y pairs in frame pixels) a test puts in face, or
 * none while it is null. Tests that set face clear it. Its other calls answer as Robolectric plays
 * an instrumented native method (0, nothing written).
 */
@Implements(Hyprface.class)
public class HyprfaceShadow {

    public static volatile float[] face;

    /** No key here activates a licence: the model load fails at the check, as it does on a device. */
    @Implementation
    protected static int OpenContext(byte[] model, int size, String activationCode, long[] context) {
        return Hyprface.HYPRFACE_LICENSE_NOT_ACTIVATED;
    }

    @Implementation
    protected static int OpenSession2d(long context, int width, int height, int type, float focalLength, long[] session) {
        session[0] = context;
        return Hyprface.HYPRFACE_SUCCESS;
    }

    @Implementation
    protected static int StartTracking(long session) {
        return Hyprface.HYPRFACE_SUCCESS;
    }

    @Implementation
    protected static int Feed2dFrame(long session, ByteBuffer frame, int type, long timestamp) {
        return Hyprface.HYPRFACE_SUCCESS;
    }

    @Implementation
    protected static int ProcessFrame(long session) {
        return Hyprface.HYPRFACE_SUCCESS;
    }

    @Implementation
    protected static int GetNumFaces(long session, int[] count) {
        count[0] = face == null ? 0 : 1;
        return Hyprface.HYPRFACE_SUCCESS;
    }

    @Implementation
    protected static int GetLandmarks2d(long session, int index, FloatBuffer landmarks) {
        float[] points = face;
        if (points == null) {
            return Hyprface.HYPRFACE_INVALID_PARAMETER;
        }
        landmarks.duplicate().put(points, 0, Math.min(points.length, landmarks.remaining()));
        return Hyprface.HYPRFACE_SUCCESS;
    }

    @Implementation
    protected static int GetHeadPose(long session, int index, FloatBuffer pose) {
        pose.duplicate().put(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        return Hyprface.HYPRFACE_SUCCESS;
    }
}
