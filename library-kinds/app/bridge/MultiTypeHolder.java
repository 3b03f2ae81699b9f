/*
 * Holds one Object and one boolean whose meaning depends on the kind chosen at construction. Each
 * method casts value to the type its own role needs, so calling a method on a holder of another
 * role throws ClassCastException once value has an unrelated type. parseResult fills a kind-4 list
 * with StickerConfig entries read from a JSON reply, and finalize empties that list once.
 * registerReceiver and unregisterReceiver add one receiver to the two maps of the r1.b_2 registry
 * and remove it again, both under that registry's lock; the second method works on the static
 * instance. Other roles wrap a menu listener, an index-list builder, a Realm looper check, a
 * text-direction heuristic, a JSON text buffer, a sign-in result and a billing logger.
 */
package app.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;

import androidx.appcompat.widget.ActionMenuView;

import app.bridge2.GoogleBillingManager;
import app.face.StickerConfig;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.internal.firebase_auth_api.zzajb;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzkh;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiTypeHolder implements m.w_2, n9.k_2, androidx.lifecycle.b0_2, io.realm.internal.a_2 {
    /**
     * Selects the role. finalize and toString switch on it, and the single-int constructor
     * captures a looper only for 12.
     */
    public int kind;
    /**
     * Typed per role: a sticker list for kind 4, a Looper for kind 12, a WeakReference for kind 1,
     * a heuristic for kind 7, and otherwise a receiver, listener, builder, buffer owner or logger.
     * Methods cast it without checking.
     */
    public Object value;
    /**
     * Meaning varies by role: a re-entry guard in a, a first-item marker in b, the
     * IntentService-thread mark for kind 12, a cleared mark in finalize, a skip-logging switch in
     * logBillingEvent, and the fallback answer in isRtlText.
     */
    public boolean flag;
    /**
     * unregisterReceiver reads this field and not the holder it is called through, so the field
     * must be set before that call.
     */
    public static MultiTypeHolder instance;

    /**
     * Kind 12 records the calling thread's looper, which is null on a thread without one, and
     * marks IntentService threads. Every other kind starts with an empty ArrayList and flag false.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 12: {
                this.value = Looper.myLooper();
                String threadName = Thread.currentThread().getName();
                // A thread named "IntentService[Sync]" sets flag, while a null name or any other
                // prefix leaves it false.
                this.flag = threadName != null && threadName.startsWith("IntentService[");
                break;
            }
            default: {
                this.flag = false;
                this.value = new ArrayList();
                break;
            }
        }
    }

    /**
     * Expects {"result":{"items":[...]}}. Each item goes through StickerConfig.fromJson and null
     * results are skipped, so three items with one unparseable one give a list of two. Malformed
     * JSON, or a missing "result" or "items", throws JSONException, which is caught here and the
     * method returns null.
     */
    public static MultiTypeHolder parseResult(String responseString) {
        MultiTypeHolder response = new MultiTypeHolder(4);
        ArrayList<StickerConfig> stickers = (ArrayList<StickerConfig>) response.value;

        try {
            JSONObject result = new JSONObject(responseString).getJSONObject("result");
            if (result.has("noFilterOnSticker"))
                result.getBoolean("noFilterOnSticker");
            if (result.has("renderByOrder"))
                result.getBoolean("renderByOrder");
            if (result.has("resourceEncryption"))
                result.getBoolean("resourceEncryption");
            if (result.has("stickerId"))
                result.getInt("stickerId");
            if (result.has("modifiedDate"))
                result.getInt("modifiedDate");
            if (result.has("name"))
                result.getString("name");

            JSONArray obj_items = result.getJSONArray("items");
            for (int i = 0; i < obj_items.length(); i++) {
                JSONObject obj_item = obj_items.getJSONObject(i);
                StickerConfig sticker = StickerConfig.fromJson(obj_item);
                if (sticker != null) {
                    stickers.add(sticker);
                }
            }
            // Valid JSON that yields no stickers also returns null, so callers see null for both
            // failure and emptiness.
            if (stickers.size() != 0) {
                return response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds the request from the byte-array extra through zzajb.CREATOR, then hands the result
     * of zzc(true) to d9.p0_2.t to produce the returned credential.
     */
    public static d9.p0_2 parseVerifyAssertion(Intent intent) {
        Parcelable.Creator<zzajb> creator = zzajb.CREATOR;
        byte[] bytes = intent.getByteArrayExtra("com.google.firebase.auth.internal.VERIFY_ASSERTION_REQUEST");
        zzajb request = bytes == null ? null : (zzajb) android.support.v4.media.session.a_2.o(bytes, creator);
        d9.p0_2 credential = d9.p0_2.t(request.zzc(true));

        return credential;
    }

    /**
     * Reverses registerReceiver. It removes the receiver's record list from lbm.b and marks each
     * record's d. For every action in each record's filter, it drops the entries of lbm.c whose b
     * is this receiver. Finally it clears instance.value.
     */
    public static void unregisterReceiver(Context context) {

        MultiTypeHolder firebaseAuthHub = instance;
        firebaseAuthHub.flag = false;
        if (((BroadcastReceiver)firebaseAuthHub.value) != null) {
            r1.b_2 lbm = r1.b_2.a(context);
            BroadcastReceiver reg = (BroadcastReceiver)MultiTypeHolder.instance.value;
            // Locks the same object as registerReceiver, so the per-receiver and per-action maps
            // are never seen half-updated.
            synchronized(lbm.b) {
                ArrayList filters = (ArrayList)lbm.b.remove(reg);
                if (filters != null) {
                    for(int i = filters.size() - 1; i >= 0; --i) {
                        r1.a_2 filter = (r1.a_2)filters.get(i);
                        filter.d = true;

                        for(int i_action = 0; i_action < filter.a.countActions(); ++i_action) {
                            String action = filter.a.getAction(i_action);
                            ArrayList entries = (ArrayList)lbm.c.get(action);
                            if (entries != null) {
                                // Walks backwards so that entries.remove(j) does not shift any
                                // index still to be visited.
                                for(int j = entries.size() - 1; j >= 0; --j) {
                                    r1.a_2 receiver = (r1.a_2)entries.get(j);
                                    if (receiver.b == reg) {
                                        receiver.d = true;
                                        entries.remove(j);
                                    }
                                }

                                // Removes the action key once no receivers remain, so lbm.c keeps
                                // no empty lists.
                                if (entries.size() <= 0) {
                                    lbm.c.remove(action);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With value null, a repeated call skips the registry work entirely.
        instance.value =  null;
    }

    @Override
    public void a(m.l_2 menu, boolean closeAll) {
        g.f0_2 listener = (g.f0_2)this.value;
        if (!this.flag) {
            this.flag = true;
            ActionMenuView mMenuView = listener.a.a.a;
            if (mMenuView != null) {
                n.j_2 popupPresenter = mMenuView.D;
                if (popupPresenter != null) {
                    popupPresenter.f();
                    m.v_2 popup = popupPresenter.D;
                    if (popup != null && popup.b()) {
                        // The popup is dismissed only when it exists and b() reports true.
                        popup.i.dismiss();
                    }
                }
            }
            // Reports the close with the same id, 108, that h passes to onMenuOpened.
            listener.b.onPanelClosed(108, menu);
            // Clearing the guard lets the next close run normally.
            this.flag = false;
        }
    }

    @Override
    public void b(n9.j_2 itemData, int index) {
        StringBuilder builder = (StringBuilder)this.value;
        if (this.flag) {
            this.flag = false;
        } else {
            builder.append(", ");
        }
        builder.append(index);
    }

    /**
     * Kind-12 check. A thread with no looper fails first, then a flagged IntentService thread. A
     * null message produces an exception with empty text instead of the explanation.
     */
    public void checkLooperThread(String message) {
        Looper capturedLooper = (Looper)this.value;
        if (capturedLooper == null) {
            throw new IllegalStateException((message != null ? message.concat(" Realm cannot be automatically updated on a thread without a looper.") : ""));
        } else if (this.flag) {
            throw new IllegalStateException((message != null ? message.concat(" Realm cannot be automatically updated on an IntentService thread.") : ""));
        }
    }

    public boolean isFlagSet() {
        return this.flag;
    }

    /**
     * Valid only when str is non-null and 0 <= length <= str.length(). The first strong
     * directional char among the first length chars decides the answer. For "12 ab" with length 5,
     * the digits and the space stay undecided and 'a' gives false. With no strong char, or no
     * heuristic, flag is returned.
     */
    public boolean isRtlText(CharSequence str, int length) {
        if (str != null && length >= 0 && str.length() - length >= 0) {
            q0.e_2 heuristic = (q0.e_2)this.value;
            if (heuristic == null) {
                return this.isFlagSet();
            }
            heuristic.getClass();
            // 0: right-to-left found, 1: left-to-right found, 2: undecided
            int result2 = 2;
            // Stops at the first strong character, since result2 leaves 2 only there.
            for (int i = 0; i < length && result2 == 2; ++i) {
                final byte directionality = Character.getDirectionality(str.charAt(i));
                MultiTypeHolder defaults = q0.f_2.a;
                switch (directionality) {
                    // Character directionality LEFT_TO_RIGHT and the LRE and LRO
                    // embedding/override classes.
                    case 0:
                    case 14:
                    case 15: {
                        result2 = 1;
                        break;
                    }
                    // RIGHT_TO_LEFT, RIGHT_TO_LEFT_ARABIC and the RLE and RLO classes.
                    case 1:
                    case 2:
                    case 16:
                    case 17: {
                        result2 = 0;
                        break;
                    }
                    default: {
                        result2 = 2;
                        break;
                    }
                }
            }
            if (result2 == 0) {
                return true;
            } else if (result2 == 1) {
                return false;
            } else {
                return this.isFlagSet();
            }
        }
        // Arguments out of range reach we.j_2.a(), and false is returned only if that call returns
        // normally.
        we.j_2.a();
        return false;
    }

    @Override
    public void finalize() throws Throwable {
        switch (this.kind) {
            default: {
                super.finalize();
                break;
            }
            case 4: {
                try {
                    if (!this.flag) {
                        this.flag = true;
                        ((ArrayList)this.value).clear();
                    }
                } finally {
                    super.finalize();
                }
                break;
            }
        }
    }

    public void resetFlag() {
        this.flag = false;
    }

    @Override
    public boolean h(m.l_2 menu) {
        g.f0_2 listener = (g.f0_2)this.value;
        listener.b.onMenuOpened(108, menu);
        return true;
    }
    /**
     * Reserves one slot at size, then stores the char there and advances size. The array is
     * fetched only after ensureCapacity returns.
     */
    public void appendChar(char aChar) {
        char[] buf;
        Listener settings = (Listener) this.value;
        settings.ensureCapacity(settings.size, 1);
        buf = (char[])settings.array;
        buf[settings.size++] = aChar;
    }
    /**
     * Writes value wrapped in double quotes. The fast path copies the whole string and scans it.
     * At the first char with a nonzero se.l_2.b entry, it rewrites from that char onward with
     * escapes. Example: size 10 and "abc" with nothing to escape puts quotes at 10 and 14, the
     * text at 11 to 13, and leaves size 15.
     */
    public void appendQuotedJson(String value) {
        // A null value throws NullPointerException here, before anything is written.
        value.getClass();
        Listener settings = (Listener) this.value;

        int len = value.length();
        // The two extra slots are for the opening and closing quote.
        int needed = len + 2;

        settings.ensureCapacity(settings.size, needed);
        int start = settings.size;
        int dataOffset = start;

        // add quotes around
        char[] buf = (char[])settings.array;
        buf[dataOffset++] = '"';
        int textStart = dataOffset;

        value.getChars(0, len, buf, dataOffset);

        // ... and then see if we must escape it; if not, simple
        for (int end = (dataOffset + len); dataOffset < end; ++dataOffset) {
            char ch = buf[dataOffset];
            // Chars at or beyond the table length are never escaped.
            if (ch < se.l_2.b.length && se.l_2.b[(int) ch] != 0) {
                // rewrite the rest of the text, escaping where needed
                int pos = dataOffset;
                // i is the index in value of the first char that needs escaping, so the chars
                // before it stay as already copied. If the escape is at index 4, the rewrite
                // starts from value.charAt(4).
                for (int i = dataOffset - textStart; i < len; i++) {
                    // Reserves room for the two-char backslash form before each char.
                    settings.ensureCapacity(pos, 2);
                    char c = value.charAt(i);
                    byte[] escapes = se.l_2.b;
                    if (c < escapes.length && escapes[c] != 0) {
                        byte marker = escapes[c];
                        // Marker 1 takes a full replacement string from se.l_2.a. Any other marker
                        // is written as a backslash followed by the marker itself.
                        if (marker == 1) {
                            String escaped = se.l_2.a[c];
                            escaped.getClass();
                            settings.ensureCapacity(pos, escaped.length());
                            escaped.getChars(0, escaped.length(), (char[])settings.array, pos);
                            pos = settings.size = escaped.length() + pos;
                        } else {
                            char[] out = (char[])settings.array;
                            out[pos] = '\\';
                            out[pos + 1] = (char) marker;
                            pos += 2;
                            settings.size = pos;
                        }
                    } else {
                        ((char[])settings.array)[pos++] = c;
                    }
                }
                // Closing quote for the escaped path; size ends just past it.
                settings.ensureCapacity(pos, 1);
                ((char[])settings.array)[pos] = '"';
                settings.size = pos + 1;
                return;
            }
        }
        // nothing to escape, we are done
        buf[dataOffset++] = '"';
        settings.size = dataOffset;
    }

    public void onStart() {}

    public void onStop() {}

    public MultiTypeHolder(Object key, int kind) {
        this.kind = kind;
        this.value = key;
    }

    public MultiTypeHolder(Object key, int kind, boolean flag) {
        this.kind = kind;
        this.value = key;
        this.flag = flag;
    }

    /**
     * Sets only kind, leaving value null and flag false.
     */
    public MultiTypeHolder(int kind, boolean b) {
        this.kind = kind;
    }

    public MultiTypeHolder(Object store, boolean flag, int kind) {
        this.kind = kind;
        this.value = store;
        this.flag = flag;
    }

    /**
     * Kind 0, holding a JSON string and a caller-chosen flag.
     */
    public MultiTypeHolder(String json, boolean flag) {
        this.kind = 0;
        this.flag = flag;
        this.value = json;
    }

    /**
     * Kind 6. toString returns analyticsHandle's text.
     */
    public MultiTypeHolder(l5.d_2 apmBase, a2.b0_2 analyticsHandle) {
        this.kind = 6;
        this.flag = false;
        this.value = analyticsHandle;
    }

    /**
     * Kind 7, the form isRtlText reads: a heuristic plus the fallback answer.
     */
    public MultiTypeHolder(q0.e_2 heuristic, boolean flag) {
        this((Object) heuristic, 7);
        this.flag = flag;
    }

    /**
     * Kind 1. The WeakReference keeps this holder from holding the manager reachable.
     */
    public MultiTypeHolder(GoogleBillingManager billingManager, boolean autoReconnect) {
        this.kind = 1;
        this.value = new WeakReference(billingManager);
        this.flag = autoReconnect;
    }

    /**
     * Stores the receiver for unregisterReceiver. A single r1.a_2 record pairs the filter with the
     * receiver and is added both to the receiver's list in lbm.b and to the action's list in
     * lbm.c. The filter has exactly one action, so one lbm.c entry is created.
     */
    public void registerReceiver(Activity activity, BroadcastReceiver receiver) {
        this.value = receiver;
        r1.b_2 lbm = r1.b_2.a(activity);
        IntentFilter filter = new IntentFilter("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT");
        synchronized(lbm.b) {
            r1.a_2 record = new r1.a_2(filter, receiver);
            ArrayList<r1.a_2> filters = (ArrayList)lbm.b.get(receiver);
            if (filters == null) {
                // Lists are created on first use with capacity 1, for new receivers here and for
                // new actions below.
                filters = new ArrayList(1);
                lbm.b.put(receiver, filters);
            }
            filters.add(record);
            for(int i = 0; i < filter.countActions(); ++i) {
                String action = filter.getAction(i);
                ArrayList<r1.a_2> entries = (ArrayList)lbm.c.get(action);
                if (entries == null) {
                    entries = new ArrayList(1);
                    lbm.c.put(action, entries);
                }
                entries.add(record);
            }
        }
    }

    @Override
    public void onChanged(Object task) {
        a2.b0_2 holder = (a2.b0_2)this.value;
        SignInHubActivity activity = (SignInHubActivity) holder.b;
        activity.setResult(activity.d, activity.e);
        activity.finish();
        this.flag = true;
    }

    public void logBillingEvent(zzkh metadata) {
        // flag true means the logger was marked as failed during setup, so events are dropped with
        // a note.
        if (this.flag) {
            zzc.zzo("BillingLogger", "Skipping logging since initialization failed.");
            return;
        } else {
            try {
                ((o4.p_2)this.value).a(new l4.a_2(metadata, l4.e_2.DEFAULT, null), new lb.b_2(19));
                return;
            } catch (Throwable ignored) {
                zzc.zzo("BillingLogger", "logging failed.");
                return;
            }
        }
    }


    @Override
    public String toString() {
        switch (kind) {
            case 6: return ((a2.b0_2)value).toString();
            default: return super.toString();
        }
    }


}
