/*
 * Receiving side of a call. After the remote description is applied, onReady schedules work on the
 * shared pool, and createAnswer requests an answer that CreateAnswerObserver handles. Incoming and
 * removed tracks go to the CacheTask through a TrackAttachTask on RtcCallSession's executor. ICE
 * candidates and ICE connection states are reported to the page as JavaScript calls.
 */
package app.webrtc;

import java.util.Objects;

import java.util.ArrayList;

import animation.core.TaskRunnable;
import app.bridge2.DebugLog;
import app.cache.CacheTask;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;

public final class ReceiverPeer extends PeerBase {
    public final CacheTask trackListener;
    /**
     * Set by the first createAnswer, so this peer requests at most one answer.
     */
    public boolean answerRequested = false;

    public ReceiverPeer(PeerConnectionFactory peerConnectionFactory, ArrayList arrayList, CacheTask cacheTask) {
        super("[BMD] BReceiverPeer", peerConnectionFactory, arrayList);
        this.trackListener = cacheTask;
    }

    @Override // app.webrtc.PeerBase
    public final void onReady() {
        // Runs a TaskRunnable with this peer on the shared pool, not inside the WebRTC callback.
        SharedPools.pool.execute(new TaskRunnable(this, 18), null);
    }

    public final void createAnswer() {
        if (this.closed || this.answerRequested) {
            return;
        }
        this.answerRequested = true;
        MediaConstraints mediaConstraints = new MediaConstraints();
        // Asks for both incoming video and incoming audio to be accepted.
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        try {
            this.connection.createAnswer(new CreateAnswerObserver(this), mediaConstraints);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreamArr) {
        if (rtpReceiver == null) {
            return;
        }
        MediaStreamTrack track;
        try {
            track = rtpReceiver.track();
            if (track == null) {
                return;
            }
            CacheTask cacheTask = this.trackListener;
            // getClass() throws here when no CacheTask was given, before anything is queued.
            cacheTask.getClass();
            RtcCallSession.executor.execute(new TrackAttachTask(cacheTask, track, 0));
        } catch (Throwable th) {
            MediaUtils.logException(th);
            return;
        }
        try {
            // Only video tracks notify the page, and only when
            // window.AndroidHandler.OnTrackAttached exists. Errors from the script call are
            // ignored.
            if ("video".equals(track.kind())) {
                DebugLog.log.runScript("if(window.AndroidHandler && window.AndroidHandler.OnTrackAttached){window.AndroidHandler.OnTrackAttached();}", false);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidate(IceCandidate iceCandidate) {
        String sdpMid = iceCandidate.sdpMid;
        // Each local candidate goes to the page as JSON, with the kind candidate_viewer.
        PeerBase.sendMessage("candidate_viewer", this.logger.toJson(iceCandidate));
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Objects.toString(iceConnectionState);
        // Turns every ICE state into a lowercase name, which is then passed to
        // nativeRTC_onIceConnectionChange.
        String stateName = switch (iceConnectionState) {
            case FAILED -> "failed";
            case DISCONNECTED -> "disconnected";
            case CONNECTED -> "connected";
            case CLOSED -> "closed";
            case NEW -> "new";
            case CHECKING -> "checking";
            case COMPLETED -> "completed";
        };
        DebugLog.log.runScript("AndroidHandler.nativeRTC_onIceConnectionChange('" + stateName + "')", false);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onRemoveTrack(RtpReceiver rtpReceiver) {
        try {
            if (rtpReceiver != null) {
                MediaStreamTrack track = rtpReceiver.track();
                if (track != null) {
                    CacheTask cacheTask = this.trackListener;
                    cacheTask.getClass();
                    RtcCallSession.executor.execute(new TrackAttachTask(cacheTask, track, 1));
                }
            }
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }
}
