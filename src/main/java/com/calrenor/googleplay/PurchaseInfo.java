/*
 * Parses one purchase record from a JSON string into fields. The raw JSON, the given signature and
 * a caller-supplied type label are kept alongside the parsed values. Getters expose the values,
 * and only the order id can be changed afterward.
 */
package com.calrenor.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    String type;
    String orderId;
    String packageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String purchaseData;

    String signature;

    public PurchaseInfo(String type, String purchaseData, String signature) throws JSONException {
        this.type = type;
        this.purchaseData = purchaseData;
        // A malformed string throws JSONException here, before any field except type and
        // purchaseData is set. Missing keys do not throw; they give empty strings or zero.
        JSONObject o = new JSONObject(this.purchaseData);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers a "token" key and falls back to "purchaseToken" when "token" is absent.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getType() {
        return type;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + type + "):" + purchaseData;
    }
}
