/*
 * Runs a single in-app product purchase through the store's PurchaseClient, and ends the activity
 * with a result code and a "message" extra. onCreate checks the extras, the installed store
 * service and the app id, then connects. The chain then runs: connect, billing check (with an
 * optional login), query owned in-app purchases, purchase flow, server verification, consume. If
 * an earlier purchase of the same product is still owned, it is verified and consumed first, and
 * the consumeThenBuy flag makes the consume callback start a new purchase instead of finishing.
 * Server verification results reach the UI through PayOneHandler messages, which lead to a retry
 * dialog or a final result.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.data.PurchaseRecords;
import com.calrenor.base.utils.SdkUtils;
import com.onestore.iap.api.AppInstaller;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One Store in-app purchase of a single product.
 */
public class PayOneActivity extends BaseActivity {

    /**
     * Required "product_id" extra. It is matched case-insensitively against owned purchases and
     * passed to the purchase flow and to buyProduct after a consume.
     */
    String productId;
    /**
     * Starts as "" so that a missing extra still fails the isEmpty check in onCreate. After a
     * fresh purchase it is the key under which PurchaseRecords stores the record.
     */
    String orderId = "";
    String appId;
    /**
     * Created in onCreate before connecting, because verifyPurchase callbacks post their outcome
     * to it.
     */
    PayOneHandler handler;

    private final String TAG = getClass().getSimpleName();

    /**
     * Stays null until connectService runs, so it is null whenever onCreate returned early. Each
     * method that uses it checks for null first.
     */
    private PurchaseClient purchaseClient;
    /**
     * Set only by handleOwnedPurchases when an older purchase of this product is found.
     * consumeListener reads and clears it to decide whether to buy again or to finish.
     */
    AtomicBoolean consumeThenBuy = new AtomicBoolean(false);

    /**
     * The checks run in order: extras, installed service, app id. Any failure finishes and returns
     * before the handler or client is created, so onDestroy then finds purchaseClient null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // With no extras at all, productId stays null and orderId stays "", and both are rejected
        // just below.
        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("order_id");
            productId = getIntent().getExtras().getString("product_id");
        }

        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderId)) {
            SdkUtils.logError(TAG, "Please put product id and order id.");
            finishWithError("Please put product id and order id.");
            return;
        }
        if (!AppInstaller.isInstalledOneStoreService(this)) {
            showUpdateNeeded();
            return;
        }
        // The app id is read from a string resource looked up by the name "sdk_one_app_id", not by
        // a generated R constant.
        appId = getString(SdkUtils.getResourceId("string", "sdk_one_app_id"));
        if (TextUtils.isEmpty(appId)) {
            SdkUtils.logError(TAG, "Please set app id in config.xml.");
            finishWithError("Please set app id in config.xml.");
            return;
        }

        // The handler must be created before connecting, because the purchase chain can reach
        // verifyPurchase, which posts to it.
        handler = new PayOneHandler(this);
        connectService();
    }

    /**
     * Connecting is asynchronous. The flow resumes in connectionListener.onConnected, or ends in
     * one of its error callbacks.
     */
    private void connectService() {
        purchaseClient = new PurchaseClient(this, appId);
        purchaseClient.connect(connectionListener);
    }

    /**
     * First step after connecting. billingSupportedListener continues with loadPurchases on
     * success, or offers login on RESULT_NEED_LOGIN.
     */
    private void checkBillingSupported() {
        Log.d(TAG, "checkBillingSupportedAndLoadPurchases()");
        if (purchaseClient == null) {
            finishWithError("PurchaseClient is not initialized.");
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        // The loading view stays up until billingSupportedListener hides it in every callback.
        setLoadingVisible(true);
        purchaseClient.isBillingSupportedAsync(5, billingSupportedListener);
    }

    /**
     * The query result arrives in queryPurchaseListener, which passes the list here only when the
     * returned type is the in-app type.
     */
    private void loadPurchases() {
        Log.i(TAG, "loadPurchase() :: productType - " + IapEnum.ProductType.IN_APP.getType());
        if (purchaseClient == null) {
            Log.e(TAG, "PurchaseClient is not initialized");
            showToastAndClose("PurchaseClient is not initialized");
            return;
        }
        setLoadingVisible(true);
        purchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(), queryPurchaseListener);
    }

