/*
 * Packs an integer selector with two untyped objects and, when run, performs the selected app-side
 * action. The actions are showing the force-upgrade dialog, delivering auth responses, applying
 * and sending WebRTC offers and answers, tracking microphone levels, setting a renderer flag, and
 * tagging peer info before stats are reported. The three fields are fixed at construction and cast
 * without checks in run, so kind must match the types of target and payload. Kind values with no
 * case leave the switch, and run returns with no effect. Only the SDP and renderer helpers take
 * locks: on the peer and on the renderer respectively.
 */
package crashlytics.dispatch;

import android.app.AlertDialog;

import app.bridge2.DialogClickListener;
import app.bridge2.MultiModeCallback;
import app.bridge2.TalkDetector;

import app.tasks2.DarkModeHelper;

import java.util.LinkedList;

import app.webrtc.BeautyRenderer;
import app.webrtc.CreateAnswerObserver;
import app.webrtc.PeerBase;
import app.webrtc.RtcCallSession;
import app.webrtc.SdpCreateObserver;
import app.webrtc.SenderPeer;

import app.listeners.CallbackAdapter;
import app.listeners.CompletionCallback;
import app.listeners.HttpRequest;
import app.listeners.ListenerAdapter;
import app.listeners.MediaUtils;

import app.cache.Dispatcher;

import org.json.JSONObject;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

import app.response.AuthResponder;

import analytics.AnalyticsHandle;

