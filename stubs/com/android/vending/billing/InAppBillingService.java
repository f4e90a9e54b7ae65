// Stand-in for the interface of the Google Play billing service (the Play Store's bound in-app billing
// service, which these machines lack): the calls BillingHelper makes over the binder it gets from
// bindService. Results come back in Bundles under the keys below; BillingHelper's constants name them.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.InAppBillingService";
    /** the Intent BillingHelper binds with */
    String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    String PLAY_PACKAGE = "com.android.vending";
    /** the Intent of the Play purchase screen that a buy intent opens */
    String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle holds the product ids under ITEM_ID_LIST; the answer holds DETAILS_LIST */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** the answer holds RESPONSE_CODE and, on success, the BUY_INTENT PendingIntent */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** owned purchases: INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service behind a binder from bindService, or null when the binder is not one. */
    static InAppBillingService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Only a binder from the same process yields a service here; an AIDL-generated asInterface
        // wraps a remote binder in a proxy instead of returning null.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof InAppBillingService ? (InAppBillingService) local : null;
    }
}
