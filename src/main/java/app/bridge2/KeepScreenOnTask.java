/*
 * Keeps the window's keep-screen-on flag in step with two independent requesters. Each run records
 * one requester's wish in the activity's shared toggleStates array and changes the window only
 * when the combined result differs from the last applied value.
 */
package app.bridge2;

import vixr.bermuda.MainActivity;

public final class KeepScreenOnTask implements Runnable {

    public final MainActivity activity;
    public final int index;
    public final boolean visible;

    public KeepScreenOnTask(MainActivity activity, int index, boolean visible) {
        this.activity = activity;
        this.index = index;
        this.visible = visible;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // The array is created on first use, with both requesters off.
        if(activity.toggleStates == null) {
            activity.toggleStates = new boolean[2];
            activity.toggleStates[0] = false;
            activity.toggleStates[1] = false;
        }

        // An index other than 0 or 1 is ignored completely.
        if(this.index == 0 || this.index == 1) {
            activity.toggleStates[this.index] = this.visible;
            // The screen stays on while either of the two requesters wants it.
            boolean keepOn = activity.toggleStates[0] || activity.toggleStates[1];
            // cameraReady holds the last applied state, so the flag is touched only on a change.
            // For example, going from false/true to true/true leaves the window alone.
            if(keepOn != activity.cameraReady) {
                if(!keepOn) {
                    // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
                    activity.getWindow().clearFlags(128);
                } else {
                    activity.getWindow().addFlags(128);
                }

                activity.cameraReady = keepOn;
            }
        }

    }
}
