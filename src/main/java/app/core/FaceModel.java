package app.core;

/**
 * One opened face-landmark model context: the native handle from Hyprface.OpenContext and the
 * number of landmarks it reports. MainActivityTask opens two at start and hands them to
 * CameraSource.
 */
public final class FaceModel {
    public long handle;
    public int landmarkCount;
}
