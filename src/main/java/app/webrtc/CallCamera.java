package app.webrtc;

import app.listeners.MediaUtils;
import app.listeners.ValueListener;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;

import vixr.bermuda.MainActivity;

/**
 * The call camera. openCamera makes the capturer (front camera first) and its video source; the
 * captured frames pass a GatedCapturerObserver. The capture format is captureWidth x
 * captureHeight at getFramerate(): captureFramerate, capped by framerateCap while the preview is
 * small (smallCaptureFpsLimit, when the page set one, wins over the cap).
 */
public final class CallCamera {
    /** Capture rate used while the preview is small. */
    public static int defaultFps = 15;
    /** Page setting (setSmallCaptureFpsLimit); 0 = use the cap the caller gives. */
    public static int smallCaptureFpsLimit = 0;

    public final MainActivity activity;
    public final PeerConnectionFactory factory;
    public final SurfaceTextureHelper surfaceHelper;
    public CameraVideoCapturer capturer = null;
    public VideoSource videoSource = null;
    public GatedCapturerObserver frameObserver = null;
    public boolean capturing = false;
    public boolean frontFacing = true;
    public int captureWidth = 640;
    public int captureHeight = 480;
    public int captureFramerate = 30;
    /** 0 = no cap. */
    public int framerateCap = 0;

    public CallCamera(MainActivity activity, PeerConnectionFactory factory, SurfaceTextureHelper surfaceHelper) {
        this.activity = activity;
        this.factory = factory;
        this.surfaceHelper = surfaceHelper;
    }

    public final int getFramerate() {
        int cap = this.framerateCap;
        if (cap <= 0) {
            return this.captureFramerate;
        }
        if (smallCaptureFpsLimit > 0) {
            cap = smallCaptureFpsLimit;
        }
        return Math.min(this.captureFramerate, cap);
    }

    /** Makes the capturer of the wanted facing and the video source it feeds. */
    public final synchronized void openCamera() {
        if (this.capturer != null) {
            return;
        }
        Camera2Enumerator enumerator = new Camera2Enumerator(this.activity);
        String chosen = null;
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) == this.frontFacing) {
                chosen = name;
                break;
            }
        }
        if (chosen == null) {
            String[] names = enumerator.getDeviceNames();
            if (names.length == 0) {
                MediaUtils.logDebug("openCamera(): no camera");
                return;
            }
            chosen = names[0];
            this.frontFacing = enumerator.isFrontFacing(chosen);
        }
        this.capturer = enumerator.createCapturer(chosen, null);
        this.videoSource = this.factory.createVideoSource(false);
        this.frameObserver = new GatedCapturerObserver(this.videoSource.getCapturerObserver());
        this.capturer.initialize(this.surfaceHelper, this.activity.getApplicationContext(), this.frameObserver);
    }

    public final synchronized void startCapture() {
        if (this.capturer == null || this.capturing) {
            return;
        }
        try {
            this.capturer.startCapture(this.captureWidth, this.captureHeight, getFramerate());
            this.capturing = true;
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    public final synchronized void stopCapture() {
        if (this.capturer == null || !this.capturing) {
            return;
        }
        try {
            this.capturer.stopCapture();
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
        this.capturing = false;
    }

    /** Applies a changed width, height or rate to a running capture. */
    public final synchronized void updateCaptureFormat() {
        if (this.capturer == null || !this.capturing) {
            return;
        }
        try {
            this.capturer.changeCaptureFormat(this.captureWidth, this.captureHeight, getFramerate());
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    /** Turns the camera on (capture runs) or off (capture stops); the callback gets the result. */
    public final void setCameraEnabled(boolean enabled, ValueListener callback) {
        if (enabled) {
            startCapture();
        } else {
            stopCapture();
        }
        if (callback != null) {
            callback.onValue(this.capturing);
        }
    }

    /** Switches to the other facing; the callback gets whether the front camera is now active. */
    public final synchronized void switchCamera(boolean front, ValueListener callback) {
        if (this.capturer == null) {
            this.frontFacing = front;
            if (callback != null) {
                callback.onValue(front);
            }
            return;
        }
        this.frontFacing = front;
        this.capturer.switchCamera(new CameraSwitchListener(this, callback, front));
    }

    public final synchronized void release() {
        stopCapture();
        if (this.capturer != null) {
            this.capturer.dispose();
            this.capturer = null;
        }
        if (this.frameObserver != null) {
            this.frameObserver.dispose();
            this.frameObserver = null;
        }
        if (this.videoSource != null) {
            this.videoSource.dispose();
            this.videoSource = null;
        }
    }
}
