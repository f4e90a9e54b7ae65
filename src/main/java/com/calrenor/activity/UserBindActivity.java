/*
 * Links a third-party or email account to the current user. onCreate reads the "platform" extra
 * and starts that provider's login activity for a result. onActivityResult takes the name and
 * token from that result and sends a bind request through HttpService. BindResultCallback turns
 * the server's answer into a message number for UserBindHandler. The handler shows a toast, or
 * calls the game's connect callback, then finishes the activity. The handler reads the outcome of
 * a bind from the shared SdkState.pendingUser, which onCreate clears before anything else runs.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.FacebookLoginHelper;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import java.lang.ref.WeakReference;

public class UserBindActivity extends BaseActivity {
	
	public static final String TAG = UserBindActivity.class.getName();
	
	int step = 0;
	
	String username = "";
	String token = "";
	/**
	 * Filled from both the Twitter and the VK results, but only the Twitter bind call sends it.
	 */
	String secret = "";
	String platform;
	
	public UserBindHandler handler = null;
	
	/**
	 * When this equals "game" and SdkState.sdkInterface is set, results go to the game's
	 * connectCallback instead of being shown as toasts.
	 */
	String formType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new UserBindHandler(this);
		// The handler reads SdkState.pendingUser as this bind's error, so an earlier failed bind's
		// error is dropped first.
		SdkState.pendingUser = null;
		Intent intent = getIntent();
		formType = intent.getStringExtra("formtype");
		platform = intent.getStringExtra("platform");
		// Each provider has its own login activity and request code, and onActivityResult uses
		// that code to know which extras to read.
		if("google".equals(platform)) {
			setLoadingVisible(true);
			Intent googleIntent = new Intent();
			googleIntent.setClass(UserBindActivity.this, LoginByGoogle.class);
			startActivityForResult(googleIntent, 65000);	
		} else if("facebook".equals(platform)) {
			FacebookLoginHelper.logout();
			Intent facebookIntent = new Intent();
			facebookIntent.setClass(UserBindActivity.this, LoginByFacebook.class);
			startActivityForResult(facebookIntent, 65001);

		} else if("twitter".equals(platform)) {
			Intent twitterIntent = new Intent();
			twitterIntent.setClass(UserBindActivity.this, LoginByTwitter.class);
			startActivityForResult(twitterIntent, 65002);
		} else if("line".equals(platform)) {
			Intent lineIntent = new Intent();
			lineIntent.setClass(UserBindActivity.this, LoginByLine.class);
			startActivityForResult(lineIntent, 65003);	
		} else if("vk".equals(platform)) {
			Intent vkIntent = new Intent();
			vkIntent.setClass(UserBindActivity.this, LoginByVK.class);
			startActivityForResult(vkIntent, 65004);	
		} else if("email".equals(platform)) {
			Intent emailIntent = new Intent();
			// The "from"="bind" extra marks this launch as a bind. Its result, handled under
			// 65005, carries "email" and "password" extras.
			emailIntent.setClass(UserBindActivity.this, LoginByRegister.class).putExtra("from", "bind");
			startActivityForResult(emailIntent, 65005);	
		} else {
			// An unknown or missing platform goes through handler case 3 with result code 0 and
			// this text, so a game caller still gets a callback and the activity closes.
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 0;
			msg.obj = "Don't support";
			handler.sendMessage(msg);
		}
		setLoadingVisible(false);
	}
	
	/**
	 * Only the Google, Facebook and LINE results go through here. Twitter, VK and email call their
	 * own HttpService methods directly but use the same BindResultCallback.
	 */
	private void startBind(String third_im_source, String username, String token) {
		SdkUtils.log(TAG, username);
		step = 3;
		this.username = username;
		this.token = token;
		this.sendBindRequest(third_im_source, this.username, this.token);
	}
	
	private void sendBindRequest(String source, String username, String token) {
		RequestCallback callback = new BindResultCallback();
		HttpService.getInstance().bindSnsAccount(source, username, token, callback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 counts as a cancel. Google, Twitter, LINE and VK then finish with no
		// message, while Facebook reports a cancel text through case 3.
		if(requestCode == 65000) {
			if(resultCode == Activity.RESULT_OK) {
				username = data.getStringExtra("name");
				token = data.getStringExtra("token");
				// If the provider gives no display name, the email extra is used as the bind name
				// instead; Google, Facebook, Twitter and VK all do this.
				if(TextUtils.isEmpty(username)) {
					username = data.getStringExtra("email");
				}
				setLoadingVisible(true);
				startBind("google", username, token);
			} else if (resultCode == 2) {
				finish();
			} else {
				setLoadingVisible(false);
				SdkUtils.logError(TAG, "login fail! " + requestCode + "  " + resultCode);
				// An empty message has arg1 0 and obj null, so case 3 passes code 0 and a null
				// text to a game callback.
				handler.sendEmptyMessage(3);
			}
		}
		if(requestCode == 65001) {
			if(resultCode == Activity.RESULT_OK) {
				setLoadingVisible(true);
				username = data.getStringExtra("name");
				token = data.getStringExtra("token");
				if(TextUtils.isEmpty(username)) {
					username = data.getStringExtra("email");
				}
				startBind("facebook", username, token);
			} else if (resultCode == 2) {
				setLoadingVisible(false);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 0;
				msg.obj = "Facebook 授权被取消。";
				handler.sendMessage(msg);
			} else {
				setLoadingVisible(false);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 0;
				msg.obj = "Facebook 授权失败。";
				handler.sendMessage(msg);
			}
		}
		if (requestCode == 65002) {
			if (resultCode == Activity.RESULT_OK) {
				setLoadingVisible(true);
				username = data.getStringExtra("name");
				token = data.getStringExtra("token");
				secret = data.getStringExtra("secret");
				if (TextUtils.isEmpty(username)) {
					username = data.getStringExtra("email");
				}
				HttpService.getInstance().bindTwitterAccount(username, token, secret, new BindResultCallback());
			} else if (resultCode == 2) {
				finish();
			} else {
				setLoadingVisible(false);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 0;
				msg.obj = "Twitter 授权失败。";
				handler.sendMessage(msg);
			}
		}
		if(requestCode == 65003) {
			if(resultCode == Activity.RESULT_OK) {
				setLoadingVisible(true);
				// LINE's result uses its own extra keys and has no email fallback.
				username = data.getStringExtra("display_name");
				token = data.getStringExtra("accessToken");
				startBind("line", username, token);
			} else if (resultCode == 2) {
				finish();
			} else {
				setLoadingVisible(false);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 0;
				msg.obj = "LINE 授权失败。";
				handler.sendMessage(msg);
			}
		}
		if(requestCode == 65004) {
			if(resultCode == Activity.RESULT_OK) {
				setLoadingVisible(true);
				username = data.getStringExtra("name");
				token = data.getStringExtra("token");
				secret = data.getStringExtra("secret");
				if (TextUtils.isEmpty(username)) {
					username = data.getStringExtra("email");
				}
				// The VK secret is read above, but this call takes only the name and token.
				HttpService.getInstance().bindVkAccount(username, token, new BindResultCallback());
			} else if (resultCode == 2) {
				setLoadingVisible(false);
				finish();
			} else {
				setLoadingVisible(false);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 0;
				msg.obj = "VK 授权失败。";
				handler.sendMessage(msg);
			}
		}
		if (requestCode == 65005) {
			if(resultCode == Activity.RESULT_OK) {
				setLoadingVisible(true);
				username = data.getStringExtra("email");
				token = data.getStringExtra("password");
				HttpService.getInstance().bindEmailAccount(username, token, new BindResultCallback());
			} else {
				setLoadingVisible(false);
				finish();
			}
		}
	}
	
	/**
	 * The response payload is ignored. Success sends message 0, an exception sends 5 and a server
	 * error sends 3, and case 0 then learns the detail from SdkState.pendingUser.
	 */
	private class BindResultCallback implements RequestCallback {
		@Override
		public void onResult(Object obj, String code, String message) {
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void onFailure(Exception e) {
			handler.sendEmptyMessage(5);
		}
		
		@Override
		public void onError(String code, String message) {
			handler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * The handler is static and holds only a WeakReference, so queued messages do not keep the
	 * activity alive. Messages that arrive after the activity has been collected are dropped.
	 */
	static class UserBindHandler extends Handler {
		private WeakReference<UserBindActivity> activityRef;
		
		UserBindHandler(UserBindActivity activity) {
			activityRef = new WeakReference<UserBindActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final UserBindActivity activity = activityRef.get();
			if(activity != null) {
				switch (msg.what) {
					case 0:
						activity.setLoadingVisible(false);
						// For a game caller, a clean bind reports -1 with "Bind success!". A
						// pending error reports 0 to sdkInterface, with the error code and message
						// joined by a newline, and the activity finishes without reaching cases 1
						// and 2.
						if ("game".equals(activity.formType) && SdkState.sdkInterface != null) {
							if (SdkState.pendingUser == null) {
								SdkState.sdkInterface.connectCallback(activity.platform, -1, "Bind success!");
								SdkUtils.notifyConnectCallback(activity.platform, -1, "Bind success!");
								activity.finish();
								return;
							}
							if (SdkState.pendingUser != null) {
								SdkState.sdkInterface.connectCallback(activity.platform, 0, SdkState.pendingUser.errorCode + "\n" +SdkState.pendingUser.errorMessage );
								SdkUtils.notifyConnectCallback(activity.platform, -1, SdkState.pendingUser.errorCode + "\n" +SdkState.pendingUser.errorMessage);
								activity.finish();
								return;
							}
						}
						// Outside the game flow, the work is split into message 1 (success toast
						// and RESULT_OK) or message 2 (error toast), which then runs as a separate
						// handler turn.
						if(SdkState.pendingUser != null){
							activity.handler.sendEmptyMessage(2);
						}else{
							activity.handler.sendEmptyMessage(1);
						}
						
						break;
					case 1:
						SdkUtils.showToast(activity, activity.getString(R.string.sdk_login_result_1));
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
						break;
					case 2:
						// Known server error codes each pick a specific toast, and any other code
						// is shown as a generic error with the code appended.
						if(SdkState.pendingUser != null && !TextUtils.isEmpty(SdkState.pendingUser.errorCode)){
							if("100005".equals(SdkState.pendingUser.errorCode)){
								if("facebook".equals(activity.platform)){
									FacebookLoginHelper.logout();
								}else if("google".equals(activity.platform)){
									
								}
								SdkUtils.showToast(activity, activity.getString(R.string.sdk_error_exception));
							}else if("100008".equals(SdkState.pendingUser.errorCode)){
								SdkUtils.showToast(activity, activity.getString(R.string.sdk_bind_same_platform));
							}
							else if("100027".equals(SdkState.pendingUser.errorCode) || "100022".equals(SdkState.pendingUser.errorCode)
									|| "100007".equals(SdkState.pendingUser.errorCode)){
								SdkUtils.showToast(activity, activity.getString(R.string.sdk_login_safe_notice2));
							}
							else{
								SdkUtils.showToast(activity, activity.getString(R.string.sdk_common_errorcode_negative_999)  + ".Error code:" + SdkState.pendingUser.errorCode);
							}
							activity.finish();
						}
						break;
					case 3:
						activity.setLoadingVisible(false);
						if ("game".equals(activity.formType) && SdkState.sdkInterface != null) {
							// arg1 is the result code given to the game. The extra notify call
							// always sends -1 with the same text.
							SdkState.sdkInterface.connectCallback(activity.platform, msg.arg1, (String)msg.obj);
							SdkUtils.notifyConnectCallback(activity.platform, -1, (String)msg.obj);
						} else {
							SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_error_exception));
						}
						activity.finish();
						break;
					case 100:
						activity.setLoadingVisible(false);
						// Succeeds only when SdkState.currentUser exists with status "ok". The
						// activity then returns RESULT_OK with "from"="bind-to-switch".
						if (SdkState.currentUser != null && "ok".equals(SdkState.currentUser.status)) {
							Intent intent = new Intent();
							intent.putExtra("from", "bind-to-switch");
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
						} else {
							// A null currentUser counts as an empty error code. Only "-4" gets the
							// dedicated notice, and every other code gets the generic toast.
							String errorCode = SdkState.currentUser == null ? "" : SdkState.currentUser.errorCode;
							if("-4".equals(errorCode)){
								SdkUtils.showErrorCodeNotice(activity, errorCode);
							}else{
								SdkUtils.showToast(activity, activity.getString(R.string.sdk_common_errorcode_negative_999)  + ".Error code:" + errorCode);
							}
							activity.finish();
						}
						break;
					case 5:
						activity.setLoadingVisible(false);
						if ("game".equals(activity.formType) && SdkState.sdkInterface != null) {
							// Network exceptions from the bind request land here, with code 0 for
							// the game callback.
							SdkState.sdkInterface.connectCallback(activity.platform, 0, "网络异常");
							SdkUtils.notifyConnectCallback(activity.platform, -1, "网络异常");
						} else {
							SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_login_notice_autologin_exception));
						}
						activity.finish();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Both fields must be assigned before a click arrives, because onClick dereferences them
	 * without a check.
	 */
	static class DismissAndFinishListener implements View.OnClickListener {
		AlertDialog dialog;
		UserBindActivity activity;

		@Override
		public void onClick(View view) {
			this.dialog.dismiss();
			this.activity.finish();
		}
	}
}
