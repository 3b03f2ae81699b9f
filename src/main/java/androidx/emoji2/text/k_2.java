package androidx.emoji2.text;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import app.listeners.MediaUtils;
import app.webrtc.ReceiverPeer;
import app.webrtc.RtcCallSession;
import app.webrtc.SenderPeer;

/**
 * App code the shrinker placed in this package: a task whose work is chosen by kind.
 * Kind 13 (call executor): a signalling message from the page (nativeRTC_onMessage). "answer" is
 * the remote answer to the sending peer's offer, "offer" the remote offer for the receiving peer
 * (which then answers), "candidate_viewer" an ICE candidate of the remote viewer (for the sending
 * peer) and "candidate" one of the remote sender (for the receiving peer). Payloads are the JSON
 * the peers send out (Gson form of SessionDescription / IceCandidate).
 */
public final class k_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public k_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13: {
                RtcCallSession session = (RtcCallSession) this.first;
                String type = (String) this.second;
                String payload = (String) this.third;
                if (session.closed || type == null || payload == null) {
                    return;
                }
                try {
                    SenderPeer sender = session.peer;
                    ReceiverPeer receiver = session.recorder;
                    switch (type) {
                        case "answer":
                            if (sender != null) {
                                sender.setRemoteDescription(session.serializer.fromJson(payload, SessionDescription.class));
                            }
                            return;
                        case "offer":
                            if (receiver != null) {
                                receiver.setRemoteDescription(session.serializer.fromJson(payload, SessionDescription.class));
                            }
                            return;
                        case "candidate_viewer":
                            if (sender != null) {
                                sender.addIceCandidate(session.serializer.fromJson(payload, IceCandidate.class));
                            }
                            return;
                        case "candidate":
                            if (receiver != null) {
                                receiver.addIceCandidate(session.serializer.fromJson(payload, IceCandidate.class));
                            }
                            return;
                        default:
                            MediaUtils.logDebug("nativeRTC_onMessage(). unknown type=" + type);
                            return;
                    }
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                }
            }
        }
    }
}
