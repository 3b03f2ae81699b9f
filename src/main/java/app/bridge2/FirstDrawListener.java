package app.bridge2;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import vixr.bermuda.MyApplication;

public final class FirstDrawListener implements ViewTreeObserver.OnDrawListener {

    public final Object target;

    public final int mode;

    public FirstDrawListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void recordFirstDraw(View view) {
        // A session start time of zero means it has not been recorded yet. Only the first draw
        // records it and posts the follow-up.
        if(MyApplication.sessionStartTime == 0L) {
            MyApplication.sessionStartTime = SystemClock.elapsedRealtime();
            view.post(new androidx.activity.TargetArgumentTask(16, this, view));
        }

    }

    @Override
    public final void onDraw() {
        // Mode 0 expects a View as the target. Modes created only by library code (the perf
        // SDK's AppStartTrace counter) are not part of this program.
        switch(this.mode) {
            case 0:
                this.recordFirstDraw((View) this.target);
                break;
        }

    }
}
