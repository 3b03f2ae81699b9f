/*
 * Performs one of four UI actions chosen by mode, using flag as its argument. target must have the
 * type that mode expects, or the cast throws ClassCastException.
 */
package app.bridge2;

import app.listeners.MediaUtils;
import app.webrtc.CameraSwitchListener;
import app.webrtc.GatedCapturerObserver;

import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;

public final class UiTask implements Runnable {
    public final boolean flag;
    public final int mode;
    public final Object target;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity1 = ((AndroidWebViewJavascriptInterface) this.target).activity;
                if (this.flag) {
                    // 4 is View.INVISIBLE and 0 is View.VISIBLE. True shows the GL view with the
                    // movie view hidden, and false only hides the GL view.
                    mainActivity1.movieView.setVisibility(4);
                    mainActivity1.glView.setVisibility(0);
                    return;
                } else {
                    mainActivity1.glView.setVisibility(4);
                    return;
                }
            case 1:
                CallFragment fragment = (CallFragment) this.target;
                if (this.flag) {
                    MediaUtils.logDebug("CallFragment.dismiss() finish()");
                    fragment.activity.finish();
                    return;
                } else {
                    // connected makes this a one-time action. The first call sets it and moves the
                    // task to the back, and later calls return early. pendingCancel records
                    // whether this call acted.
                    boolean alreadyHandling = fragment.connected;
                    fragment.pendingCancel = !alreadyHandling;
                    if (alreadyHandling) {
                        return;
                    }
                    fragment.connected = true;
                    fragment.activity.moveTaskToBack(false);
                    return;
                }
            case 2:
                CameraSwitchListener cameraSwitchListener = (CameraSwitchListener) this.target;
                // flag is inverted here, so true disables the camera.
                cameraSwitchListener.owner.setCameraEnabled(!this.flag, null);
                return;
            default:
                // Any mode above 2 lands here and enables or disables the observer directly from
                // flag.
                GatedCapturerObserver view = (GatedCapturerObserver) this.target;
                view.setEnabled(this.flag);
                return;
        }
    }

    public UiTask(Object object, boolean bl, int n) {
        this.mode = n;
        this.target = object;
        this.flag = bl;
    }
}
