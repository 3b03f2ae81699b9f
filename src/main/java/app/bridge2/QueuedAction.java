/*
 * Wraps one deferred piece of work as a Runnable that holds a target, three arguments and a kind
 * code; run switches on kind and casts the fields back. Kind 0 checks a purchase's item type and
 * JSON under the billing manager's lock, then consumes an in-app product or acknowledges a
 * subscription, logging and reporting each failure. Kind 1 passes a login result to
 * AuthResponder.deliverLogin. Kind 3 uploads bitmaps as textures and tells a CallbackAdapter
 * whether all of them made it.
 */
package app.bridge2;

import android.graphics.Bitmap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import app.listeners.AnalyticsHolder;
import app.listeners.CallbackAdapter;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.RenderUtils;
import app.webrtc.FilterState;
import app.response.AuthResponder;

public final class QueuedAction implements Runnable {
    /**
     * For kind 3, arg1 holds the key, arg2 the bitmap array and arg3 the CallbackAdapter. For kind
     * 0 they hold item type, purchase JSON and signature, and for kind 1 the handler and two
     * strings.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;
    public final Object target;

    public QueuedAction(FilterState filterState, Bitmap[] bitmaps, CallbackAdapter eventHandler, String key) {
        this.kind = 3;
        this.target = filterState;
        this.arg2 = bitmaps;
        this.arg3 = eventHandler;
        this.arg1 = key;
    }

    /**
     * Stores the ids on filterState and calls onPair with the key only when the upload yields one
     * id per bitmap. For example, three bitmaps with two ids leave textureIds unchanged and call
     * onDiscard. The bitmaps are recycled afterwards in all outcomes, so callers must not use them
     * again.
     */
    private void processBitmaps() {
        FilterState filterState = (FilterState) this.target;
        Bitmap[] bitmaps = (Bitmap[]) this.arg2;
        CallbackAdapter eventHandler = (CallbackAdapter) this.arg3;
        String key = (String) this.arg1;
        boolean allUploaded;
        // The bitmaps are recycled in every case, also when the upload throws.
        try {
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
                    bitmap.recycle();
                } catch (Throwable unused) {
                }
            }
        }
        // Callbacks run outside the FilterState lock; if the upload threw, no callback is made and
        // the exception reaches the caller of run.
        if (allUploaded) {
            eventHandler.onPair(filterState, key);
        } else {
            eventHandler.onDiscard(filterState);
        }
    }

    @Override
    public void run() {
        // Kinds created only by library code (2, 4 and the default) are not part of this program.
        switch (this.kind) {
            case 0:
                GoogleBillingManager googleBillingManager = (GoogleBillingManager) this.target;
                String itemType = (String) this.arg1;
                String purchaseJson = (String) this.arg2;
                String signature = (String) this.arg3;
                // All of kind 0, including the destroyed check, runs under the manager's lock;
                // when the manager is destroyed, only the three log lines happen.
                synchronized (googleBillingManager) {
                    // 1 for an in-app product, 0 for a subscription
                    int i;
                    MediaUtils.logStringMessage("itemType", itemType);
                    MediaUtils.logStringMessage("jsonPurchaseInfo", purchaseJson);
                    MediaUtils.logStringMessage("signature", signature);
                    if (itemType == null) {
                        AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(4, null), "purchase_consume_failed");
                        MediaUtils.logException(new Exception("Failed consumeProduct(). Because: itemType == null"));
                    } else if (purchaseJson == null) {
                        AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(4, null), "purchase_consume_failed");
                        MediaUtils.logException(new Exception("Failed consumeProduct(). Because: jsonPurchaseInfo == null"));
                    } else if (!googleBillingManager.destroyed) {
                        if (itemType.equals("inapp")) {
                            i = 1;
                        } else if (itemType.equals("subs")) {
                            i = 0;
                        } else {
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(4, null), "purchase_consume_failed");
                            MediaUtils.logException(new Exception("Failed consumeProduct(). Because: Invalid itemType(" + itemType + ")"));
                            return;
                        }
                        BillingClient client = googleBillingManager.billingClient;
                        // Readiness is checked before parsing, so a disconnected client is
                        // reported with code -1 even for JSON that would not parse.
                        if (!googleBillingManager.isBillingReady(client, itemType, true)) {
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(-1, null), "purchase_consume_failed");
                            MediaUtils.logException(new Exception("Failed consumeProduct(). Because: SERVICE_DISCONNECTED"));
                            return;
                        }
                        Purchase purchase;
                        try {
                            purchase = new Purchase(purchaseJson, signature);
                        } catch (Throwable e) {
                            MediaUtils.logException(e);
                            AnalyticsHolder.analytics.logEvent(GoogleBillingManager.purchaseToBundle(6, null), "purchase_consume_failed");
                            return;
                        }
                        // Play Billing's PurchaseState values are 1 for PURCHASED, 2 for PENDING
                        // and 0 for UNSPECIFIED_STATE. Only 1 leads to consume or acknowledge; 2
                        // is reported as pending with code 3, and 0 lands in the invalid branch
                        // with code 6.
                        int state = purchase.getPurchaseState();
                        if (state == 1) {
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
                EventHandler activity = (EventHandler) this.arg1;
                Object firstArg = this.arg2;
                Object secondArg = this.arg3;
                AuthResponder.deliverLogin(activity, (String) firstArg, (String) secondArg);
                return;
            case 3:
                processBitmaps();
                return;
        }
    }

    /**
     * Arguments are not checked here. A type that does not match kind fails with
     * ClassCastException only when run is called. A kind other than 0, 1 and 3 does nothing.
     */
    public QueuedAction(Object target, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
}
