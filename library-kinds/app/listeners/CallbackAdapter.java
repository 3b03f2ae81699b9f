/*
 * A single class that plays many callback roles. The final kind field picks the role, and target
 * holds the object that role works on. Each method casts target to the type its role expects, so a
 * method only works on an instance built for that role. The constructors fix kind and usually
 * target: the Context constructor gives kind 24 with shared preferences, and the int constructor
 * gives kind 6 a one-count latch that the three task listeners count down. Roles cover window
 * insets (kinds 7, 11 and a padding default), menu callbacks (kind 12 or an action menu view),
 * swapping preview-renderer effects, crash breadcrumbs, translate model sources, and a
 * continuation that sends crash reports.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.internal.mlkit_translate.zzce;
import com.google.android.gms.internal.mlkit_translate.zzcg;
import com.google.android.gms.internal.mlkit_translate.zzci;
import com.google.android.gms.internal.mlkit_translate.zzoq;
import com.google.android.gms.internal.mlkit_translate.zzsc;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import tasks.TaskHandle;
import tasks.TaskListener;

import app.webrtc.FilterState;
import app.webrtc.PeerBase;
import app.webrtc.PreviewRenderer;

import analytics.AnalyticsReceiver;
import appcompat.ContextWrapperBase;
import appcompat.ToolbarHelper;
import breadcrumbs.BreadcrumbHost;
import app.cache.Dispatcher;
import callbacks.TaskResultCallback;
import component.ProvidedComponent;
import content.PermissionChecker;
import deps.Dependencies;
import dispatch.CrashCore;
import crashlytics.dispatch.CrashHandlerRef;
import crashlytics.dispatch.CrashReportController;
import dispatch.ReportSender;
import crashlytics.dispatch.ReportTask;
import downloads.ModelSource;
import errors.TranslateException;
import events.EventReceiver;
import graphics.InsetValues;
import layout.InsetPaddingHost;
import menu.MenuCallback;
import menu.MenuModel;
import models.ModelNames;
import passkeys.SignRequest;
import result.Callback;
import settings.AppSettings;
import signin.SignInFlow;
import startup.HttpClientHolder;
import startup31.HttpClientHolder31;
import telemetry.TranslateLogger;
import toolbar.ToolbarMenuListener;
import translate.LanguageLabel;
import util.Checks;
import widget.ActionMenuItemListener;
import widget.FitWindowsApi29;
import widget.FitWindowsHelper;
import widget.ToolbarItemListener;

import measurement.ConsentCodes;
import measurement.ConsentStatus;
import measurement.MeasurementHost;
import measurement.MeasurementLogger;
import measurement.MeasurementService;
import measurement.NetworkCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import viewcompat.CutoutInfo;
import viewcompat.InsetsBuilder;
import viewcompat.InsetsBuilder20;
import viewcompat.InsetsBuilder29;
import viewcompat.InsetsBuilder30;
import viewcompat.InsetsBuilder34;
import viewcompat.Listener;
import viewcompat.RootInsets;
import viewcompat.TagHolder;
import viewcompat.ViewPropertyHelper;
import viewcompat.ViewUtil;
import viewcompat.WindowInsetsWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public class CallbackAdapter implements RemoteCall, OnSuccessListener, OnFailureListener, OnCanceledListener, Listener, TaskListener, MenuCallback, EventReceiver, NetworkCallback, Callback, BreadcrumbHost, AnalyticsReceiver, SuccessContinuation, SdpObserver, EventHandler {

    /**
     * Shared instance, built on the first getInstance call with kind 0 and no target.
     */
    public static CallbackAdapter instance;

    // Selects which of the callback roles this instance plays.
    public final int kind;
    /**
     * Object the current role works on. It is null until a constructor or registerHandler sets it,
     * and takeInputStream sets it back to null when it hands the stream out.
     */
    public Object target;

    /**
     * Kind 24 detects a restore from backup. The marker file sits in the no-backup directory,
     * which Android leaves out of backups, so after a restore the marker is missing while the
     * restored preferences may still be there. If the marker exists, or cannot be created, nothing
     * happens. If the preferences are empty, the new marker alone is enough. Otherwise the
     * preferences are cleared, once.
     */
    public CallbackAdapter(Context context) {
        this.kind = 24;
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", 0);
        this.target = prefs;
        File noBackupDir = PermissionChecker.getNoBackupFilesDir(context);
        File file = new File(noBackupDir, "com.google.android.gms.appid-no-backup");
        if (file.exists()) {
            return;
        }
        try {
            if (!file.createNewFile()) {
                return;
            }
            boolean empty = false;
            // The read takes the same lock as the synchronized clearPrefs, so it never sees a
            // clear that is half done.
            synchronized (this) {
                empty = prefs.getAll().isEmpty();
            }
            if (empty) {
                return;
            }
            Log.i("FirebaseMessaging", "App restored, clearing state");
            clearPrefs();
        } catch (IOException e) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                e.getMessage();
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CallbackAdapter getInstance() {
        if (instance == null) {
            instance = new CallbackAdapter(0, false);
        }
        return instance;
    }

    /**
     * Builds an object with "name" and "parameters" keys. For example, a bundle holding item=3
     * with name "view" gives name "view" and parameters {"item":3}. JSONObject.put throws
     * JSONException for values it refuses, such as a non-finite double.
     */
    public static String bundleToJson(Bundle bundle, String str) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        json.put("name", str);
        json.put("parameters", params);
        return json.toString();
    }

    public static CallbackAdapter forSingleChar(String str) {
        ConsentStatus status = ConsentStatus.UNINITIALIZED;
        // Only a string of exactly one character is decoded. Null, empty or longer strings keep
        // UNINITIALIZED. The status becomes the target of a kind 15 instance.
        if (!TextUtils.isEmpty(str) && str.length() <= 1) {
            status = ConsentCodes.fromChar(str.charAt(0));
        }
        return new CallbackAdapter(status, 15);
    }

    @Override
    public void registerHandler(CrashHandlerRef crashHandlerRef) {
        // Stores the handler that logEvent needs. Until this runs, logEvent drops every event.
        this.target = crashHandlerRef;
        Log.isLoggable("FirebaseCrashlytics", 3);
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public void accept(Object obj, Object obj2) {
        try {
            SignRequest request = (SignRequest) this.target;
            com.google.android.gms.common.internal.f_2 client = (zzp) obj;
            TaskCompletionSource source = (TaskCompletionSource) obj2;
            TaskResultCallback callback = new TaskResultCallback(source);
            ((zzs) client.getService()).zzc(callback, request);
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so checked exceptions from the service
            // call reach the caller without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onResponse(String str, int status, Throwable error, byte[] body, Map headers) {
        ((MeasurementService) this.target).handleResponse(str, status, error, body, headers);
    }

    @Override
    public void onActivityResult(Object obj) {
        int resultCode = ((FirebaseAuthUIAuthenticationResult) obj).getResultCode();
        SignInFlow signInFlow = (SignInFlow) this.target;
        EventHandler handler = signInFlow.pendingHandler;
        if (resultCode != -1) {
            if (handler != null) {
                SharedPools.pool.getClass();
                try {
                    handler.onCancelled();
                } catch (Throwable e) {
                    ErrorHandler.handle(e);
                }
            }
        } else {
            signInFlow.pendingHandler = null;
            if (handler != null) {
                signInFlow.launch(handler);
            }
        }
    }

    @Override
    public void onDiscard(Object obj) {
        FilterState filterState = (FilterState) obj;
        synchronized (((PreviewRenderer) this.target)) {
            PreviewRenderer previewRenderer = (PreviewRenderer) this.target;
            if (previewRenderer.pendingEffect == filterState) {
                previewRenderer.pendingEffect = null;
            }
        }
        filterState.release();
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        WindowInsetsWrapper result = insets;
        switch (this.kind) {
            // Kind 7 runs once: the listener removes itself on its first call. It keeps the cutout
            // only when there is one and returns the insets unchanged.
            case 7: {
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.insetsListenerCalled = true;
                WeakHashMap views = TagHolder.views;
                ViewPropertyHelper.setInsetsListener(view, null);
                CutoutInfo cutout = insets.impl.getCutout();
                if (cutout != null) {
                    mainActivity.insetsHolder = cutout;
                }
                return insets;
            }
            // Kind 11 pushes the mode view below the system insets and keeps a guard view that
            // fills the area above it. When the guard is shown and overlay mode is off, it also
            // consumes the top inset.
            case 11: {
                // The original top is kept so the insets are rebuilt only when the top value
                // really changes.
                int originalTop = insets.getTop();
                ContextWrapperBase contextWrapperBase = (ContextWrapperBase) this.target;
                Context context = contextWrapperBase.context;
                int newTop = insets.getTop();
                View modeView = contextWrapperBase.modeView;
                boolean showGuard;
                // Without margin layout params the mode view cannot be moved, so the guard is
                // simply hidden.
                if (modeView != null && modeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams modeParams = (ViewGroup.MarginLayoutParams) contextWrapperBase.modeView.getLayoutParams();
                    boolean paramsChanged;
                    if (contextWrapperBase.modeView.isShown()) {
                        // The two rects are allocated on the first shown pass and reused after
                        // that.
                        if (contextWrapperBase.insetsRect == null) {
                            contextWrapperBase.insetsRect = new Rect();
                            contextWrapperBase.localInsetsRect = new Rect();
                        }
                        Rect rect = contextWrapperBase.insetsRect;
                        Rect rect2 = contextWrapperBase.localInsetsRect;
                        rect.set(insets.getLeft(), insets.getTop(), insets.getRight(), insets.getBottom());
                        ViewGroup viewGroup = contextWrapperBase.decorGroup;
                        // On API 29 and later the helper computes the fitted insets into rect. On
                        // older APIs the hidden View.computeFitSystemWindows is called through
                        // reflection; if the lookup or the call fails, rect keeps the raw insets.
                        if (Build.VERSION.SDK_INT >= 29) {
                            boolean initialized = FitWindowsHelper.initialized;
                            FitWindowsApi29.compute(viewGroup, rect, rect2);
                        } else {
                            // The lookup runs only once, because initialized is set before it is
                            // tried. A missing method leaves computeMethod null, and later calls
                            // skip it.
                            if (!FitWindowsHelper.initialized) {
                                FitWindowsHelper.initialized = true;
                                try {
                                    Method declaredMethod = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                                    FitWindowsHelper.computeMethod = declaredMethod;
                                    if (!declaredMethod.isAccessible()) {
                                        FitWindowsHelper.computeMethod.setAccessible(true);
                                    }
                                } catch (NoSuchMethodException unused) {
                                }
                            }
                            Method method = FitWindowsHelper.computeMethod;
                            if (method != null) {
                                try {
                                    method.invoke(viewGroup, rect, rect2);
                                } catch (Exception unused2) {
                                }
                            }
                        }
                        int top = rect.top;
                        int left = rect.left;
                        int right = rect.right;
                        ViewGroup viewGroup2 = contextWrapperBase.decorGroup;
                        WeakHashMap views = TagHolder.views;
                        WindowInsetsWrapper rootInsets = RootInsets.get(viewGroup2);
                        // Root side insets place the guard; each is 0 when the decor group has no
                        // root insets.
                        int rootLeft = rootInsets == null ? 0 : rootInsets.getLeft();
                        int rootRight = rootInsets == null ? 0 : rootInsets.getRight();
                        // Margins are written only when one of them differs, and paramsChanged
                        // then triggers a single setLayoutParams at the end.
                        if (modeParams.topMargin == top && modeParams.leftMargin == left && modeParams.rightMargin == right) {
                            paramsChanged = false;
                        } else {
                            modeParams.topMargin = top;
                            modeParams.leftMargin = left;
                            modeParams.rightMargin = right;
                            paramsChanged = true;
                        }
                        // The guard is created once, when the first positive top arrives. It
                        // starts GONE (8), spans the full width (-1) with a height equal to the
                        // mode view's top margin, uses gravity 51 (top and left), and is added
                        // last in the decor group.
                        if (top > 0 && contextWrapperBase.guardView == null) {
                            View newGuard = new View(context);
                            contextWrapperBase.guardView = newGuard;
                            newGuard.setVisibility(8);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, modeParams.topMargin, 51);
                            layoutParams.leftMargin = rootLeft;
                            layoutParams.rightMargin = rootRight;
                            contextWrapperBase.decorGroup.addView(contextWrapperBase.guardView, -1, layoutParams);
                        } else {
                            View existingGuard = contextWrapperBase.guardView;
                            if (existingGuard != null) {
                                ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) existingGuard.getLayoutParams();
                                int height = guardParams.height;
                                int topMargin = modeParams.topMargin;
                                // An existing guard is laid out again only when its height or side
                                // margins are out of date, which avoids needless layout passes.
                                if (height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                                    guardParams.height = topMargin;
                                    guardParams.leftMargin = rootLeft;
                                    guardParams.rightMargin = rootRight;
                                    contextWrapperBase.guardView.setLayoutParams(guardParams);
                                }
                            }
                        }
                        View currentGuard = contextWrapperBase.guardView;
                        showGuard = currentGuard != null;
                        // The colour is chosen only while the guard is not VISIBLE (0). System UI
                        // flag 8192, the light status bar flag, picks the light guard colour.
                        if (showGuard && currentGuard.getVisibility() != 0) {
                            View tintedGuard = contextWrapperBase.guardView;
                            tintedGuard.setBackgroundColor((tintedGuard.getWindowSystemUiVisibility() & 8192) != 0 ? PermissionChecker.getColor(context, R.color.abc_decor_view_status_guard_light) : PermissionChecker.getColor(context, R.color.abc_decor_view_status_guard));
                        }
                        // For example, with a top inset of 63 and overlay off, the mode view gets
                        // top margin 63, the guard height 63, and the insets go on with top 0.
                        if (!contextWrapperBase.overlayMode && showGuard) {
                            newTop = 0;
                        }
                    } else if (modeParams.topMargin != 0) {
                        modeParams.topMargin = 0;
                        showGuard = false;
                        paramsChanged = true;
                    } else {
                        showGuard = false;
                        paramsChanged = false;
                    }
                    if (paramsChanged) {
                        contextWrapperBase.modeView.setLayoutParams(modeParams);
                    }
                } else {
                    showGuard = false;
                }
                View guardView = contextWrapperBase.guardView;
                if (guardView != null) {
                    // 0 is VISIBLE and 8 is GONE.
                    guardView.setVisibility(showGuard ? 0 : 8);
                }
                // Rebuilds the insets with only the system top replaced. The builder class depends
                // on the SDK level: 34, 30, 29, or older.
                if (originalTop != newTop) {
                    int left = insets.getLeft();
                    int right = insets.getRight();
                    int bottom = insets.getBottom();
                    int sdk = Build.VERSION.SDK_INT;
                    InsetsBuilder builder;
                    if (sdk >= 34) {
                        builder = new InsetsBuilder34(insets);
                    } else if (sdk >= 30) {
                        builder = new InsetsBuilder30(insets);
                    } else if (sdk >= 29) {
                        builder = new InsetsBuilder29(insets);
                    } else {
                        builder = new InsetsBuilder20(insets);
                    }
                    builder.setSystemInsets(InsetValues.of(left, newTop, right, bottom));
                    result = builder.build();
                }
                WeakHashMap views = TagHolder.views;
                // Lets the view apply the insets as it normally would. If the view returns
                // different insets, those are wrapped and returned in place of the computed ones.
                WindowInsets platformInsets = result.toWindowInsets();
                if (platformInsets != null) {
                    WindowInsets dispatched = ViewUtil.dispatchInsets(view, platformInsets);
                    if (!dispatched.equals(platformInsets)) {
                        result = WindowInsetsWrapper.wrap(view, dispatched);
                    }
                }
                return result;
            }
            // The default role stores the bottom, left and right insets, but not the top, and then
            // recomputes padding. The insets are returned unconsumed.
            default: {
                InsetPaddingHost host = (InsetPaddingHost) this.target;
                host.bottomInset = insets.getBottom();
                host.leftInset = insets.getLeft();
                host.rightInset = insets.getRight();
                host.updatePadding();
                return insets;
            }
        }
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
        switch (this.kind) {
            case 12:
                ToolbarHelper toolbarHelper = (ToolbarHelper) this.target;
                boolean overflowShowing = toolbarHelper.toolbarWrapper.toolbar.isOverflowMenuShowing();
                Window.Callback windowCallback = toolbarHelper.windowCallback;
                if (overflowShowing) {
                    windowCallback.onPanelClosed(108, menu);
                } else if (windowCallback.onPreparePanel(0, null, menu)) {
                    windowCallback.onMenuOpened(108, menu);
                }
                break;
            default:
                MenuCallback menuCallback = ((ActionMenuView) this.target).F;
                if (menuCallback != null) {
                    menuCallback.onMenuModeChange(menu);
                }
                break;
        }
    }

    @Override
    public Object get() {
        Dependencies dependencies = (Dependencies) ((Dispatcher) this.target).delegate;
        return new ProvidedComponent(dependencies);
    }

    @Override
    public void logEvent(Bundle bundle, String str) {
        CrashHandlerRef crashHandlerRef = (CrashHandlerRef) this.target;
        if (crashHandlerRef != null) {
            try {
                String event = "$A$:" + bundleToJson(bundle, str);
                CrashReportController crashReportController = crashHandlerRef.controller;
                long elapsed = System.currentTimeMillis() - crashReportController.startTimeMillis;
                crashReportController.backgroundExecutor.executor.submit(new ReportTask(crashReportController, elapsed, event, 0));
            } catch (JSONException unused) {
            }
        }
    }

    /**
     * commit writes synchronously. The lock matches the read in the Context constructor.
     */
    public synchronized void clearPrefs() {
        ((SharedPreferences) this.target).edit().clear().commit();
    }

    @Override
    public void onPair(Object obj, Object obj2) {
        FilterState replaced;
        FilterState incoming = (FilterState) obj;
        String str = (String) obj2;
        synchronized (((PreviewRenderer) this.target)) {
            PreviewRenderer previewRenderer = (PreviewRenderer) this.target;
            if (previewRenderer.released) {
                incoming.release();
                return;
            }
            FilterState pending = previewRenderer.pendingEffect;
            if (pending != null && pending != incoming) {
                incoming.release();
                return;
            }
            replaced = null;
            previewRenderer.pendingEffect = null;
            // An RGB shader resets the YUV source to the built-in default and installs str as the
            // RGB source. A dirty flag is set only when a source actually changes, so programs are
            // rebuilt only then.
            if (str.contains("RGB_FRAGMENT_SHADER")) {
                PreviewRenderer previewRenderer2 = (PreviewRenderer) this.target;
                if (!previewRenderer2.yuvShader.equals("// YUV_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n\nvoid main() {\n  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n}\n")) {
                    previewRenderer2.yuvShader = "// YUV_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n\nvoid main() {\n  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n}\n";
                    previewRenderer2.yuvProgramDirty = true;
                }
                PreviewRenderer previewRenderer3 = (PreviewRenderer) this.target;
                if (!previewRenderer3.rgbShader.equals(str)) {
                    previewRenderer3.rgbShader = str;
                    previewRenderer3.rgbProgramDirty = true;
                }
            } else {
                // Any other string resets the RGB source to the built-in default. str replaces the
                // YUV source only if it carries the YUV marker; otherwise the current YUV source
                // is kept.
                PreviewRenderer previewRenderer4 = (PreviewRenderer) this.target;
                if (!previewRenderer4.rgbShader.equals("// RGB_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D rgb_tex;\n\nvoid main() {\n  gl_FragColor = texture2D(rgb_tex, interp_tc);\n}\n")) {
                    previewRenderer4.rgbShader = "// RGB_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D rgb_tex;\n\nvoid main() {\n  gl_FragColor = texture2D(rgb_tex, interp_tc);\n}\n";
                    previewRenderer4.rgbProgramDirty = true;
                }
                PreviewRenderer previewRenderer5 = (PreviewRenderer) this.target;
                if (str.contains("YUV_FRAGMENT_SHADER") && !previewRenderer5.yuvShader.equals(str)) {
                    previewRenderer5.yuvShader = str;
                    previewRenderer5.yuvProgramDirty = true;
                }
            }
            // If the incoming filter is already primary, nothing is replaced and nothing is
            // released.
            PreviewRenderer previewRenderer6 = (PreviewRenderer) this.target;
            FilterState current = previewRenderer6.primaryEffect;
            if (current != incoming) {
                previewRenderer6.primaryEffect = incoming;
                replaced = current;
            }
        }
        // The replaced filter is released outside the lock, so release work never runs while the
        // renderer is locked.
        if (replaced != null) {
            replaced.release();
        }
    }

    @Override
    public Object getValue() {
        return target;
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        switch (this.kind) {
            case 12:
                return false;
            default:
                ActionMenuItemListener itemListener = ((ActionMenuView) this.target).K;
                boolean handled = false;
                if (itemListener != null) {
                    Toolbar toolbar = (Toolbar) ((Dispatcher) itemListener).delegate;
                    boolean selected;
                    if (toolbar.Q.onMenuItemSelected(menuItem)) {
                        selected = true;
                    } else {
                        ToolbarItemListener toolbarItemListener = toolbar.S;
                        selected = toolbarItemListener != null ? ((ToolbarHelper) ((ToolbarMenuListener) toolbarItemListener).owner).windowCallback.onMenuItemSelected(0, menuItem) : false;
                    }
                    if (selected) {
                        handled = true;
                    }
                }
                return handled;
        }
    }

    /**
     * Hands the stream over and clears target, so a second call returns null and closing the
     * stream is the caller's job.
     */
    public InputStream takeInputStream() {
        InputStream inputStream = (InputStream) this.target;
        this.target = null;
        return inputStream;
    }

    /**
     * removeViewAt still runs when getChildAt returns null, so the index must be valid for the
     * RecyclerView.
     */
    public void removeChildView(int index) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        View childAt = recyclerView.getChildAt(index);
        if (childAt != null) {
            RecyclerView.I(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    @Override // com.google.android.gms.tasks.OnCanceledListener
    public void onCanceled() {
        ((CountDownLatch) this.target).countDown();
    }

    @Override // org.webrtc.SdpObserver
    public void onCreateFailure(String str) {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // org.webrtc.SdpObserver
    public void onCreateSuccess(SessionDescription sessionDescription) {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        ((CountDownLatch) this.target).countDown();
    }

    @Override // org.webrtc.SdpObserver
    public void onSetFailure(String str) {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // org.webrtc.SdpObserver
    public void onSetSuccess() {
        String tag = ((PeerBase) this.target).tag;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        ((CountDownLatch) this.target).countDown();
    }

    // Builds the two download locations of the on-device translation model for the given language.
    public ArrayList resolveModelSources(Context context, LanguageLabel label) throws TranslateException {
        TranslateLogger logger = (TranslateLogger) this.target;
        String modelName = ModelNames.forLanguage(label.languageCode);
        String metadata;
        try {
            // The \A delimiter makes next() return the whole resource as a single token. Each
            // failure below logs its own error code and throws TranslateException with code 13.
            try (InputStream stream = context.getResources().openRawResource(R.raw.translate_models_metadata)) {
                metadata = new Scanner(stream).useDelimiter("\\A").next();
            }
        } catch (Resources.NotFoundException | IOException e) {
            logger.logError(zzsc.METADATA_FILE_UNAVAILABLE, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD);
            throw new TranslateException(13, "Translate metadata could not be located.", e);
        }
        zzce root;
        try {
            root = zzcg.zzb(metadata).zzb();
        } catch (zzci parseError) {
            logger.logError(zzsc.METADATA_JSON_INVALID, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD);
            throw new TranslateException(13, "Translate metadata could not be parsed.", parseError);
        }
        zzce highPackages = root.zzc("PKG_HIGH");
        zzce lowPackages = root.zzc("PKG_LOW");
        // The model must be listed in PKG_HIGH or PKG_LOW; when it is in both, the high entry's
        // hash is used.
        if (!highPackages.zzg(modelName) && !lowPackages.zzg(modelName)) {
            logger.logError(zzsc.METADATA_ENTRY_NOT_FOUND, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD);
            throw new TranslateException("Could not locate the model metadata.", 13);
        }
        String hash;
        try {
            // A missing or wrongly typed HASH entry shows up as one of the three caught
            // exceptions.
            hash = (highPackages.zzg(modelName) ? highPackages.zza(modelName) : lowPackages.zza(modelName)).zzb().zzd("HASH").zze();
        } catch (IllegalStateException | NullPointerException | ClassCastException e) {
            logger.logError(zzsc.METADATA_HASH_NOT_FOUND, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD);
            throw new TranslateException(13, "Could not locate model's hash.", e);
        }
        // Both sources share the same id and hash and differ only in host. The primary comes first
        // and the fallback second.
        ArrayList list = new ArrayList<>(2);
        int modelKind = LanguageLabel.modelKind;
        Uri primaryUri = Uri.parse("https://redirector.gvt1.com/edgedl/translate/offline/v5/high/r29/" + modelName + ".zip");
        list.add(new ModelSource("COM.GOOGLE.BASE_TRANSLATE:".concat(modelName), primaryUri, hash));
        Uri fallbackUri = Uri.parse("https://dl.google.com/translate/offline/v5/high/r29/" + modelName + ".zip");
        list.add(new ModelSource("COM.GOOGLE.BASE_TRANSLATE:".concat(modelName), fallbackUri, hash));
        return list;
    }

    @Override
    public void onResult(Object obj) {
    }

    /**
     * The logger is checked for initialization first. Level 3 is Log.DEBUG.
     */
    public boolean isLoggable() {
        MeasurementLogger logger = ((MeasurementHost) this.target).logger;
        MeasurementHost.checkInitialized(logger);
        return Log.isLoggable(logger.getLogTag(), 3);
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        AppSettings settings = (AppSettings) obj;
        ReportSender sender = ((CrashCore) this.target).sender;
        if (settings == null) {
            return Tasks.forResult(null);
        }
        return Tasks.whenAll(ReportSender.sendPending(sender), sender.transport.sendReports(null, sender.executors.background));
    }

    /**
     * The boolean is not read; target stays null.
     */
    public CallbackAdapter(int i, boolean z) {
        this.kind = i;
    }

    /**
     * The general constructor: any kind, with obj as the object its role methods cast target to.
     */
    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Kind 9. checkNotNull rejects a null handle before it is stored.
     */
    public CallbackAdapter(TaskHandle taskHandle) {
        this.kind = 9;
        Checks.checkNotNull(taskHandle, "object");
        this.target = taskHandle;
    }

    /**
     * Kind 6 gets a latch with count 1 for the task listeners, kind 25 gets no target, and every
     * other kind gets a counter starting at 0.
     */
    public CallbackAdapter(int i) {
        this.kind = i;
        switch (i) {
            case 6:
                this.target = new CountDownLatch(1);
                break;
            case 25:
                this.target = null;
                break;
            default:
                this.target = new AtomicInteger(0);
                break;
        }
    }

    /**
     * Kind 29. The holder class depends on whether the SDK is 31 or later, and init runs before
     * the holder is stored.
     */
    public CallbackAdapter(MainActivity mainActivity) {
        this.kind = 29;
        HttpClientHolder holder = Build.VERSION.SDK_INT >= 31 ? new HttpClientHolder31(mainActivity) : new HttpClientHolder(mainActivity);
        holder.init();
        this.target = holder;
    }

    /**
     * target is obj2, which the role methods cast as needed.
     */
    public CallbackAdapter(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj2;
    }

    /**
     * Kind 23, whose then() reads the crash core's sender.
     */
    public CallbackAdapter(CrashCore crashCore, String str) {
        this.kind = 23;
        this.target = crashCore;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
