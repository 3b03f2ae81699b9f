/*
 * Declares the Java side of a native face-tracking library through JNI: integer status codes,
 * enumeration constants and static native entry points with no Java bodies. Every native method
 * returns an int status, where HYPRFACE_SUCCESS is 0, and hands its outputs back through
 * one-element arrays or caller-allocated NIO buffers. Native objects are referred to by long
 * handles. OpenContext fills a long[] context, OpenSession2d takes a context and fills a long[]
 * session, and most other calls take that session. Any call throws UnsatisfiedLinkError unless a
 * library providing these symbols has been loaded first.
 */
package com.fendario.api;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Hyprface {
    /**
     * Status codes are grouped in ranges: 0 is success, 1 to 11 cover model, data, session and
     * frame problems, 101 to 114 cover licensing and accelerator setup, and 998 to 1000 are
     * catch-alls.
     */
    public static final int HYPRFACE_SDK_VERSION_MISMATCH = 1;
    public static final int HYPRFACE_SUCCESS = 0;
    public static final int HYPRFACE_FILE_NOT_FOUND = 2;
    public static final int HYPRFACE_DATA_CORRUPTED = 3;
    public static final int HYPRFACE_INVALID_PARAMETER = 4;
    public static final int HYPRFACE_INVALID_SESSION = 5;
    public static final int HYPRFACE_EVALUATION_OVER = 6;
    public static final int HYPRFACE_INVALID_MODEL_DATA = 7;
    public static final int HYPRFACE_INVALID_SAVE_DATA = 8;
    public static final int HYPRFACE_REFINE_FAILED = 9;
    public static final int HYPRFACE_INVALID_FRAME_DATA = 10;
    public static final int HYPRFACE_TRACKER_NOT_STARTED = 11;

    public static final int HYPRFACE_LICENSE_NOT_ACTIVATED = 101;
    public static final int HYPRFACE_LICENSE_ACTIVATION_NETWORK_ERROR = 102;
    public static final int HYPRFACE_LICENSE_ACTIVATION_SYSTEM_ERROR = 103;
    public static final int HYPRFACE_LICENSE_EXPIRED = 104;
    public static final int HYPRFACE_LICENSE_DEVICE_LIMIT_EXCEEDED = 105;
    public static final int HYPRFACE_EXPIRED_OFFLINE_ACTIVATION_CERTIFICATE = 106;
    public static final int HYPRFACE_INVALID_OFFLINE_ACTIVATION_CERTIFICATE = 107;
    public static final int HYPRFACE_NO_OFFLINE_ACTIVATION_CERTIFICATE = 108;
    public static final int HYPRFACE_TOO_SHORT_OFFLINE_ACTIVATION_CERTIFICATE_DURATION = 109;
    public static final int HYPRFACE_UNSUPPORTED_ACCELERATOR_TYPE = 110;
    public static final int HYPRFACE_INSUFFICIENT_NVIDIA_DRIVER_VERSION = 111;
    public static final int HYPRFACE_INSUFFICIENT_WINDOWS_VERSION = 112;
    public static final int HYPRFACE_INVALID_CONFIG = 113;
    public static final int HYPRFACE_NOT_ALLOWED_FOR_YOUR_LICENSE = 114;

    public static final int HYPRFACE_UNSUPPORTED_PLATFORM = 998;
    public static final int HYPRFACE_NOT_IMPLEMENTED = 999;
    public static final int HYPRFACE_UNKNOWN_ERROR = 1000;

    public static final int HYPRFACE_ACCELERATOR_TYPE_CPU = 1;
    public static final int HYPRFACE_ACCELERATOR_TYPE_ONNX_RUNTIME = 2;
    public static final int HYPRFACE_ACCELERATOR_TYPE_TENSOR_FLOW_1 = 3;

    public static final int HYPRFACE_SDK_API_VERSION = 2;

    /**
     * Pixel-format codes are not contiguous (1, 2, then 6 to 8, then 35 and 36), so a check
     * between the smallest and largest value would accept codes such as 3 or 20 that have no
     * constant.
     */
    public static final int HYPRFACE_RGB_BITMAP = 1;
    public static final int HYPRFACE_Y_8 = 2;
    public static final int HYPRFACE_BGR_BITMAP = 6;
    public static final int HYPRFACE_RGBA_BITMAP = 7;
    public static final int HYPRFACE_BGRA_BITMAP = 8;
    public static final int HYPRFACE_YUV_420_888 = 35;
    public static final int HYPRFACE_YUV_422_888 = 36;

    /**
     * There are six signed axis directions, two per axis. The plus side is even and the minus side
     * is the next odd value, so flipping the lowest bit, e.g. 2 xor 1 = 3, turns +Y into -Y.
     */
    public static final int HYPRFACE_AXIS_PLUS_X = 0;
    public static final int HYPRFACE_AXIS_MINUS_X = 1;
    public static final int HYPRFACE_AXIS_PLUS_Y = 2;
    public static final int HYPRFACE_AXIS_MINUS_Y = 3;
    public static final int HYPRFACE_AXIS_PLUS_Z = 4;
    public static final int HYPRFACE_AXIS_MINUS_Z = 5;

    /**
     * Counts and handles come back in one-element arrays: allocate, for example, new int[1] and
     * read element 0 after the call.
     */
    public static native int GetLicenseText(char[] char_buffer, int[] num_chars);
    public static native int GetAcceleratorDeviceDescription(int library_version, int accelerator_device_index, String[] description);
    public static native int GetNumAcceleratorDevices(int library_version, int[] count);
    public static native int ActivateLicense(int library_version, String activation_code);
    /**
     * The long[] session filled here has the same type as the long session argument that
     * CreateOfflineActivationCertificate takes.
     */
    public static native int ActivateLicenseOffline(int library_version, String offline_activation_certificate, String activation_code, int priority, long[] session);
    public static native int GetOfflineActivationCertificate(String activation_code, char[] data, int[] data_size);
    public static native int CreateOfflineActivationCertificate(int valid_days, String activation_code, long session);
    /**
     * The model bytes and their count are passed separately; the count is not taken from the array
     * length on the Java side.
     */
    public static native int OpenContext(byte[] model_buffer, int model_size, String activation_code, long[] context);
    public static native int CloseContext(long context);
    public static native int SetNumBackgroundThreads(long context, int count);
    public static native int SetAcceleratorType(long context, int type);
    public static native int SelectAcceleratorDevices(long context, int number_of_device_ids, int[] device_ids);
    /**
     * Frame width, height, image type and focal length are given once when the session is opened,
     * while Feed2dFrame then passes a type and timestamp with each frame.
     */
    public static native int OpenSession2d(long context, int image_width, int image_height, int image_type, float focal_length, long[] session);
    public static native int RetainCalibration(long session, int enable);
    public static native int CloseSession(long session);
    public static native int Feed2dFrame(long session, ByteBuffer frame, int type, long timestamp);
    public static native int RefineCalibration(long session, int number_of_minutes);
    public static native int SaveIdentity(long session, int compress, char[] char_buffer, int[] num_chars);
    public static native int LoadIdentity(long session, String char_buffer);
    public static native int GetFaceMeshNumTriangles(long session, int[] num_triangles);
    public static native int GetFaceMeshNumVertices(long session, int[] num_vertices);
    public static native int GetFaceMeshTriangles(long session, IntBuffer triangles);
    public static native int GetNumBlendShapes(long session, int[] num_blend_shapes);
    public static native int GetBlendShapeName(long session, int blend_shape_index, String[] blend_shape_name);
    /**
     * Orientation is given in degrees clockwise, e.g. 90 for a quarter turn.
     */
    public static native int SetCameraOrientation(long session, int metrics_degrees_clockwise);
    public static native int SetMirrorHorizontally(long session, int enabled);
    public static native int SetRegionOfInterest(long session, int left, int top, int width, int height, int coordinate_system);
    public static native int SetMaxNumFaces(long session, int max_num_faces);
    public static native int SetDetectionFps(long session, float fps);
    public static native int SetMinFaceSize(long session, int min_face_size);
    public static native int ProcessFrame(long session);
    public static native int GetNumFaces(long session, int[] num_faces);
    public static native int DropFace(long session, int face_index);
    public static native int GetFaceId(long session, int face_index, int[] face_id);
    public static native int GetFaceScore(long session, int face_index, float[] face_score);
    /**
     * A 4x4 transform needs room for 16 floats in the buffer; GetEyePose and GetRawHeadPose take a
     * buffer of the same shape.
     */
    public static native int GetHeadPose(long session, int face_index, FloatBuffer head_pose_transform_4x4);
    public static native int GetNumLandmarks(long session, int[] num_landmarks);
    public static native int GetLandmarks2d(long session, int face_index, FloatBuffer landmarks_2d);
    public static native int GetLandmarks3d(long session, int face_index, int coordinate_system, FloatBuffer landmarks_3d);
    /**
     * An x, y and z point needs room for 3 floats.
     */
    public static native int GetLookAtPoint(long session, int face_index, FloatBuffer look_at_point_coordinates_xyz);
    /**
     * left_eye is an int rather than a boolean, like the enable flags of RetainCalibration and
     * SetMirrorHorizontally.
     */
    public static native int GetEyePose(long session, int face_index, int left_eye, FloatBuffer eye_pose_transform_4x4);
    public static native int GetFaceMeshVertices(long session, int face_index, FloatBuffer vertices);
    public static native int GetNeutralFaceMeshVertices(long session, int face_index, FloatBuffer vertices);
    public static native int GetBlendShapeWeights(long session, int face_index, FloatBuffer blend_shape_weights);
    /**
     * The right, up and forward directions are ints, and units_per_meter sets the length unit, so
     * a value of 100 makes one meter 100 units.
     */
    public static native int SetWorldCoordinateSystem(long session, int right, int up, int forward, float units_per_meter);
    public static native int GetRawHeadPose(long session, int face_index, FloatBuffer head_pose_transform_4x4);
    public static native int StartTracking(long session);
}