    /**
     * Takes the first owned purchase whose product id equals productId ignoring case; for example,
     * productId "gem_100" matches an owned "GEM_100". With an empty list or no match it goes
     * straight to buyProduct.
     */
    private void handleOwnedPurchases(List<PurchaseData> purchaseDataList) {
        Log.i(TAG, "onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

        PurchaseData purchase = null;
        for (PurchaseData p : purchaseDataList) {
            if (productId.equalsIgnoreCase(p.getProductId())) {
                purchase = p;
                break;
            }
        }
        if (purchase != null) {
            SdkUtils.showToast(PayOneActivity.this, getResources().getString(R.string.sdk_pay_order_notice_old));
            // The record is saved under the purchase's developer payload, and only if that key is
            // not already stored, so an earlier saved record is not written twice.
            if (!PurchaseRecords.containsPurchase(purchase.getDeveloperPayload()))
                PurchaseRecords.savePurchase("onestore", purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getPurchaseData(), purchase.getPurchaseId(), purchase.getOrderId());
            // The flag must be set before verifyPurchase, because a successful verify leads to
            // consume, and consume success reads the flag to choose re-buy over finishing.
            consumeThenBuy.set(true);
            // Uses a verify count of 2 here and 3 for a fresh purchase. The count goes to the
            // server and is carried unchanged into any retry.
            verifyPurchase(purchase, 2);
        } else {
            buyProduct(productId);
        }
    }

    /**
     * Starts the purchase UI with request code 2001. onActivityResult hands the returned intent
     * back to PurchaseClient, which then reports through purchaseFlowListener.
     */
    private void buyProduct(String productId) {
        Log.d(TAG, "buyProduct() - productId:" + productId + " productType: " + IapEnum.ProductType.IN_APP.getType());
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            showToastAndClose("PurchaseClient is not initialized. - buyProduct");
            return;
        }
        setLoadingVisible(true);

        purchaseClient.launchPurchaseFlowAsync(5, this, 2001, productId, "", IapEnum.ProductType.IN_APP.getType(), this.orderId, "", false, purchaseFlowListener);

    }

