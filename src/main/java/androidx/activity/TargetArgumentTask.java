/*
 * Turns an int selector and two untyped references into a deferred Runnable. run() picks a branch
 * by kind, casts target and argument to that branch's types and does one short step. The branches
 * delete stored files, cancel or dismiss calls, pass strings and drawables to listeners, gather
 * picked images into JSON, load URLs, route a call session by activity lifecycle, drop draw
 * listeners, forward locations and size splash buttons. Where locking is used, it is on the target
 * object.
 */
package androidx.activity;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import app.bridge2.ActionHandler;
import app.bridge2.AppStorage;
import app.bridge2.CallFragment;
import app.bridge2.DelayedTask;
import app.bridge2.FirstDrawListener;
import app.bridge2.LocationHelper;
import app.bridge2.MediaPicker;
import app.bridge2.SplashFragment;
import app.bridge2.UrlLoader;
import app.bridge2.WeakLocationListener;
import app.bridge2.WebViewHolder;

import app.core.TypedHolder;

import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.gl.StatusListener;
import app.webrtc.RtcCallSession;


import app.tasks.RpcCall;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.content.res.ResourcesCompat;
import dispatch.Dispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

/**
 * Runs one of several small tasks, chosen by the case id, on the two captured arguments.
 */
public final class TargetArgumentTask implements Runnable {
    /**
     * Selects the branch in run(); target and argument are cast to the types that branch expects, so a
     * mismatched pair fails with ClassCastException only when run() executes.
     */
    public final int kind;
    /**
     * Receiver of the selected branch's action; its runtime type must match that branch's cast.
     */
    public final Object target;
    /**
     * Value given to the target; kind 6 checks its string for null before use, while other
     * branches use it without a check.
     */
    public final Object argument;

