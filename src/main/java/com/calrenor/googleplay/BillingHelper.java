/*
 * Wraps the Play billing service behind one helper whose calls must follow an order. The caller
 * constructs it, calls startSetup, and uses queries, purchases and consumes only after a
 * successful setup result. handleActivityResult is fed from the activity's onActivityResult, and
 * dispose comes last. Setup and purchase results reach their listener on the calling or main
 * thread. Queries and consumes run on a new thread and post their result to the main-thread
 * handler, which drops it once disposed is set. Shared state is the bound service, setupDone and
 * disposed, plus one in-flight purchase (request code, item type, listener) that a new purchase
 * overwrites.
 */
package com.calrenor.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.calrenor.base.utils.SdkUtils;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing over the Google Play billing service: setup binds to the service, the inventory
 * (owned purchases and product details) is queried into a PurchaseStore, a purchase opens the buy
 * intent for a result that handleActivityResult reads, and consume gives a product back for buying
 * again. Purchases whose signature does not verify with the public key are refused. Listeners are
 * called on the main thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    // Play billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // this helper's own codes
    public static final int HELPER_ERROR_BASE = -1000;
    public static final int HELPER_REMOTE_EXCEPTION = -1001;
    public static final int HELPER_BAD_RESPONSE = -1002;
    public static final int HELPER_VERIFICATION_FAILED = -1003;
    public static final int HELPER_SEND_INTENT_FAILED = -1004;
    public static final int HELPER_USER_CANCELLED = -1005;
    public static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int HELPER_MISSING_TOKEN = -1007;
    public static final int HELPER_UNKNOWN_ERROR = -1008;
    public static final int HELPER_NOT_SET_UP = -1009;
    public static final int HELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Passed as the API level on every service call below.
     */
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    // keys of the service's bundles and of the purchase screen's result
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * The index equals the Play code: code 7 maps to "7:Item Already Owned". The table has 9
     * entries, covering codes 0 to 8.
     */
    private static final String[] RESPONSE_DESCS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    /**
     * The index is -1000 minus the code: "0:OK" sits at 0 and -1001 to -1010 at 1 to 10, which
     * gives 11 entries.
     */
    private static final String[] HELPER_DESCS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/"
            + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
            + "-1007:Missing token/-1008:Unknown error/-1009:Billing not set up/-1010:Invalid consumption attempt")
            .split("/");

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnQueryFinishedListener {
        void onQueryFinished(BillingResult result, PurchaseStore inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
    }

    /**
     * The argument order is the reverse of the purchase listener's: the purchase comes first, then
     * the result.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseInfo purchase, BillingResult result);
    }

    boolean debugLog = false;
    /**
     * True only after the service answered OK to the in-app support check. Query, purchase and
     * consume all check it.
     */
    boolean setupDone = false;
    /**
     * Once true, a late service connection is ignored and posted query or consume results are
     * dropped.
     */
    boolean disposed = false;
    Context context;
    String signatureBase64;
    /**
     * Set when the service connects and nulled on disconnect or dispose. queryInventory and
     * consume copy it to a local first, so a null arriving mid-call does not change the instance
     * they use.
     */
    InAppBillingService service;
    ServiceConnection serviceConn;
    /**
     * The main-looper handler that the background threads use to deliver results.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    // the purchase in flight
    int requestCode;
    String purchasingItemType;
    OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the helper does not hold the activity that created
        // it.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds to the Play billing service and checks that it supports in-app items. Without the
     * service the listener gets BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // A disconnect leaves setupDone true. Later, purchase and consume report
                // NOT_SET_UP because service is null, and a query fails on its worker thread with
                // the same code.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose neither sets service nor calls the
                // listener.
                if (disposed) {
                    return;
                }
                // A null interface here is reported as billing unavailable.
                service = InAppBillingService.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Checks support for in-app items at API 3 before declaring setup done.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing support."));
                        return;
                    }
                    // Set before the success callback, so the listener can start a query straight
                    // away.
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(InAppBillingService.ACTION_BIND);
        serviceIntent.setPackage(InAppBillingService.PLAY_PACKAGE);
        // On a failed bind the connection is cleared, so dispose does not try to unbind it.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the service; the helper can't be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        if (serviceConn != null && context != null) {
            // Unbinds only if a bind was made and the helper was not disposed before.
            context.unbindService(serviceConn);
        }
        // Background threads still running see this flag only when they post, so their work
        // finishes but the listener is skipped.
        disposed = true;
        context = null;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Owned purchases and, with querySkuDetails, the details of the owned and the given products,
     * queried on a background thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final OnQueryFinishedListener listener) {
        if (!setupDone) {
            // This failure is reported synchronously on the caller's thread, not posted.
            listener.onQueryFinished(new BillingResult(HELPER_NOT_SET_UP, "Billing not set up."), null);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                PurchaseStore inventory = null;
                try {
                    // BillingException carries the result code that the listener receives in place
                    // of OK.
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (BillingException e) {
                    result = e.result;
                }
                final BillingResult result_ = result;
                final PurchaseStore inventory_ = inventory;
                // Posted to the main thread. If dispose ran in the meantime, the listener is never
                // called.
                handler.post(new Runnable() {
                    public void run() {
                        if (!disposed) {
                            listener.onQueryFinished(result_, inventory_);
                        }
                    }
                });
            }
        }, "BillingHelper-query").start();
    }

    PurchaseStore queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        InAppBillingService svc = service;
        if (svc == null) {
            throw new BillingException(new BillingResult(HELPER_NOT_SET_UP, "Billing not set up."));
        }
        PurchaseStore inventory = new PurchaseStore();
        try {
            // Purchases are read first because the details query starts from the owned product
            // ids.
            queryPurchases(svc, inventory, ITEM_TYPE_INAPP);
            if (querySkuDetails) {
                querySkuDetails(svc, inventory, ITEM_TYPE_INAPP, moreSkus);
            }
        } catch (RemoteException e) {
            throw new BillingException(new BillingResult(HELPER_REMOTE_EXCEPTION,
                    "Remote exception while refreshing inventory."));
        } catch (JSONException e) {
            throw new BillingException(new BillingResult(HELPER_BAD_RESPONSE,
                    "Error parsing JSON response while refreshing inventory."));
        }
        return inventory;
    }

    private void queryPurchases(InAppBillingService svc, PurchaseStore inventory, String itemType)
            throws RemoteException, JSONException, BillingException {
        String continueToken = null;
        do {
            // The first call passes a null token. Each page may return a token for the next page,
            // so with pages A and B the loop runs for null, then for the token A returned, and
            // stops when B returns none.
            Bundle ownedItems = svc.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            // A bundle with no response code counts as OK.
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new BillingException(new BillingResult(response, "Error refreshing inventory (querying owned items)."));
            }
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                throw new BillingException(new BillingResult(HELPER_BAD_RESPONSE,
                        "Bundle returned from getPurchases doesn't contain required fields."));
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are parallel, so index i pairs a purchase with its
            // signature.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // An unverified purchase is logged and left out rather than failing the query, so
                // the other purchases still reach the inventory.
                if (verifyPurchase(signatureBase64, purchaseData, signature)) {
                    inventory.addPurchase(new PurchaseInfo(itemType, purchaseData, signature));
                } else {
                    SdkUtils.logWarn(TAG, "Purchase signature verification FAILED, purchase refused: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(InAppBillingService svc, PurchaseStore inventory, String itemType,
                                 List<String> moreSkus) throws RemoteException, JSONException, BillingException {
        // Owned ids come first, then extra ids not already present. With owned [a] and moreSkus
        // [a, b] the request asks for [a, b].
        ArrayList<String> skuList = new ArrayList<>(inventory.getProductIdsByType(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        if (skuList.isEmpty()) {
            // With nothing to ask for, no service call is made and the inventory has no product
            // details.
            return;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = svc.getSkuDetails(API_VERSION, context.getPackageName(), itemType, querySkus);
        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(skuDetails);
            // A missing list with an OK code becomes BAD_RESPONSE. Otherwise the service's own
            // code is reported.
            throw new BillingException(new BillingResult(response == BILLING_RESPONSE_RESULT_OK ? HELPER_BAD_RESPONSE
                    : response, "Error querying product details."));
        }
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inventory.addProductDetails(new ProductDetails(itemType, json));
        }
    }

    /**
     * Opens the Play purchase screen for the product; the result comes back through the activity's
     * onActivityResult, which must hand it to handleActivityResult. extraData travels as the
     * developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        if (!setupDone || service == null) {
            // This is reported synchronously, like the other early failures in this method.
            listener.onPurchaseFinished(new BillingResult(HELPER_NOT_SET_UP, "Billing not set up."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                SdkUtils.logError(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The request code, listener and type are saved before the screen starts, so
            // handleActivityResult can match the result that comes back.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = ITEM_TYPE_INAPP;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A launch that failed clears the listener, so no later activity result can be routed
            // to it.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(HELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the purchase screen's result. Returns false when the request code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false when no purchase is in flight, so a second result with the same code after
        // one was handled is left to the caller.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each result is delivered once and the listener may
        // start a new purchase.
        purchaseListener = null;

        // A cancelled screen is reported as the helper's own cancel code, whatever the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Three outcomes are possible. RESULT_OK with code OK is parsed and verified. RESULT_OK
        // with another code passes that code on, so code 7 gives "Problem purchasing item." with
        // 7. Any other result code becomes the unknown-response error.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            PurchaseInfo purchase;
            try {
                // Parsed before verification so the product id is available for the failure
                // message.
                purchase = new PurchaseInfo(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // The signature is checked against the raw JSON string as returned, not against the
            // parsed object.
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                SdkUtils.logError(TAG, "Purchase signature verification FAILED for sku " + purchase.getProductId());
                listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getProductId()), null);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Consumes an in-app purchase on a background thread, so the product can be bought again.
     */
    public void consumeAsync(final PurchaseInfo purchase, final OnConsumeFinishedListener listener) {
        // No setup check happens here. consume returns NOT_SET_UP, and that result is posted like
        // any other.
        new Thread(new Runnable() {
            public void run() {
                final BillingResult result = consume(purchase);
                handler.post(new Runnable() {
                    public void run() {
                        if (!disposed) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }, "BillingHelper-consume").start();
    }

    BillingResult consume(PurchaseInfo purchase) {
        InAppBillingService svc = service;
        // Reads the local copy, so the check and the call below use the same service instance.
        if (!setupDone || svc == null) {
            return new BillingResult(HELPER_NOT_SET_UP, "Billing not set up.");
        }
        // Only in-app items can be consumed. Other types are refused before any service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getType())) {
            return new BillingResult(HELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // The purchase token identifies the purchase to the service, so without it nothing is
        // sent.
        if (TextUtils.isEmpty(token)) {
            return new BillingResult(HELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                    + purchase.getProductId());
        }
        try {
            int response = svc.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "Successful consume of sku " + purchase.getProductId());
            }
            return new BillingResult(response, "Error consuming sku " + purchase.getProductId());
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: "
                    + purchase);
        }
    }

    /**
     * A readable description of a Play response code or one of this helper's codes.
     */
    public static String getResponseDesc(int code) {
        // -1003 gives index 3, "-1003:Purchase signature verification failed". -1011 gives index
        // 11, past the end, and -1000 gives index 0, which is excluded. Both of these become
        // "Unknown IAB Helper Error".
        if (code <= HELPER_ERROR_BASE) {
            int index = HELPER_ERROR_BASE - code;
            if (index >= 1 && index < HELPER_DESCS.length) {
                return HELPER_DESCS[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        // Codes from -999 to -1 and any Play code above 8 get the plain Unknown text.
        if (code < 0 || code >= RESPONSE_DESCS.length) {
            return code + ":Unknown";
        }
        return RESPONSE_DESCS[code];
    }

    int getResponseCodeFromBundle(Bundle b) {
        // Responses may carry the code as an Integer or a Long, and both are accepted. A missing
        // code means OK. Any other type is logged and reported as BAD_RESPONSE.
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // A Long code is narrowed to int.
            return (int) ((Long) o).longValue();
        }
        SdkUtils.logError(TAG, "Unexpected type for bundle response code: " + o.getClass().getName());
        return HELPER_BAD_RESPONSE;
    }

    int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        // An intent without extras counts as OK. The purchase data checks in handleActivityResult
        // still catch an empty result.
        return extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(extras);
    }

    /**
     * Whether signature is the SHA1withRSA signature of signedData under the Base64 X.509 public key.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature is refused before any crypto work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from Base64 and rebuilt on every call, so a bad key fails each
            // check rather than failing at construction.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            SdkUtils.logError(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    void logDebug(String msg) {
        // Only setup and dispose messages go through this, and only after
        // enableDebugLogging(true).
        if (debugLog) {
            SdkUtils.log(TAG, msg);
        }
    }

    /**
     * Lets the query helpers leave from deep inside the paging loop. queryInventoryAsync unwraps
     * result and hands it to the listener.
     */
    static class BillingException extends Exception {
        final BillingResult result;

        BillingException(BillingResult result) {
            super(result.getMessage());
            this.result = result;
        }
    }
}
