/*
 * Wraps one WebRTC PeerConnection that uses max-bundle and requires RTCP mux, and acts as its
 * observer. addIceCandidate, getStats and setRemoteDescription are synchronized on the peer and do
 * nothing once closed is set. Errors from the connection are logged, not thrown. When
 * setRemoteDescription succeeds, SetRemoteDescriptionObserver calls onReady, which a subclass
 * overrides to go on with negotiation. Messages reach the page through sendMessage as JavaScript
 * calls.
 */
package app.webrtc;

import app.bridge2.DebugLog;
import app.bridge2.LogWriter;
import app.listeners.MediaUtils;
import library.version.ContinuationDispatcher;
import text.TextBuilder;
import vixr.bermuda.MainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;

import java.util.List;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

public abstract class PeerBase implements PeerConnection.Observer {
    public final PeerConnection connection;
    public final String tag;
    /**
     * Gson instance that subclasses use to turn objects such as ICE candidates into JSON text.
     */
    public final Gson logger = new GsonBuilder().create();
    public boolean closed = false;
    /**
     * Read and cleared by close after the connection is disposed, then run if it was set.
     */
    public volatile Runnable disposeCallback = null;

    /**
     * The list holds the ICE servers for the RTCConfiguration.
     */
    public PeerBase(String tag, PeerConnectionFactory peerConnectionFactory, List list) {
        this.tag = tag;
        PeerConnection.RTCConfiguration rTCConfiguration = new PeerConnection.RTCConfiguration(list);
        // MAXBUNDLE carries all media on one transport, and REQUIRE demands RTCP mux on it.
        rTCConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rTCConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        this.connection = peerConnectionFactory.createPeerConnection(rTCConfiguration, this);
    }

    /**
     * Writes the message as a JavaScript call string, with kind and message escaped inside single
     * quotes, so the page gets the exact text.
     */
    public static void sendMessage(String kind, String message) {
        LogWriter log = DebugLog.log;
        log.runScript(TextBuilder.concat("AndroidHandler.nativeRTC_sendMessage('", MainActivity.escapeJs(kind), "', '", MainActivity.escapeJs(message), "')"), false);
    }

    public final synchronized void addIceCandidate(IceCandidate iceCandidate) {
        if (this.closed) {
            return;
        }
        try {
            this.connection.addIceCandidate(iceCandidate);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    /**
     * Sets closed first, so any later addIceCandidate, setRemoteDescription or getStats call does
     * nothing. With no callback, the connection is disposed at once. Otherwise the stats request
     * goes out with a ContinuationDispatcher that holds this peer and the callback. If the request
     * throws, the connection is disposed here.
     */
    public synchronized void getStats(MessageCallback callback) {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (callback == null) {
            close();
            return;
        }
        try {
            this.connection.getStats(new ContinuationDispatcher(23, this, callback));
        } catch (Throwable th) {
            MediaUtils.logException(th);
            close();
        }
    }

    /**
     * Disposes the native connection, then runs the dispose callback once. It neither checks nor
     * sets closed.
     */
    public final void close() {
        try {
            this.connection.dispose();
        } catch (Exception e) {
            MediaUtils.logException(e);
        }
        Runnable runnable = this.disposeCallback;
        this.disposeCallback = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Called once a remote description has been applied. It does nothing here.
     */
    public void onReady() {
    }

    public final synchronized void setRemoteDescription(SessionDescription sessionDescription) {
        if (this.closed) {
            return;
        }
        try {
            // Applying the description happens asynchronously, and onReady follows only on
            // success.
            this.connection.setRemoteDescription(new SetRemoteDescriptionObserver(this), sessionDescription);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onAddStream(MediaStream mediaStream) {
        mediaStream.videoTracks.size();
        mediaStream.audioTracks.size();
    }

    /**
     * Empty and non-final, so a subclass can react to new tracks, as ReceiverPeer does.
     */
    @Override // org.webrtc.PeerConnection.Observer
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreamArr) {
    }

    /**
     * This callback and the other final observer methods ignore their events, so subclasses cannot
     * react to them.
     */
    @Override // org.webrtc.PeerConnection.Observer
    public final void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onDataChannel(DataChannel dataChannel) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidateError(IceCandidateErrorEvent iceCandidateErrorEvent) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidatesRemoved(IceCandidate[] iceCandidateArr) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceConnectionReceivingChange(boolean z) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Objects.toString(iceGatheringState);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onRemoveStream(MediaStream mediaStream) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public void onRemoveTrack(RtpReceiver rtpReceiver) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onRenegotiationNeeded() {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Objects.toString(signalingState);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onTrack(RtpTransceiver rtpTransceiver) {
    }
}
