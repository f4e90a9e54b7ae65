/*
 * Lets the user pick a platform to bind the current account to. onCreate leaves at once when
 * SdkUtils.isConnected() is true. Otherwise it shows loading and fetches the login-type switches;
 * whatever the outcome, setupLoginTypes builds the layout and hides each platform whose switch in
 * SdkState.controlInfo is off. A button press starts UserBindActivity for result. A successful
 * result is passed straight back to this screen's caller.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

/**
 * 帐号绑定
 */
public class PersonalInfoActivity extends BaseActivity {
	/**
	 * Forwarded to UserBindActivity as "formtype". It falls back to "sdk" when the intent gives
	 * none or an empty value.
	 */
	String formType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SdkUtils.isConnected()) {
			SdkUtils.showToastRes(PersonalInfoActivity.this, R.string.sdk_bind_same_platform);
			finish();
			return;
		}
		if (getIntent() != null) {
			formType = getIntent().getStringExtra("formtype");
		}
		if (TextUtils.isEmpty(formType)) {
			formType = "sdk";
		}
		setLoadingVisible(true);
		fetchLoginTypes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 65534 && resultCode == RESULT_OK) {
			// The bind screen's data is returned unchanged, so a caller such as
			// PersonCenterActivity can read its "from" extra.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void buttonOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserBindActivity.class);
		intent.putExtra("formtype", formType);
		if (view.getId() == R.id.sdk_login_style_selector_google) {
			intent.putExtra("platform", "google");
		} else if (view.getId() == R.id.sdk_login_style_selector_facebook) {
			intent.putExtra("platform", "facebook");
		} else if (view.getId() == R.id.sdk_login_style_selector_twitter2) {
			intent.putExtra("platform", "twitter");
		} else if (view.getId() == R.id.sdk_login_style_selector_vk) {
			intent.putExtra("platform", "vk");
		} else if (view.getId() == R.id.sdk_login_style_selector_line) {
			intent.putExtra("platform", "line");
		} else if (view.getId() == R.id.sdk_login_style_selector_member) {
			intent.putExtra("platform", "email");
		}
		// A view id that matches none of the branches still starts the bind screen, with no
		// platform extra.
		startActivityForResult(intent, 65534);
	}

	private void fetchLoginTypes() {
		// Success, failure and error all build the same layout, so the screen appears even when
		// the fetch fails and uses whatever controlInfo holds.
		HttpService.getInstance().fetchLoginTypeSwitches(new RequestCallback() {
			@Override
			public void onResult(Object data, String code, String message) {
				setupLoginTypes();
			}

			@Override
			public void onFailure(Exception e) {
				setupLoginTypes();
			}

			@Override
			public void onError(String code, String message) {
				setupLoginTypes();
			}
		});
	}

	private void setupLoginTypes() {
		setContentView(R.layout.sdk_login_style_selector);
		setHeader(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(getString(R.string.sdk_bind_title));
		// A null controlInfo hides every platform button.
		if (SdkState.controlInfo == null || !SdkState.controlInfo.getLogin_type_onoff_line()) {
			findViewById(R.id.sdk_login_style_selector_line).setVisibility(View.GONE);
		}
		if (SdkState.controlInfo == null || !SdkState.controlInfo.getLogin_type_onoff_vk()) {
			findViewById(R.id.sdk_login_style_selector_vk).setVisibility(View.GONE);
		}
		if (SdkState.controlInfo == null || !SdkState.controlInfo.getLogin_type_onoff_twitter()) {
			findViewById(R.id.sdk_login_style_selector_twitter2).setVisibility(View.GONE);
		}
		if (SdkState.controlInfo == null || !SdkState.controlInfo.getLogin_type_onoff_facebook()) {
			findViewById(R.id.sdk_login_style_selector_facebook).setVisibility(View.GONE);
		}
		if (SdkState.controlInfo == null || !SdkState.controlInfo.getLogin_type_onoff_google()) {
			findViewById(R.id.sdk_login_style_selector_google).setVisibility(View.GONE);
		}
		if (SdkState.controlInfo == null || !SdkState.controlInfo.getLogin_type_onoff_email()) {
			findViewById(R.id.sdk_login_style_selector_member).setVisibility(View.GONE);
		}
		// The auto-login option is always hidden on this screen.
		findViewById(R.id.sdk_login_style_selector_auto).setVisibility(View.GONE);
		setLoadingVisible(false);
	}
}
