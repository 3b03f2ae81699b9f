package app.bridge;

import app.bridge2.ActionHandler;
import app.bridge2.CallbackTask;
import app.bridge2.GoogleBillingManager;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.face.StickerConfig;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What value and flag mean depends on kind. Each method casts value to the type its kind expects,
 * so calling it on a holder of another kind throws ClassCastException.
 */
// Kinds and roles created only by library code are not part of this program (kept: 1 and 4).
public class MultiTypeHolder implements ProductDetailsResponseListener {
    public int kind;
    public Object value;
    public boolean flag;

    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (this.kind) {
            // Other kinds start with an empty list. parseResult uses kind 4 and reads this list as
            // stickers.
            default: {
                this.flag = false;
                this.value = new ArrayList();
                break;
            }
        }
    }

    /**
     * Returns null when the JSON is malformed, lacks result or items, or yields no sticker. Items
     * for which fromJson returns null are skipped.
     */
    public static MultiTypeHolder parseResult(String responseString) {
        MultiTypeHolder response = new MultiTypeHolder(4);
        ArrayList<StickerConfig> stickers = (ArrayList<StickerConfig>) response.value;

        try {
            JSONObject result = new JSONObject(responseString).getJSONObject("result");
            // These optional fields are read only to check their type. A present field of the
            // wrong type throws, and the whole result becomes null.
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
            // An empty sticker list counts as failure.
            if (stickers.size() != 0) {
                return response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Kind 4 clears its list only once, and flag records that. super.finalize runs even if
     * clearing throws.
     */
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

    /**
     * A WeakReference keeps this holder from holding the manager alive. flag carries isInapp,
     * the product type that queryProductDetails asked for.
     */
    public MultiTypeHolder(GoogleBillingManager billingManager, boolean autoReconnect) {
        this.kind = 1;
        this.value = new WeakReference(billingManager);
        this.flag = autoReconnect;
    }

    /**
     * Kind 1: the answer of GoogleBillingManager.queryProductDetails, which passes isInapp as the
     * flag. In-app details are kept like cacheSubscriptionDetails keeps the subscriptions: the map,
     * the JSON, and the parked getProductInfo callback, served once. A failed query is logged and
     * keeps nothing.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        GoogleBillingManager bm = (GoogleBillingManager) ((WeakReference) this.value).get();
        if (bm == null) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0 || productDetailsList == null) {
            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed queryProductDetailsAsync(). billingResponseCode(" + GoogleBillingManager.responseCodeName(responseCode) + "). Error: " + billingResult.getDebugMessage());
            return;
        }
        if (!this.flag) {
            GoogleBillingManager.cacheSubscriptionDetails(bm, productDetailsList);
            return;
        }
        synchronized (bm) {
            bm.inappProductIds.clear();
            for (ProductDetails details : productDetailsList) {
                bm.inappProductIds.put(details.getProductId(), details);
            }
            String json = GoogleBillingManager.productsToJson(productDetailsList);
            bm.inappProductsJson = json;
            ActionHandler handler = bm.inappCallback;
            if (handler != null) {
                bm.inappCallback = null;
                SharedPools.pool.execute(new CallbackTask(handler, json == null ? "" : json, 1), null);
            }
        }
    }
}
