/*
 * Reads the product and order context from the intent, shows a list backed by payInfoDetails, and
 * fills it from fetchPayPackages. For a tapped channel, startPayOrder places the order and opens
 * that channel's payment screen for a result. Every exit reports back through setResult: a failure
 * before payment gives code 0 with a "message" extra, while a finished payment screen's own code
 * and data are copied through unchanged. Network callbacks return early once the activity is
 * destroyed, so late replies never touch its views.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.entity.PayInfoDetail;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.base.widget.PayChannelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shop for the product GoldSdk.purchase asked for: fetches the payment packages and lists the
 * channels that sell the product. A tap places the order and starts the channel's payment screen
 * (PayBillingActivity for "google", PayOneActivity for "onestore") with "order_id" and
 * "product_id"; its result code and "message" are passed on to the game's activity.
 */
public class PayGameShopActivity extends BaseActivity {
    private static final String TAG = PayGameShopActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the payment screen's reply.
     */
    private static final int REQUEST_PAY = 10010;

    String productId;
    String serverId;
    String roleId;
    String ext;
    RecyclerView recyclerView;
    PayChannelAdapter channelAdapter;
    /**
     * Shared with PayChannelAdapter, so it is filled in place and never replaced, and the adapter
     * then only needs notifyDataSetChanged.
     */
    final List<PayInfoDetail> payInfoDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave all four fields null; a null or empty product id is rejected below.
        if (getIntent().getExtras() != null) {
            productId = getIntent().getExtras().getString("product_id");
            serverId = getIntent().getExtras().getString("server_id");
            roleId = getIntent().getExtras().getString("role_id");
            ext = getIntent().getExtras().getString("ext");
        }
        setContentView(R.layout.sdk_pay_game_shop);
        setHeaderIcons(R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(R.string.sdk_pay_shop_title);
        recyclerView = (RecyclerView) findViewById(R.id.sdk_pay_game_shop_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        channelAdapter = new PayChannelAdapter(this, payInfoDetails);
        recyclerView.setAdapter(channelAdapter);

        // Checked before any request, since loadPackages compares every price against productId;
        // the early finish reports code 0, which is Activity.RESULT_CANCELED.
        if (TextUtils.isEmpty(productId)) {
            SdkUtils.logError(TAG, "Please put product id.");
            finishWithResult(0, "Please put product id.");
            return;
        }
        setLoadingVisible(true);
        loadPackages();
    }

    private void loadPackages() {
        HttpService.getInstance().fetchPayPackages(new RequestCallback() {
            @Override
            public void onResult(Object object, String code, String msg) {
                if (isActivityDestroyed()) {
                    return;
                }
                setLoadingVisible(false);
                // pay_way -> its prices; only the prices of the requested product are listed.
                Map<String, List<PayInfoDetail>> packages = (Map<String, List<PayInfoDetail>>) object;
                // Cleared before refilling so a repeated call cannot list the same price twice.
                payInfoDetails.clear();
                for (List<PayInfoDetail> prices : packages.values()) {
                    for (PayInfoDetail detail : prices) {
                        // Called on productId, which onCreate has already checked is non-empty, so
                        // a price with a null product_id is simply skipped. Example: with
                        // productId "gem_100", a google price for "gem_100" and a onestore price
                        // for "gem_500", only the google price is listed.
                        if (productId.equals(detail.product_id)) {
                            payInfoDetails.add(detail);
                        }
                    }
                }
                // No matching price means nothing can be bought, so the shop closes with a toast
                // instead of showing an empty list.
                if (payInfoDetails.isEmpty()) {
                    showNoticeAndFinish(getString(R.string.sdk_pay_google_notice_2), "No pay channel sells " + productId);
                    return;
                }
                channelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, String msg) {
                if (isActivityDestroyed()) {
                    return;
                }
                setLoadingVisible(false);
                showNoticeAndFinish(getString(R.string.sdk_pay_google_notice_2), "No pay package: " + msg);
            }

            @Override
            public void onFailure(Exception e) {
                if (isActivityDestroyed()) {
                    return;
                }
                setLoadingVisible(false);
                showNoticeAndFinish(getString(R.string.sdk_common_net_exception), e.getMessage());
            }
        });
    }

    /**
     * Places the order for the tapped channel, then starts its payment screen.
     */
    public void startPayOrder(View view, final PayInfoDetail payInfo) {
        // The spinner stays on until one of the three callbacks turns it off.
        setLoadingVisible(true);
        HttpService.getInstance().placeOrder(payInfo.pay_way, serverId, roleId, payInfo.product_id, ext,
                new RequestCallback() {
                    @Override
                    public void onResult(Object orderId, String code, String msg) {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        setLoadingVisible(false);
                        // Only "google" and "onestore", in any letter case, have a payment screen.
                        // Any other pay_way, or an empty order id, ends with a toast, and the shop
                        // stays open for another tap.
                        Class<?> payScreen = null;
                        if ("google".equalsIgnoreCase(payInfo.pay_way)) {
                            payScreen = PayBillingActivity.class;
                        } else if ("onestore".equalsIgnoreCase(payInfo.pay_way)) {
                            payScreen = PayOneActivity.class;
                        }
                        if (TextUtils.isEmpty((String) orderId) || payScreen == null) {
                            SdkUtils.logError(TAG, "Can't pay order " + orderId + " by " + payInfo.pay_way);
                            SdkUtils.showToast(PayGameShopActivity.this, getString(R.string.sdk_pay_order_fail));
                            return;
                        }
                        // The payment screen receives the order id returned by placeOrder and the
                        // product id of the tapped price.
                        Intent intent = new Intent(PayGameShopActivity.this, payScreen);
                        intent.putExtra("order_id", (String) orderId);
                        intent.putExtra("product_id", payInfo.product_id);
                        startActivityForResult(intent, REQUEST_PAY);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        setLoadingVisible(false);
                        SdkUtils.showToast(PayGameShopActivity.this, getString(R.string.sdk_pay_order_fail));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        setLoadingVisible(false);
                        SdkUtils.showToast(PayGameShopActivity.this, getString(R.string.sdk_common_net_exception));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen's code and "message" go back to the game's activity.
        if (requestCode == REQUEST_PAY) {
            // Other request codes are ignored, so only the payment screen's reply closes the shop.
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Uses the application context so the toast is not tied to this finishing activity.
     */
    private void showNoticeAndFinish(String notice, String message) {
        SdkUtils.showToast(getApplicationContext(), notice);
        finishWithResult(0, message);
    }

    /**
     * Every early exit of the shop goes through here, so the caller always has a "message" extra
     * to read.
     */
    private void finishWithResult(int resultCode, String message) {
        Intent data = new Intent();
        data.putExtra("message", message);
        setResult(resultCode, data);
        finish();
    }
}
