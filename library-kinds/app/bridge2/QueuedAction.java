/*
 * Packs one deferred piece of work into a Runnable: a target, up to three arguments and a kind
 * code fixed at construction, with run switching on kind to cast the fields back and act. Kind 0
 * checks a purchase's item type and JSON under the billing manager's lock, then consumes or
 * acknowledges it, logging each failure. Kind 1 forwards a login result, kind 2 hands an id plus
 * an optional reference value, map and list onward, and kind 3 uploads bitmaps as textures. Kind 4
 * schedules a payload on a named transport backend, and any other kind calls each listener in a
 * list. Argument types are not checked until run casts them.
 */
package app.bridge2;

import android.graphics.Bitmap;

import androidx.work.impl.WorkDatabase;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import app.listeners.AnalyticsHolder;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.RenderUtils;
import app.webrtc.FilterState;
import auth.AuthResponder;

public final class QueuedAction implements Runnable {
    /**
     * The meaning of target and arg1 to arg3 depends on kind; for kind 3, arg1 holds the key, arg2
     * the bitmap array and arg3 the handler.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;
    public final Object target;

    /**
     * Fixes kind at 3, so run goes to processBitmaps; the key lands in arg1 even though it is the
     * last parameter.
     */
    public QueuedAction(FilterState filterState, Bitmap[] bitmaps, EventHandler eventHandler, String key) {
        this.kind = 3;
        this.target = filterState;
        this.arg2 = bitmaps;
        this.arg3 = eventHandler;
        this.arg1 = key;
    }

