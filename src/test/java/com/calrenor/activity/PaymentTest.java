/*
 * Drives GoldSdk.purchase end to end: the game activity starts PayGameShopActivity, the test taps
 * the wanted pay-way row, the shop starts PayBillingActivity or PayOneActivity for a result, and
 * the test answers the store screen itself. Each test gets a fresh SdkServer, a logged-in user, an
 * RSA key pair whose public half is installed in AppConfig, and StandInBillingService bound as the
 * Play billing service. buy sets the shared shop and toPay fields. purchase and finish read those
 * fields, so each must follow a buy for the same order. Outcomes are checked through result codes,
 * ownership in StandInBillingService and the saved purchases in PurchaseRecords.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.calrenor.GoldSdk;
import com.calrenor.TestSupport;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.data.PurchaseRecords;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.entity.PayHistoryInfoDetail;
import com.calrenor.base.json.JsonMapper;
import com.calrenor.base.task.PollTask;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.server.SdkServer;
import com.onestore.iap.api.AppInstaller;
import com.onestore.iap.api.PurchaseClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * GoldSdk.purchase (shop, order, Google Play or ONE store payment, server confirmation), the
 * payment history and the background retry of saved purchases, against the server replacement
 * and the store stand-ins. The test plays the stores' payment screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class PaymentTest {
    /**
     * Started in setUp and stopped in tearDown; the retry test moves AppConfig.serverUrl away from
     * its baseUrl and back.
     */
    private SdkServer server;
    private Activity game;
    /**
     * Private half of the pair whose public half goes into AppConfig, so purchases signed with it
     * pass the game's signature check.
     */
    private PrivateKey playKey;
    /**
     * Set by every buy and read by finish; a second buy replaces it, so finish always refers to
     * the latest order.
     */
    private PayGameShopActivity shop;
    /**
     * The shop's start of the payment screen; its "order_id" extra becomes the developerPayload of
     * purchase, tying the store purchase to the SDK order.
     */
    private IntentForResult toPay;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // A new pair per test, so a signature from one test never verifies in another.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        playKey = keys.getPrivate();
        // The X.509 public key bytes are stored as Base64 without line breaks, the same encoding
        // sign uses for signatures.
        AppConfig.getInstance().publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // StandInBillingService is used through static methods, so it is reset before gold_100 is
        // registered at $0.99.
        StandInBillingService.reset();
        StandInBillingService.setProduct("gold_100", "$0.99");
        // Any bind to com.android.vending/InAppBillingService now receives this service's binder,
        // so the SDK's Play billing connection talks to StandInBillingService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"),
                Robolectric.setupService(StandInBillingService.class).onBind(null));

        SdkState.currentUser = null;
        // Login runs asynchronously, so the next line waits until SdkUtils.isLoggedIn holds before
        // any purchase is attempted.
        HttpService.getInstance().userLogin(1, "", "", "", "", "", null);
        TestSupport.waitFor(SdkUtils::isLoggedIn);
        // Plain activity acting as the game that calls GoldSdk.purchase.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // SdkState is static; clearing the user keeps the login from leaking into other test
        // classes.
        SdkState.currentUser = null;
    }

    /** GoldSdk.purchase, then a tap on the shop's row for the pay way; returns the payment screen. */
    private <T extends Activity> T buy(String payWay, Class<T> screen) {
        // Cleared so the next started activity is the shop of this purchase, not one left over
        // from an earlier buy.
        shadowOf(game).clearNextStartedActivities();
        GoldSdk.purchase(game, "gold_100", "server1", "role1", "ext1");
        shop = Robolectric.buildActivity(PayGameShopActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The shop loads its pay channels asynchronously; two rows are expected, and the loop
        // below looks for the one named payWay.
        TestSupport.waitFor(() -> shop.channelAdapter.getItemCount() == 2);
        RecyclerView list = shop.recyclerView;
        for (int i = 0; i < 2; i++) {
            // Each row is created and bound through the adapter directly, and only the row whose
            // pay-way name equals payWay gets its item clicked.
            RecyclerView.ViewHolder row = shop.channelAdapter.onCreateViewHolder(list, 0);
            shop.channelAdapter.onBindViewHolder(row, i);
            if (payWay.equals(((TextView) row.itemView.findViewById(R.id.sdk_paychannel_game_payway_name)).getText().toString())) {
                row.itemView.findViewById(R.id.sdk_paychannel_game_item).performClick();
            }
        }
        // the order is placed, then the shop starts the payment screen for a result
        TestSupport.waitFor(() -> shadowOf(shop).peekNextStartedActivityForResult().requestCode != -1);
        // get consumes the recorded start; toPay keeps it for purchase and finish.
        toPay = shadowOf(shop).getNextStartedActivityForResult();
        // The pay-way row decides the screen class, and the product id must survive the trip
        // through the shop.
        assertEquals(screen.getName(), toPay.intent.getComponent().getClassName());
        assertEquals("gold_100", toPay.intent.getStringExtra("product_id"));
        return Robolectric.buildActivity(screen, toPay.intent).setup().get();
    }

    /** A purchase as the store returns it, for the order of the payment screen. */
    private String purchase(String storeOrderId) throws Exception {
        // developerPayload carries the SDK order id from the shop's intent, and purchaseId and
        // purchaseToken derive from storeOrderId, so "GPA.1" gives "PGPA.1" and "token-GPA.1".
        return new JSONObject().put("orderId", storeOrderId).put("packageName", game.getPackageName())
                .put("productId", "gold_100").put("purchaseTime", 1).put("purchaseState", 0).put("purchaseId", "P" + storeOrderId)
                .put("developerPayload", toPay.intent.getStringExtra("order_id")).put("purchaseToken", "token-" + storeOrderId)
                .toString();
    }

    private String sign(String data, PrivateKey key) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64 without wrap; signing with playKey verifies
        // against AppConfig.publicKey, while any other key fails the check.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Google Play's purchase screen opens for the payment screen, and the user pays. */
    private void payOnPlay(PayBillingActivity pay, String storeOrderId, PrivateKey key) throws Exception {
        // Waits until PayBillingActivity has launched the Play purchase intent sender; only then
        // does it accept a purchase result.
        TestSupport.waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        String data = purchase(storeOrderId);
        // The result intent is built by StandInBillingService.pay from the data and its signature,
        // as Play would return it.
        shadowOf(pay).callOnActivityResult(PayBillingActivity.RC_REQUEST, Activity.RESULT_OK,
                StandInBillingService.pay(data, sign(data, key)));
    }

    /** The payment screen's result is passed on by the shop. */
    private int finish(Activity pay) {
        // The payment screen finishes itself; its result is then delivered to the shop as Android
        // would do it.
        TestSupport.waitFor(pay::isFinishing);
        shadowOf(shop).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(shop.isFinishing());
        // The shop must forward the payment screen's result code unchanged while finishing.
        assertEquals(shadowOf(pay).getResultCode(), shadowOf(shop).getResultCode());
        return shadowOf(pay).getResultCode();
    }

    @Test
    public void googlePlayPurchaseIsConfirmedConsumedAndPassedBack() throws Exception {
        PayBillingActivity pay = buy("google", PayBillingActivity.class);
        payOnPlay(pay, "GPA.1", playKey);
        assertEquals(Activity.RESULT_OK, finish(pay));
        // After server confirmation the purchase is consumed, so it is no longer owned, and
        // nothing is left saved for retry.
        assertFalse(StandInBillingService.owns("gold_100"));
        assertFalse(PurchaseRecords.containsPurchase("GPA.1"));
    }

    @Test
    public void unpaidAndForgedGooglePurchasesAreNotDelivered() throws Exception {
        PayBillingActivity pay = buy("google", PayBillingActivity.class);
        TestSupport.waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        // Cancelling the Play screen without data; the test expects result code 2.
        shadowOf(pay).callOnActivityResult(PayBillingActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(2, finish(pay));

        // signed with a key that is not the game's: refused before the server sees it
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PayBillingActivity forged = buy("google", PayBillingActivity.class);
        payOnPlay(forged, "GPA.2", generator.generateKeyPair().getPrivate());
        // Expected result code 0, and the forged purchase is not saved for later retry.
        assertEquals(0, finish(forged));
        assertFalse(PurchaseRecords.containsPurchase("GPA.2"));
    }

    @Test
    public void leftoverGooglePurchaseIsDeliveredBeforeTheNewOne() throws Exception {
        // an earlier order was paid, but the game never got to confirm it
        buy("google", PayBillingActivity.class);
        String leftover = purchase("GPA.3");
        // Added as an owned purchase with a valid signature, as if paid earlier.
        StandInBillingService.addPurchase(leftover, sign(leftover, playKey));

        PayBillingActivity pay = buy("google", PayBillingActivity.class);
        TestSupport.waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        // Once the Play purchase screen is launched, the leftover is already consumed and not
        // saved, so it was delivered first.
        assertFalse(StandInBillingService.owns("gold_100"));
        assertFalse(PurchaseRecords.containsPurchase("GPA.3"));
        payOnPlay(pay, "GPA.4", playKey);
        assertEquals(Activity.RESULT_OK, finish(pay));
    }

    @Test
    public void failedConfirmationOffersRetryAndThePollConfirmsTheSavedPurchase() throws Exception {
        PayBillingActivity pay = buy("google", PayBillingActivity.class);
        // Confirmation requests now go to a path the server does not serve, so the confirmation
        // fails.
        AppConfig.getInstance().serverUrl = server.baseUrl() + "/unreachable";
        payOnPlay(pay, "GPA.5", playKey);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        // The failure dialog shows sdk_pay_notice6 in the no-title common dialog.
        assertEquals(pay.getString(R.string.sdk_pay_notice6),
                ((TextView) retry.findViewById(R.id.sdk_common_dialog_notitle_content)).getText().toString());
        // The cancel button (id spelled as in the layout) ends the payment screen with code 11 and
        // keeps the purchase in PurchaseRecords.
        retry.findViewById(R.id.sdk_common_dialog_notitle_cancle).performClick();
        assertEquals(11, finish(pay));
        assertTrue(PurchaseRecords.containsPurchase("GPA.5"));

        // once the server is back, the background task confirms it and drops it
        AppConfig.getInstance().serverUrl = server.baseUrl();
        // One PollTask run retries the saved purchase; confirmation is asynchronous, hence the
        // wait for its removal.
        new PollTask().run();
        TestSupport.waitFor(() -> !PurchaseRecords.containsPurchase("GPA.5"));
    }

    @Test
    public void oneStorePurchaseNeedsTheServiceAndIsConfirmedAndConsumed() throws Exception {
        PayOneActivity missing = buy("onestore", PayOneActivity.class);
        // Without the ONE store service package installed, the screen finishes with code 0 and a
        // message, checked by its leading text.
        assertEquals(0, finish(missing));
        assertTrue(shadowOf(missing).getResultIntent().getStringExtra("message").startsWith("원스토어 서비스"));

        PackageInfo service = new PackageInfo();
        // Registering this package makes the package manager report the ONE store service as
        // installed.
        service.packageName = AppInstaller.ONESTORE_SERVICE_PACKAGE;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(game.getPackageManager()).installPackage(service);

        PayOneActivity pay = buy("onestore", PayOneActivity.class);
        // PayOneActivity starts the ACTION_PAYMENT request, which the test answers with the
        // purchase data and a fixed signature string.
        TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        IntentForResult payment = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(PurchaseClient.ACTION_PAYMENT, payment.intent.getAction());
        String data = purchase("ONE.1");
        shadowOf(pay).receiveResult(payment.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PurchaseClient.EXTRA_PURCHASE_DATA, data).putExtra(PurchaseClient.EXTRA_PURCHASE_SIGNATURE, "sig"));
        assertEquals(Activity.RESULT_OK, finish(pay));
        // ONE store purchases are keyed here by the SDK order id; none may stay saved after
        // confirmation.
        assertFalse(PurchaseRecords.containsPurchase(toPay.intent.getStringExtra("order_id")));
    }

    @Test
    public void paymentHistoryListsTheOrders() throws Exception {
        PayHistoryActivity empty = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();
        // Before any purchase the history shows its empty view.
        TestSupport.waitFor(() -> empty.emptyView.getVisibility() == View.VISIBLE);

        for (String storeOrderId : new String[]{"GPA.6", "GPA.7"}) {
            PayBillingActivity pay = buy("google", PayBillingActivity.class);
            payOnPlay(pay, storeOrderId, playKey);
            assertEquals(Activity.RESULT_OK, finish(pay));
        }
        PayHistoryActivity history = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();
        // Two confirmed Google orders are expected in the history.
        TestSupport.waitFor(() -> history.historyAdapter.getCount() == 2);
        ListView list = history.listView;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Newest first: the later order GPA.7 is row 0 and GPA.6 row 1.
            assertEquals(i == 0 ? "GPA.7" : "GPA.6", text(row, R.id.sdk_pay_history_item_orderid));
            assertEquals("USD0.99", text(row, R.id.sdk_pay_history_item_price));
            assertEquals("100", text(row, R.id.sdk_pay_history_item_coins));
            assertEquals("google", text(row, R.id.sdk_pay_history_item_payway));
            // Both orders show the sdk_pay_history_11 status, and every row has a non-empty time.
            assertEquals(history.getString(R.string.sdk_pay_history_11), text(row, R.id.sdk_pay_history_item_orderstatus));
            assertFalse(text(row, R.id.sdk_pay_history_item_time).isEmpty());
        }
        // a short page is the last: the footer shows the end
        LinearLayout footer = history.footerLayout;
        // Two orders make a short page, so the footer's first child shows sdk_pay_history_end.
        assertEquals(history.getString(R.string.sdk_pay_history_end), ((TextView) footer.getChildAt(0)).getText().toString());

        // a JSON null in an order leaves its field unset, as a missing key does
        PayHistoryInfoDetail unpaid = (PayHistoryInfoDetail) JsonMapper.getInstance().parseJsonArray(
                "[{\"local_order_id\":\"SDK9\",\"store_trade_no\":null}]", new PayHistoryInfoDetail()).get(0);
        assertEquals("SDK9", unpaid.local_order_id);
        assertNull(unpaid.store_trade_no);
    }

    /**
     * Reads the text of the TextView with this id in a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
