/*
 * Runs control work for an RtcCallSession. Kind 0 treats control as a key: when both local and
 * remote peer info are known it reports their combination through DebugLog, and otherwise it
 * stores the key in session.statsKey. Any other kind dispatches the command "dispose", "init" or
 * "offer" on a session that is not closed; unknown commands are only logged.
 */
package app.webrtc;

import android.os.SystemClock;

import app.bridge2.DebugLog;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;

import app.bridge2.LogWriter;
import app.listeners.MediaUtils;

public final class RtcControlTask implements Runnable {
	public final int kind;
	public final RtcCallSession session;
	public final String control;
	
	public RtcControlTask(RtcCallSession session, String control, int kind) {
		this.kind = kind;
		this.session = session;
		this.control = control;
	}
	
	@Override
	public final void run() {
		switch (kind) {
		case 0:
			RtcCallSession session = this.session;
			String control = this.control;
			JSONObject localPeerInfo = session.localPeerInfo;
			if (localPeerInfo != null) {
				JSONObject remotePeerInfo = session.remotePeerInfo;
				if (remotePeerInfo != null) {
					// If combining throws, the error is logged and an empty info string is still
					// reported.
					String info = "";
					try {
						JSONObject combined = session.combinePeerInfo(localPeerInfo, remotePeerInfo);
						info = combined.toString();
					} catch (Exception e) {
						MediaUtils.logException(e);
					}
					DebugLog.log.callback(control, info, true);
					break;
				}
			}
			session.statsKey = control;
			break;
		default:
			session = this.session;
			control = this.control;
			if (!session.closed)
				switch (control) {
				default:
					StringBuilder builder = new StringBuilder();
					builder.append("Failed onRtcControl(). Invalid control: ");
					builder.append(control);
					MediaUtils.logDebug(builder.toString());
					break;
				case "dispose":
					session.dispose();
					break;
				// init tears down the old peers first. It then builds a sending peer with the
				// local video track, adding audio only when sendAudio is set, plus a receiving
				// peer, and clears the per-call stats key, peer info and diagnostics.
				case "init":
					session.dispose();
					AudioTrack audioTrack = session.sendAudio ? session.localAudioTrack : null;
					// Reset the video statistics for the new call
					VideoStatsSink.reset();
					session.peer = new SenderPeer(session.peerConnectionFactory, session.iceServers, session.localVideoTrack, audioTrack, session.bitrate);
					RtcCallSession.ignoreStats = true;
					session.recorder = new ReceiverPeer(session.peerConnectionFactory, session.iceServers, session.timeoutTask);
					session.statsKey = null;
					session.localPeerInfo = null;
					session.remotePeerInfo = null;
					session.sendDiagnostics = null;
					break;
				case "offer":
					SenderPeer peer = session.peer;
					// The peer lock and the bitrateControlEnabled flag limit the offer to once per
					// peer. A closed or already-offered peer is skipped, and break leaves the
					// switch. The offer asks to receive neither video nor audio.
					if (peer != null)
						synchronized (peer) {
							boolean bitrateControlEnabled = peer.bitrateControlEnabled;
							if (peer.closed)
								break;
							if (bitrateControlEnabled)
								break;
							peer.bitrateControlEnabled = true;
							MediaConstraints constraints = new MediaConstraints();
							constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
							constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
							peer.connection.createOffer(new SdpCreateObserver(peer), constraints);
							break;
						}
				}

		}

	}
}