    /**
     * Sends the purchase to the server and routes on the returned code. Codes 1000000, 1000001,
     * 1000002 and 1000006 go on to consume. Codes 1000004 and 1000100 post message 2 (failure,
     * result 0). Any other code, a failure or an error posts message 3, which opens the retry
     * dialog.
     */
    private void verifyPurchase(final PurchaseData purchaseData, final int verifyCount) {
        HttpService.getInstance().confirmOneStorePurchase(purchaseData, verifyCount, new RequestCallback() {
            @Override
            public void onResult(Object data, String code, String message) {

                // The response data is cast to String and parsed as an int. For example, "1000004"
                // selects the branch that posts message 2.
                String resCode = (String) data;
                Message msg = new Message();
                switch (Integer.valueOf(resCode)) {
                    case 1000000:
                    case 1000001:
                    case 1000002:
                    case 1000006:
                        SdkUtils.logInfo(TAG, "Code=" + Integer.valueOf(resCode) + "; Start consume." + purchaseData.toString());
                        // A consume is started directly from this callback, with no handler
                        // message. Its outcome arrives in consumeListener.
                        consumePurchase(purchaseData);
                        break;
                    case 1000004:
                        handler.sendEmptyMessage(2);
                        break;
                    case 1000100:

                        handler.sendEmptyMessage(2);
                        break;
                    // Any code not listed is treated like a transport failure. The same purchase
                    // and verifyCount go into the message, so a retry repeats the identical
                    // request.
                    default:
                        msg = new Message();
                        msg.what = 3;
                        msg.obj = purchaseData;
                        msg.arg1 = verifyCount;
                        handler.sendMessage(msg);

                }
            }

            @Override
            public void onFailure(Exception e) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = purchaseData;
                msg.arg1 = verifyCount;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String code, String message) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = purchaseData;
                msg.arg1 = verifyCount;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * consumeListener receives the outcome. On success it removes the local record, then either
     * buys again or finishes with RESULT_OK.
     */
    private void consumePurchase(PurchaseData purchaseData) {
        Log.e(TAG, "consumeItem() :: getProductId - " + purchaseData.getProductId()
                + " getPurchaseId -" + purchaseData.getPurchaseId());
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            showToastAndClose("PurchaseClient is not initialized. - consumeItem");
            return;
        }
        purchaseClient.consumeAsync(5, purchaseData, consumeListener);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the user must choose.
     * Retry repeats verifyPurchase with the same purchase and count. Close ends the activity with
     * result code 11.
     */
    void showRetryDialog(final PurchaseData purchaseData, final int verifyCount) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() runs before setContentView so that the custom layout replaces the dialog's
        // built-in content; the findViewById lookups below depend on that layout.
        dialog.show();
        dialog.setContentView(R.layout.sdk_common_dialog_notitle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView sure = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
        sure.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_retry));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                setLoadingVisible(true);
                // The loading view is shown again because the verify callbacks only hide it on the
                // retry path, through message 3.
                verifyPurchase(purchaseData, verifyCount);
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
        cancel.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_close));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // Result code 11 is kept apart from 0 and RESULT_OK, so the caller can tell this
                // case from a plain failure or a success.
                finishWithResult(11, "支付成功，但订单验证信息发送失败，玩家拒绝重试");
                close();
            }
        });
        TextView textView = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content);
        textView.setText(getResources().getString(R.string.sdk_pay_notice6));

    }

    /**
     * terminate releases the service connection. The null check covers the early returns in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.terminate();
    }

    /**
     * A successful connection starts the billing check. A disconnect ends the activity as an
     * error, even in the middle of a flow.
     */
    PurchaseClient.ServiceConnectionListener connectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            Log.d(TAG, "Service connected");
            checkBillingSupported();
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Service disconnected");
            finishWithError("Service disconnected.");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            showUpdateNeeded();
        }
    };


    /**
     * Every callback hides the loading view first, because checkBillingSupported turned it on.
     */
    PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "isBillingSupportedAsync onSuccess");
            setLoadingVisible(false);
            loadPurchases();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
            setLoadingVisible(false);
            // Only a login-required result leaves the activity open and offers login. Every other
            // error finishes with result 0.
            if (IapResult.RESULT_NEED_LOGIN == result) {
                showLoginDialog();
            } else {
                SdkUtils.logError(TAG, "不具备支付条件。" + result.toString());
                finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
            }
        }

        ///< 인앱결제 연동에 필요한 IPurchaseService가 원스토어 서버 내부 오류로 정상적으로 반환되지 않은 상태
        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            setLoadingVisible(false);
            SdkUtils.logError(TAG, "不具备支付条件。onErrorRemoteException");
            finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
        }

        ///< 인앱결제 요청한 앱이 비정상적인 경우 (ex.서명값이 다른 apk)
        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            setLoadingVisible(false);
            finishWithError("비정상 앱에서 결제가 요청되었습니다");
            SdkUtils.logError(TAG, "不具备支付条件。onErrorSecurityException");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            setLoadingVisible(false);
            showUpdateNeeded();
        }
    };


    /**
     * On success the loading view is hidden before handleOwnedPurchases shows it again for a
     * consume or a purchase.
     */
    PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String purchaseType) {
            Log.d(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
            setLoadingVisible(false);
            // If the returned type is not the in-app type, the activity closes through
            // showToastAndClose, which sets no result intent of its own.
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(purchaseType)) {
                handleOwnedPurchases(purchaseDataList);
            } else {
                Log.e(TAG, "Don't find product");
                showToastAndClose("Don't find product");
            }

        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryPurchasesAsync onError, " + result.toString());
            setLoadingVisible(false);
            finishWithError(result.getDescription());
        }

        ///< 인앱결제 연동에 필요한 IPurchaseService가 원스토어 서버 내부 오류로 정상적으로 반환되지 않은 상태
        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            setLoadingVisible(false);
            finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
        }

        ///< 인앱결제 요청한 앱이 비정상적인 경우 (ex.서명값이 다른 apk)
        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            setLoadingVisible(false);
            finishWithError("비정상 앱에서 결제가 요청되었습니다");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            setLoadingVisible(false);
            showUpdateNeeded();
        }
    };


    /**
     * On success, the record is saved under orderId before verification and removed only when a
     * consume succeeds. So it remains if verification or consume fails.
     */
    PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

            PurchaseRecords.savePurchase("onestore", orderId,
                    purchaseData.getSignature(), purchaseData.getPurchaseData(), purchaseData.getPurchaseId(), purchaseData.getOrderId());
            // A fresh purchase is verified with count 3.
            verifyPurchase(purchaseData, 3);
        }

        ///< 결제가 취소된 경우
        ///< 해당 상품 구매내역 있는 경우 - IapResult.RESULT_DUPLICATED_PAYMENT
        ///< 결제 연동을 위한 ipc호출에 실패하거나, 서버 파라미터가 누락된 경우
        @Override
        public void onError(IapResult result) {
            // Cancellation and a duplicate payment both arrive here and end with result 0 and the
            // library's description.
            Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
            setLoadingVisible(false);
            finishWithError(result.getDescription());
        }

        ///< 인앱결제 연동에 필요한 IPurchaseService가 원스토어 서버 내부 오류로 정상적으로 반환되지 않은 상태
        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            setLoadingVisible(false);
            finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
        }

        ///< 인앱결제 요청한 앱이 비정상적인 경우 (ex.서명값이 다른 apk)
        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            setLoadingVisible(false);
            finishWithError("비정상 앱에서 결제가 요청되었습니다");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            setLoadingVisible(false);
            showUpdateNeeded();
        }

    };


    /**
     * Consume success is the only path that removes a PurchaseRecords entry.
     */
    PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "consumeAsync onSuccess, " + purchaseData.toString());
            setLoadingVisible(false);
            // Removal is keyed by the developer payload. Records saved under orderId in
            // purchaseFlowListener are removed by this same call.
            PurchaseRecords.removePurchase(purchaseData.getDeveloperPayload());
            // The flag is cleared before buying again, so the consume that follows the new
            // purchase finishes with RESULT_OK instead of looping.
            if (consumeThenBuy.get()) {
                consumeThenBuy.set(false);
                buyProduct(productId);
            } else {
                SdkUtils.showToast(PayOneActivity.this, getResources().getString(R.string.sdk_pay_error_success));
                // RESULT_OK is reached only here and through handler message 1.
                finishWithResult(RESULT_OK, "支付成功，且游戏币发送成功");
            }
        }

        ///< IapResult.RESULT_BILLING_UNAVAILABLE - Remote exception during initialization or ipc error
        ///< (ex. 서비스 연결되지 않음, 응답값이 없음)
        ///< IapResult.RESULT_ITEM_NOT_OWNED
        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "consumeAsync onError, " + result.toString());
            setLoadingVisible(false);
            finishWithError(result.getDescription());
        }

        ///< 인앱결제 연동에 필요한 IPurchaseService가 원스토어 서버 내부 오류로 정상적으로 반환되지 않은 상태
        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            setLoadingVisible(false);
            finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
        }

        ///< 인앱결제 요청한 앱이 비정상적인 경우 (ex.서명값이 다른 apk)
        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            setLoadingVisible(false);
            finishWithError("비정상 앱에서 결제가 요청되었습니다");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            setLoadingVisible(false);
            showUpdateNeeded();
        }
    };


    /**
     * On success only the loading view is hidden. The error callbacks end the activity the same
     * way as in the other listeners.
     */
    PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {
        @Override
        public void onSuccess(List<ProductDetail> productDetailList) {
            Log.d(TAG, "queryProductsAsync onSuccess, " + productDetailList.toString());
            setLoadingVisible(false);

        }

        ///<IapResult.RESULT_INVALID_PRODUCT_TYPE (ProductType in inapp, subs)
        ///<IapResult.RESULT_BILLING_UNAVAILABLE - Remote exception during initialization or ipc error
        ///< (ex. 서비스 연결되지 않음, 응답값이 없음)
        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryProductsAsync onError, " + result.toString());
            setLoadingVisible(false);
            finishWithError(result.getDescription());
        }

        ///< 인앱결제 연동에 필요한 IPurchaseService가 원스토어 서버 내부 오류로 정상적으로 반환되지 않은 상태
        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            setLoadingVisible(false);
            finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
        }

        ///< 인앱결제 요청한 앱이 비정상적인 경우 (ex.서명값이 다른 apk)
        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            setLoadingVisible(false);
            finishWithError("비정상 앱에서 결제가 요청되었습니다");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            setLoadingVisible(false);
            showUpdateNeeded();
        }

    };

    /**
     * A successful login runs checkBillingSupported again, so the chain restarts from the billing
     * check.
     */
    PurchaseClient.LoginFlowListener loginFlowListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "launchLoginFlowAsync onSuccess");
            setLoadingVisible(false);
            checkBillingSupported();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "launchLoginFlowAsync onError, " + result.toString());
            setLoadingVisible(false);
            finishWithError(result.getDescription());
        }

        ///< 인앱결제 연동에 필요한 IPurchaseService가 원스토어 서버 내부 오류로 정상적으로 반환되지 않은 상태
        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            setLoadingVisible(false);
            finishWithError("원스토어 서비스와 연결을 할 수 없습니다");
        }

        ///< 인앱결제 요청한 앱이 비정상적인 경우 (ex.서명값이 다른 apk)
        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            setLoadingVisible(false);
            finishWithError("비정상 앱에서 결제가 요청되었습니다");
        }

        ///< OneStore 서버에서 획득한 최신 버전정보로 판단한 값으로 "원스토어 서비스" 업데이트가 필요한 경우
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            setLoadingVisible(false);
            showUpdateNeeded();
        }
    };


    /**
     * The "No" button has no listener, so declining only dismisses the dialog. The activity stays
     * open with the loading view already hidden by billingSupportedListener.
     */
    private void showLoginDialog() {
        Log.d(TAG, "loadLoginFlow()");
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        showConfirmDialog("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 1001 is matched in onActivityResult, which passes the login
                        // result back to the client.
                        purchaseClient.launchLoginFlowAsync(5, PayOneActivity.this,
                                1001, loginFlowListener);
                    }
                });
    }

    /**
     * Also used when the service is not installed at all, which is why the message covers both
     * updating and installing.
     */
    private void showUpdateNeeded() {
        SdkUtils.logError(TAG, "Please install One Store.");
        finishWithError("원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스 설치 후 구매가 가능합니다.");
    }

    /**
     * Posts to the UI thread so that it can be called from any callback thread.
     */
    public void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(PayOneActivity.this)
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_yes, listener)
                        .setNegativeButton(R.string.btn_no, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * The loading view is hidden first. For request codes 1001 and 2001 with RESULT_OK, the intent
     * goes back to PurchaseClient, which reports through loginFlowListener or
     * purchaseFlowListener. Any other result code is only logged, and the activity stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setLoadingVisible(false);
        Log.e(TAG, "onActivityResult resultCode " + resultCode);
        switch (requestCode) {

            // login flow
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    if (!purchaseClient.handleLoginData(data)) {
                        Log.e(TAG, "onActivityResult handleLoginData false ");
                    }
                } else {
                    Log.e(TAG, "onActivityResult user canceled");
                }
                break;

            // purchase flow
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    if (!purchaseClient.handlePurchaseData(data)) {
                        Log.e(TAG, "onActivityResult handlePurchaseData false ");
                    }
                } else {
                    Log.e(TAG, "onActivityResult user canceled");
                }
                break;

            default:
                break;
        }
    }


    /**
     * The caller reads the text from the "message" extra. close() finishes right after the result
     * is set.
     */
    void finishWithResult(int resultCode, String errorMessage) {
        Intent data = new Intent();
        data.putExtra("message", errorMessage);
        setResult(resultCode, data);
        close();
    }

    /**
     * Result code 0 equals Activity.RESULT_CANCELED. After the result is set, a toast also shows
     * the same message to the user.
     */
    void finishWithError(String errorMessage) {
        SdkUtils.logError(TAG, "**** One Bill Error: " + errorMessage);
        finishWithResult(0, errorMessage);
        showToastAndClose(errorMessage);
    }

    /**
     * Uses the application context so the toast still shows while the activity is finishing.
     */
    void showToastAndClose(String toast) {
        SdkUtils.showToast(getApplicationContext(), toast);
        close();
    }

    void close() {
        setLoadingVisible(false);
        finish();
    }

    /**
     * Static, and holds the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity alive. It is built in onCreate with the no-argument Handler constructor,
     * so it takes onCreate's thread's looper, and dialogs started from verify callbacks run on
     * that thread.
     */
    public static class PayOneHandler extends Handler {

        private WeakReference<PayOneActivity> activityRef;

        public PayOneHandler(PayOneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            PayOneActivity activity = activityRef.get();

            // Once the activity has been collected, pending messages are dropped without effect.
            if (activity == null) {
                return;
            }

            // Message 3 carries the purchase in obj and the verify count in arg1 for the retry
            // dialog. Messages 1 and 103 are handled here but are not posted by verifyPurchase.
            switch (msg.what) {
                // server verification did not go through: offer a retry
                case 3:
                    activity.setLoadingVisible(false);
                    activity.showRetryDialog((PurchaseData) msg.obj, msg.arg1);
                    break;
                case 1:
                    // For message 1, arg1 carries a server code: 1000000 or 1000002 gives
                    // RESULT_OK, and 1000006 gives a toast and result 1. Any other arg1 leaves the
                    // activity open.
                    if (msg.arg1 == 1000000 || msg.arg1 == 1000002) {
                        activity.finishWithResult(RESULT_OK, "订单验证成功，正在发钻中。。。");
                    } else if (msg.arg1 == 1000006) {
                        SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_google_notice_4));
                        activity.finishWithResult(1, "商品交易订单Google验证未通过");
                    }
                    break;
                // server rejected the order
                case 2:
                    // Message 2 is posted for server codes 1000004 and 1000100. The activity ends
                    // with result 0.
                    SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_error_fail));
                    activity.finishWithResult(0, "支付失败");
                    break;
                // Only shows the success toast and does not finish the activity.
                case 103:
                    SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_error_success));
                    break;
                default:
                    break;
            }
        }
    }
}
