/*
 * Attaches or detaches a remote media track on the RtcCallSession held in a CacheTask's target
 * field: action 0 installs a new remote video or audio track, and any other action passes the
 * track to detachTrack. Both branches skip a closed call.
 */
package app.webrtc;

import app.cache.CacheTask;
import app.listeners.MediaUtils;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public final class TrackAttachTask implements Runnable {
    public final int action;
    public final CacheTask target;
    public final MediaStreamTrack track;

    public TrackAttachTask(CacheTask target, MediaStreamTrack track, int action) {
        this.action = action;
        this.target = target;
        this.track = track;
    }

    @Override
    public void run() {
        final CacheTask target = this.target;
        final MediaStreamTrack track = this.track;

        switch (action) {
            case 0:
                RtcCallSession call;
                // target.target is cast to RtcCallSession, so the CacheTask must carry a session
                // for either action.
                if (!(call = (RtcCallSession) target.target).closed)
                    if (!call.closed) {
                        if (track instanceof VideoTrack) {
                            // The previous remote video track's sink is removed before the track
                            // is replaced, so remoteView stops taking its frames; each WebRTC call
                            // sits in its own try, so a failure is logged and the next step still
                            // runs.
                            if (call.remoteVideoTrack != null) {
                                try {
                                    call.remoteVideoTrack.removeSink(call.remoteView);
                                } catch (Throwable th) {
                                    MediaUtils.logException(th);
                                }
                            }
                            call.remoteVideoTrack = (VideoTrack) track;
                            try {
                                call.remoteVideoTrack.setEnabled(true);
                            } catch (Throwable th) {
                                MediaUtils.logException(th);
                            }
                            try {
                                call.remoteVideoTrack.addSink(call.remoteView);
                            } catch (Throwable th) {
                                MediaUtils.logException(th);
                            }
                            synchronized (call.remoteView) {
                            }
                        } else if (track instanceof AudioTrack) {
                            // Remote audio is enabled only when the call is ready, so a track that
                            // arrives earlier stays disabled.
                            call.remoteAudioTrack = (AudioTrack) track;
                            try {
                                call.remoteAudioTrack.setEnabled(call.ready);
                            } catch (Throwable th) {
                                MediaUtils.logException(th);
                            }
                        }
                    }
                break;
            default:
                RtcCallSession callThis;
                // Detaching ignores the track type and leaves that work to detachTrack.
                if (!(callThis = (RtcCallSession) target.target).closed)
                    callThis.detachTrack(track);
                break;
        }
    }
}