    /**
     * Stores the references as given; run() reads them afresh each time it is called.
     */
    public TargetArgumentTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds created only by library code (0-4, 19-27) are not part of this program.
        switch (this.kind) {
            case 5: {
                AppStorage appStorage = (AppStorage) this.target;
                ArrayList arrayList = (ArrayList) this.argument;
                // A single try covers the loop, so the first exception stops deletion of the
                // remaining names and is only printed; a missing file just makes deleteFile return
                // false without stopping the loop.
                try {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        appStorage.context.deleteFile(str);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                return;
            }
                
            case 6: {
                CallFragment callFragment = (CallFragment) this.target;
                String str = (String) this.argument;
                try {
                    // The token check, cancelCall(false) and the pendingCancel reset happen under
                    // the fragment's monitor; a null or different token only skips the cancel.
                    synchronized (callFragment) {
                        if (str != null && str.equals(callFragment.callToken)) {
                            callFragment.cancelCall(false);
                        }
                        if (callFragment.pendingCancel) {
                            callFragment.pendingCancel = false;
                            // styleMode becomes lastState + 1, e.g. 4 for lastState 3.
                            callFragment.styleMode = callFragment.lastState + 1;
                        }
                    }
                    return;
                } catch (Throwable th2) {
                    th2.printStackTrace();
                    return;
                }
            }
                
            case 7: {
                RpcCall rpcCall = (RpcCall) this.target;
                CallFragment callFragment2 = (CallFragment) this.argument;
                try {
                    // The dismiss notification is posted only when cancelCall(true) returns false;
                    // the three fields are cast to String, and any failure is printed by the
                    // catch.
                    boolean cancelCall = callFragment2.cancelCall(true);
                    if (!cancelCall) {
                        String preferenceValue = PrefsHolder.Preferences.getString(null, "fbuid", "asdf", false);
                        rpcCall.postDismissNotification((String) rpcCall.context, (String) rpcCall.stream, preferenceValue, (String) rpcCall.payload);
                        return;
                    } else {
                        return;
                    }
                } catch (Throwable th3) {
                    th3.printStackTrace();
                    return;
                }
            }
                
            // Kinds 8 and 9 both just forward the string to onValue.
            case 8:
                ((ActionHandler) this.target).onValue((String) this.argument);
                return;
                
            case 9:
                ((ActionHandler) this.target).onValue((String) this.argument);
                return;
                
            case 10: {
                WebViewHolder webViewHolder = (WebViewHolder) this.target;
                Consumer consumer2 = (Consumer) this.argument;
                // The consumer runs under the holder's lock and only when webView is non-null;
                // otherwise it is dropped, and a throw from it is logged, not rethrown.
                synchronized (webViewHolder) {
                    WebView webView = webViewHolder.webView;
                    if (webView != null) {
                        try {
                            consumer2.accept(webView);
                        } catch (Throwable th4) {
                            MediaUtils.logException(th4);
                        }
                        return;
                    }
                }
                return;
            }
                
            // Sets the RoundedBitmapDrawable on the profile image; an argument of any other type
            // throws ClassCastException.
            case 11:
                ((CallFragment) this.target).profileImage.setImageDrawable((RoundedBitmapDrawable) this.argument);
                return;
                
            case 12: {
                final MediaPicker mediaPicker = (MediaPicker) this.target;
                JSONArray jsonArray = new JSONArray();
                // Null URIs are skipped; opaque URIs with a null getPath() fall back to the
                // ContentResolver lookup before decoding.
                for (Uri uri2 : (List<Uri>) this.argument) {
                    if (uri2 == null) {
                        continue;
                    }
                    String path = uri2.getPath();
                    if (path == null) {
                        ContentResolver resolver = mediaPicker.activity.getContentResolver();
                        String pathFromContentUri = MediaUtils.getFilePathFromUri(resolver, uri2);
                        path = pathFromContentUri;
                    }
                    // Images whose decode result has no "json" entry are left out.
                    JSONObject jsonObject = (JSONObject) mediaPicker.decodeImage(path, uri2).get("json");
                    if (jsonObject == null) {
                        continue;
                    }
                    jsonArray.put(jsonObject);
                }
                // If no JSON was collected, e.g. because every image failed, null is reported
                // instead of an empty array string.
                if (jsonArray.length() == 0) {
                    mediaPicker.notifyImageUpdated(null);
                } else {
                    mediaPicker.notifyImageUpdated(jsonArray.toString());
                }
                return;
            }
                
            case 13: {
                // Unwraps the MediaPicker from the holder and passes the uri with the fixed code
                // 1001 to onPickResult.
                TypedHolder typedHolder = (TypedHolder) this.target;
                ((MediaPicker) typedHolder.value).onPickResult((Uri) this.argument, 1001);
                return;
            }
                
            case 14: {
                MainActivity mainActivity = (MainActivity) this.target;
                String url = (String) this.argument;
                WebViewHolder webViewHolder2 = mainActivity.webViewHolder;
                // Without a holder, the URL is silently dropped.
                if (webViewHolder2 != null) {
                    webViewHolder2.load(new UrlLoader(webViewHolder2, url));
                    return;
                }
                return;
            }
                
            case 15: {
                final MainActivity mainActivity2 = (MainActivity) this.target;
                RtcCallSession callSession = (RtcCallSession) this.argument;
                // A destroyed or finishing activity queues CallTask code 2; otherwise RESUMED
                // queues 9 and any earlier state, e.g. STARTED, queues 5, all on the session's
                // shared executor.
                if (!mainActivity2.isDestroyed() && !mainActivity2.isFinishing()) {
                    if (mainActivity2.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        RtcCallSession.executor.execute(new app.webrtc.CallTask(callSession, 9));
                        return;
                    } else {
                        RtcCallSession.executor.execute(new app.webrtc.CallTask(callSession, 5));
                        return;
                    }
                } else {
                    RtcCallSession.executor.execute(new app.webrtc.CallTask(callSession, 2));
                    return;
                }
            }
                
            case 16: {
                // Removes this same listener instance from the view's observer, so it gets no
                // further draw callbacks.
                FirstDrawListener firstDrawListener = (FirstDrawListener) this.target;
                ((View) this.argument).getViewTreeObserver().removeOnDrawListener(firstDrawListener);
                return;
            }
                
            case 17: {
                WeakLocationListener locationListener = (WeakLocationListener) this.target;
                Location location = (Location) this.argument;
                // If the weakly held helper is already gone, the location is ignored.
                LocationHelper locationHelper = (LocationHelper) locationListener.ownerRef.get();
                if (locationHelper == null) {
                    return;
                } else {
                    // Storing the location JSON and handleUpdate run under one lock on the helper.
                    synchronized (locationHelper) {
                        locationListener.provider = LocationHelper.toLocationJson(location);
                        LocationHelper.handleUpdate(locationHelper, locationListener);
                        return;
                    }
                }
            }
                
            case 18: {
                SplashFragment splashFragment = (SplashFragment) this.target;
                View view = (View) this.argument;
                try {
                    // Text and icons scale from view height: base = height / 13 * 0.3. A 1300 px
                    // view gives base about 30 px, text of 10 sp at scaledDensity 3, and an icon
                    // scale of 30 / 45, about 0.67, applied to each dimension.
                    DisplayMetrics displayMetrics = splashFragment.activity.getResources().getDisplayMetrics();
                    float height = (float) view.getHeight();
                    float parseFloat = (height / 13.0f) * 0.3f;
                    float textSize = parseFloat / displayMetrics.scaledDensity;
                    splashFragment.googleButton.setTextSize(textSize);
                    splashFragment.emailLinkButton.setTextSize(textSize);
                    float parseFloat2 = parseFloat / 45.0f;
                    // Each scaled dimension is truncated to int, so 20.9 px becomes 20.
                    int dimension = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_width) * parseFloat2);
                    int dimension2 = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_height) * parseFloat2);
                    int dimension3 = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_left) * parseFloat2);
                    int dimension4 = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_padding) * parseFloat2);
                    splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_right_padding);
                    Resources resources = splashFragment.activity.getResources();
                    // ResourcesCompat.getDrawable loads the logo with a null theme; a null result
                    // leaves the button without an icon, since setCompoundDrawables accepts null.
                    Drawable createFromXml = ResourcesCompat.getDrawable(resources, R.drawable.google_logo, null);
                    if (createFromXml != null) {
                        createFromXml.setBounds(dimension3, 0, dimension + dimension3, dimension2);
                    }
                    splashFragment.googleButton.setCompoundDrawables(createFromXml, (Drawable) null, (Drawable) null, (Drawable) null);
                    splashFragment.googleButton.setCompoundDrawablePadding((dimension / 2) + dimension4);
                    View googleButton = splashFragment.googleButton;
                    int i2 = dimension3 + dimension;
                    // Right padding equals the icon's left offset, width and padding combined,
                    // matching the room the icon takes on the left.
                    googleButton.setPadding(0, 0, i2 + dimension4, 0);
                    createFromXml = splashFragment.activity.getResources().getDrawable(R.drawable.email_link_logo, null);
                    if (createFromXml != null) {
                        // Using i2 as the right bound gives the second icon the same box as the
                        // first.
                        createFromXml.setBounds(dimension3, 0, i2, dimension2);
                    }
                    splashFragment.emailLinkButton.setCompoundDrawables(createFromXml, (Drawable) null, (Drawable) null, (Drawable) null);
                    splashFragment.emailLinkButton.setCompoundDrawablePadding((dimension / 2) + dimension4);
                    splashFragment.emailLinkButton.setPadding(0, 0, i2 + dimension4, 0);
                    // A one-shot Timer runs DelayedTask after 5000 ms on its own background
                    // thread; the timer is kept in hideTimer.
                    DelayedTask delayedTask = new DelayedTask(splashFragment, 2);
                    Timer timer = new Timer();
                    splashFragment.hideTimer = timer;
                    timer.schedule(delayedTask, 5000L);
                    return;
                } catch (Throwable th6) {
                    // Any exception, such as a missing resource, is logged; if it happens before
                    // scheduling, no timer runs.
                    MediaUtils.logException(th6);
                    return;
                }
            }
                
            case 28:
                ((StatusListener) this.target).onStatus(100, (String) this.argument);
                return;
                
            // Every other id lands here and dispatches with FALSE.
            default:
                ((Dispatcher) this.target).dispatch((String) this.argument, Boolean.FALSE);
                return;
        }
    }
}
