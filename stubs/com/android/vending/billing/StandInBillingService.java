// Stand-in for the Google Play billing service (which these machines lack): a bound Service whose binder
// answers the InAppBillingService calls from products and owned purchases that a test's own call sets
// (setProduct, addPurchase, pay). It sells nothing by itself: a buy intent opens the Play purchase
// screen, which is not here, so a purchase only exists when a test's own call makes one with pay().
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Service {
    /** product id -> details JSON */
    private static final Map<String, String> products = new LinkedHashMap<>();
    /** product id -> {purchase JSON, signature} */
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
    }

    public static synchronized void setProduct(String productId, String price) {
        try {
            products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                    .put("price", price).put("title", productId).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An owned purchase, e.g. one that was paid but not consumed. */
    public static synchronized void addPurchase(String purchaseJson, String signature) {
        try {
            purchases.put(new JSONObject(purchaseJson).getString("productId"), new String[]{purchaseJson, signature});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized boolean owns(String productId) {
        return purchases.containsKey(productId);
    }

    /**
     * The user pays on the Play purchase screen: the purchase becomes owned, and the answer is the
     * result the screen returns.
     */
    public static Intent pay(String purchaseJson, String signature) {
        addPurchase(purchaseJson, signature);
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private final Binder binder = new PlayBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private class PlayBinder extends Binder implements InAppBillingService {
        PlayBinder() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" gets 0; any other type, "subs" included, gets 3, though Play also
            // supports subscriptions; apiVersion and packageName are ignored in every call here,
            // while Play checks both.
            return "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (products.containsKey(sku)) {
                        details.add(products.get(sku));
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (StandInBillingService.class) {
                if (!products.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", 4);   // item unavailable
                    return answer;
                }
                if (purchases.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", 7);   // item already owned
                    return answer;
                }
            }
            Intent screen = new Intent(ACTION_PURCHASE).setPackage(PLAY_PACKAGE)
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // All owned purchases come back in one answer, with continuationToken and type ignored
            // and no INAPP_CONTINUATION_TOKEN ever set, unlike Play, which pages long lists.
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String[]> e : purchases.entrySet()) {
                    items.add(e.getKey());
                    data.add(e.getValue()[0]);
                    signatures.add(e.getValue()[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String[]> e : purchases.entrySet()) {
                    try {
                        JSONObject o = new JSONObject(e.getValue()[0]);
                        // A purchase matches on its "token" field, falling back to
                        // "purchaseToken", whereas Play's purchase data carries the token only as
                        // "purchaseToken".
                        if (purchaseToken.equals(o.optString("token", o.optString("purchaseToken")))) {
                            purchases.remove(e.getKey());
                            return 0;
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
            return 8;   // item not owned
        }
    }
}
