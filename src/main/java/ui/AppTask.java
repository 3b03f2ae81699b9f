package ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * Posted by MainActivity.hideSplashScreen on the splash image view, at once or 2 s later: hides
 * the splash image unless the activity is already going away.
 */
public final class AppTask implements Runnable {
    public final Activity activity;
    public final ImageView imageView;

    public AppTask(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        this.imageView.setVisibility(View.GONE);
    }
}
