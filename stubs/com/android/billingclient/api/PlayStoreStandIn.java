// Stand-in only (no such class in Play Billing): the local "store" behind the BillingClient stand-in.
// It holds the product catalog (product JSON as the store would send it, put here by a test or read
// from the file named by the system property "bermuda.billing.catalog": a JSON array of products)
// and the purchases the account owns. It answers unpaid: a purchase flow ends cancelled by the user,
// unless test code calls setPaid(true).
package com.android.billingclient.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    private static final Map<String, String> catalog = new LinkedHashMap<>();
    // purchase token -> purchase JSON
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean loaded;
    private static boolean paid;

    private PlayStoreStandIn() {}

    /** For tests only: whether the next purchase flows end paid. */
    public static synchronized void setPaid(boolean value) { paid = value; }

    /** Adds or replaces one product of the catalog (store JSON with productId and type). */
    public static synchronized void putProduct(String productJson) throws JSONException {
        JSONObject o = new JSONObject(productJson);
        catalog.put(o.getString("type") + "/" + o.getString("productId"), productJson);
    }

    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        loaded = false;
        paid = false;
    }

    private static void loadCatalog() {
        if (loaded) return;
        loaded = true;
        String path = System.getProperty("bermuda.billing.catalog");
        if (path == null) return;
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) putProduct(products.getJSONObject(i).toString());
        } catch (Exception e) {
            System.err.println("PlayStoreStandIn: catalog " + path + " not read: " + e);
        }
    }

    static synchronized List<ProductDetails> query(List<QueryProductDetailsParams.Product> products) throws JSONException {
        loadCatalog();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : products) {
            String json = catalog.get(p.productType + "/" + p.productId);
            if (json != null) found.add(new ProductDetails(json));
        }
        return found;
    }

    static synchronized boolean ownsUnconsumed(String productId) {
        for (JSONObject p : owned.values()) {
            if (productId.equals(p.optString("productId")) && "inapp".equals(p.optString("type"))) return true;
        }
        return false;
    }

    /** Ends a purchase flow: null when unpaid, else the new purchase. */
    static synchronized Purchase finishFlow(String packageName, ProductDetails details, String accountId) throws JSONException {
        if (!paid) return null;
        String token = UUID.randomUUID().toString();
        JSONObject p = new JSONObject();
        p.put("orderId", "GPA." + token.substring(0, 18));
        p.put("packageName", packageName);
        p.put("productId", details.getProductId());
        p.put("productIds", new JSONArray().put(details.getProductId()));
        p.put("type", details.getProductType());
        p.put("purchaseTime", System.currentTimeMillis());
        p.put("purchaseState", 0);
        p.put("purchaseToken", token);
        p.put("quantity", 1);
        p.put("acknowledged", false);
        if (accountId != null) p.put("obfuscatedAccountId", accountId);
        owned.put(token, p);
        // The stand-in has no store key, so the signature is empty.
        return new Purchase(p.toString(), "");
    }

    static synchronized boolean consume(String token) { return owned.remove(token) != null; }

    static synchronized boolean acknowledge(String token) throws JSONException {
        JSONObject p = owned.get(token);
        if (p == null) return false;
        p.put("acknowledged", true);
        return true;
    }

    static synchronized List<Purchase> ownedOfType(String type) throws JSONException {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject p : owned.values()) {
            if (type.equals(p.optString("type"))) list.add(new Purchase(p.toString(), ""));
        }
        return list;
    }
}
