/*
 * Handles the result of a camera switch. On success it passes the new facing (true for front) to
 * the optional value listener. On failure it queues a UI task carrying switchFlag on the session's
 * shared single-thread executor, so the error is not handled on the camera's callback thread.
 */
package app.webrtc;

import app.bridge2.UiTask;

import app.listeners.ValueListener;

import org.webrtc.CameraVideoCapturer;

public final class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler {

    public final CallCamera owner;
    public final ValueListener callback;
    public final boolean switchFlag;

    public CameraSwitchListener(CallCamera owner, ValueListener callback, boolean switchFlag) {
        this.owner = owner;
        this.callback = callback;
        this.switchFlag = switchFlag;
    }

    @Override
    public final void onCameraSwitchDone(final boolean isFrontCamera) {
        ValueListener callback = this.callback;
        // With no listener, a successful switch is reported to nobody.
        if (callback == null) return;

        callback.onValue(isFrontCamera);
    }

    @Override
    public final void onCameraSwitchError(final String error) {
        RtcCallSession.executor.execute(new UiTask(this, switchFlag, 2));
    }

}
