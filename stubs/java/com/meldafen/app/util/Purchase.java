/*
 * Stand-in for Play billing's Purchase (the billing helper is not served here): one paid product,
 * with its order id, token and time, and the JSON that the store describes it with. The stand-in
 * store signs nothing, so the signature is empty.
 */
package com.meldafen.app.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {
    private final String orderId = "STUB." + UUID.randomUUID();
    private final String token = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    private final String packageName;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;

    /**
     * Builds the JSON from its fields; the real Purchase parses the store's JSON and takes its
     * signature.
     */
    Purchase(String packageName, String sku, String developerPayload) throws JSONException {
        this.packageName = packageName;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", purchaseTime).put("purchaseToken", token)
                .put("developerPayload", developerPayload).toString();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }
}
