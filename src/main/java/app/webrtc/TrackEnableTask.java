/*
 * Applies one boolean to an RtcCallSession. Kind 0 enables or mutes the remote audio track, while
 * any other kind treats it as the wanted front-facing camera state. Both branches do nothing once
 * the session is closed.
 */
package app.webrtc;

import org.webrtc.MediaStreamTrack;

import app.listeners.ListenerAdapter;
import app.listeners.MediaUtils;

public final class TrackEnableTask implements Runnable {
	public final int kind;
	public final RtcCallSession session;
	public final boolean enabled;
	
	public TrackEnableTask(RtcCallSession session, boolean enabled, int kind) {
		this.kind = kind;
		this.session = session;
		this.enabled = enabled;
	}
	
	@Override
	public final void run() {
		switch (kind) {
		case 0:
			boolean enabled = this.enabled;
			RtcCallSession session = this.session;
			if (!session.closed) {
				MediaStreamTrack track = session.remoteAudioTrack;
				if (track != null) {
					try {
						track.setEnabled(enabled);
						// ready follows the track only when setEnabled succeeds; a thrown error is
						// logged and ready keeps its old value.
						session.ready = enabled;
					} catch (Throwable error) {
						MediaUtils.logException(error);
					}
				}
			}
			break;
		default:
			session = this.session;
			CallCamera capturer = session.videoCapturer;
			if (!session.closed) {
				boolean frontFacing = capturer.frontFacing;
				enabled = this.enabled;
				// The camera is switched only when its facing differs, e.g. enabled true while
				// frontFacing is false; a ListenerAdapter is passed as the switch callback.
				if (frontFacing != enabled) {
					StringBuilder builder = new StringBuilder();
					builder.append("Start setCameraFacing(");
					builder.append(enabled);
					builder.append(")");
					MediaUtils.logDebug(builder.toString());
					capturer.switchCamera(enabled, new ListenerAdapter(session, 1));
				}
			}
		}

	}
}
