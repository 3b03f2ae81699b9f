/*
 * Wraps one value whose type is chosen by kind, so a single class serves many unrelated roles:
 * tracking sticker downloads, capturing pixels, holding consent settings, parsing message extras,
 * measuring list layouts and handling task callbacks. Constructors fix kind and build or store the
 * value. Each method then casts value to the type it needs, so calling it on a holder of another
 * kind throws ClassCastException. Only toString and onComplete branch on kind themselves. The
 * sticker methods share one LinkedHashMap of downloads and take its lock, so loadSticker's lookup,
 * trim and insert happen as one step against other callers.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.bridge2.DebugLog;
import app.bridge2.MediaPicker;
import app.gl.StickerDownloader;
import app.gl.StatusListener;
import app.results.ErrorResult;
import app.tasks2.Action;
import app.tasks2.DeferredTask;
import app.tasks2.NotificationHelper;
import app.tasks2.StateCallback;

import com.google.android.gms.internal.mlkit_translate.zznh;
import com.google.android.gms.internal.mlkit_translate.zzoq;
import com.google.android.gms.internal.mlkit_translate.zzor;
import com.google.android.gms.internal.mlkit_translate.zzoz;
import com.google.android.gms.internal.mlkit_translate.zzup;
import com.google.android.gms.internal.mlkit_translate.zzvd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.protobuf.ThrowHelpers;

import h6.b4_2;
import h6.f4;
import h6.m2_2;
import h6.t1_2;

import j$.util.Objects;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.atomic.AtomicLong;

import n.a3_2;

import org.json.JSONArray;
import org.json.JSONException;

import vixr.bermuda.MyApplication;

public final class TypedHolder implements a2.p1_2, OnCompleteListener, d.b_2, k2.b_2, Action, StateCallback, a3_2, m2_2, f4, m.w_2, q4.b_2 {
    /**
     * Shared singleton, created lazily by getInstance and never reset there.
     */
    public static TypedHolder instance;

    /**
     * Fixed at construction; decides which type value holds and which branch toString and
     * onComplete take.
     */
    public final int kind;
    /**
     * Public and reassignable; its type must match kind for each method's cast to succeed.
     */
    public Object value;

    /**
     * Synchronized so two threads calling it first at the same time get the same holder; the
     * singleton has kind 0 and an empty list as its value.
     */
    public static synchronized TypedHolder getInstance() {
        if (instance == null) {
            final TypedHolder holder = new TypedHolder(0, false);
            holder.value = Collections.emptyList();
            instance = holder;
        }
        return instance;
    }

    /**
     * Reports whether a sticker can be used without downloading. It gives false when the id or app
     * context is null or a download for that id is still in the map. It gives true when the assets
     * hold a non-empty "sticker/<id>" folder or external storage has a "sticker/<id>/" directory.
     * Errors in either check are printed and fall through to the next check.
     */
    public synchronized boolean hasSticker(String id) {
        if (id == null) return false;
        final String downloadPath = "sticker/"+id;
        final Context context = MyApplication.getAppContext();
        if (context == null) return false;
        // The map lock is held only for the lookup; the slower asset and file checks run outside
        // it.
        synchronized (((LinkedHashMap<String, StickerDownloader>)value)) {
            if (((LinkedHashMap<String, StickerDownloader>)value).get(id) != null)
                return false;
        }
        try {
            final AssetManager assets = context.getAssets();
            if (assets != null) {
                final String[] files = assets.list(downloadPath);
                if (files != null && files.length != 0) return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            // getExternalFilesDir can return null, in which case getPath throws and the catch
            // turns that into a false result.
            final String assetPath = context.getExternalFilesDir(null).getPath() + "/sticker/" + id + "/";
            final File directory = new File(assetPath);
            if (directory.isDirectory()) return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Increments the counter that the default-kind constructor creates; any other value type
     * throws ClassCastException.
     */
    @Override public void run() {
        ((AtomicLong)value).getAndAdd(1);
    }

    /**
     * Builds a fresh container for the kind: 15 gets an empty EnumMap keyed by t1_2, 21 a
     * LinkedHashMap for sticker downloads, 29 a new qc.a_2, and every other kind an AtomicLong
     * starting at 0.
     */
    public TypedHolder(final int kind) {
        this.kind = kind;
        switch (kind) {
        case 15: value = new EnumMap<>(t1_2.class); break;
        case 21: value = new LinkedHashMap<>(); break;
        case 29: value = new qc.a_2(); break;
        default: value = new AtomicLong();
        }
    }
    /**
     * Stores the given value as it is under the given kind, with no check that the two match.
     */
    public TypedHolder(final Object value, final int kind) {
        this.kind = kind;
        this.value = value;
    }
    /**
     * Copies the entries into a new EnumMap, so later changes to the caller's map do not reach
     * this holder.
     */
    public TypedHolder(final EnumMap<t1_2, h6.h> values) {
        kind = 15;
        value = new EnumMap<>(t1_2.class);
        ((EnumMap<t1_2, h6.h>)value).putAll(values);
    }
    /**
     * requireNonNull makes a null store fail here rather than at its first use in g.
     */
    public TypedHolder(final l2.c_2 store) {
        kind = 8;
        Objects.requireNonNull(store);
        value = store;
    }
    /** Reads the current framebuffer into an RGBA pixel array. */
    public TypedHolder(final int width, final int height, final boolean unused) {
        kind = 26;
        // glReadPixels writes width*height RGBA pixels straight into this array through the
        // wrapping buffer; for example, a 4x2 read fills 8 ints.
        final int[] pixels = new int[width * height];
        value = pixels;
        final IntBuffer buffer = IntBuffer.wrap(pixels);
        ((Buffer) buffer).position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    }
    /**
     * Leaves value null; callers set it afterwards, as getInstance does.
     */
    public TypedHolder(final int kind, final boolean unused) {
        this.kind = kind;
    }
    /**
     * Snapshots source.a into a String[], which toString reads in pairs under kind 18.
     */
    public TypedHolder(final bc.h source) {
        kind = 18;
        final ArrayList entries = source.a;
        value = (String[]) entries.toArray(new String[entries.size()]);
    }
    /**
     * Stores a copy of the extras, so the caller's later edits do not change what the getters
     * read.
     */
    public TypedHolder(final Bundle data) {
        kind = 23;
        // Null data always ends in a throw; throw null runs only if ThrowHelpers.throwNullPointer returns.
        if (data == null) {
            ThrowHelpers.throwNullPointer("data");
            throw null;
        }
        value = new Bundle(data);
    }


    /**
     * If a download for the id already exists, handler is added to it. Otherwise, if the sticker
     * directory already exists on external storage, a task for handler and id runs on the shared
     * pool and the method returns. Failing both, the map is trimmed and a new downloader is
     * registered with handler and started. The whole sequence runs under the map lock, so two
     * callers for the same id share one downloader.
     */
    public void loadSticker(String stickerId, final StatusListener handler) {
        if (stickerId == null) return;
        final Context context = MyApplication.getAppContext();
        if (context == null) return;
        synchronized (((LinkedHashMap<String, StickerDownloader>)value)) {
            StickerDownloader downloader = ((LinkedHashMap<String, StickerDownloader>)value).get(stickerId);
            if (downloader != null) {
                downloader.addListener(handler);
            } else {
                try {
                    String assetPath = context.getExternalFilesDir(null).getPath() + "/sticker/" + stickerId + "/";
                    File directory = new File(assetPath);
                    if (directory.isDirectory()) {
                        SharedPools.pool.execute(new androidx.activity.TargetArgumentTask(28, handler, stickerId), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Trimming happens before the insert, so the map can hold four entries right after
                // this put.
                trimCache();
                downloader = new StickerDownloader(this, stickerId);
                downloader.addListener(handler);
                ((LinkedHashMap<String, StickerDownloader>)value).put(stickerId, downloader);
                try {
                    downloader.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((LinkedHashMap<String, StickerDownloader>)value).remove(stickerId);
                }
            }
        }
    }

    /** Keeps at most three downloads, cancelling the later entries. */
    public void trimCache() {
        // Example: with five entries, indices 4 and 3, the two most recently inserted since
        // LinkedHashMap keeps insertion order, are flagged cancelled and removed, leaving the
        // first three.
        synchronized (((LinkedHashMap<String, StickerDownloader>)value)) {
            final int count = ((LinkedHashMap<String, StickerDownloader>)value).size();
            if (count >= 4) {
                try {
                    // Keys are copied to an array first, because removing from the map while
                    // iterating its key set would throw ConcurrentModificationException.
                    final String[] downloaderLinks = ((LinkedHashMap<String, StickerDownloader>)value).keySet().toArray(new String[count]);
                    for (int j=count-1; j >= 3; j--) {
                        final StickerDownloader downloader = ((LinkedHashMap<String, StickerDownloader>)value).get(downloaderLinks[j]);
                        if (downloader != null) {
                            downloader.cancelled = true;
                            ((LinkedHashMap<String, StickerDownloader>)value).remove(downloaderLinks[j]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the "gcm.n.e" extra, or its "gcm.notification.e" form, is the string "1"; any
     * other value or a missing key gives false, and null extras throw.
     */
    public static boolean isNotificationFlagSet(final Bundle extras) {
        return "1".equals(extras.getString("gcm.n.e")) || "1".equals(extras.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    public static void getLocalizationResourceForKey(final String key) {
        if (key.startsWith("gcm.n.")) key.substring(6);
    }

    /**
     * Returns null instead of throwing when the copy cannot be allocated or bitmap creation fails;
     * only the allocation failure is also passed to MediaUtils.logException.
     */
    public static Bitmap createBitmapFromPixels(final int width, final int height, int[] pixels) {
        int[] localPixels;
        try {
            localPixels = new int[pixels.length];
        } catch (Throwable err) {
            err.printStackTrace();
            MediaUtils.logException(err);
            return null;
        }
        try {
            // swap the red and blue channels
            for (int index = 0, sourceLen = pixels.length; index < sourceLen; index++) {
                int pixel = pixels[index];
                // Example: 0xAABBCCDD keeps 0xAA and 0xCC in place and swaps the outer bytes,
                // giving 0xAADDCCBB; the 0xFF mask discards the sign bits that >> 16 copies in.
                localPixels[index] = (pixel & 0xFF00FF00) | ((pixel << 16) & 0xFF0000) | ((pixel >> 16) & 0xFF);
            }
            return Bitmap.createBitmap(localPixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable err) {
            err.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the camera activity result. A non-OK result, a missing temp file or a null URI each
     * report null to the picker and log a null choice. On success, a task carrying this holder and
     * the file URI is posted to run after 2000 ms.
     */
    @Override
    public void d(final Object result) {
        final d.a_2 m = (d.a_2) result;
        final int result_id = m.a;
        final MediaPicker parent_wr = (MediaPicker) value;
        if (result_id != Activity.RESULT_OK) {
            parent_wr.notifyImageUpdated(null);
            MediaPicker.logChosenFile(null);
            return;
        }
        parent_wr.ensureTempFile();
        final File target = parent_wr.tempFile;
        if (target == null) {
            parent_wr.notifyImageUpdated(null);
            MediaPicker.logChosenFile(null);
            return;
        }
        Uri targetId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            targetId = FileProvider.getUriForFile(parent_wr.activity, "vixr.bermuda.provider", target);
        } else {
            targetId = Uri.fromFile(target);
        }
        if (targetId == null) {
            parent_wr.notifyImageUpdated(null);
            MediaPicker.logChosenFile(null);
            return;
        }
        SharedPools.pool.postDelayed(new androidx.activity.TargetArgumentTask(13, this, targetId), 2000L);
    }

    /**
     * Maps a numeric source code to a setting and stores it for category: -30 gives TCF, -20 and 0
     * both give API, -10 gives MANIFEST, 30 gives INITIALIZATION, and anything else gives UNSET.
     * For example, source 10 stores UNSET.
     */
    public void putConsentCode(final t1_2 category, final int source) {
        final h6.h val;
        switch (source) {
        case -30:
            val = h6.h.TCF;
            break;
        case -20:
            val = h6.h.API;
            break;
        case -10:
            val = h6.h.MANIFEST;
            break;
        case 0:
            val = h6.h.API;
            break;
        case 30:
            val = h6.h.INITIALIZATION;
            break;
        default:
            val = h6.h.UNSET;
            break;
        }
        ((EnumMap<t1_2, h6.h>)value).put(category, val);
    }

    public void putConsentValue(final t1_2 category, final h6.h info) {
        ((EnumMap<t1_2, h6.h>)value).put(category, info);
    }

    /**
     * id is only null-checked; the result wraps whatever q() returns from the stored store.
     */
    @Override
    public k2.a_2 g(final String id) {
        Objects.requireNonNull(id);
        return new e2.a_2(((l2.c_2)value).q());
    }

    /**
     * Returns value with no cast, so it works for a holder of any kind, such as the kind 28
     * Context holder built in buildComponent.
     */
    @Override
    public Object get() {
        return value;
    }

    /**
     * Requires value to be a Context, then wires a component from providers. Each step reads
     * fields set by an earlier one: b before d, d before the store provider, and a and c before
     * the scheduler and uploader. Reordering these lines would pass null into the later
     * constructors.
     */
    public o4.k_2 buildComponent() {
        final Context context = (Context) value;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        final o4.k_2 component = new o4.k_2();
        component.a = q4.a_2.a(o4.m_2.a);
        final TypedHolder contextHolder = new TypedHolder(context, 28);
        component.b = contextHolder;
        final p4.d_2 contextFactory = new p4.d_2(contextHolder, 0);
        component.c = q4.a_2.a(new m5.m_2(8, contextHolder, contextFactory));
        final TypedHolder holder = component.b;
        component.d = new t8.h(holder);
        final dd.a_2 schemaProvider = q4.a_2.a(new y1.c_2(holder));
        final t8.h contextWrapper = component.d;
        // This one provider object is passed into several constructor slots below, so all of them
        // share it.
        final dd.a_2 storeProvider = q4.a_2.a(new m5.m_2(25, contextWrapper, schemaProvider));
        component.e = storeProvider;
        final t4.b_2 timeSource = new t4.b_2(0);
        final TypedHolder holder2 = component.b;
        final hc.f_2 schedulerConfig = new hc.f_2(holder2, storeProvider, timeSource, 22);
        final dd.a_2 executorProvider = component.a;
        final dd.a_2 backendProvider = component.c;
        final a2.b_2 scheduler = new a2.b_2(executorProvider, backendProvider, schedulerConfig, storeProvider, storeProvider, 11);
        final r9.c_2 uploader = new r9.c_2(holder2, backendProvider, storeProvider, schedulerConfig, executorProvider, storeProvider, storeProvider);
        final u4.h initializer = new u4.h(executorProvider, storeProvider, schedulerConfig, storeProvider);
        component.f = q4.a_2.a(new hc.f_2(scheduler, uploader, initializer, 15));
        return component;
    }

    /**
     * True only for "1" or a case-insensitive "true"; a missing key yields null, which
     * parseBoolean treats as false.
     */
    public boolean getBoolean(final String key) {
        String raw = getStringWithFallback(key);
        return "1".equals(raw) || Boolean.parseBoolean(raw);
    }

    /**
     * Null or empty text gives null, and so does text that Integer.parseInt rejects, such as
     * "12a"; "42" gives 42.
     */
    public Integer getInteger(final String key) {
        String raw = getStringWithFallback(key);
        if (TextUtils.isEmpty(raw)) return null;
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            TypedHolder.getLocalizationResourceForKey(key);
            return null;
        }
    }

    public JSONArray getJsonArray(final String key) {
        String raw = getStringWithFallback(key);
        if (TextUtils.isEmpty(raw)) return null;
        try {
            return new JSONArray(raw);
        } catch (JSONException e) {
            TypedHolder.getLocalizationResourceForKey(key);
            return null;
        }
    }

    /**
     * Needs at least two entries: "[100,200,100]" gives {100,200,100}, while "[300]" or an
     * unparsable array gives null. optLong turns non-numeric entries into 0 rather than failing.
     */
    public long[] getVibrateTimings() {
        JSONArray vibrateTimings = getJsonArray("gcm.n.vibrate_timings");
        if (vibrateTimings == null) return null;
        try {
            if (vibrateTimings.length() <= 1) throw new JSONException("vibrateTimings have invalid length");
            long[] array = new long[vibrateTimings.length()];
            for (int index = 0; index < array.length; index++) {
                array[index] = vibrateTimings.optLong(index);
            }
            return array;
        } catch (JSONException | NumberFormatException jsonEx) {
            vibrateTimings.toString();
        }
        return null;
    }

    /**
     * Needs exactly three entries, a color string then two ints: ["#FF0000",500,1000] gives
     * {0xFFFF0000,500,1000}. A wrong count, a color that Color.parseColor rejects, or a color
     * equal to Color.BLACK (0xFF000000) each give null.
     */
    public int[] getLightSettings() {
        JSONArray settings = getJsonArray("gcm.n.light_settings");
        if (settings == null) return null;
        int[] outSettings = new int[3];
        try {
            if (settings.length() != 3) throw new JSONException("lightSettings don't have all three fields");
            int color = Color.parseColor(settings.optString(0));
            if (color == Color.BLACK) throw new IllegalArgumentException("Transparent color is invalid");
            outSettings[0] = color;
            outSettings[1] = settings.optInt(1);
            outSettings[2] = settings.optInt(2);
        } catch (JSONException e) {
            settings.toString();
            return null;
        } catch (IllegalArgumentException e) {
            settings.toString();
            e.getMessage();
            return null;
        }
        return outSettings;
    }

    /**
     * If key is absent and starts with "gcm.n.", the same key under "gcm.notification." is read
     * when present, so "gcm.n.title" falls back to "gcm.notification.title". Otherwise the
     * original key is read, giving null when it is missing.
     */
    public String getStringWithFallback(String key) {
        Bundle extras = (Bundle)value;
        if (!extras.containsKey(key) && key.startsWith("gcm.n.")) {
            final String fallbackKey = !key.startsWith("gcm.n.") ? key : key.replace("gcm.n.", "gcm.notification.");
            if (extras.containsKey(fallbackKey)) {
                key = fallbackKey;
            }
        }
        return extras.getString(key);
    }

    /**
     * Example: "gcm.n.body" looks up "gcm.n.body_loc_key", with the same prefix fallback.
     */
    public String getLocalizationKey(final String key) {
        return getStringWithFallback(key.concat("_loc_key"));
    }

    /**
     * Resolves text in three steps. A literal value under key wins. Otherwise the name stored
     * under key+"_loc_key" is looked up as a string resource in packageName. If key+"_loc_args"
     * holds a JSON array, its entries fill the format. An unknown resource name, or too few
     * arguments for the format, gives null.
     */
    public String getLocalizedString(final Resources resources, final String packageName, final String key) {
        String res = getStringWithFallback(key);
        if (!TextUtils.isEmpty(res)) return res;
        String resourceName = getLocalizationKey(key);
        if (TextUtils.isEmpty(resourceName)) return null;
        int resId = resources.getIdentifier(resourceName, "string", packageName);
        if (resId == 0) {
            TypedHolder.getLocalizationResourceForKey(key.concat("_loc_key"));
            return null;
        }
        final Object[] args = getLocalizedArgs(key);
        // Without an args array, the resource is returned unformatted, so any placeholders stay as
        // written.
        if (args == null) return resources.getString(resId);
        try {
            return resources.getString(resId, args);
        } catch (MissingFormatArgumentException exception) {
            TypedHolder.getLocalizationResourceForKey(key);
            Arrays.toString(args);
        }
        return null;
    }

    /**
     * Each entry is read with optString, so numbers become their text form: [5,"x"] gives
     * {"5","x"}.
     */
    public Object[] getLocalizedArgs(final String _key) {
        JSONArray jsonArray = getJsonArray(_key.concat("_loc_args"));
        if (jsonArray == null) return null;
        final int length = jsonArray.length();
        final String[] array = new String[length];
        for (int index = 0; index < length; index++) {
            array[index] = jsonArray.optString(index);
        }
        return array;
    }
    /**
     * Returns a copy holding only the keys that start with "google.c.a." plus "from". Iteration
     * runs over the original's keys, so removing from the copy during the loop is allowed.
     */
    public Bundle copyGoogleKeys() {
        final Bundle gk_bundle = new Bundle((Bundle)value);
        for (final String key : ((Bundle)value).keySet()) {
            if (key.startsWith("google.c.a.") || key.equals("from"))
                continue;
            gk_bundle.remove(key);
        }
        return gk_bundle;
    }

    /**
     * This and the next four methods measure against value, cast to a2.q0_2: o returns its child
     * at index, m returns its field o minus D(), and j returns G().
     */
    @Override
    public View o(final int index) {
        return ((a2.q0_2)value).u(index);
    }
    @Override
    public int m() {
        final a2.q0_2 target = (a2.q0_2)value;
        return target.o - target.D();
    }
    @Override
    public int j() {
        return ((a2.q0_2)value).G();
    }
    @Override
    public int q(View child) {
        final a2.r0_2 lp = (a2.r0_2) child.getLayoutParams();
        // Example: bottom 100, lp.b.bottom 4 and bottomMargin 8 give 112.
        return child.getBottom() + ((a2.r0_2)child.getLayoutParams()).b.bottom + lp.bottomMargin;
    }
    @Override
    public int e(final View child) {
        final a2.r0_2 lp = (a2.r0_2) child.getLayoutParams();
        // Example: top 50, lp.b.top 4 and topMargin 8 give 38.
        return child.getTop() - ((a2.r0_2)child.getLayoutParams()).b.top - lp.topMargin;
    }

    /**
     * Sends only when input.f is set. Locale.US keeps the decimal point a dot, so route 3 and
     * progress 0.5 send "AndroidHandler.OnTrimVideoProgress(3, 0.500000)".
     */
    public void reportTrimProgress(final double progress) {
        final b4.e_2 input = (b4.e_2) ((a2.k_2)value).b;
        final m5.l_2 route = input.f;
        if (route != null) {
            DebugLog.log.send(String.format(Locale.US, "AndroidHandler.OnTrimVideoProgress(%d, %f)", route.a, progress), true);
        }
    }
    /**
     * value must be a RecyclerView. If an earlier position is known and differs from the new one,
     * the item is handed to g. Otherwise it is reset with l, made fully transparent and queued in
     * list i. S() runs when g returns true, and always after the fade branch.
     */
    public void animateAdd(a2.f1_2 item_anim, a2.m0 pre_layout, a2.m0 post_layout) {
        RecyclerView mParent = (RecyclerView)value;
        boolean res;
        item_anim.n(false);
        a2.j_2 mItemAnimator = (a2.j_2)mParent.S;

        // post_layout must be non-null whenever pre_layout is, since its fields are read here.
        if (pre_layout != null && (pre_layout.b != post_layout.b || pre_layout.c != post_layout.c)) {
            res = mItemAnimator.g(item_anim, pre_layout.b, pre_layout.c, post_layout.b, post_layout.c);
        } else {
            mItemAnimator.l(item_anim);
            item_anim.a.setAlpha(0.0F);
            mItemAnimator.i.add(item_anim);
            res = true;
        }
        if (res) {
            mParent.S();
        }
    }
    /**
     * pre_layout must be non-null; a null post_layout falls back to the view's current left and
     * top. An item that h() flags, or one whose position is unchanged, is reset and queued in list
     * h instead of being passed to g.
     */
    public void animateMove(a2.f1_2 holder, a2.m0 pre_layout, a2.m0 post_layout) {
        RecyclerView mParent = (RecyclerView)value;
        mParent.b.k(holder);
        mParent.f(holder);
        final boolean res;
        holder.n(false);
        a2.j_2 mItemAnimator = ((a2.j_2)mParent.S);
        int fromX = pre_layout.b;
        int fromY = pre_layout.c;
        final View tHolderView = holder.a;
        final int toX = post_layout == null ? tHolderView.getLeft() : post_layout.b;
        final int toY = post_layout == null ? tHolderView.getTop() : post_layout.c;
        if (holder.h() || fromX == toX && fromY == toY) {
            mItemAnimator.l(holder);
            mItemAnimator.h.add(holder);
            res = true;
        } else {
            // The view is laid out at its target first, so g receives the old and new coordinates
            // while the view already sits at the new ones.
            tHolderView.layout(toX, toY, toX + tHolderView.getWidth(), toY + tHolderView.getHeight());
            res = mItemAnimator.g(holder, fromX, fromY, toX, toY);
        }
        if (res) {
            mParent.S();
        }
    }

    @Override
    public String toString() {
        // Kind 15 gives "1" followed by field a of each t1_2 setting in declaration order, with
        // missing settings as UNSET. Kind 18 gives one "first: second" line per adjacent pair, so
        // {"a","1","b","2"} prints "a: 1\nb: 2\n" and an odd last entry is dropped.
        switch (kind) {
        case 15:
            final StringBuilder consentModeStr = new StringBuilder("1");
            for (final t1_2 storage : t1_2.values()) {
                h6.h setting = ((EnumMap<t1_2, h6.h>)value).get(storage);
                if (setting == null) setting = h6.h.UNSET;
                consentModeStr.append(setting.a);
            }
            return consentModeStr.toString();
        case 18:
            final StringBuilder builder = new StringBuilder();
            final String[] array = (String[])value;
            for (int i = 0, iLen = array.length / 2; i < iLen; i++) {
                int j = i * 2;
                builder.append((j >= 0 && j < array.length) ? array[j] : null);
                builder.append(": ");
                ++j;
                builder.append((j >= 0 && j < array.length) ? array[j] : null);
                builder.append("\n");
            }
            return builder.toString();
        default:
            return super.toString();
        }
    }

    /**
     * Kind 5 records a remote model delete event whose metadata carries the task's success flag.
     * Every other kind treats value as a ValueListener and delivers output.a. It delivers
     * ErrorResult(26) instead when the task fails, when its result or string is null, or when
     * anything throws.
     */
    @Override
    public void onComplete(final Task hashResult) {
        switch (kind) {
        case 5: {
            final bc.i_2 helper = (bc.i_2) value;
            final boolean success = hashResult.isSuccessful();
            final zzor model = new zzor();
            final zznh metadata = new zznh();
            metadata.zzb(zzoz.BASE_TRANSLATE);
            metadata.zza(success);
            model.zzf(metadata.zzc());
            final zzup event = zzvd.zzf(model);
            helper.a.zzd(event, zzoq.REMOTE_MODEL_DELETE_ON_DEVICE);
            break;
        }
        default: {
            final ValueListener listener = (ValueListener) value;
            try {
                if (!hashResult.isSuccessful()) {
                    SharedPools.pool.deliverError(listener, new ErrorResult(26));
                    break;
                }
                final d9.s_2 output = (d9.s_2) hashResult.getResult();
                if (output == null) {
                    SharedPools.pool.deliverError(listener, new ErrorResult(26));
                    break;
                }
                final String input = output.a;
                if (input == null) {
                    SharedPools.pool.deliverError(listener, new ErrorResult(26));
                    break;
                }
                SharedPools.pool.deliverResult(listener, input);
            } catch (final Throwable e) {
                e.getMessage();
                SharedPools.pool.deliverError(listener, new ErrorResult(26));
            }
        }
        }
    }

    /**
     * Passes item and z on to value's listener e when one is set, after calling c(false) on items
     * of type m.d0_2.
     */
    @Override
    public void a(final m.l_2 item, final boolean z) {
        if (item instanceof m.d0_2)
            ((m.d0_2)item).z.k().c(false);
        final m.w_2 parentChangeIPresenterListener = ((n.j_2)value).e;
        if (parentChangeIPresenterListener != null)
            parentChangeIPresenterListener.a(item, z);
    }
    /**
     * Returns false when item is the wrapper's c or no listener e is set. Otherwise item must be
     * an m.d0_2 with a non-null A, or the cast or getClass throws, and the listener's answer is
     * returned.
     */
    @Override
    public boolean h(final m.l_2 item) {
        final n.j_2 wrapper = (n.j_2)value;
        if (item != wrapper.c) {
            ((m.d0_2)item).A.getClass();
            final m.w_2 parentChangeIPresenterListener = wrapper.e;
            if (parentChangeIPresenterListener != null)
                return parentChangeIPresenterListener.h(item);
        }
        return false;
    }

    /**
     * Only rc, err and body reach parent.i; method and map are ignored.
     */
    @Override public void c(final String method, final int rc, final Throwable err, final byte[] body, final Map map) {
        final h6.j1_2 parent = (h6.j1_2) value;
        parent.i(rc, err, body);
    }
    /**
     * An empty or null appId logs a warning through parent.v's logger, when v is set, and drops
     * the event. Otherwise the event is wrapped in a kind 12 DeferredTask and passed to
     * parent.b().B.
     */
    @Override public void b(final String appId, final String event, final Bundle params) {
        final boolean empty = TextUtils.isEmpty(appId);
        b4_2 parent = (b4_2)value;
        if (empty) {
            final h6.j1_2 service = parent.v;
            if (service != null) {
                final h6.p0_2 logger = service.f;
                h6.j1_2.m(logger);
                logger.q.b("AppId not known when logging event", event);
            }
            return;
        }
        parent.b().B(new DeferredTask(this, appId, event, params, 12));
    }

    /**
     * Holds target's lock while building a task for the crash, with the current time, and
     * submitting it through target.e.a.b. Any exception from l9.z_2.a on that task is swallowed,
     * so recording never throws from here.
     */
    public void recordCrash(final cb.c_2 settingsProvider, final Thread thread, final Throwable throwable) {
        final l9.n_2 target = (l9.n_2) value;
        synchronized (target) {
            Objects.toString(throwable);
            thread.getName();
            Log.isLoggable("FirebaseCrashlytics", 3);
            v8.b_2.B();
            final l9.l_2 crashCallable = new l9.l_2(target, System.currentTimeMillis(), throwable, thread, settingsProvider);
            final Task task = target.e.a.b(crashCallable);
            try {
                l9.z_2.a(task);
            } catch (Exception ignored) {
                // Do nothing
            }
        }
    }
    /**
     * onLoadingShown runs only when showing; hiding only changes visibility.
     */
    public void setLoading(final boolean isLoading) {
        final NotificationHelper target = (NotificationHelper)value;
        target.loader.setVisible(target.loaderView, isLoading);
        if (isLoading) target.onLoadingShown();
    }
}
