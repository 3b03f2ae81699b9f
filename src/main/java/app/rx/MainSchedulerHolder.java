/*
 * Creates one shared MainThreadScheduler when the class is first initialised and exposes it
 * statically.
 */
package app.rx;

import android.os.Handler;
import android.os.Looper;

public abstract class MainSchedulerHolder {
    public static final MainThreadScheduler mainScheduler;

    static {
        Handler handler = new Handler(Looper.getMainLooper());
        mainScheduler = new MainThreadScheduler();
    }
}
