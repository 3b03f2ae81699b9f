/*
 * Runs one lifecycle action against an RtcCallSession, chosen by an integer code: stop or start
 * audio recording, start, stop or restart the camera, pause or resume video, close the call,
 * dispose the session or the factory, or rebuild the local video track and swap it into the
 * sender. Most actions first check call.closed, so tasks queued after shutdown do nothing; actions
 * 6 and 7 skip that check.
 */
package app.webrtc;

import android.os.SystemClock;

import app.listeners.MediaUtils;

import org.webrtc.AudioTrack;
import org.webrtc.MediaSource;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

/**
 * Call actions
 */
public final class CallTask implements Runnable {
    public final int action;
    public final RtcCallSession call;

    public CallTask(RtcCallSession call, int action) {
        this.action = action;
        this.call = call;
    }

    @Override
    public void run() {
        final RtcCallSession call = this.call;

        switch (action) {
            case 0:
                // Acts only while audio is flowing; the flag is cleared before stopRecording, so a
                // throwing stop still leaves sendAudio false.
                if (!call.closed && call.sendAudio) {
                    call.sendAudio = false;
                    try {
                        call.audioDeviceModule.stopRecording();
                    } catch (Throwable error) {
                        MediaUtils.logException(error);
                    }
                }
                break;
            case 1:
                if (!call.closed) call.videoCapturer.startCapture();
                break;
            case 2:
                if (!call.closed) {
                    // Setting closed first turns every later guarded action into a no-op; each
                    // track and the audio source is then disposed and its field nulled, and
                    // finally the capturer is stopped and released and the surface helper
                    // disposed.
                    call.closed = true;
                    call.closing = true;
                    call.samplesCallback = null;
                    call.dispose();
                    final VideoTrack localVideoTrack = call.localVideoTrack;
                    if (localVideoTrack != null) {
                        localVideoTrack.dispose();
                        call.localVideoTrack = null;
                    }
                    final AudioTrack localAudioTrack = call.localAudioTrack;
                    if (localAudioTrack != null) {
                        localAudioTrack.dispose();
                        call.localAudioTrack = null;
                    }
                    final MediaSource audioSource = call.audioSource;
                    if (audioSource != null) {
                        audioSource.dispose();
                        call.audioSource = null;
                    }
                    final CallCamera videoCapturer = call.videoCapturer;
                    videoCapturer.stopCapture();
                    videoCapturer.release();
                    call.surfaceHelper.dispose();
                }
                break;
            case 3:
                // sendAudio is set only after startRecording returns, so if it throws the flag
                // stays false and a later action 3 can try again.
                if (!call.closed && !call.sendAudio) {
                    try {
                        call.audioDeviceModule.startRecording();
                        call.sendAudio = true;
                    } catch (Throwable error) {
                        MediaUtils.logException(error);
                    }
                }
                break;
            case 4:
                // Freeze restart runs only while capturing and at most once per 5000 ms of
                // elapsedRealtime: with startTime 10000, a check at 14000 does nothing, while a
                // check at 15000 restarts capture and resets startTime to 15000.
                if (!call.closed && call.videoCapturer.capturing) {
                    final long now = SystemClock.elapsedRealtime();
                    if (now - call.startTime >= 5000) {
                        call.startTime = now; // reset
                        MediaUtils.logDebug("restartCameraOnFreeze()");
                        call.videoCapturer.stopCapture();
                        call.videoCapturer.startCapture();
                    }
                }
                break;
            case 5:
                if (!call.closed) {
                    // Pause video: each track is disabled in its own try, so a failure on one
                    // still lets the other be disabled, and then capture stops.
                    final MediaStreamTrack localVideoTrack = call.localVideoTrack;
                    if (localVideoTrack != null) {
                        try {
                            localVideoTrack.setEnabled(false);
                        } catch (Throwable error) {
                            MediaUtils.logException(error);
                        }
                    }
                    final MediaStreamTrack remoteVideoTrack = call.remoteVideoTrack;
                    if (remoteVideoTrack != null) {
                        try {
                            remoteVideoTrack.setEnabled(false);
                        } catch (Throwable error) {
                            MediaUtils.logException(error);
                        }
                    }
                    call.videoCapturer.stopCapture();
                }
                break;
            case 6:
                call.dispose();
                break;
            case 7:
                call.peerConnectionFactory.dispose();
                call.audioDeviceModule.release();
                break;
            case 8:
                if (!call.closed) call.videoCapturer.stopCapture();
                break;
            case 9:
                if (!call.closed) {
                    // Resume restarts capture first and then re-enables both tracks, the reverse
                    // of action 5's order.
                    call.videoCapturer.startCapture();
                    final MediaStreamTrack localVideoTrack = call.localVideoTrack;
                    if (localVideoTrack != null) {
                        try {
                            localVideoTrack.setEnabled(true);
                        } catch (Throwable error) {
                            MediaUtils.logException(error);
                        }
                    }
                    final MediaStreamTrack remoteVideoTrack = call.remoteVideoTrack;
                    if (remoteVideoTrack != null) {
                        try {
                            remoteVideoTrack.setEnabled(true);
                        } catch (Throwable error) {
                            MediaUtils.logException(error);
                        }
                    }
                }
                break;
            default:
                if (!call.closed) {
                    // Any other code rebuilds the local video track: the old one is disposed and
                    // nulled before createVideoTrack, and the new track is then read back for the
                    // sender.
                    VideoTrack localKey = call.localVideoTrack;
                    if (localKey != null) {
                        if (localKey != null) {
                            localKey.dispose();
                            call.localVideoTrack = null;
                        }
                    }
                    call.createVideoTrack();
                    final SenderPeer peer = call.peer;
                    if (peer != null) {
                        localKey = call.localVideoTrack;
                        // Synchronizes on the peer, as CameraTask does, and skips a peer that is
                        // already closed.
                        synchronized (peer) {
                            if (!peer.closed) {
                                try {
                                    final MediaStreamTrack videoTrack = peer.videoSender.track();
                                    // setTrack runs unless both the new and the current track are
                                    // null; passing false keeps ownership of the track away from
                                    // the sender. When stats are enabled, trackSetResult is true
                                    // only if the swap succeeded with a non-null track.
                                    if (localKey != null || videoTrack != null) {
                                        final boolean success = peer.videoSender.setTrack(localKey, false);
                                        if (VideoStatsSink.enabled) {
                                            VideoStatsSink.trackSetResult = success && localKey != null;
                                        }
                                    }
                                } catch (Throwable error) {
                                    MediaUtils.logException(error);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
