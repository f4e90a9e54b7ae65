/*
 * Walks the saved purchase records on every timer tick and sends each one to the server's confirm
 * call for its store. OneStore records go as PurchaseData, and all others as Google Play in-app
 * PurchaseInfo. TaskManager marks an order busy from the send until a callback branch or a local
 * failure releases it, so overlapping ticks never resend an order whose answer is pending. A
 * record leaves PurchaseRecords only on one of the accepted result codes. Errors, failures and
 * other codes keep it for the next tick.
 */
package com.calrenor.base.task;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.data.PurchaseRecords;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.googleplay.BillingHelper;
import com.calrenor.googleplay.PurchaseInfo;
import com.onestore.iap.api.PurchaseData;

/**
 * The background retry of saved purchases (PollTask): each purchase that is paid but was not
 * confirmed is sent to the server again (requestFrom 1) and removed once the server accepts it.
 */
public class PollHelper {
    private static final String TAG = PollHelper.class.getSimpleName();

    public static void onPoll() {
        // Runs on the timer's thread: an exception here would cancel the timer.
        try {
            // With no application context set yet, the whole tick is skipped and the next period
            // tries again.
            if (AppHelper.getContext() == null) {
                return;
            }
            for (PurchaseRecords.Record record : PurchaseRecords.getPurchases()) {
                confirm(record);
            }
        } catch (Exception e) {
            SdkUtils.logError(TAG, "onPoll: " + e);
        }
    }

    private static void confirm(final PurchaseRecords.Record record) {
        // False means this order is still waiting for an earlier answer, so this tick skips it
        // rather than sending a duplicate.
        if (!TaskManager.startTask(record.orderId)) {
            return;
        }
        // Every branch releases the order in TaskManager first, so whatever the outcome, the next
        // tick may send it again if it is still saved.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResult(Object data, String code, String info) {
                TaskManager.finishTask(record.orderId);
                int resultCode = Integer.valueOf((String) data);
                SdkUtils.logInfo(TAG, "order " + record.orderId + " confirmed again, code " + resultCode);
                // The codes on which the payment screens settle (consume) a purchase.
                if (resultCode == 1000000 || resultCode == 1000001 || resultCode == 1000002
                        || resultCode == 1000006) {
                    // Only the listed codes drop the record. Any other code leaves it saved and it
                    // is retried one poll period later.
                    PurchaseRecords.removePurchase(record.orderId);
                }
            }

            @Override
            public void onError(String code, String info) {
                TaskManager.finishTask(record.orderId);
                SdkUtils.logWarn(TAG, "order " + record.orderId + " not confirmed, code " + code);
            }

            @Override
            public void onFailure(Exception e) {
                TaskManager.finishTask(record.orderId);
                SdkUtils.logWarn(TAG, "order " + record.orderId + " not confirmed: " + e.getMessage());
            }
        };
        try {
            if ("onestore".equals(record.channel)) {
                // The stored data and signature are rebuilt into the store's own purchase object.
                // The 1 marks the request as coming from this retry.
                HttpService.getInstance().confirmOneStorePurchase(new PurchaseData(record.data, record.sign), 1, callback);
            } else {
                // Parsing the saved JSON happens here. A parse failure jumps to the catch below
                // and releases the order.
                PurchaseInfo purchase = new PurchaseInfo(BillingHelper.ITEM_TYPE_INAPP, record.data, record.sign);
                // The record is keyed by the order id the payment screen used.
                if (purchase.getOrderId() == null || purchase.getOrderId().isEmpty()) {
                    purchase.setOrderId(purchase.getDeveloperPayload());
                }
                // Sent with requestFrom 1, the same as the OneStore branch.
                HttpService.getInstance().confirmGooglePurchase(purchase, 1, callback);
            }
        } catch (Exception e) {
            // an unreadable record is left as it is, the others are still sent
            TaskManager.finishTask(record.orderId);
            SdkUtils.logError(TAG, "order " + record.orderId + ": " + e);
        }
    }
}
