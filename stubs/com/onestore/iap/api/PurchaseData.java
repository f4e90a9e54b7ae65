// Stand-in for ONE store IAP's PurchaseData (com.onestore.iap.api), which no registry serves: a purchase
// as the ONE store payment screen returns it, JSON text and its signature.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private final String orderId;
    private final String productId;
    private final String purchaseId;
    private final String developerPayload;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        this.purchaseData = purchaseData;
        this.signature = signature;
        orderId = o.optString("orderId");
        productId = o.optString("productId");
        purchaseId = o.optString("purchaseId");
        developerPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData:" + purchaseData;
    }
}
