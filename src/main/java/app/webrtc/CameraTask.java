/*
 * Runnable carrying one integer value and an action code for an RtcCallSession. Every branch first
 * checks call.closed, and the local named bitrate carries the value whether it is used as kbps, a
 * framerate cap or an exposure step.
 */
package app.webrtc;

import org.webrtc.CameraCapturer;
import org.webrtc.CameraVideoCapturer;

/**
 * Applies a value to the sender bitrate, the camera framerate or the camera exposure
 */
public final class CameraTask implements Runnable {
    public final int action;
    public final int value;
    public final RtcCallSession call;

    public CameraTask(RtcCallSession call, int value, int action) {
        this.action = action;
        this.call = call;
        this.value = value;
    }

    @Override
    public void run() {
        final RtcCallSession call = this.call;
        final int bitrate = this.value;

        switch (action) {
            case 0:
                if (!(call.closed)) {
                    // The call-level bitrate is stored even when there is no peer; the peer's
                    // limit is recorded in maxBitrateKbps and is pushed through setMaxBitrate only
                    // once a local description exists.
                    call.bitrate = bitrate;
                    final SenderPeer peer = call.peer;
                    if (peer != null) {
                        synchronized (peer) {
                            if (!peer.closed) {
                                peer.maxBitrateKbps = bitrate;
                                if (peer.connection.getLocalDescription() != null) {
                                    peer.setMaxBitrate(bitrate);
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                if (!(call.closed)) {
                    final CallCamera videoCapturer = call.videoCapturer;
                    if (videoCapturer.framerateCap != bitrate) {
                        // The framerate is read before and after the cap changes, so a new cap
                        // that leaves the effective framerate the same skips updateCaptureFormat.
                        final int oldFramerate = videoCapturer.getFramerate();
                        videoCapturer.framerateCap = bitrate;
                        videoCapturer.getFramerate();
                        // updating capturer capture format
                        if (oldFramerate != videoCapturer.getFramerate()) videoCapturer.updateCaptureFormat();
                    }
                }
                break;
            default:
                if (!(call.closed)) {
                    final CameraVideoCapturer capturer = call.videoCapturer.capturer;
                    // Exposure is set only when the capturer is a CameraCapturer; a null capturer
                    // also fails this test.
                    if (capturer != null && capturer instanceof CameraCapturer) {
                        ((CameraCapturer) capturer).setExposureCompensation(bitrate);
                    }
                }
                break;
        }
    }
}
