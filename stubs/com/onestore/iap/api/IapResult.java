// Stand-in for ONE store IAP's IapResult (com.onestore.iap.api), which no registry serves: the result
// codes the stand-in PurchaseClient reports, each with a description.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK(0, "success"),
    RESULT_USER_CANCELED(1, "payment was canceled"),
    RESULT_SERVICE_UNAVAILABLE(2, "the ONE store service is not connected"),
    RESULT_ITEM_NOT_OWNED(8, "the item is not owned"),
    RESULT_NEED_LOGIN(10, "ONE store login is needed");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "IapResult(" + code + ", " + description + ")";
    }
}
