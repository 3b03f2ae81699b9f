/*
 * Receives the answer description created for a ReceiverPeer and hands it, with this observer, to
 * a DispatchTask on the shared pool instead of handling it inside the WebRTC callback.
 */
package app.webrtc;

import crashlytics.dispatch.DispatchTask;
import app.listeners.CallbackAdapter;
import app.listeners.SharedPools;
import java.util.Objects;

import org.webrtc.SessionDescription;

public final class CreateAnswerObserver extends CallbackAdapter {
    public final ReceiverPeer peer;

    public CreateAnswerObserver(ReceiverPeer receiverPeer) {
        super(receiverPeer, 27);
        this.peer = receiverPeer;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        Objects.toString(sessionDescription.type);
        SharedPools.pool.execute(new DispatchTask(9, this, sessionDescription), null);
    }
}
