package app.tasks;

import android.view.View;
import android.webkit.PermissionRequest;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;

import app.bridge2.AppStorage;
import app.bridge2.AppWebViewClient;
import app.bridge2.DelayedTask;
import app.bridge2.LocationHelper;
import app.bridge2.MediaPicker;
import app.bridge2.MoviePreparedListener;
import app.bridge2.RetryDialogController;
import app.bridge2.SplashAnimationListener;
import app.bridge2.SplashFragment;
import app.bridge2.VideoCompletionListener;
import app.listeners.MediaUtils;
import app.bridge.TrackingHolder;
import codec.JsonEncoder;
import io.realm.Realm;
import vixr.bermuda.MyApplication;
import vixr.bermuda.MainActivity;

/**
 * One runnable for several small jobs; kind picks the job and fixes the type of target:
 * 7 an overlay Fragment (hide it), 8 AppStorage (list the stored files), 11 a WebView
 * PermissionRequest (grant it to the own page), 12 MediaPicker (prepare the temp file), 15
 * MoviePreparedListener (start the prepared movie), 16 VideoCompletionListener (hide the finished
 * movie), 17 RetryDialogController (the page load timed out), 19 LocationHelper (refresh the
 * location), 22 a DelayedTask holding a SplashFragment (the splash hide timer fired), 27 the page
 * interface's chat store TrackingHolder (set the store up).
 */
public final class AppTask implements Runnable {
    public final int kind;
    public final Object target;

    public AppTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7: {
                // Posted by showWeb while the overlay's view is visible: the overlay goes away
                // first, the web view behind it is already there.
                View view = ((Fragment) this.target).getView();
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                return;
            }
            case 8: {
                // Started by the AppStorage constructor; remove waits for it, so the list is
                // filled before any removal. Only files named like a stored bundle are listed.
                AppStorage storage = (AppStorage) this.target;
                String[] names;
                try {
                    names = storage.context.fileList();
                } catch (Throwable th) {
                    th.printStackTrace();
                    return;
                }
                if (names == null) {
                    return;
                }
                synchronized (storage) {
                    for (String name : names) {
                        Matcher matcher = AppStorage.BUNDLE_PATTERN.matcher(name);
                        if (matcher.find() && !storage.entries.contains(name)) {
                            storage.entries.add(name);
                        }
                    }
                }
                return;
            }
            case 11: {
                // The page asks for camera or microphone through the WebView; run on the main
                // thread, which is where PermissionRequest must be answered. Only the app's own
                // page is granted; a frame from another host is denied.
                PermissionRequest request = (PermissionRequest) this.target;
                if (AppWebViewClient.isExternalUri(request.getOrigin())) {
                    request.deny();
                    return;
                }
                request.grant(request.getResources());
                return;
            }
            case 12: {
                // Submitted from the MediaPicker constructor, so the picker's temp file exists
                // before the first pick; ensureTempFile is synchronized with the pick paths.
                ((MediaPicker) this.target).ensureTempFile();
                return;
            }
            case 15: {
                // Runs on the UI thread after OnMoviePlay('prepared') was sent.
                MainActivity activity = ((MoviePreparedListener) this.target).activity;
                if (activity.movieView != null) {
                    activity.movieView.start();
                }
                return;
            }
            case 16: {
                // Runs on the UI thread after OnMoviePlay('end') was sent. 4 is View.INVISIBLE,
                // as UiTask uses for the movie view.
                MainActivity activity = (MainActivity) ((VideoCompletionListener) this.target).view;
                if (activity.movieView != null) {
                    activity.movieView.setVisibility(View.INVISIBLE);
                }
                return;
            }
            case 17: {
                // retryTimeout: posted 30 s after a page load started. If the load has not
                // succeeded by then, the network error dialog is shown; onRetrySucceeded dismisses
                // it and logs webview_load_retry_ok when the load still comes through.
                RetryDialogController controller = (RetryDialogController) this.target;
                synchronized (controller) {
                    if (!controller.retrying) {
                        return;
                    }
                    controller.failed = true;
                    controller.retryPending = true;
                }
                MainActivity activity = controller.activity;
                if (activity.isFinishing() || controller.errorDialog.isShowing()) {
                    return;
                }
                controller.errorDialog.show();
                return;
            }
            case 19: {
                // requestLocationUpdate runs this on the pool: cached fixes are sent at once and
                // fresh one-shot updates are requested.
                ((LocationHelper) this.target).refreshLocation();
                return;
            }
            case 22: {
                // The splash hide timer (DelayedTask kind 2, 5 s). The fadeout's end cancels the
                // timer, so this runs only when the login animations did not finish in time: the
                // pop view is hidden and the fadeout's end steps run in its place.
                SplashFragment fragment = (SplashFragment) ((DelayedTask) this.target).target;
                if (fragment.fadeoutDone || fragment.loginPopView == null || fragment.fadeoutView == null) {
                    return;
                }
                fragment.loginPopView.setVisibility(View.INVISIBLE);
                new SplashAnimationListener(fragment, 1).onAnimationEnd(null);
                return;
            }
            case 27: {
                // The chat store of the page interface (TrackingHolder kind 2), started by its
                // constructor; every store call of the page waits for it. Realm is set up for this
                // process, and the JSON mappers that getRooms (lock) and getMessages (value)
                // answer with are made.
                TrackingHolder holder = (TrackingHolder) this.target;
                Realm.init(MyApplication.getAppContext());
                holder.lock = new JsonEncoder();
                holder.value = new JsonEncoder();
                return;
            }
            default:
                // Kind 18 is created by MyApplication, but its job is not known here; it is
                // reported instead of being run as something else.
                MediaUtils.logException(new IllegalStateException("AppTask kind " + this.kind + " has no job"));
                return;
        }
    }
}
