/*
 * Manages the account's safety email. Each onResume asks the server for the current email and
 * shows either the bind form (when none is returned) or the unbind view with the address. A failed
 * lookup toasts and closes the screen. Bind and unbind each send a request and close the screen on
 * success. On failure they keep it open with a toast. The loading indicator is shown before each
 * request and hidden in every callback.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.SdkUtils;

/**
 * 安全中心
 */
public class PersonalSafeActivity extends BaseActivity {

	/**
	 * Holds the email input form, shown when no email is bound. unbindContainer shows the bound
	 * address and is visible only when this one is hidden.
	 */
	LinearLayout bindContainer;
	LinearLayout unbindContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_login_safe);
		setHeader(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(getString(R.string.sdk_pcenter_notice_12));
		bindContainer = (LinearLayout) findViewById(R.id.sdk_login_safe_bind);
		unbindContainer = (LinearLayout) findViewById(R.id.sdk_login_safe_unbind);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on each resume keeps the view correct after returning from another screen.
		refreshBindState();
	}

	private void refreshBindState() {
		setLoadingVisible(true);
		HttpService.getInstance().fetchSafeEmail(new RequestCallback() {
			@Override
			public void onResult(Object obj, String code, String msg) {
				setLoadingVisible(false);
				// A null or empty email string means nothing is bound, so the bind form is shown.
				if (obj != null) {
					String email = (String) obj;
					if (!TextUtils.isEmpty(email)) {
						bindContainer.setVisibility(View.GONE);
						unbindContainer.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.sdk_login_safe_email_text)).setText(email);
						return;
					}
				}
				bindContainer.setVisibility(View.VISIBLE);
				unbindContainer.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Exception error) {
				SdkUtils.showToastRes(activity, R.string.sdk_login_notice_autologin_exception);
				error.printStackTrace();
				setLoadingVisible(false);
				// Without a known binding state the screen cannot show either view, so it closes.
				finish();
			}

			@Override
			public void onError(String errorCode, String msg) {
				setLoadingVisible(false);
				SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void buttonOnClick_unBind(View v) {
		setLoadingVisible(true);
		HttpService.getInstance().unbindSafeEmail(new RequestCallback() {
			@Override
			public void onResult(Object obj, String code, String msg) {
				setLoadingVisible(false);
				// The result is read as an Integer, and only 1 counts as success. Any other value
				// leaves the screen open with an error toast.
				if (((Integer) obj).intValue() == 1) {
					SdkUtils.showToastRes(activity, R.string.sdk_login_notice_29);
					finish();
				} else {
					SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
				}
			}

			@Override
			public void onFailure(Exception error) {
				SdkUtils.showToastRes(activity, R.string.sdk_login_notice_autologin_exception);
				error.printStackTrace();
				setLoadingVisible(false);
			}

			@Override
			public void onError(String errorCode, String msg) {
				SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
				setLoadingVisible(false);
			}
		});
	}

	public void buttonOnClick_bind(View v) {
		EditText et = (EditText) findViewById(R.id.sdk_login_safe_email);
		if (et == null) {
			return;
		}
		// Input is trimmed first, so an address made only of spaces counts as empty.
		final String email = et.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_common_member_hint_email));
		} else if (!SdkUtils.isValidEmail(email)) {
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_login_username_notice_error));
		} else {
			setLoadingVisible(true);
			HttpService.getInstance().bindSafeEmail(email, new RequestCallback() {
				@Override
				public void onResult(Object obj, String code, String msg) {
					setLoadingVisible(false);
					String result = (String) obj;
					// Results "1" and "-1" are handled the same way: success toast and close.
					// Anything else shows a generic error and keeps the form.
					if ("1".equalsIgnoreCase(result)) {
						SdkUtils.showToastRes(activity, R.string.sdk_login_notice_29);
						finish();
					} else if ("-1".equalsIgnoreCase(result)) {
						SdkUtils.showToastRes(activity, R.string.sdk_login_notice_29);
						finish();
					} else {
						SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
					}
				}

				@Override
				public void onFailure(Exception error) {
					SdkUtils.showToastRes(activity, R.string.sdk_login_notice_autologin_exception);
					error.printStackTrace();
					setLoadingVisible(false);
				}

				@Override
				public void onError(String errorCode, String msg) {
					// Error code "100022" gets its own message. Every other code gets the generic
					// error, and in both cases the form stays open.
					if ("100022".equalsIgnoreCase(errorCode)) {
						SdkUtils.showToastRes(activity, R.string.sdk_login_safe_notice2);
					} else {
						SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
					}
					setLoadingVisible(false);
				}
			});
		}
	}

}
