/*
 * Handles Play Billing consume results: it logs each outcome, reports revenue for a successful
 * consume, and either clears the matching pending purchase or consumes it again. Static helpers
 * delete a chat room together with its older Realm messages, read a room's removal time, and abort
 * when the data partition runs low. Kind 1 carries the billing manager, the purchase, the retry
 * flag and the BillingClient.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import app.tasks.AppTask;
import app.listeners.AnalyticsHolder;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.bridge2.AppStorage;
import app.bridge2.DebugLog;
import app.bridge2.GoogleBillingManager;
import app.analytics.AnalyticsHandle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.protobuf.ThrowHelpers;

import io.realm.RealmQuery;

import java.util.HashMap;
import java.util.regex.Pattern;

import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.Room;

/**
 * One class with several unrelated roles selected by kind. The meanings of lock, value, loaded and
 * owner depend on which constructor ran, and each method casts them for one role only.
 */
// Kinds created only by library code (0 and 3-7) are not part of this program (kept: 1 and 2).
public final class TrackingHolder implements ConsumeResponseListener {

    public final int kind;
    public Object lock;
    public Object value;
    public boolean loaded;
    public Object owner;
    /** Set by the page interface on its chat-store holder (kind 2). */
    public Object callback;

    @Override
    public final void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
        final BillingClient animation = (BillingClient) this.value;
        final boolean loaded = this.loaded;
        final int a = billingResult.getResponseCode();
        final GoogleBillingManager owner = (GoogleBillingManager) this.owner;
        final HashMap pendingPurchases = (HashMap) owner.pendingPurchases;
        final Purchase consumedPurchase = (Purchase) this.lock;
        final String b = consumedPurchase.getSignature();
        final Bundle purchaseToBundle = GoogleBillingManager.purchaseToBundle(
                a,
                consumedPurchase
        );
        final AnalyticsHandle analytics = AnalyticsHolder.analytics;
        analytics.logEvent(
                purchaseToBundle,
                "purchase_consume_finish"
        );
        if (a == 0) {
            analytics.logEvent(
                    purchaseToBundle,
                    "purchase_consume_ok"
            );
            try {
                // Only the first product is priced. Any Throwable, such as one from an empty
                // product list, is logged and the pending purchase is still removed.
                final String str = (String) consumedPurchase.getProducts().get(0);
                final ProductDetails productDetailsWrapper = (ProductDetails) owner.inappProductIds.get(str);
                if (productDetailsWrapper != null) {
                    final ProductDetails.OneTimePurchaseOfferDetails a2 = productDetailsWrapper.getOneTimePurchaseOfferDetails();
                    if (a2 != null) {
                        final String c = a2.getPriceCurrencyCode();
                        final AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                        // Prices are in millionths: 4990000 micros reports 4.99.
                        event.setRevenue(
                                a2.getPriceAmountMicros() / 1000000.0,
                                c
                        );
                        Adjust.trackEvent(event);
                    }
                }
            } catch (final Throwable t) {
                MediaUtils.logException(t);
            }
            MediaUtils.logStringMessage(
                    "itemType",
                    null
            );
            MediaUtils.logStringMessage(
                    "jsonPurchaseInfo",
                    null
            );
            MediaUtils.logStringMessage(
                    "signature",
                    null
            );
            pendingPurchases.remove(
                    b
            );
        } else if (a == 6) {
            analytics.logEvent(
                    purchaseToBundle,
                    "purchase_consume_error"
            );
            MediaUtils.logException(new Exception("Failed consumeAsync(). responseCode: " + a + ", createdPurchase: " + loaded + ", " + billingResult.getDebugMessage()));
            // The retry fetches the purchase again by signature and reuses the same BillingClient.
            // A missing entry is only logged.
            if (loaded) {
                final Purchase purchase = (Purchase) pendingPurchases.get(b);
                if (purchase != null) {
                    owner.consumePurchase(
                            animation,
                            purchase,
                            false
                    );
                } else {
                    MediaUtils.logException(new Exception("Failed consumeAsync(). purchase0 == null. signature: " + b));
                }
            }
        } else {
            analytics.logEvent(
                    purchaseToBundle,
                    "purchase_consume_failed"
            );
            MediaUtils.logException(new Exception("Failed consumeAsync(). responseCode: " + a + ", createdPurchase: " + loaded + ", " + billingResult.getDebugMessage()));
            if (loaded) {
                final Purchase purchase2 = (Purchase) pendingPurchases.get(b);
                if (purchase2 != null) {
                    owner.consumePurchase(
                            animation,
                            purchase2,
                            false
                    );
                } else {
                    MediaUtils.logException(new Exception("Failed consumeAsync(). purchase0 == null. signature: " + b));
                }
            }
        }
    }

    /**
     * loaded turns this into a once-only report. The byte constructor leaves value null, so such
     * holders set loaded but post nothing unless value is assigned first.
     */
    public final void reportOutOfStorage() {
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        if (this.value != null) {
            DebugLog.log.runScript("AndroidHandler.OnOutOfStorageSpace()", false);
        }
    }

    /**
     * Deletes every Message of the uid and otherId pair whose updatedAt is strictly below l, so a
     * message stamped exactly at l stays. Realm requires this to run inside a write transaction.
     */
    public static void deleteMessages(
            final io.realm.Realm realm,
            final String str,
            final String str2,
            final long l
    ) {
        final RealmQuery n = realm.where(Message.class);
        n.equalTo("uid", str);
        n.equalTo("otherId", str2);
        n.lessThan("updatedAt", l);
        n.findAll().deleteAllFromRealm();
    }

    /**
     * The cutoff is removedAt, or updatedAt when removedAt is null. Messages are deleted before
     * the room, since the cutoff comes from the room object, which is invalid after
     * deleteFromRealm.
     */
    public static void deleteRoom(io.realm.Realm realm, String s, String s2) {
        RealmQuery n = realm.where(Room.class);
        n.equalTo("uid", s);
        n.equalTo("otherId", s2);
        final Room room = (Room) n.findFirst();
        if (room != null) {
            final Long removedAt = room.getRemovedAt();
            TrackingHolder.deleteMessages(realm, s, s2, (removedAt == null) ? room.getUpdatedAt() : removedAt);
            room.deleteFromRealm();
        }
    }

    /**
     * Yields -1 when there is no room or its removedAt is null.
     */
    public static long getRoomRemovedAt(final io.realm.Realm realm, final String str, final String str2) {
        final RealmQuery n = realm.where(Room.class);
        n.equalTo("uid", str);
        n.equalTo("otherId", str2);
        final Room room = (Room) n.findFirst();
        long longValue;
        if (room != null && room.getRemovedAt() != null) {
            longValue = room.getRemovedAt();
        } else {
            longValue = -1L;
        }
        return longValue;
    }

    /**
     * Example: 5,000 free blocks of 4,096 bytes give 20,480,000 bytes, below the 30,000,000
     * threshold, so throwOutOfMemory runs. A StatFs failure counts as 0 bytes and also triggers
     * it.
     */
    public static void handleLowStorage() {
        final Pattern bundle_PATTERN = AppStorage.BUNDLE_PATTERN;
        long blockSizeLong;
        try {
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            blockSizeLong = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (final Throwable t) {
            t.printStackTrace();
            blockSizeLong = 0L;
        }
        if (blockSizeLong < 30000000L) {
            ThrowHelpers.throwOutOfMemory();
        }
    }

    public TrackingHolder(
            final GoogleBillingManager owner,
            final Purchase lock,
            final boolean loaded,
            final BillingClient value
    ) {
        super();
        this.kind = 1;
        this.owner = owner;
        this.lock = lock;
        this.loaded = loaded;
        this.value = value;
    }

    /**
     * Every kind gets a pooled AppTask and null fields.
     */
    public TrackingHolder(final int kind, final byte b) {
        // The AppTask receives this holder and code 27, and owner keeps whatever
        // SharedPools.pool.submit returns.
        super();
        this.kind = kind;
        switch (kind) {
            default:
                this.lock = null;
                this.loaded = false;
                this.value = null;
                this.owner = SharedPools.pool.submit(new AppTask(
                        this,
                        27
                ));
                break;
        }
    }
}
