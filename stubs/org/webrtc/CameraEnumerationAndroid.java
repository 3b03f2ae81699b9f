// Stand-in for the old WebRTC CameraEnumerationAndroid (no camera device here): names cameras from the host's android.hardware.Camera list.
package org.webrtc;

import android.hardware.Camera;

public class CameraEnumerationAndroid {
    static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    /** The name of the first front-facing camera, or null when there is none. */
    public static String getNameOfFrontFacingDevice() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return getDeviceName(i);
        }
        return null;
    }
}
