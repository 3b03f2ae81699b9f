/*
 * Applies crop rectangles sent from the web bridge to the activity's video renderers. x1 to y2 go
 * to setCrop, and x3 to y4 go to camera bounds or the crop rect. Kind 0 works under the
 * MainActivity monitor. It either defers all eight values into pendingBounds or crops the remote
 * renderer (the local one when useRemotePlayer is set) and updates camera bounds. Any other kind
 * crops the local renderer (the remote one when useRemotePlayer is set) and updates that same
 * renderer's crop rect.
 */
package app.bridge2;

import app.webrtc.BeautyRenderer;

import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;

public final class TouchEventTask implements Runnable {
    public final AndroidWebViewJavascriptInterface bridge;
    public final int kind;
    public final float x1, y1;
    public final float x2, y2;
    public final float x3, y3;
    public final float x4, y4;

    @Override
    public final void run() {
        AndroidWebViewJavascriptInterface webBridge = this.bridge;
        int touchKind = this.kind;
        float lx1 = this.x1;
        float ly1 = this.y1;
        float lx2 = this.x2;
        float ly2 = this.y2;
        float lx3 = this.x3;
        float ly3 = this.y3;
        float lx4 = this.x4;
        float ly4 = this.y4;
        MainActivity mainActivity = webBridge.activity;
        if (touchKind == 0) {
            // Locking the activity makes the pageState check and the choice to apply or defer one
            // atomic step against other code that locks the activity.
            synchronized (mainActivity) {
                // When pageState is 2, the eight values are stored in pendingBounds in field order
                // and nothing is applied now.
                if (mainActivity.pageState == 2) {
                    mainActivity.pendingBounds = new float[] {lx1, ly1, lx2, ly2, lx3, ly3, lx4, ly4};
                } else {
                    // Kind 0 picks the opposite renderer from the other kinds: remote by default,
                    // local when useRemotePlayer is set.
                    BeautyRenderer renderer = mainActivity.remotePlayer;
                    if (mainActivity.useRemotePlayer) {
                        renderer = mainActivity.localPlayer;
                    }
                    renderer.setCrop(lx1, ly1, lx2, ly2);
                    mainActivity.updateCameraBounds(lx3, ly3, lx4, ly4);
                }
            }
        } else {
            BeautyRenderer renderer = mainActivity.localPlayer;
            if (mainActivity.useRemotePlayer) {
                renderer = mainActivity.remotePlayer;
            }
            renderer.setCrop(lx1, ly1, lx2, ly2);
            // The activity is read again from the bridge, and the same useRemotePlayer rule picks
            // the renderer for updateCropRect.
            MainActivity currentActivity = webBridge.activity;
            BeautyRenderer renderer2 = currentActivity.localPlayer;
            if (currentActivity.useRemotePlayer) {
                renderer2 = currentActivity.remotePlayer;
            }
            renderer2.updateCropRect(lx3, ly3, lx4, ly4);
        }
    }

    public TouchEventTask(AndroidWebViewJavascriptInterface webBridge, int touchKind,
                   float lx1, float ly1, float lx2, float ly2,
                   float lx3, float ly3, float lx4, float ly4) {
        this.bridge = webBridge;
        this.kind = touchKind;
        this.x1 = lx1;
        this.y1 = ly1;
        this.x2 = lx2;
        this.y2 = ly2;
        this.x3 = lx3;
        this.y3 = ly3;
        this.x4 = lx4;
        this.y4 = ly4;
    }
}
