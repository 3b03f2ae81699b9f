/*
 * Runs one UI action on the bridge's MainActivity, chosen by a numeric action id. The actions
 * cover view-state switches, the secure-window flag, the splash screen, movie playback, and ending
 * or resetting the current call.
 */
package app.bridge2;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import power.AnimationBase;
import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public final class JsActionTask implements Runnable {

    public final int actionId;
    public final AndroidWebViewJavascriptInterface bridge;

    public JsActionTask(AndroidWebViewJavascriptInterface bridge, int actionId) {
        this.actionId = actionId;
        this.bridge = bridge;
    }

    /**
     * The two strings aren't read; the action id is 8, which falls to the default branch.
     */
    public JsActionTask(AndroidWebViewJavascriptInterface bridge, String unused1, String unused2) {
        this(bridge, 8);
    }

    @Override
    public final void run() {
        switch(actionId) {
            case 0:
                bridge.activity.switchViewState(2);
                break;
            case 1:
                bridge.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                break;
            case 2:
                MainActivity ctx = bridge.activity;
                try {
                    ctx.hideSplashScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                bridge.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                break;
            case 4:
                Activity activity = bridge.activity;
                AnimationBase.setShowOnLockScreen(activity, false);
                // FLAG_SECURE is cleared only when the bridge's captureMode is -1; otherwise it
                // stays as it was.
                if (bridge.captureMode == -1) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                break;
            case 5:
                // Ends the call and sends the dismiss message; when attachCallFragment returns
                // null, nothing happens.
                CallFragment fragment = bridge.activity.attachCallFragment();
                if (fragment != null) {
                    fragment.endCall(true);
                }
                break;
            case 6:
                bridge.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                break;
            case 7:
                ctx = bridge.activity;
                ctx.movieView.stopPlayback();
                ctx.movieView.setVisibility(View.INVISIBLE);
                ctx.findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
                break;
            default:
                // Resets without the dismiss message or the UiTask that endCall would send.
                // Holding the fragment's lock, the same one its synchronized methods use, makes
                // clearing wasConnected and the reset a single step that endCall can't interleave
                // with.
                CallFragment callFragment = bridge.activity.attachCallFragment();
                if (callFragment != null) {
                    synchronized(callFragment) {
                        callFragment.wasConnected = false;
                        callFragment.resetCall(false);
                    }
                }
        }
    }
}
