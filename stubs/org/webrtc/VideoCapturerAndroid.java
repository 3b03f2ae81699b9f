// Stand-in for the old WebRTC VideoCapturerAndroid (no camera device here): a capturer for one named camera that keeps its capture state; it produces no frames on its own.
package org.webrtc;

import android.content.Context;

/**
 * Keeps the capture format and running flag for one camera name and tells the observer of start
 * and stop; unlike WebRTC's capturer, it opens no camera and never calls onFrameCaptured.
 */
public class VideoCapturerAndroid implements VideoCapturer {
    private final String cameraName;
    private final CameraVideoCapturer.CameraEventsHandler eventsHandler;
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;

    private VideoCapturerAndroid(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    public static VideoCapturerAndroid create(String name, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new VideoCapturerAndroid(name, eventsHandler);
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        capturing = true;
        if (capturerObserver != null) capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (capturerObserver != null) capturerObserver.onCapturerStopped();
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
