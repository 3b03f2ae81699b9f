/*
 * On success it calls the peer's onReady, so the peer's next step starts only after the remote
 * description is applied.
 */
package app.webrtc;

import app.listeners.CallbackAdapter;

public final class SetRemoteDescriptionObserver extends CallbackAdapter {
    public final PeerBase peer;

    public SetRemoteDescriptionObserver(PeerBase peerBase) {
        super(peerBase, 27);
        this.peer = peerBase;
    }

    @Override
    public final void onSetSuccess() {
        PeerBase peerBase = this.peer;
        String tag = peerBase.tag;
        peerBase.onReady();
    }
}
