package com.fendario.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BinaryFace {
    // Session parameters

    /** Defines the maximum number of faces to track. */
    public static final int BINARYFACE_CONFIG_MAX_NUM_FACES = 0;

    /** Sets the number of frames that will be processed per second. */
    public static final int BINARYFACE_CONFIG_FRAME_PER_SECOND = 1;

    /** Enables asynchronous face detection. */
    public static final int BINARYFACE_CONFIG_ASYNC_DETECTION = 2;

    /** Sets the horizontal field of view. */
    public static final int BINARYFACE_CONFIG_HORIZONTAL_FOV = 3;

    /** Requests the `BINARYFACE_CONFIG_DETECTION_FPS` option. */
    public static final int BINARYFACE_CONFIG_DETECTION_FPS = 4;

    /** Requests the `BINARYFACE_CONFIG_MIN_FACE_SIZE` option. */
    public static final int BINARYFACE_CONFIG_MIN_FACE_SIZE = 5;

    /**
     * These two codes sit well apart from the 0–6 status range, so range checks over 0–6 will not
     * include them.
     */
    public static final int BINARYFACE_NOT_IMPLEMENTED = 999;

    /** An unknown error occurred. */
    public static final int BINARYFACE_UNKNOWN_ERROR = 1000;

    // Log levels
    public static final int BINARYFACE_LOG_LEVEL_TRACE = 0;
    public static final int BINARYFACE_LOG_LEVEL_DEBUG = 1;
    public static final int BINARYFACE_LOG_LEVEL_INFO = 2;
    public static final int BINARYFACE_LOG_LEVEL_WARN = 3;
    public static final int BINARYFACE_LOG_LEVEL_ERR = 4;
    public static final int BINARYFACE_LOG_LEVEL_CRITICAL = 5;
    /**
     * Levels rise with severity, and OFF is the largest value.
     */
    public static final int BINARYFACE_LOG_LEVEL_OFF = 6;

    /** Operation was successful. */
    public static final int BINARYFACE_OK = 0;
    /** An incompatible SDK has been found. */
    public static final int BINARYFACE_SDK_VERSION_MISMATCH = 1;
    /** The specified file was not found. */
    public static final int BINARYFACE_FILE_NOT_FOUND = 2;
    /** The simulations file is corrupted. */
    public static final int BINARYFACE_FILE_CORRUPTED = 3;
    /** An invalid parameter has been used. */
    public static final int BINARYFACE_INVALID_PARAMETER = 4;
    /** A session is invalid or has already been closed. */
    public static final int BINARYFACE_INVALID_SESSION = 5;
    /** A simulation has finished its evaluation. */
    public static final int BINARYFACE_EVALUATION_OVER = 6;

    // Values for pixel format
    /** Pixels are disposed in grayscale images. */
    public static final int BINARYFACE_PIXEL_FORMAT_GRAY = 0;

    /** Pixels are disposed in RGBA images. */
    public static final int BINARYFACE_PIXEL_FORMAT_RGBA = 1;

    /** Pixels are disposed in BGRA images. */
    public static final int BINARYFACE_PIXEL_FORMAT_BGRA = 2;

    /** Pixels are disposed in RGB images. */
    public static final int BINARYFACE_PIXEL_FORMAT_RGB = 3;

    /** Pixels are disposed in BGR images. */
    public static final int BINARYFACE_PIXEL_FORMAT_BGR = 4;

    // Values for ImageOrientation

    /** Image rows are upright. */
    public static final int BINARYFACE_IMAGE_ORIENTATION_FIRST_ROW_UP = 0;

    /** Image rows point downwards. */
    public static final int BINARYFACE_IMAGE_ORIENTATION_LAST_ROW_UP = 1;

    /** Image columns are aligned with gravity and point left. */
    public static final int BINARYFACE_IMAGE_ORIENTATION_FIRST_COLUMN_UP = 2;

    /** Image columns are aligned with gravity and point right. */
    public static final int BINARYFACE_IMAGE_ORIENTATION_LAST_COLUMN_UP = 3;

    /** Opaque structure to store one simulations context. */
    public static class Context {
        public Context() {}

        /**
         * @hide
         * @exclude
         */
        public int id = 0;
    }

    /** Opaque structure to store one simulations session. */
    public static class Session {
        public Session() {}

        /**
         * @hide
         * @exclude
         */
        public int id = 0;
    }

    /** Stores simulation information such as version information. */
    public static class ContextInfo {
        public ContextInfo() {}

        public int sdkVersion;
        public int dataFileVersion;
        public int numFeaturePoints;
    }

    /** Configuration for a new session, containing preferences used by the algorithm. */
    public static class SessionConfig {
        public SessionConfig() {}

        public int maxNumFaces;
        public float framePerSecond;
        public int asyncFaceDetection;
        public float horizontalFov;
        public int imageWidth;
        public int imageHeight;
        public float detectionFps;
        public int minFaceSize;
    }

    /** Session information such as existing internal values or preferences selected by the user. */
    public static class SessionInfo {
        public SessionInfo() {}

        public int maxNumFaces;
        public float framePerSecond;
        public int asyncFaceDetection;
        public float horizontalFov;
        public int imageWidth;
        public int imageHeight;
        public FloatBuffer cameraMatrix;
        public int numTracking3DPoints;
        public float detectionFps;
        public int minFaceSize;

        {
            // Native code can only address a direct buffer's memory, so each instance gets its own
            // 64-byte block: 4 rows × 4 columns × 4 bytes = 16 floats. Native byte order keeps
            // those floats readable on the native side.
            ByteBuffer bb =
                ByteBuffer.allocateDirect(4 /* rows */ * 4 /* cols */ * 4 /* bytes/float */);
            bb.order(ByteOrder.nativeOrder());
            this.cameraMatrix = bb.asFloatBuffer();
            this.cameraMatrix.position(0);
        }
    }

    /** Tracked face information including simulated rotation matrix and 3D points. */
    public static class Face3DInfo {
        public Face3DInfo() {}

        public float pitch;
        public float yaw;
        public float roll;
        public FloatBuffer rigidMotionMatrix;

        {
            // This runs on every construction and allocates direct memory each time, so reusing
            // one instance across frames avoids a fresh 64-byte allocation per call.
            ByteBuffer bb =
                ByteBuffer.allocateDirect(4 /* rows */ * 4 /* cols */ * 4 /* bytes/float */);
            bb.order(ByteOrder.nativeOrder());
            this.rigidMotionMatrix = bb.asFloatBuffer();
            this.rigidMotionMatrix.position(0);
        }
    }

    /** Tracked face information such as tracking score and on-screen bounding box. */
    public static class FaceInfo {
        public FaceInfo() {}

        /**
         * @hide
         * @exclude
         */
        public int faceId;

        public float score;
        public FloatBuffer bounds;
        public float eye_dist;

        {
            // Two corner points of two coordinates each make 4 floats, or 16 bytes, ordered and
            // direct like the matrices.
            ByteBuffer bb =
                ByteBuffer.allocateDirect(2 /* top left/bottom right */ * 2
                        /* coords */ * 4 /* bytes/float */);
            bb.order(ByteOrder.nativeOrder());
            this.bounds = bb.asFloatBuffer();
            this.bounds.position(0);
        }
    }

    /**
     * A holder object, so a count can be returned through a parameter while the return value stays
     * an int.
     */
    public static class NumFaces {
        public NumFaces() {}

        public int numFaces;
    }

    // Open a new simulations context.
    public static native int OpenContext(
            String fileName, String licenseKey, Context context, ContextInfo info);

    public static native int OpenContextInMemory(
            byte fileData[], String licenseKey, Context context, ContextInfo info);

    public static native int CloseContext(Context context);

    // Samples and sessions.
    public static native int OpenSession(
            Context context, SessionConfig config, Session outSession, SessionInfo sessionInfo);

    public static native int CloseSession(Session session);

    /**
     * ImageOrientation takes one of the BINARYFACE_IMAGE_ORIENTATION_* values, and width and
     * height describe the pixels in image.
     */
    public static native int RunTracking(
            Session session, ByteBuffer image, int width, int height, int ImageOrientation);

    public static native int GetFaceInfo(
            Session session, int faceIndex, FaceInfo faceInfo, FloatBuffer square);

    public static native int GetSessionInfo(Session session, SessionInfo sessionInfo);

    /**
     * param takes one of the BINARYFACE_CONFIG_* indices at the top of this class.
     */
    public static native int SetSessionParameterInt(Session session, int param, int value);

    public static native int SetSessionParameterFloat(Session session, int param, float value);

    public static native int SetSessionParameterBool(Session session, int param, boolean value);

    public static native int SetLogLevel(int level);

    public static native int GetNumFaces(Session session, NumFaces faceIds);

    public static native int GetFace3DInfo(
            Session session,
            int faceIndex,
            Face3DInfo face3DInfo,
            FloatBuffer tracking3DPoints3D,
            FloatBuffer tracking2DPoints);

    public static native int SessionRegisterTracking3DPoints(
            Session session, int num_corners, FloatBuffer trackingObjectPoints3f);

    /**
     * Java passes int by value, so a count can only come back through element 0 of this array,
     * which must hold at least one slot.
     */
    public static native int GetNumActionTriggers(Context context, int numTriggers[]);

    /**
     * A String reference cannot be reassigned by the callee, so the name comes back through
     * element 0 of the array.
     */
    public static native int GetActionTriggerName(Context context, int index, String name[]);

    public static native int FindActionTrigger(Context context, String name, int index[]);

    /**
     * The result comes back in triggered[0], so the array needs at least one slot.
     */
    public static native int CheckActionTrigger(
            Session session, int faceIndex, int triggerIndex, boolean triggered[]);
}
