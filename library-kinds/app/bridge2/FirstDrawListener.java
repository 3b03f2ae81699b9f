/*
 * Sets up draw callbacks that either record when the first frame is drawn or count draws on an app
 * start trace. The mode chosen at construction decides how the untyped target is cast on each
 * draw.
 */
package app.bridge2;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.firebase.perf.metrics.AppStartTrace;

import vixr.bermuda.MyApplication;

public final class FirstDrawListener implements ViewTreeObserver.OnDrawListener {

    public final Object target;

    public final int mode;

    public FirstDrawListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Works only while MyApplication.sessionStartTime is still 0, so only the first draw across
     * all instances stamps the time and posts the follow-up task.
     */
    private final void recordFirstDraw(View view) {
        if(MyApplication.sessionStartTime == 0L) {
            MyApplication.sessionStartTime = SystemClock.elapsedRealtime();
            view.post(new androidx.activity.TargetArgumentTask(16, this, view));
        }

    }

    @Override
    public final void onDraw() {
        switch(this.mode) {
            case 0:
                this.recordFirstDraw((View) this.target);
                break;
            default:
                // Any mode other than 0 treats the target as an AppStartTrace and increments its D
                // field on every draw.
                ++((AppStartTrace) this.target).D;
        }

    }
}