/** Runnable that performs one of several deferred actions, selected by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run; each value expects its own target and payload types.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * A mismatch between kind and the object types throws ClassCastException only when run
     * executes, not here.
     */
    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind at 7: run fetches the URL and delivers the text to the callback.
     */
    public DispatchTask(String url, MultiModeCallback multiModeCallback) {
        this.kind = 7;
        this.payload = url;
        this.target = multiModeCallback;
    }

    /**
     * Applies the answer to the peer connection and sends it as "answer", holding the peer's
     * monitor across the closed check and both calls. Nothing happens once the peer is closed.
     */
    private final void setLocalAnswer() {
        CreateAnswerObserver createAnswerObserver = (CreateAnswerObserver) this.target;
        SessionDescription sessionDescription = (SessionDescription) this.payload;
        synchronized (createAnswerObserver.peer) {
            PeerBase peerBase = createAnswerObserver.peer;
            if (!peerBase.closed) {
                try {
                    peerBase.connection.setLocalDescription(new CallbackAdapter(peerBase, 27), sessionDescription);
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                }
                // The answer is sent even if setLocalDescription threw, since that failure is only
                // logged.
                PeerBase.sendMessage("answer", createAnswerObserver.peer.logger.toJson(sessionDescription));
            }
        }
    }

    /**
     * Rewrites the offer text, applies it and sends it as "offer", under the same peer lock and
     * closed check as setLocalAnswer.
     */
    private final void setLocalOffer() {
        SessionDescription sessionDescription;
        SdpCreateObserver sdpCreateObserver = (SdpCreateObserver) this.target;
        SessionDescription sessionDescription2 = (SessionDescription) this.payload;
        synchronized (sdpCreateObserver.peer) {
            SenderPeer senderPeer = sdpCreateObserver.peer;
            if (!senderPeer.closed) {
                try {
                    String filterH264Payloads = SenderPeer.filterH264Payloads(senderPeer, sessionDescription2.description);
                    SessionDescription.Type str = sessionDescription2.type;
                    String str2 = "VP8";
                    // The nested calls run innermost first: H264 filtering, then VP8, VP9 and
                    // H264, each with true and 600, then opus with false and 50. Each step takes
                    // the previous step's text.
                    sessionDescription = new SessionDescription(str, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, filterH264Payloads, str2, true, 600), "VP9", true, 600), "H264", true, 600), "opus", false, 50));
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                    // If any rewriting step throws, the unmodified description is applied and sent
                    // instead.
                    sessionDescription = sessionDescription2;
                }
                PeerBase peerBase = sdpCreateObserver.peer;
                try {
                    peerBase.connection.setLocalDescription(new CallbackAdapter(peerBase, 27), sessionDescription);
                } catch (Throwable th2) {
                    MediaUtils.logException(th2);
                }
                PeerBase.sendMessage("offer", sdpCreateObserver.peer.logger.toJson(sessionDescription));
            }
        }
    }

    /**
     * Despite the name, this sets the local renderer's useFaceMesh flag from the Boolean payload
     * and resets frameCountdown to 3, together under the renderer's lock. A null payload throws on
     * unboxing.
     */
    private final void setAudioEnabled() {
        BeautyRenderer beautyRenderer = ((RtcCallSession) ((ListenerAdapter) this.target).target).localView;
        boolean booleanValue = ((Boolean) this.payload).booleanValue();
        synchronized (beautyRenderer) {
            beautyRenderer.useFaceMesh = booleanValue;
            beautyRenderer.frameCountdown = 3;
        }
    }

    @Override
    public final void run() {
        // Kinds created only by library code (0-4, 8, 15-21, default) are not part of this program.
        switch (this.kind) {
            // Kind 5 shows a non-cancelable dialog with the force_upgrade string and an OK button
            // wired to the helper and the activity.
            case 5:
                DarkModeHelper darkModeHelper = (DarkModeHelper) this.target;
                MainActivity mainActivity = (MainActivity) this.payload;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setMessage(mainActivity.getString(R.string.force_upgrade));
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogClickListener(2, darkModeHelper, mainActivity));
                    builder.create().show();
                    return;
                } catch (Throwable th2) {
                    MediaUtils.logException(th2);
                    // If building or showing the dialog fails, the activity is finished.
                    mainActivity.finish();
                    return;
                }
            case 6:
                // Kind 6 uses only the payload; target is ignored.
                CompletionCallback completionCallback = (CompletionCallback) this.payload;
                AuthResponder.deliverComplete(completionCallback);
                return;
            case 7:
                // Kind 7 reads the URL's response on whichever thread runs this task and delivers
                // the text to the callback.
                String str2 = (String) this.payload;
                MultiModeCallback multiModeCallback = (MultiModeCallback) this.target;
                String readString = new HttpRequest(str2, 30000, 1).readString();
                AuthResponder.deliverValue(multiModeCallback, readString);
                return;
            case 9:
                setLocalAnswer();
                return;
            case 10:
                setLocalOffer();
                return;
            case 11:
                // Kind 11 turns one buffer of recorded audio into a level, updates the detector's
                // history, then forwards the samples.
                RtcCallSession rtcCallSession = (RtcCallSession) this.target;
                JavaAudioDeviceModule.AudioSamples audioSamples = (JavaAudioDeviceModule.AudioSamples) this.payload;
                TalkDetector talkDetector = rtcCallSession.settings;
                if (talkDetector.active) {
                    LinkedList linkedList = talkDetector.energyHistory;
                    byte[] data = audioSamples.getData();
                    float silence = 0.0f;
                    float sum = 0.0f;
                    // 16-bit little-endian samples, normalized per sample
                    for (int i = 0; i < data.length - 1; i += 2) {
                        // For example, the bytes 0x00 and 0x40 form 16384, which normalizes to
                        // 16384/32768 = 0.5. The loop stops before length - 1, so an odd trailing
                        // byte is never read.
                        sum += Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xFF))) * 1.0f / 32768.0f;
                    }
                    float average = sum / (data.length / 2.0f);
                    // The mean is scaled by 75 and capped at 1. For example, 0.004 gives 0.3, and
                    // any mean from about 0.0134 upward gives 1.
                    linkedList.offer(!(average < 0.0f) ? Math.min(1.0f, average * 75.0f) : silence);
                    // While idle, the queue is cut to windowSize and evaluated on every sample.
                    // While speaking, evaluation runs only after the queue exceeds speakingWindow,
                    // dropping one level each time.
                    if (!talkDetector.talking) {
                        while (linkedList.size() > talkDetector.windowSize) {
                            linkedList.poll();
                        }
                        talkDetector.updateTalkState();
                    } else if (linkedList.size() > talkDetector.speakingWindow) {
                        linkedList.poll();
                        talkDetector.updateTalkState();
                    }
                }
                // Samples are forwarded whether or not the detector is active.
                JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback = rtcCallSession.samplesCallback;
                if (samplesReadyCallback != null) {
                    samplesReadyCallback.onWebRtcAudioRecordSamplesReady(audioSamples);
                    return;
                }
                return;
            case 12:
                setAudioEnabled();
                return;
            case 13:
                // Kind 13 tags the local peer info as "presenter", stores it on the session and
                // reports peer stats.
                Dispatcher dispatcher = (Dispatcher) this.target;
                JSONObject jSONObject = (JSONObject) this.payload;
                // A null object is still stored and reported. If put fails, the failure is logged
                // and the untagged object is stored.
                if (jSONObject != null) {
                    try {
                        jSONObject.put("peerName", "presenter");
                    } catch (Exception e3) {
                        MediaUtils.logException(e3);
                    }
                }
                RtcCallSession rtcCallSession2 = (RtcCallSession) dispatcher.delegate;
                rtcCallSession2.localPeerInfo = jSONObject;
                RtcCallSession.reportPeerStats(rtcCallSession2);
                return;
            case 14:
                // Kind 14 mirrors kind 13 for the remote peer, tagging it "viewer" and reaching
                // the session through the analytics handle's delegate.
                AnalyticsHandle analyticsHandle = (AnalyticsHandle) this.target;
                JSONObject jSONObject2 = (JSONObject) this.payload;
                if (jSONObject2 != null) {
                    try {
                        jSONObject2.put("peerName", "viewer");
                    } catch (Exception e4) {
                        MediaUtils.logException(e4);
                    }
                }
                RtcCallSession rtcCallSession3 = (RtcCallSession) analyticsHandle.delegate;
                rtcCallSession3.remotePeerInfo = jSONObject2;
                RtcCallSession.reportPeerStats(rtcCallSession3);
                return;
        }
    }
}
