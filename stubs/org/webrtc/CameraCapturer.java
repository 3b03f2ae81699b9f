// Stand-in for the fork's public CameraCapturer with exposure compensation (no camera device here): keeps the open camera, the capture format and the exposure value within the range the host reports; while capturing, a thread hands the observer plain (blank) I420 frames of the asked size at the asked rate.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

public class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private volatile String cameraName;
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;
    private int exposureCompensation;
    private Thread frameThread;

    public CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        if (capturerObserver != null) capturerObserver.onCapturerStarted(true);
        frameThread = new Thread(this::deliverFrames, "CameraStandIn");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    /** Delivers one frame of the current format per frame interval while capture runs. */
    private void deliverFrames() {
        while (true) {
            CapturerObserver observer;
            int w, h, fps;
            synchronized (this) {
                if (!capturing || Thread.currentThread() != frameThread) return;
                observer = capturerObserver;
                w = width;
                h = height;
                fps = Math.max(framerate, 1);
            }
            if (observer != null && w > 0 && h > 0) {
                VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(w, h), 0, System.nanoTime());
                observer.onFrameCaptured(frame);
                frame.release();
            }
            try {
                Thread.sleep(1000L / fps);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        frameThread = null;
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

    /** Switches to the first camera of the other facing; reports an error when there is none. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        boolean wasFront = enumerator.isFrontFacing(cameraName);
        for (String name : names) {
            if (!name.equals(cameraName) && enumerator.isFrontFacing(name) != wasFront) {
                synchronized (this) {
                    cameraName = name;
                    exposureCompensation = 0;
                }
                if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(!wasFront);
                return;
            }
        }
        if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("No camera to switch to.");
    }

    private Range<Integer> exposureRange() {
        if (!(enumerator instanceof Camera2Enumerator)) return null;
        CameraCharacteristics c = ((Camera2Enumerator) enumerator).characteristics(cameraName);
        return c == null ? null : c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
    }

    /** Fork method. */
    public boolean isSupportedExposureCompensation() {
        Range<Integer> range = exposureRange();
        return range != null && range.getUpper() > range.getLower();
    }

    /** Fork method. */
    public synchronized int getExposureCompensation() {
        return exposureCompensation;
    }

    /** Fork method. The value is clamped to the camera's range; with no range it is ignored. */
    public synchronized void setExposureCompensation(int value) {
        Range<Integer> range = exposureRange();
        if (range == null || range.getUpper() <= range.getLower()) return;
        exposureCompensation = range.clamp(value);
    }
}
