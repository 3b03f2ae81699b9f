/*
 * Packs an int selector and two untyped references into one Runnable so many unrelated deferred
 * actions can share a class. run() switches on kind, casts target and argument to what that branch
 * needs, and performs one short step. The branches run a task and then advance a serial executor
 * or release a guard, fan a value out to check entries, delete stored files, cancel calls, turn
 * picked images into JSON, route a call session by activity lifecycle, size splash buttons, and
 * submit failed call tasks to a load balancer. Instances hold no state besides the three final
 * fields, and any locking is done per branch on the target.
 */
package androidx.activity;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.n_2;
import androidx.lifecycle.v_2;

import network.CallCallback;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustThirdPartySharing;

import app.bridge2.ActionHandler;
import app.bridge2.AppStorage;
import app.bridge2.CallFragment;
import app.bridge2.DelayedTask;
import app.bridge2.FirstDrawListener;
import app.bridge2.LocationHelper;
import app.bridge2.MediaPicker;
import bridge.SplashFragment;
import app.bridge2.UrlLoader;
import app.bridge2.WeakLocationListener;
import bridge.WebViewHolder;

import core.CallOptions;
import core.CallResult;
import core.CallTask;
import app.core.LoadBalancer;
import core.Metadata;
import app.core.PickResult;
import app.core.TypedHolder;

import resolver.HostInfo;

import app.bridge.SerialExecutor;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.gl.StatusListener;
import app.webrtc.RtcCallSession;
import webrtc.SessionTask;

import app.tasks.RpcCall;
import tasks.TaskRunnable;

