package app.core;

/**
 * One opened face-landmark model context: the native handle that Hyprface.OpenContext returned and
 * the number of landmarks the model reports.
 */
public final class FaceModel {
    public long handle;
    public int landmarkCount;
}
