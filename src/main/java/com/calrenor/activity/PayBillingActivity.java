/*
 * Runs one in-app purchase of a single product through BillingHelper and returns the outcome to
 * the calling activity as a result code with a "message" extra. onCreate checks the public key and
 * the product id, checks Play services, starts billing setup and then queryInventory. An old
 * purchase of the same product is first confirmed with the server and consumed, after which the
 * inventory is queried again and a new purchase is launched. A finished purchase is saved to
 * PurchaseRecords, confirmed by verifyPurchase and consumed by consumePurchase, which removes its
 * record. Most callbacks report by posting numbered messages to PurchaseMessageHandler, and the
 * purchaseInProgress flag tells consumePurchase which of the two paths it is finishing.
 */
package com.calrenor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.data.PurchaseRecords;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.googleplay.BillingHelper;
import com.calrenor.googleplay.BillingResult;
import com.calrenor.googleplay.PurchaseInfo;
import com.calrenor.googleplay.PurchaseStore;
import com.calrenor.googleplay.ProductDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayBillingActivity extends BaseActivity {

	private static final String TAG = "PayBillingActivity";

	/**
	 * Starts empty, so onCreate always falls back to AppConfig for the key.
	 */
	private String publicKey = "";
	/**
	 * Stays empty when the intent has no extras. It is sent as the developer payload and later
	 * stands in for a missing purchase order id.
	 */
	String orderId = "";
	String productId;

	PurchaseMessageHandler handler;
	/**
	 * Keeps the activity only through a WeakReference, so queued messages don't keep a finished
	 * activity reachable; once it has been collected, every message is dropped. It is created in
	 * onCreate, so handleMessage runs on the main thread even when billing or network callbacks
	 * post from elsewhere.
	 */
	public static class PurchaseMessageHandler extends Handler {
		private WeakReference<PayBillingActivity> activityRef;

		public PurchaseMessageHandler(PayBillingActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayBillingActivity activity = activityRef.get();
			if (activity != null) {
				// -2 shows a toast only; -1 closes; 0 shows a toast and closes; 1 sets the final
				// result from arg1; 2 reports failure with result 0; 3 saves and offers a retry;
				// 100 saves and consumes; 101 queries the inventory again; 103 shows a toast only.
				switch (msg.what) {
				case -2:
					SdkUtils.showToast(activity, (String) msg.obj);
					break;
				case -1:
					activity.close();
					break;
				case 0:
					activity.showToastAndClose((String) msg.obj);
					break;
				case 1:
					// arg1 1000000 or 1000002 gives RESULT_OK, and 1000006 gives result 1 with a
					// toast. Any other arg1, such as 1000001 passed through from verifyPurchase,
					// leaves the activity open.
					if (msg.arg1 == 1000000 || msg.arg1 == 1000002) {
						activity.setResultAndClose(RESULT_OK, "订单验证成功，正在发钻中。。。");
					} else if (msg.arg1 == 1000006) {
						SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_google_notice_4));
						activity.setResultAndClose(1, "商品交易订单Google验证未通过");
					}
					break;
				case 2:
					SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_error_fail));
					activity.setResultAndClose(0, "支付失败");
					break;
				case 3:
					activity.setLoadingVisible(false);
					// The purchase is saved again before the dialog; savePurchase skips order ids
					// it already holds.
					activity.savePurchase((PurchaseInfo) msg.obj);
					activity.showRetryDialog((PurchaseInfo) msg.obj);
					break;
				case 101:
					activity.queryInventory();
					break;
				// Saving before consuming keeps a record if the consume fails. arg1 carries the
				// server code through consumePurchase into message 1.
				case 100:
					// 保存订单
					activity.savePurchase((PurchaseInfo) msg.obj);
					// 执行订单消耗
					activity.consumePurchase((PurchaseInfo) msg.obj, msg.arg1);
					break;
				case 103:
					SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_error_success));
					break;
				}
			}
		}
	}

	// Google Play helper object
	BillingHelper billingHelper;

	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Set only while an old purchase is being redeemed. consumePurchase clears it and posts 101 to
	 * buy again instead of ending the activity.
	 */
	AtomicBoolean purchaseInProgress = new AtomicBoolean(false);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Using xml files for layouts
		setContentView(R.layout.sdk_pay_google);
		// Must exist before setup starts, because every callback below posts to it.
		handler = new PurchaseMessageHandler(this);

		if (TextUtils.isEmpty(publicKey)) {
			publicKey = AppConfig.getInstance().publicKey;
		}
		if (TextUtils.isEmpty(publicKey)) {
			SdkUtils.logError(TAG, "Please put your app's public key in res/values/config.xml.");
			showErrorAndExit("Please put your app's public key in res/values/config.xml.");
			return;
		}

		// Get extras bundle from intent
		if (getIntent().getExtras() != null) {
			// Without extras, orderId stays empty and productId stays null, and the null id ends
			// the activity just below.
			orderId = getIntent().getExtras().getString("order_id");
			productId = getIntent().getExtras().getString("product_id");
		}
		// Check paramter
		if (TextUtils.isEmpty(productId)) {
			SdkUtils.logError(TAG, "Please put product id.");
			showErrorAndExit("Please put product id.");
			return;
		}

		setLoadingVisible(true);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		SdkUtils.logInfo(TAG, "Creating IAB helper.");
		// The callbacks test this field for null, because onDestroy disposes of the helper and
		// clears it.
		billingHelper = new BillingHelper(getApplicationContext(), publicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		billingHelper.enableDebugLogging(SdkUtils.isDebugMode());
		
		int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				PayBillingActivity.this);
		// Any code other than SUCCESS shows the Play services error dialog, and dismissing it closes
		// with result 0.
		if(availabilityCode == ConnectionResult.SUCCESS){
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			
			SdkUtils.logInfo(TAG, "Starting setup.");
			billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
				public void onSetupFinished(BillingResult result) {
					// Setup can finish after the activity has gone; cancelPurchase then sets
					// result 2 and closes.
					if (isActivityDestroyed()) {
						cancelPurchase();
						return;
					}
					SdkUtils.logInfo(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						SdkUtils.logError(TAG, "Problem setting up in-app billing: "
								+ BillingHelper.getResponseDesc(result.getResponse()));
						{
							Message message = new Message();
							message.what = 0;
							message.obj = getResources().getString(R.string.sdk_pay_google_notice_1);
							// Message 0 closes without setResult, so the caller gets the
							// activity's default cancelled result.
							handler.sendMessage(message);
						}
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (billingHelper == null)
						return;
					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					queryInventory();
				}
			});
		}else{
			Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(PayBillingActivity.this, availabilityCode,  
                    10002);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					SdkUtils.logError(TAG, "GooglePlayServicesUtil.showErrorDialogFragment");
					dialogInterface.dismiss();
					// Sets result 0 and finishes; the delayed -1 message closes again after 500
					// ms.
					setResultAndClose(0, "Google Play Service 需要升级才能继续支付");
					handler.sendEmptyMessageDelayed(-1, 500);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Called after setup and again through message 101 once an old purchase has been consumed. It
	 * asks only for productId.
	 */
	private void queryInventory() {
		if (isActivityDestroyed()) {
			cancelPurchase();
			return;
		}
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(productId);
		billingHelper.queryInventoryAsync(true, additionalSkuList, new BillingHelper.OnQueryFinishedListener() {
			public void onQueryFinished(BillingResult result, final PurchaseStore inventory) {
				if (isActivityDestroyed()) {
					cancelPurchase();
					return;
				}
				// Is it a failure?
				if (result.isFailure() || inventory == null) {
					SdkUtils.logError(TAG, "Failed to query inventory: "
							+ BillingHelper.getResponseDesc(result.getResponse()));
					{
						Message message = new Message();
						message.what = 0;
						message.obj = getResources().getString(R.string.sdk_pay_google_notice_2);
						handler.sendMessage(message);
					}
					return;
				}

				final ProductDetails product = inventory.getProductDetails(productId);
				// A missing product or an empty price ends the activity with the same notice as a
				// failed query.
				if (product == null || TextUtils.isEmpty(product.getPrice())) {
					SdkUtils.logError(TAG, "Don't find SkuDetails by " + productId);
					{
						Message message = new Message();
						message.what = 0;
						message.obj = getResources().getString(R.string.sdk_pay_google_notice_2);
						handler.sendMessage(message);
					}
					return;
				}
				// Check for old purchase
				final PurchaseInfo oldPurchase = inventory.getPurchaseInfo(productId);
				if (oldPurchase == null) {
					SdkUtils.logInfo(TAG, "Old purchase is null. Start purchase.");
					startPurchase();
				} else {
					// States 0 and 7 are redeemed through the server first. State 8 is dropped
					// from this inventory and bought anew, and any other state is bought anew
					// without redeeming.
					if (oldPurchase.getPurchaseState() == 0
							|| oldPurchase.getPurchaseState() == 7) {
						Message message = new Message();
						message.what = -2;
						message.obj = getResources().getString(R.string.sdk_pay_order_notice_old);
						handler.sendMessage(message);
					} else {
						if (8 == oldPurchase.getPurchaseState()) {
							inventory.removePurchase(productId);
						}
						SdkUtils.logInfo(TAG, "Old purchase is null. Start purchase.");
						startPurchase();
						return;
					}
					// Set before the server call, so that consumePurchase, reached through message
					// 100, takes the query-again branch.
					purchaseInProgress.set(true);
					// 验证订单
					HttpService.getInstance().confirmGooglePurchase(oldPurchase, 2, new RequestCallback() {
						@Override
						public void onResult(final Object data, String code, String info) {
							SdkUtils.logInfo(TAG,
									"Old purchase handle.purchase.orderID=" + oldPurchase.getOrderId() + ", Code=" + code);

							// The data must be a numeric string, otherwise Integer.valueOf throws
							// NumberFormatException.
							int resultCode = Integer.valueOf((String) data);
							if (isActivityDestroyed()) {
								cancelPurchase();
								return;
							}
							Message message = new Message();
							// Example: a code of 1000006 posts 100, consumePurchase consumes the
							// old purchase and, with purchaseInProgress set, posts 101. On this
							// path the server code never becomes the activity's result.
							if (resultCode == 1000000 || resultCode == 1000002 || resultCode == 1000006) {
								message.what = 100;
								message.obj = oldPurchase;
								message.arg1 = resultCode;
								handler.sendMessage(message);
							} else {
								SdkUtils.logError(TAG, "旧订单再次请求发钻失败。GoogleOrderid=" + oldPurchase.getOrderId() + ", Result Code="
										+ resultCode);

								message.what = 0;
								message.obj = getResources().getString(R.string.sdk_pay_error_fail);
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(Exception e) {
							if (isActivityDestroyed()) {
								cancelPurchase();
								return;
							}
							Message message = new Message();
							// This code appears only in the log; the user sees the generic failure
							// toast.
							int resultCode = 1000100;
							SdkUtils.logError(TAG, "旧订单再次请求发钻失败。GoogleOrderid=" + oldPurchase.getOrderId()
									+ ", Result Code=" + resultCode);

							message.what = 0;
							message.obj = getResources().getString(R.string.sdk_pay_error_fail);
							handler.sendMessage(message);
						}

						@Override
						public void onError(String code, String info) {
							SdkUtils.logInfo(TAG,
									"Old purchase handle.purchase.orderID=" + oldPurchase.getOrderId() + ", Code=" + code);
							if (isActivityDestroyed()) {
								cancelPurchase();
								return;
							}
							Message message = new Message();
							int resultCode = 1000100;
							SdkUtils.logError(TAG, "旧订单再次请求发钻失败。GoogleOrderid=" + oldPurchase.getOrderId()
									+ ", Result Code=" + resultCode);
							message.what = 0;
							message.obj = getResources().getString(R.string.sdk_pay_error_fail);
							handler.sendMessage(message);
						}
					});
				}
			}
		});

	}

	/**
	 * Posts launchPurchaseFlow to the UI thread, whichever callback thread calls startPurchase.
	 */
	private void startPurchase() {
		runOnUiThread(new Runnable() {
			public void run() {
				launchPurchaseFlow();
			}
		});
	}

	private void launchPurchaseFlow() {
		if (isActivityDestroyed()) {
			cancelPurchase();
			return;
		}

		setLoadingVisible(true);

		SdkUtils.logInfo(TAG, "Start purchase " + productId);
		// the order id is passed as the developer payload
		billingHelper.launchPurchaseFlow(this, productId, RC_REQUEST, purchaseFinishedListener, orderId);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The purchase flow started with RC_REQUEST returns here. handleActivityResult passes it on to
	 * purchaseFinishedListener, and after onDestroy the result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkUtils.logInfo(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (billingHelper == null) {
			return;
		}

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			SdkUtils.logInfo(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/*
	 * 登记一个订单数据到数据库中
	 */
	public void savePurchase(PurchaseInfo purchase) {
		// This is called several times for the same purchase (after purchase, before consume,
		// before the retry dialog). The PurchaseRecords.containsPurchase check makes repeats a no-op. Exceptions
		// are only printed, so callers carry on.
		try {
			// Order ids are the key, so a purchase seen again (for example after a retry) adds no
			// second row.
			if (PurchaseRecords.containsPurchase(purchase.getOrderId())) {
				SdkUtils.logError(TAG, "支付订单保存至数据库成功1。");
				return;
			}
			// Stores the signature and the raw purchase data under the order id; any result above
			// 0 counts as saved.
			long result = PurchaseRecords.savePurchase("google", purchase.getOrderId(), purchase.getSignature(),
					purchase.getPurchaseData(), null, null);
			if (result > 0) {
				SdkUtils.logError(TAG, "支付订单保存至数据库成功2。");
			} else {
				SdkUtils.logError(TAG, "支付订单保存至数据库失败。");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 验证订单
	 */
	private void verifyPurchase(PurchaseInfo purchase) {
		// Maps the server's code onto a handler message. Example: 1000001 posts 100 with arg1
		// 1000001, so the purchase is consumed; 1000004 or 1000100 keeps the saved record and ends
		// with result 0 without consuming.
		HttpService.getInstance().confirmGooglePurchase(purchase, 3, new RequestCallback() {
			@Override
			public void onResult(final Object data, String code, String info) {
				Message message = null;
				int resultCode = Integer.valueOf((String) data);
				switch (resultCode) {
				case 1000000:// 订单验证成功
				case 1000001:
				case 1000002:
					message = new Message();
					SdkUtils.logInfo(TAG, "Code=" + resultCode + "; Start consume." + purchase.toString());
					// 执行订单消耗
					message.what = 100;
					message.arg1 = resultCode;
					message.obj = purchase;
					handler.sendMessage(message);
					break;
				case 1000004:
					savePurchase(purchase);
					handler.sendEmptyMessage(2);
					break;
				case 1000006:
					message = new Message();
					message.what = 100;
					message.arg1 = resultCode;
					message.obj = purchase;
					SdkUtils.logInfo(TAG, "Code=1000006; Start consume." + purchase.toString());
					handler.sendMessage(message);
					break;
				case 1000100:
					// 验证订单失败
					savePurchase(purchase);
					handler.sendEmptyMessage(2);
					break;
				// Any code not listed, like a network failure below, posts 3, whose dialog can
				// call verifyPurchase again with the same purchase.
				default:
					message = new Message();
					message.what = 3;
					message.obj = purchase;
					handler.sendMessage(message);
					break;
				}
			}

			@Override
			public void onFailure(Exception e) {
				Message message = new Message();
				message.what = 3;
				message.obj = purchase;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String code, String info) {
				Message message = new Message();
				message.what = 3;
				message.obj = purchase;
				handler.sendMessage(message);
			}
		});
	}

	// Callback for when a purchase is finished
	BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
		public void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
			SdkUtils.logInfo(TAG, "Purchase finished: " + result.toString() + ", purchase: " + purchase);
			// Some purchases come back without an order id. The developer payload is the orderId
			// passed into launchPurchaseFlow, so it stands in as the key for PurchaseRecords and the
			// server.
			if (purchase != null && TextUtils.isEmpty(purchase.getOrderId())) {
				purchase.setOrderId(purchase.getDeveloperPayload());
			}
			// if we were disposed of in the meantime, quit.
			if (isActivityDestroyed() || billingHelper == null) {
				// When the activity is gone, a successful purchase is still saved and sent to the
				// server. The null callback means nothing is posted to the handler.
				if (result.isSuccess()) {
					savePurchase(purchase);
					HttpService.getInstance().confirmGooglePurchase(purchase, 3, null);
				}
				return;
			}

			if (result.isFailure() || purchase == null) {
				SdkUtils.logError(TAG, "Error purchasing: " + BillingHelper.getResponseDesc(result.getResponse()));
				// A user cancel closes with result 2 and shows no error toast.
				if (result.getResponse() == BillingHelper.HELPER_USER_CANCELLED) {
					// The -1 message is only queued, so setResultAndClose sets result 2 before
					// anything finishes.
					handler.sendEmptyMessage(-1);
					setResultAndClose(2, "User canceled");
				} else {
					Message message = new Message();
					message.what = 0;
					message.obj = getResources().getString(R.string.sdk_pay_google_notice_3);
					handler.sendMessage(message);
				}
				return;
			}

			SdkUtils.logInfo(TAG, "Purchase successful." + purchase.toString());
			// Saving before verifying keeps the purchase on record even if verification never
			// answers.
			savePurchase(purchase);
			verifyPurchase(purchase);
		}
	};

	// Consumes the purchase and reports the outcome to the handler
	private void consumePurchase(final PurchaseInfo purchase, final int resultCode) {
		// Example on the normal path: verification code 1000002, then a successful consume removes
		// the record and posts message 1 with arg1 1000002, which closes with RESULT_OK.
		billingHelper.consumeAsync(purchase, new BillingHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(PurchaseInfo consumedPurchase, BillingResult result) {
				SdkUtils.logInfo(TAG, "Consumption finished. Purchase: " + consumedPurchase + ", result: " + result);

				// if we were disposed of in the meantime, quit.
				if (billingHelper == null)
					return;

				if (result.isFailure()) {
					// 消耗订单失败，给出失败提示。
					SdkUtils.logError(TAG, "Error while consuming: " + BillingHelper.getResponseDesc(result.getResponse()));

					// While redeeming an old purchase, an item that is not owned re-queries the
					// inventory to try the purchase again, and any other failure ends the activity.
					// On the normal path a failed consume falls through and still sends message 1
					// with the verification code.
					if (purchaseInProgress.get()) {
						if (result.getResponse() == BillingHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
							// 消耗订单错误为8，尝试重新购买
							purchaseInProgress.set(false);
							handler.sendEmptyMessage(101);
							return;
						} else {
							Message message = new Message();
							message.what = 0;
							message.obj = getResources().getString(R.string.sdk_pay_error_fail);
							handler.sendMessage(message);
							return;
						}
					}
				}
				// The PurchaseRecords row is removed only after a successful consume. A failed consume
				// keeps the saved record.
				if (result.isSuccess()) {
					SdkUtils.logInfo(TAG, "Consumption successful. Provisioning. Purchase.orderID=" + consumedPurchase.getOrderId());
					PurchaseRecords.removePurchase(consumedPurchase.getOrderId());
					SdkUtils.logError(TAG, "delete by orderid=" + consumedPurchase.getOrderId());
				}

				// A redeemed old purchase leads to a new inventory query; a new purchase reports
				// the server code that consumePurchase was given.
				if (purchaseInProgress.get()) {
					if (isActivityDestroyed()) {
						cancelPurchase();
						return;
					} else {
						purchaseInProgress.set(false);
						handler.sendEmptyMessage(101);// 执行重新购买
					}
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = resultCode;
					handler.sendMessage(msg);
					SdkUtils.logInfo(TAG, "End consumption flow.");
				}
			}
		});
	}

	/**
	 * Puts info under the "message" extra. Result codes used are RESULT_OK, 0, 1, 2 and 11.
	 */
	private void setResultAndClose(int resultCode, String info) {
		Intent intent = new Intent();
		intent.putExtra("message", info);
		setResult(resultCode, intent);
		close();
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		SdkUtils.logInfo(TAG, "Destroying helper.");
		if (billingHelper != null) {
			try {
				billingHelper.dispose();
			} catch (Exception e) {
				SdkUtils.logError(TAG, "Google onDestroy() exception:" + e.getMessage());
			}
			// Clearing the field lets the callbacks that check billingHelper for null stop early.
			billingHelper = null;
		}
	}

	/**
	 * Sets result 0 with the message before showing the toast and finishing.
	 */
	void showErrorAndExit(String errorMsg) {
		SdkUtils.logError(TAG, "**** TrivialDrive Error: " + errorMsg);
		setResultAndClose(0, errorMsg);
		showToastAndClose(errorMsg);
	}

	void showToastAndClose(String errorMsg) {
		SdkUtils.showToast(getApplicationContext(), errorMsg);
		close();
	}

	void close() {
		// 停止转圈
		setLoadingVisible(false);
		finish();
	}

	/**
	 * Offered when verification fails or gives an unlisted code. The dialog can't be cancelled by
	 * touch or Back, so only its two buttons leave it.
	 */
	void showRetryDialog(PurchaseInfo purchase) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes first because AlertDialog installs its own layout when first shown, which
		// would replace a layout set earlier.
		dialog.show();
		dialog.setContentView(R.layout.sdk_common_dialog_notitle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView retryButton = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
		retryButton.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_retry));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setLoadingVisible(true);
				verifyPurchase(purchase);
			}
		});

		TextView closeButton = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
		closeButton.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_close));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Result 11 tells the caller the purchase went through but the user declined to
				// retry verification.
				setResultAndClose(11, "Google支付成功，但订单验证信息发送失败，玩家拒绝重试");
				close();
			}
		});
		TextView content = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content);
		content.setText(getResources().getString(R.string.sdk_pay_notice6));
	}

	/**
	 * Used whenever a callback finds the activity destroyed; it closes with result 2.
	 */
	private void cancelPurchase() {
		handler.sendEmptyMessage(-1);
		setResultAndClose(2, "用户取消操作");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed, so the Back key never finishes this activity.
		return true;
	}
}