import logging.Log2;
import checks.Checks;
import picker.PickerBuilder;
import graphics.RoundedDrawable;
import guard.ReleaseGuard;
import threads.ThreadConfig;
import threads.ResultHandle;
import futures.Completion;
import res.FontCallback;
import res.ResourceCache;
import dispatch.Dispatcher;
import components.Provider;
import components.Collector;
import app.listeners.ValueListener;
import values.Value;
import constraints.CheckEntry;
import constraints.Checker;
import sinks.ResultSink;
import outcomes.Outcome;
import outcomes.CodedOutcome;
import outcomes.Outcomes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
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
     * Receiver of the chosen branch's action, e.g. a List of CheckEntry for kind 2 or a
     * MediaPicker for kind 12; a null target throws NullPointerException in branches that
     * dereference it.
     */
    public final Object target;
    /**
     * Value handed to the target; null is tolerated only where the branch checks it, such as the
     * token string in kind 6, while kind 1 or 24 would throw on a null executor or runnable.
     */
    public final Object argument;

    /**
     * Stores the references as given; run() re-reads them on each call, so the same instance can
     * be executed repeatedly and acts on whatever state the target holds at that moment.
     */
    public TargetArgumentTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every case ends in its own return, so nothing falls through; ids 0 to 28 each have a
        // case, and any other value, negative ones included, reaches default.
        switch (this.kind) {
            case 0:
                // Delegates wholly to the static accessor on r_2, passing target first and
                // argument second.
                r_2._access$addObserverForBackInvoker((r_2) this.target, (e0_2) this.argument);
                return;
            
            case 1: {
                Runnable executor = (Runnable) this.target;
                SerialExecutor serialExecutor1 = (SerialExecutor) this.argument;
                // The finally makes runNext() happen even when the task throws, so one failing
                // task cannot stall the executor's queue; the exception still propagates after
                // runNext() returns.
                try {
                    executor.run();
                } finally {
                    serialExecutor1.runNext();
                }
                return;
            }
                
            case 2: {
                CallCallback callCallback = (CallCallback) this.argument;
                // currentValue is read inside the loop, so each CheckEntry sees the field as it
                // stands at its own iteration; an empty list sends nothing.
                Iterator it = ((List) this.target).iterator();
                while (it.hasNext()) {
                    CheckEntry checkEntry = (CheckEntry) it.next();
                    Object currentValue = callCallback.currentValue;
                    Checker checker = checkEntry.checker1;
                    // A matching checker produces CodedOutcome(checker.count()) and a non-match
                    // produces the shared SUCCESS; e.g. a match with count() 3 sends
                    // CodedOutcome(3) to that entry's sink, one outcome per entry per run.
                    Outcome outcome = checker.matches(currentValue) ? new CodedOutcome(checker.count()) : Outcomes.SUCCESS;
                    ResultSink consumer = checkEntry.sink1;
                    consumer.accept(outcome);
                }
                return;
            }
            
            case 3:
                // Here the argument goes first and the handler second, the reverse of the call in
                // kind 4.
                ActivityHandler.U((AdjustThirdPartySharing) this.argument, (ActivityHandler) this.target);
                return;
                
            case 4:
                ActivityHandler.g((ActivityHandler) this.target, (AdjustConfig) this.argument);
                return;
                
            case 5: {
                AppStorage appStorage = (AppStorage) this.target;
                ArrayList arrayList = (ArrayList) this.argument;
                try {
                    // One try wraps the whole loop, so the first throw, such as a
                    // ClassCastException from a non-String element, abandons the remaining names
                    // and is only printed; a name with no file just makes deleteFile return false,
                    // and the loop continues.
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        appStorage.context1.deleteFile(str);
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
                    // The token comparison, cancelCall and the pendingCancel reset all happen
                    // under the fragment's monitor, so other code synchronizing on the fragment
                    // sees them as one step.
                    synchronized (callFragment) {
                        // A null or non-matching token skips the cancel but still reaches the
                        // pendingCancel check below.
                        if (str != null && str.equals(callFragment.callToken)) {
                            callFragment.cancelCall(false);
                        }
                        if (callFragment.pendingCancel) {
                            callFragment.pendingCancel = false;
                            // Clears the flag and sets styleMode one past lastState, e.g.
                            // lastState 2 gives styleMode 3.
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
                    // If cancelCall(true) returns true the task ends here; only a false result
                    // posts the dismiss notification.
                    boolean cancelCall = callFragment2.cancelCall(true);
                    if (!cancelCall) {
                        String preferenceValue = PrefsHolder.instance.readString((String) null, "fbuid", "asdf", false);
                        // The context, stream and payload fields are cast to String, so any other
                        // type raises ClassCastException, which the catch below only prints.
                        rpcCall.postDismissNotification((String) rpcCall.context1, (String) rpcCall.stream1, preferenceValue, (String) rpcCall.payload1);
                        return;
                    } else {
                        return;
                    }
                } catch (Throwable th3) {
                    th3.printStackTrace();
                    return;
                }
            }
                
            // Kinds 8 and 9 do the same thing: hand the string to the ActionHandler's onValue.
            case 8:
                ((ActionHandler) this.target).onValue((String) this.argument);
                return;
                
            case 9:
                ((ActionHandler) this.target).onValue((String) this.argument);
                return;
                
            case 10: {
                WebViewHolder webViewHolder = (WebViewHolder) this.target;
                Consumer consumer2 = (Consumer) this.argument;
                // The lock stops code that also synchronizes on the holder from replacing or
                // clearing webView between the null check and the callback; the consumer runs
                // while the lock is held.
                synchronized (webViewHolder) {
                    WebView webView = webViewHolder.webView;
                    // Without a WebView the consumer is dropped, not deferred.
                    if (webView != null) {
                        try {
                            consumer2.accept(webView);
                        } catch (Throwable th4) {
                            // Consumer failures are logged and swallowed, so they never leave
                            // run().
                            MediaUtils.logException(th4);
                        }
                        return;
                    }
                }
                return;
            }
                
            // Sets the rounded drawable on the fragment's profile image; as a view mutation, this
            // belongs on the UI thread.
            case 11:
                ((CallFragment) this.target).profileImage.setImageDrawable((RoundedDrawable) this.argument);
                return;
                
            case 12: {
                final MediaPicker mediaPicker = (MediaPicker) this.target;
                JSONArray jsonArray = new JSONArray();
                // Null URIs are skipped; a null list itself would throw NullPointerException.
                for (Uri uri2 : (List<Uri>) this.argument) {
                    if (uri2 == null) {
                        continue;
                    }
                    String path = uri2.getPath();
                    // Uri.getPath() is null for opaque URIs; in that case the path comes from the
                    // ContentResolver lookup, and whatever it returns goes to decodeImage together
                    // with the uri.
                    if (path == null) {
                        ContentResolver resolver = mediaPicker.activity.getContentResolver();
                        String pathFromContentUri = MediaUtils.getFilePathFromUri(resolver, uri2);
                        path = pathFromContentUri;
                    }
                    // Only the "json" entry of decodeImage's result is kept; when it is absent,
                    // that image is left out.
                    JSONObject jsonObject = (JSONObject) mediaPicker.decodeImage(path, uri2).get("json");
                    if (jsonObject == null) {
                        continue;
                    }
                    jsonArray.put(jsonObject);
                }
                // An empty array, whether from an empty list or from no image yielding JSON, is
                // reported as null rather than "[]"; three URIs with one success report a
                // one-element array string.
                if (jsonArray.length() == 0) {
                    mediaPicker.notifyImageUpdated(null);
                } else {
                    mediaPicker.notifyImageUpdated(jsonArray.toString());
                }
                return;
            }
                
            case 13: {
                // The MediaPicker is unwrapped from the holder at run time, then pick() receives
                // the uri and the fixed code 1001.
                TypedHolder typedHolder = (TypedHolder) this.target;
                ((MediaPicker) typedHolder.value).pick((Uri) this.argument, 1001);
                return;
            }
                
            case 14: {
                MainActivity mainActivity = (MainActivity) this.target;
                String url = (String) this.argument;
                WebViewHolder webViewHolder2 = mainActivity.webViewHolder;
                // If the activity has no holder, the URL is dropped, not queued.
                if (webViewHolder2 != null) {
                    webViewHolder2.load(new UrlLoader(webViewHolder2, url));
                    return;
                }
                return;
            }
                
            case 15: {
                final MainActivity mainActivity2 = (MainActivity) this.target;
                RtcCallSession callSession = (RtcCallSession) this.argument;
                // There are three outcomes, all queued on the shared executor rather than run
                // inline: destroyed or finishing gives SessionTask code 2, alive and at least
                // RESUMED gives 9, and alive but below RESUMED gives 5.
                if (!mainActivity2.isDestroyed() && !mainActivity2.isFinishing()) {
                    // Reads state field c of the lifecycle cast to v_2 and compares it with
                    // RESUMED by enum order.
                    if (((v_2) mainActivity2.getLifecycle()).c.compareTo(n_2.RESUMED) >= 0) {
                        RtcCallSession.executor.execute(new SessionTask(callSession, 9));
                        return;
                    } else {
                        RtcCallSession.executor.execute(new SessionTask(callSession, 5));
                        return;
                    }
                } else {
                    RtcCallSession.executor.execute(new SessionTask(callSession, 2));
                    return;
                }
            }
                
            case 16: {
                // The listener must be the same instance that was added; removing it stops further
                // onDraw calls to it through this view's observer.
                FirstDrawListener firstDrawListener = (FirstDrawListener) this.target;
                ((View) this.argument).getViewTreeObserver().removeOnDrawListener(firstDrawListener);
                return;
            }
                
            case 17: {
                WeakLocationListener locationListener = (WeakLocationListener) this.target;
                Location location = (Location) this.argument;
                // The helper is held only weakly; once it is gone, the location is discarded.
                LocationHelper locationHelper = (LocationHelper) locationListener.ownerRef.get();
                if (locationHelper == null) {
                    return;
                } else {
                    // The provider write and handleUpdate share the helper's lock, so handleUpdate
                    // sees the location JSON just stored.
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
                    // All sizes scale from the view height: base = height / 13 * 0.3 px. A 1950 px
                    // view gives base about 45 px, so the text size is 45 / scaledDensity sp (15
                    // at density 3) and the icon scale base / 45 is about 1, leaving resource
                    // dimensions nearly unchanged; a 975 px view halves them.
                    DisplayMetrics displayMetrics = splashFragment.activity.getResources().getDisplayMetrics();
                    float height = (float) view.getHeight();
                    float parseFloat = (height / 13.0f) * 0.3f;
                    float textSize = parseFloat / displayMetrics.scaledDensity;
                    splashFragment.googleButton.setTextSize(textSize);
                    splashFragment.emailLinkButton.setTextSize(textSize);
                    float parseFloat2 = parseFloat / 45.0f;
                    // The (int) casts truncate, so a scaled 24.9 px becomes 24.
                    int dimension = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_width) * parseFloat2);
                    int dimension2 = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_height) * parseFloat2);
                    int dimension3 = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_left) * parseFloat2);
                    int dimension4 = (int) (splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_icon_padding) * parseFloat2);
                    splashFragment.activity.getResources().getDimension(R.dimen.google_login_buttion_right_padding);
                    Resources resources = splashFragment.activity.getResources();
                    ThreadLocal threadLocal = ResourceCache.cache;
                    Drawable createFromXml = resources.getDrawable(R.drawable.google_logo, null);
                    if (createFromXml != null) {
                        // The icon box starts dimension3 from the left and is dimension wide and
                        // dimension2 tall.
                        createFromXml.setBounds(dimension3, 0, dimension + dimension3, dimension2);
                    }
                    splashFragment.googleButton.setCompoundDrawables(createFromXml, (Drawable) null, (Drawable) null, (Drawable) null);
                    // The gap between icon and text is half the icon width plus the scaled icon
                    // padding.
                    splashFragment.googleButton.setCompoundDrawablePadding((dimension / 2) + dimension4);
                    View googleButton = splashFragment.googleButton;
                    int i2 = dimension3 + dimension;
                    // Right padding equals the icon's left offset plus width plus padding,
                    // matching the room the icon takes on the left.
                    googleButton.setPadding(0, 0, i2 + dimension4, 0);
                    createFromXml = splashFragment.activity.getResources().getDrawable(R.drawable.email_link_logo, null);
                    if (createFromXml != null) {
                        // i2 is the same right edge the first icon uses, so both buttons get
                        // identical icon boxes.
                        createFromXml.setBounds(dimension3, 0, i2, dimension2);
                    }
                    splashFragment.emailLinkButton.setCompoundDrawables(createFromXml, (Drawable) null, (Drawable) null, (Drawable) null);
                    splashFragment.emailLinkButton.setCompoundDrawablePadding((dimension / 2) + dimension4);
                    splashFragment.emailLinkButton.setPadding(0, 0, i2 + dimension4, 0);
                    // java.util.Timer runs DelayedTask once after 5000 ms on its own background
                    // thread, not the UI thread; the Timer is kept in hideTimer so the fragment
                    // can reach it later.
                    DelayedTask delayedTask = new DelayedTask(splashFragment, 2);
                    Timer timer = new Timer();
                    splashFragment.hideTimer = timer;
                    timer.schedule(delayedTask, 5000L);
                    return;
                } catch (Throwable th6) {
                    MediaUtils.logException(th6);
                    return;
                }
            }
                
            case 19: {
                Provider provider = (Provider) this.target;
                Value providedValue = (Value) this.argument;
                // Only the first call made while value is UNSET stores the value and notifies;
                // later calls just log the error.
                if (provider.value == Provider.UNSET) {
                    ValueListener listener;
                    synchronized (provider) {
                        listener = provider.listener;
                        provider.listener = null;
                        provider.value = providedValue;
                    }
                    // The listener is taken and cleared under the lock but called after the lock
                    // is released, so onAvailable runs without holding the provider's monitor.
                    listener.onAvailable(providedValue);
                    return;
                }
                Log2.error("provide() can be called only once.");
                return;
            }
                
            case 20: {
                Collector collector = (Collector) this.target;
                Value value = (Value) this.argument;
                synchronized (collector) {
                    // Before list2 exists, the Value itself is queued in list1; afterwards, its
                    // unwrapped get() result goes to list2.
                    if (collector.list2 == null) {
                        collector.list1.add(value);
                    } else {
                        collector.list2.add(value.get());
                    }
                }
                return;
            }
                
            case 21: {
                TaskRunnable taskRunnable2 = (TaskRunnable) this.target;
                PickerBuilder builder = (PickerBuilder) this.argument;
                // For kinds 21 to 23, the task runnable's own target field must be a LoadBalancer.
                LoadBalancer loadBalancer = (LoadBalancer) taskRunnable2.target;
                PickerBuilder create = CallTask.create();
                PickResult result = (PickResult) builder.result1;
                // The status must be non-null and not OK; an OK status makes checkArgument throw
                // before anything is submitted.
                Checks.checkNotNull(result, "status");
                CallResult result2 = new CallResult(result, null);
                Checks.checkArgument("cannot use OK status: %s", result, !result.isOk());
                // Only the result of the freshly created builder is set; its options and metadata
                // are passed on as created.
                create.result1 = result2;
                CallOptions options = (CallOptions) create.options1;
                Metadata metadata = (Metadata) create.metadata1;
                loadBalancer.submit(new CallTask(result2, options, metadata));
                return;
            }
                
            case 22: {
                TaskRunnable taskRunnable3 = (TaskRunnable) this.target;
                PickerBuilder pickerBuilder = (PickerBuilder) this.argument;
                LoadBalancer loadBalancer2 = (LoadBalancer) taskRunnable3.target;
                // Submits the builder's result, options and metadata unchanged, with none of the
                // checks that kind 21 makes.
                CallResult result3 = (CallResult) pickerBuilder.result1;
                CallOptions options2 = (CallOptions) pickerBuilder.options1;
                Metadata metadata2 = (Metadata) pickerBuilder.metadata1;
                loadBalancer2.submit(new CallTask(result3, options2, metadata2));
                return;
            }
                
            case 23: {
                TaskRunnable taskRunnable4 = (TaskRunnable) this.target;
                IOException iOException = (IOException) this.argument;
                LoadBalancer loadBalancer3 = (LoadBalancer) taskRunnable4.target;
                PickerBuilder create2 = CallTask.create();
                // Builds UNAVAILABLE with the host from the owner HostInfo and the IOException as
                // cause; host db gives "Unable to resolve host db".
                PickResult withDescription = PickResult.UNAVAILABLE.withDescription("Unable to resolve host " + ((HostInfo) taskRunnable4.owner).host2).withCause(iOException);
                CallResult result5 = new CallResult(withDescription, null);
                Checks.checkArgument("cannot use OK status: %s", withDescription, !withDescription.isOk());
                create2.result1 = result5;
                CallOptions options3 = (CallOptions) create2.options1;
                Metadata metadata3 = (Metadata) create2.metadata1;
                loadBalancer3.submit(new CallTask(result5, options3, metadata3));
                return;
            }
                
            case 24: {
                ReleaseGuard releaseGuard = (ReleaseGuard) this.target;
                Runnable runnable = (Runnable) this.argument;
                // release() runs even when the runnable throws, and the exception then propagates.
                try {
                    runnable.run();
                } finally {
                    releaseGuard.release();
                }
                return;
            }
                
            case 25: {
                ThreadConfig threadConfig = (ThreadConfig) this.target;
                Runnable runnable2 = (Runnable) this.argument;
                // Priority and StrictMode policy are set on the current thread before the runnable
                // and remain after it; a null policy keeps the thread's existing one.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.policy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable2.run();
                return;
            }
                
            case 26: {
                Callable callable = (Callable) this.target;
                // The holder's value must be a ResultHandle. Any Exception from call(), or from
                // complete() itself, goes to fail(), while Errors propagate.
                Completion resultHandle = (ResultHandle) ((TypedHolder) this.argument).value;
                try {
                    resultHandle.complete(callable.call());
                    return;
                } catch (Exception e) {
                    resultHandle.fail(e);
                    return;
                }
            }
                
            case 27:
                ((FontCallback) this.target).onFontLoaded((Typeface) this.argument);
                return;
                
            // Reports the fixed status 100 together with the string argument.
            case 28:
                ((StatusListener) this.target).onStatus(100, (String) this.argument);
                return;
                
            // Any unmatched kind treats the pair as a Dispatcher and a String and dispatches with
            // FALSE; other types throw ClassCastException.
            default:
                ((Dispatcher) this.target).dispatch((String) this.argument, Boolean.FALSE);
                return;
        }
    }
}
