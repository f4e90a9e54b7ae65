// Stand-in for ONE store IAP's ProductDetail (com.onestore.iap.api), which no registry serves. The project
// only names it in a listener's signature.
package com.onestore.iap.api;

public class ProductDetail {
    public String productId;
    public String price;

    @Override
    public String toString() {
        return "ProductDetail(" + productId + ", " + price + ")";
    }
}
