package app.webrtc;

import crashlytics.dispatch.DispatchTask;
import app.listeners.CallbackAdapter;
import app.listeners.SharedPools;

import org.webrtc.SessionDescription;

/**
 * Receives the offer created for a SenderPeer (nativeRTC_control "offer"). The offer is
 * rewritten, set as local description and sent to the page on the shared pool
 * (DispatchTask kind 10).
 */
public final class SdpCreateObserver extends CallbackAdapter {
    public final SenderPeer peer;

    public SdpCreateObserver(SenderPeer senderPeer) {
        super(senderPeer, 27);
        this.peer = senderPeer;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        SharedPools.pool.execute(new DispatchTask(10, this, sessionDescription), null);
    }
}
