// Stand-in for ONE store IAP's PurchaseClient (com.onestore.iap.api), which no registry serves. It
// connects only when the ONE store service app is installed, starts the ONE store payment and login
// screens for a result like the real client, and reads the purchase the payment screen returns. The
// service owns nothing and no payment succeeds unless the returned result carries a purchase; a
// returned purchase stays owned until it is consumed. Listeners are called on the main thread.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    public static final String ACTION_PAYMENT = "com.onestore.iap.action.PAYMENT";
    public static final String ACTION_LOGIN = "com.onestore.iap.action.LOGIN";
    // Extras of the payment request and of the result the payment screen returns.
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRODUCT_TYPE = "productType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";
    public static final String EXTRA_PURCHASE_SIGNATURE = "purchaseSignature";

    /** purchases the service holds until they are consumed */
    private static final List<PurchaseData> owned = new ArrayList<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private PurchaseFlowListener purchaseFlowListener;
    private LoginFlowListener loginFlowListener;

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetailList);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    /**
     * The second argument is neither stored nor used, and handlePurchaseData never checks the
     * returned signature, whereas the real client uses the key passed here to verify purchases.
     */
    public PurchaseClient(Context context, String appId) {
        this.context = context;
    }

    /**
     * No service is bound here: an installed ONE store service app is enough to count as
     * connected, and onDisconnected is never called, unlike the real client, which binds to the
     * service and reports when it drops.
     */
    public void connect(final ServiceConnectionListener listener) {
        if (!AppInstaller.isInstalledOneStoreService(context)) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onErrorNeedUpdateException();
                }
            });
            return;
        }
        connected = true;
        handler.post(new Runnable() {
            public void run() {
                listener.onConnected();
            }
        });
    }

    /**
     * Only the local connected flag is checked, while the real client asks the ONE store service,
     * which can also report errors such as a needed login.
     */
    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                if (connected) {
                    listener.onSuccess();
                } else {
                    listener.onErrorRemoteException();
                }
            }
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> list;
        synchronized (owned) {
            list = new ArrayList<>(owned);
        }
        handler.post(new Runnable() {
            public void run() {
                if (connected) {
                    listener.onSuccess(list, productType);
                } else {
                    listener.onErrorRemoteException();
                }
            }
        });
    }

    /**
     * Starts the ONE store payment screen for a result; handlePurchaseData reads what it returns.
     */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        purchaseFlowListener = listener;
        Intent intent = new Intent(ACTION_PAYMENT).setPackage(AppInstaller.ONESTORE_SERVICE_PACKAGE)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PRODUCT_TYPE, productType)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The purchase the payment screen returned; without one the payment counts as canceled.
     */
    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = purchaseFlowListener;
        purchaseFlowListener = null;
        if (listener == null) {
            return false;
        }
        String json = data == null ? null : data.getStringExtra(EXTRA_PURCHASE_DATA);
        if (TextUtils.isEmpty(json)) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
            return false;
        }
        PurchaseData purchase;
        try {
            purchase = new PurchaseData(json, data.getStringExtra(EXTRA_PURCHASE_SIGNATURE));
        } catch (JSONException e) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
            return false;
        }
        synchronized (owned) {
            owned.add(purchase);
        }
        listener.onSuccess(purchase);
        return true;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        boolean removed = false;
        synchronized (owned) {
            for (PurchaseData p : owned) {
                if (p.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                    removed = owned.remove(p);
                    break;
                }
            }
        }
        final boolean success = removed;
        handler.post(new Runnable() {
            public void run() {
                if (success) {
                    listener.onSuccess(purchaseData);
                } else {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                }
            }
        });
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        loginFlowListener = listener;
        activity.startActivityForResult(
                new Intent(ACTION_LOGIN).setPackage(AppInstaller.ONESTORE_SERVICE_PACKAGE), requestCode);
    }

    /**
     * The returned intent is ignored, so a pending login always counts as a success, even when the
     * user backed out, whereas the real client reads the login result from the intent.
     */
    public boolean handleLoginData(Intent data) {
        LoginFlowListener listener = loginFlowListener;
        loginFlowListener = null;
        if (listener == null) {
            return false;
        }
        listener.onSuccess();
        return true;
    }

    public void terminate() {
        connected = false;
        purchaseFlowListener = null;
        loginFlowListener = null;
    }
}
