/*
 * Mutable holder for one product's listing data: id, price string, channel, product type,
 * description, currency code, price in micros and a consumable flag. Plain getters and setters
 * copy values in and out, and toString prints most of them as labelled lines.
 */
package com.calrenor.vo;

public class ProductInfo {
    /**
     * These are the channel names the class defines for the channel field. setChannel accepts any
     * string, not only these.
     */
    public static final String CHANNEL_TYPE_GOOGLE = "google";
    public static final String CHANNEL_TYPE_SAMSUNG = "samsung";
    public static final String CHANNEL_TYPE_SANDBOX = "sandbox";

    private String productId;
    private String price;
    private String channel;
    private String product_type;
    private String mDescription;
    private String mCurrencyCode;
    /**
     * Package-visible rather than private, so same-package code can set it directly as well as
     * through setmAmountMicros.
     */
    long mAmountMicros;
    /**
     * Defaults to true for a new instance. Because it is a boxed Boolean, the setter can also
     * store null.
     */
    private Boolean mIsConsumable = true;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmCurrencyCode() {
        return mCurrencyCode;
    }

    public void setmCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public long getmAmountMicros() {
        return mAmountMicros;
    }

    public void setmAmountMicros(long mAmountMicros) {
        this.mAmountMicros = mAmountMicros;
    }

    public Boolean getmIsConsumable() {
        return mIsConsumable;
    }

    public void setmIsConsumable(Boolean mIsConsumable) {
        this.mIsConsumable = mIsConsumable;
    }

    @Override
    public String toString() {
        // mAmountMicros is left out of this text.
        return "productid:"+productId+"\nprice:"+price+"\nchannel:"+channel+"\nproduct_type:"+product_type+"\n"
                +"mDescription:"+mDescription+"\nmCurrencyCode:"+mCurrencyCode+"\n"
                +"mIsConsumable:"+mIsConsumable+"\n";
    }
}