    /**
     * Stores the ids on filterState and calls onPair with the key only when the upload yields one
     * texture id per bitmap; otherwise it calls onValue. For example, three bitmaps with two ids
     * returned leave textureIds unchanged and call onValue. The bitmaps are consumed: they are
     * recycled afterwards in every outcome and must not be drawn again.
     */
    private void processBitmaps() {
        FilterState filterState = (FilterState) this.target;
        Bitmap[] bitmaps = (Bitmap[]) this.arg2;
        EventHandler eventHandler = (EventHandler) this.arg3;
        String key = (String) this.arg1;
        boolean allUploaded;
        // The bitmaps are recycled in every case, also when the upload throws.
        try {
            // Holding the FilterState lock makes the released check and the texture assignment one
            // step for any other code that locks the same object.
            synchronized (filterState) {
                if (filterState.released) {
                    // Returning here still runs the finally block, so the bitmaps are recycled,
                    // but neither callback is made.
                    return;
                }
                int[] uploadTextures = RenderUtils.uploadTextures(bitmaps);
                allUploaded = uploadTextures.length == bitmaps.length;
                if (allUploaded) {
                    filterState.textureIds = uploadTextures;
                }
            }
        } finally {
            for (Bitmap bitmap : bitmaps) {
                try {
                    // Each recycle failure is swallowed, so one bad bitmap neither stops the rest
                    // from being recycled nor replaces an exception thrown by the upload.
                    bitmap.recycle();
                } catch (Throwable unused) {
                }
            }
        }
        // Callbacks run after the lock is released; if the upload threw, this point is never
        // reached and no callback is made.
        if (allUploaded) {
            eventHandler.onPair(filterState, key);
        } else {
            eventHandler.onValue(filterState);
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                GoogleBillingManager googleBillingManager = (GoogleBillingManager) this.target;
                String itemType = (String) this.arg1;
                String purchaseJson = (String) this.arg2;
                String signature = (String) this.arg3;
                // Everything in kind 0, including the destroyed check, runs under the manager's
                // lock, so it cannot interleave with other code synchronized on the manager.
                synchronized (googleBillingManager) {
                    // 1 for an in-app product, 0 for a subscription
                    int i;
                    MediaUtils.logStringMessage("itemType", itemType);
                    MediaUtils.logStringMessage("jsonPurchaseInfo", purchaseJson);
                    MediaUtils.logStringMessage("signature", signature);
                    // A null itemType or null purchaseJson is reported with code 4 and ends the
                    // action; signature is not checked and goes straight to the Purchase
                    // constructor. When the manager is destroyed, only the three log lines happen.
                    if (itemType == null) {
                        AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(4, null), "purchase_consume_failed");
                        MediaUtils.logException(new Exception("Failed consumeProduct(). Because: itemType == null"));
                    } else if (purchaseJson == null) {
                        AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(4, null), "purchase_consume_failed");
                        MediaUtils.logException(new Exception("Failed consumeProduct(). Because: jsonPurchaseInfo == null"));
                    } else if (!googleBillingManager.destroyed) {
                        // Only "inapp" and "subs" are accepted, compared case-sensitively; any
                        // other string is reported and ends the action.
                        if (itemType.equals("inapp")) {
                            i = 1;
                        } else if (itemType.equals("subs")) {
                            i = 0;
                        } else {
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(4, null), "purchase_consume_failed");
                            MediaUtils.logException(new Exception("Failed consumeProduct(). Because: Invalid itemType(" + itemType + ")"));
                            return;
                        }
                        v3.b_2 client = googleBillingManager.billingClient;
                        // Readiness is checked before parsing, so a disconnected client is
                        // reported with code -1 even when the JSON would not parse.
                        if (!googleBillingManager.isBillingReady(client, itemType, true)) {
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(-1, null), "purchase_consume_failed");
                            MediaUtils.logException(new Exception("Failed consumeProduct(). Because: SERVICE_DISCONNECTED"));
                            return;
                        }
                        Purchase purchase;
                        try {
                            // Construction parses the JSON; a parse failure is logged and reported
                            // with code 6.
                            purchase = new Purchase(purchaseJson, signature);
                        } catch (Throwable e) {
                            MediaUtils.logException(e);
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(6, null), "purchase_consume_failed");
                            return;
                        }
                        // The raw purchaseState defaults to 1 when the key is missing and is
                        // reduced to two values. A raw 4 gives 2, which takes the PENDING branch;
                        // any other raw value, such as 1 or 0, gives 1 and proceeds to consume or
                        // acknowledge.
                        int state = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                        if (state == 1) {
                            // In-app products are consumed and subscriptions are acknowledged.
                            if (i != 0) {
                                googleBillingManager.consumePurchase(client, purchase, true);
                            } else {
                                googleBillingManager.acknowledgePurchase(client, purchase);
                            }
                        } else if (state == 2) {
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.createResultBundle(3, state), "purchase_consume_failed");
                            MediaUtils.logException(new Exception("Failed consumeProduct(). Because: PurchaseState.PENDING"));
                        } else {
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.createResultBundle(6, state), "purchase_consume_failed");
                            MediaUtils.logException(new Exception("Failed consumeProduct(). Because: Invalid PurchaseState: " + state));
                        }
                    }
                }
                return;
            case 1:
                androidx.fragment.app.GoogleLoginHandler activity = (androidx.fragment.app.GoogleLoginHandler) this.arg1;
                Object firstArg = this.arg2;
                Object secondArg = this.arg3;
                AuthResponder.respond(activity, firstArg, secondArg);
                return;
            case 2:
                r9.c_2 eventRecorder = (r9.c_2) this.target;
                String id = (String) this.arg1;
                Map map = (Map) this.arg2;
                List list = (List) this.arg3;
                // Each part is passed on only if present, in this order and with the same id: the
                // reference's value when not null, then the map when not empty, then the list when
                // not empty.
                n9.h eventStore = (n9.h) eventRecorder.b;
                AtomicMarkableReference<String> atomicMarkableReference = (AtomicMarkableReference) eventRecorder.q_2;
                if (((String) atomicMarkableReference.getReference()) != null) {
                    eventStore.j(id, (String) atomicMarkableReference.getReference());
                }
                if (!map.isEmpty()) {
                    eventStore.h(id, map, false);
                }
                if (!list.isEmpty()) {
                    eventStore.i(id, list);
                    return;
                }
                return;
            case 3:
                processBitmaps();
                return;
            case 4:
                t4.a_2 eventScheduler = (t4.a_2) this.target;
                o4.j_2 sendRequest = (o4.j_2) this.arg1;
                String backendName = sendRequest.a;
                l4.h resultCallback = (l4.h) this.arg2;
                o4.i_2 eventPayload = (o4.i_2) this.arg3;
                Logger logger = t4.a_2.f;
                try {
                    // The backend is looked up by the request's name; an unknown name logs a
                    // warning and hands an IllegalArgumentException to the callback instead of
                    // throwing.
                    p4.f_2 backend = eventScheduler.c.a(backendName);
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        resultCallback.b(new IllegalArgumentException(message));
                        return;
                    }
                    // The payload goes through the backend's a before scheduling. A task built
                    // from the scheduler, the request and that result is then passed to e.G, and
                    // the callback gets null. Any exception from the lookup, the encoding or the
                    // hand-off is logged and passed to the callback instead.
                    o4.i_2 encodedEventPayload = ((m4.b_2) backend).a(eventPayload);
                    eventScheduler.e.G(new bb.b_2(eventScheduler, sendRequest, encodedEventPayload, 10));
                    resultCallback.b(null);
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    resultCallback.b(e);
                    return;
                }
            default:
                List<w2.e_2> listeners = (List) this.target;
                d3.k_2 workInfo = (d3.k_2) this.arg1;
                v2.b_2 executionContext = (v2.b_2) this.arg2;
                WorkDatabase workDatabase = (WorkDatabase) this.arg3;
                // Every listener receives workInfo.a before w2.g_2.b is called with the same list.
                for (w2.e_2 listener : listeners) {
                    listener.d(workInfo.a);
                }
                w2.g_2.b(executionContext, workDatabase, listeners);
                return;
        }
    }

    /**
     * General constructor for all kinds; it stores values as given, and any kind outside 0 to 4
     * takes the default branch in run.
     */
    public QueuedAction(Object target, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
}
