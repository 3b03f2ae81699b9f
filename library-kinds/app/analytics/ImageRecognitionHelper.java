/*
 * Keeps one final kind code that decides what several interface callbacks return, and adds static
 * helpers for emoji-aware deletion and error formatting. The static VARIANT_7 to VARIANT_23
 * constants are shared instances for kinds 7 to 23, and the AuthResponder constructor fixes kind
 * 28. create, get and zza switch on kind and send every unlisted kind to a default branch, while d
 * and lookup return null whatever the kind. onDetected turns detections and an optional bitmap
 * into JSON and hands DebugLog.log a call expression that carries it. errorToJson builds a JSON
 * error body from a throwable's error code.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;

import androidx.emoji2.text.EmojiSpan;

import app.components.ComponentDependency;
import app.components.ComponentRegistrar;
import app.components.ComponentFactory;
import app.components.ComponentImpl;

import com.google.android.gms.common.api.t_2;
import com.google.android.gms.common.internal.u_2;
import com.google.android.gms.internal.measurement.zzpc;
import com.google.android.gms.internal.measurement.zzqj;
import com.google.android.gms.internal.measurement.zzqp;
import com.google.android.gms.internal.measurement.zzrh;
import com.google.firebase.perf.session.SessionManager;

import app.age.ApiException;

import app.bridge2.DebugLog;
import app.bridge2.LogWriter;

import app.services.ServiceFactory;
import app.services.ServiceProvider;

import app.executor.ExecutorHolder;

import app.callback.ApiCallback;

import app.holder.ComponentHolder;
import app.holder.RequestListener;
import app.holder.ResultHolder;

import app.input.InputConnection;

import app.container.ComponentContainer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.auth.AuthResponder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.instrument.Instrumenter;

import detector.Detection;
import detector.DetectionListener;

import app.response.ResponseListener;
import app.config.ConfigListener;
import app.lifecycle.LifecycleListener;
import app.events.EventListener;

public final class ImageRecognitionHelper implements ServiceFactory, u_2, DetectionListener, ApiCallback, RequestListener, ResultHolder, ResponseListener, ConfigListener, LifecycleListener, EventListener {

    /**
     * Shared instances, one per kind from 7 to 23; zza has no case for 7 or 23, so VARIANT_7 and
     * VARIANT_23 both reach its default call to zzpc.zza().
     */
    public static final ImageRecognitionHelper VARIANT_7 = new ImageRecognitionHelper(7);
    public static final ImageRecognitionHelper VARIANT_8 = new ImageRecognitionHelper(8);
    public static final ImageRecognitionHelper VARIANT_9 = new ImageRecognitionHelper(9);
    public static final ImageRecognitionHelper VARIANT_10 = new ImageRecognitionHelper(10);
    public static final ImageRecognitionHelper VARIANT_11 = new ImageRecognitionHelper(11);
    public static final ImageRecognitionHelper VARIANT_12 = new ImageRecognitionHelper(12);
    public static final ImageRecognitionHelper VARIANT_13 = new ImageRecognitionHelper(13);
    public static final ImageRecognitionHelper VARIANT_14 = new ImageRecognitionHelper(14);
    public static final ImageRecognitionHelper VARIANT_15 = new ImageRecognitionHelper(15);
    public static final ImageRecognitionHelper VARIANT_16 = new ImageRecognitionHelper(16);
    public static final ImageRecognitionHelper VARIANT_17 = new ImageRecognitionHelper(17);
    public static final ImageRecognitionHelper VARIANT_18 = new ImageRecognitionHelper(18);
    public static final ImageRecognitionHelper VARIANT_19 = new ImageRecognitionHelper(19);
    public static final ImageRecognitionHelper VARIANT_20 = new ImageRecognitionHelper(20);
    public static final ImageRecognitionHelper VARIANT_21 = new ImageRecognitionHelper(21);
    public static final ImageRecognitionHelper VARIANT_22 = new ImageRecognitionHelper(22);
    public static final ImageRecognitionHelper VARIANT_23 = new ImageRecognitionHelper(23);
    public static ImageRecognitionHelper current;
    /**
     * Set once by the constructor and never changed; create reacts to 1, get to 27 and zza to 8
     * through 22, and every other value takes each method's default branch.
     */
    public final int kind;

    /**
     * The argument is never read; kind is always 28, which no switch lists, so this instance gets
     * the default branch of create, get and zza.
     */
    public ImageRecognitionHelper(AuthResponder ignored) {
        this.kind = 28;
    }

    public ImageRecognitionHelper(int i) {
        this.kind = i;
    }

    // Deletes whole emoji spans that touch the range around a collapsed selection.
    public static boolean deleteEmojiSpansAroundSelection(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        // A null editable or a negative length returns false without touching the text.
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Acts only on a collapsed cursor; a range selection, or -1 when there is no
            // selection, returns false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                // Code-point mode counts a surrogate pair as one step. For example, with two
                // letters and then a two-unit emoji at indices 2 and 3, the cursor at 4 and
                // beforeLength 1, the walk meets the low half at 3, then the high half at 2,
                // counts one code point and leaves selectionStart at 2.
                if (inCodePoints) {
                    int remainingBefore = Math.max(beforeLength, 0);
                    int length = editable.length();
                    // The inner loop exits by plain break after a whole pair, and the outer loop
                    // then resets pendingLowSurrogate before the next step; break backward keeps
                    // the computed start, while falling out of the block marks it invalid.
                    backward: {
                        if (selectionStart >= 0 && length >= selectionStart && remainingBefore >= 0) {
                            invalidBefore: while (true) {
                                boolean pendingLowSurrogate = false;
                                while (true) {
                                    if (remainingBefore == 0) {
                                        break backward;
                                    }
                                    // Running off the start with code points still owed clamps the
                                    // start to 0, unless a low half was waiting for its high half,
                                    // which makes the range invalid.
                                    if (--selectionStart < 0) {
                                        if (pendingLowSurrogate) {
                                            break invalidBefore;
                                        }
                                        selectionStart = 0;
                                        break backward;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingLowSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidBefore;
                                        }
                                        remainingBefore--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingBefore--;
                                        continue;
                                    }
                                    // A high surrogate seen with nothing pending has no low half
                                    // after it inside the walk, so it counts as a broken pair.
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidBefore;
                                    }
                                    pendingLowSurrogate = true;
                                }
                            }
                        }
                        // Reached through break invalidBefore or a failed guard; -1 makes the
                        // method return false below.
                        selectionStart = -1;
                    }
                    // The forward walk mirrors the backward one: a high half is stepped over and
                    // must be followed by a low half, and a lone low half is invalid.
                    int remainingAfter = Math.max(afterLength, 0);
                    end = editable.length();
                    forward: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            invalidAfter: while (true) {
                                boolean pendingHighSurrogate = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break forward;
                                    }
                                    // At the end of the text with code points still owed, end
                                    // stays at editable.length(), so the range simply stops there;
                                    // a pending high half at that point is invalid instead.
                                    if (selectionEnd >= end) {
                                        if (pendingHighSurrogate) {
                                            break invalidAfter;
                                        }
                                        break forward;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingHighSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidAfter;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidAfter;
                                    }
                                    // The high half is passed now but counted only once its low
                                    // half is confirmed on the next step.
                                    selectionEnd++;
                                    pendingHighSurrogate = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    // Any unpaired surrogate met by either walk lands here, and the method returns
                    // false with the text unchanged.
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                } else {
                    // Char mode clamps plainly: with the cursor at 4, beforeLength 10, afterLength
                    // 2 and length 5, the range becomes 0 to 5.
                    selectionStart = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                // Only emoji spans overlapping the measured range matter; with none, nothing is
                // deleted and false is returned.
                EmojiSpan[] emojiSpanArr = editable.getSpans(selectionStart, end, EmojiSpan.class);
                if (emojiSpanArr != null && emojiSpanArr.length > 0) {
                    for (EmojiSpan emojiSpan : emojiSpanArr) {
                        int spanStart = editable.getSpanStart(emojiSpan);
                        int spanEnd = editable.getSpanEnd(emojiSpan);
                        // Each span widens the range so no emoji is cut in half: a range of 2 to 4
                        // with a span covering 1 to 5 becomes 1 to 5.
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    // The widened range is clamped again to the text bounds before deleting.
                    int deleteStart = Math.max(selectionStart, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    // The deletion runs between beginBatchEdit and endBatchEdit on the given
                    // connection, so it is applied as one batch.
                    inputConnection.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    inputConnection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps a throwable as {"error":{code,label,message}}. The code comes from
     * ApiException.getErrorCode(), and any other throwable gets -100. For example, an ApiException
     * with code -3 gives code -3 and label NETWORK_ERROR.
     */
    public static String errorToJson(Throwable th) {
        String message;
        JSONObject jSONObject = new JSONObject();
        try {
            JSONObject jSONObject2 = new JSONObject();
            int errorCode = th instanceof ApiException ? ((ApiException) th).getErrorCode() : -100;
            jSONObject2.put("code", errorCode);
            // -100 is tested before the switch, so an ApiException that itself reports -100 also
            // gets INTERNAL_ERROR.
            if (errorCode == -100) {
                message = "INTERNAL_ERROR";
            } else {
                switch (errorCode) {
                    case -10:
                        message = "SDK_VERSION_OUTDATED";
                        break;
                    case -9:
                        message = "APP_NOT_OWNED";
                        break;
                    case -8:
                        message = "CLIENT_TRANSIENT_ERROR";
                        break;
                    case -7:
                        message = "PLAY_SERVICES_VERSION_OUTDATED";
                        break;
                    case -6:
                        message = "PLAY_STORE_VERSION_OUTDATED";
                        break;
                    case -5:
                        message = "CANNOT_BIND_TO_SERVICE";
                        break;
                    case -4:
                        message = "PLAY_SERVICES_NOT_FOUND";
                        break;
                    case -3:
                        message = "NETWORK_ERROR";
                        break;
                    case -2:
                        message = "PLAY_STORE_NOT_FOUND";
                        break;
                    case -1:
                        message = "API_NOT_AVAILABLE";
                        break;
                    case 0:
                        message = "NO_ERROR";
                        break;
                    // Codes outside -10 to 0 get a null label; org.json's put removes the key for
                    // a null value, so the output then has no label field.
                    default:
                        message = null;
                        break;
                }
            }
            jSONObject2.put("label", message);
            // A throwable with a null message likewise leaves the message key out.
            jSONObject2.put("message", th.getMessage());
            jSONObject.put("error", jSONObject2);
            return jSONObject.toString();
        } catch (JSONException e) {
            // If building the JSON fails, a fixed string holding only code -100 is returned.
            return "{\"error\":{\"code\":-100}}";
        }
    }

    /**
     * With a null or empty list, the logged call carries null instead of JSON and the bitmap is
     * ignored.
     */
    @Override
    public void onDetected(int i, ArrayList arrayList, int i2, Bitmap bitmap) {
        if (arrayList == null || arrayList.size() == 0) {
            LogWriter logWriter = DebugLog.log;
            Locale locale = Locale.US;
            logWriter.logMessage("AndroidHandler.OnImageNudityDetected(" + i + ", null)", false);
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            JSONArray jSONArray = new JSONArray();
            int size = arrayList.size();
            int index = 0;
            while (index < size) {
                Object item = arrayList.get(index);
                index++;
                // Every item must be a Detection; anything else throws ClassCastException, which
                // the outer catch prints, so nothing is logged for that call.
                Detection detection = (Detection) item;
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("id", detection.classNumber);
                jSONObject2.put("score", detection.score);
                // Box corners are cast to int, which truncates toward zero: left 12.9 becomes 12
                // and -0.5 becomes 0.
                int[] iArr = new int[4];
                RectF rectF = detection.location;
                iArr[0] = (int) rectF.left;
                iArr[1] = (int) rectF.top;
                iArr[2] = (int) rectF.right;
                iArr[3] = (int) rectF.bottom;
                jSONObject2.put("location", new JSONArray(iArr));
                jSONArray.put(jSONObject2);
            }
            jSONObject.put("recognition", jSONArray);
            // time is copied unchanged from the third argument.
            jSONObject.put("time", i2);
            if (bitmap != null) {
                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    // The bitmap is compressed as JPEG at quality 50 into memory, and the stream
                    // is closed by try-with-resources.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    // Base64 flag 0 is DEFAULT, which wraps output lines with newlines; each
                    // newline becomes %20 so the data URI has no line breaks inside the quoted
                    // argument below.
                    jSONObject.put("image", "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0).replace("\n", "%20"));
                }
            }
            LogWriter logWriter2 = DebugLog.log;
            Locale locale2 = Locale.US;
            // The JSON goes inside single quotes in a call expression string such as
            // AndroidHandler.OnImageNudityDetected(3, '{...}'), which is passed to logMessage with
            // false.
            logWriter2.logMessage("AndroidHandler.OnImageNudityDetected(" + i + ", '" + jSONObject.toString() + "')", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kind 1 builds a ComponentFactory from two dependencies looked up in the provider; every
     * other kind returns a new ComponentImpl on each call.
     */
    @Override
    public Object create(ServiceProvider serviceProvider) {
        switch (this.kind) {
            case 1:
                // The provider must be a ComponentContainer; any other ServiceProvider throws
                // ClassCastException here.
                ComponentContainer componentContainer = (ComponentContainer) serviceProvider;
                return new ComponentFactory((ComponentDependency) componentContainer.get(ComponentDependency.class), (ComponentRegistrar) componentContainer.get(ComponentRegistrar.class));
            default:
                return new ComponentImpl();
        }
    }

    /**
     * Returns null for every kind and ignores the result argument.
     */
    @Override
    public Object d(t_2 result) {
        return null;
    }

    /**
     * Returns null for every kind and for any pair of keys.
     */
    @Override
    public String lookup(String str, String str2) {
        return null;
    }

    /**
     * Kind 27 returns a fresh ExecutorHolder around a new single-thread executor on every call;
     * every other kind returns the SessionManager singleton after registering it with
     * Instrumenter, and that registration repeats on each call.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 27:
                return new ExecutorHolder(Executors.newSingleThreadExecutor(), 2);
            default:
                SessionManager sessionManagerInstance = SessionManager.getInstance();
                Instrumenter.register(sessionManagerInstance);
                return sessionManagerInstance;
        }
    }

    /**
     * Maps kinds 8 to 22 to static measurement getters and returns the value boxed; unlisted
     * kinds, including 7 and 23, call zzpc.zza().
     */
    @Override
    public Object zza() {
        switch (this.kind) {
            case 8:
                List list3 = ComponentHolder.components;
                return zzqp.zzd();
            case 9:
                List list4 = ComponentHolder.components;
                // The (int) casts on kinds 9, 11 and 16 make those results arrive as Integer.
                return (int) zzpc.zzao();
            case 10:
                List list5 = ComponentHolder.components;
                return zzpc.zzN();
            case 11:
                List list6 = ComponentHolder.components;
                return (int) zzpc.zzP();
            case 12:
                List list7 = ComponentHolder.components;
                return zzpc.zzaf();
            case 13:
                List list8 = ComponentHolder.components;
                return zzpc.zzV();
            case 14:
                List list9 = ComponentHolder.components;
                return zzpc.zzm();
            case 15:
                List list10 = ComponentHolder.components;
                return zzpc.zzg();
            case 16:
                List list11 = ComponentHolder.components;
                return (int) zzpc.zzq();
            case 17:
                List list12 = ComponentHolder.components;
                return zzpc.zzac();
            case 18:
                List list13 = ComponentHolder.components;
                return zzpc.zzab();
            case 19:
                List list14 = ComponentHolder.components;
                return zzpc.zzc();
            case 20:
                List list15 = ComponentHolder.components;
                return zzqj.zza();
            case 21:
                List list16 = ComponentHolder.components;
                return zzrh.zza();
            case 22:
                List list17 = ComponentHolder.components;
                return zzqp.zzf();
            default:
                List list = ComponentHolder.components;
                return zzpc.zza();
        }
    }
}
