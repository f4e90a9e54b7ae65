/*
 * Holds one product entry: the constructor keeps the caller's item type and the raw JSON, then
 * parses the JSON once and copies five fields out of it.
 */
package com.calrenor.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the Play billing service describes it (one JSON entry of its details list).
 */
public class ProductDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    public ProductDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        // A malformed string throws JSONException here, so no object is built; missing keys become
        // empty strings through optString instead of failing.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "ProductDetails:" + json;
    }
}
