/*
 * Changes the signed-in user's password. updatePassword trims both fields, checks them on the
 * device, then sends them through HttpService.resetPassword, and the callback shows the outcome as
 * a toast. Leaving by back(), the system back button or any menu item sets result code 4 with a
 * "message" extra first.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.SdkUtils;

public class UserModifyActivity extends BaseActivity {	
	EditText oldPasswordInput;
	EditText newPasswordInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_member_modify_pw);
		setLoadingVisible(false);
		oldPasswordInput = (EditText)this.findViewById(R.id.sdk_member_modify_pw_old);
		newPasswordInput = (EditText)this.findViewById(R.id.sdk_member_modify_pw_new);
	}
	
	public void back(View view) {
		setResultWithMessage(4, "用户取消操作");
		this.finish();
	}
	
	public void updatePassword(View view) {
		// The values are trimmed before the checks, so leading and trailing spaces do not count
		// toward the length.
		String oldPassword = oldPasswordInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		if(TextUtils.isEmpty(oldPassword)) {
			SdkUtils.showToast(this, this.getResources().getString(R.string.sdk_common_member_hint_pws));
			return;
		}
		// Length must be 6 to 20 inclusive: "abcde" (5) is rejected and a 20-character password
		// passes.
		if(oldPassword.length() < 6 || oldPassword.length() > 20) {
			SdkUtils.showToast(this, this.getResources().getString(R.string.sdk_login_password_notice_error));
			return;
		}
		if(TextUtils.isEmpty(newPassword)) {
			SdkUtils.showToast(this, this.getResources().getString(R.string.sdk_common_member_hint_pws));
			return;
		}
		if(newPassword.length() < 6 || newPassword.length() > 20) {
			SdkUtils.showToast(this, this.getResources().getString(R.string.sdk_login_password_notice_error));
			return;
		}
		// Only the new password must also pass isValidPassword and contain no spaces. The trim has
		// already removed outer spaces, so this rejects inner ones.
		if(!SdkUtils.isValidPassword(newPassword) || newPassword.contains(" ")) {
			SdkUtils.showToast(this, this.getResources().getString(R.string.sdk_login_password_notice_error3));
			return;
		}
		// The loading indicator stays up until one of the three callbacks hides it.
		this.setLoadingVisible(true);
		HttpService.getInstance().resetPassword(oldPassword, newPassword, new RequestCallback() {
			@Override
			public void onResult(Object obj, String status, String message) {
				setLoadingVisible(false);
				SdkUtils.showToast(activity, R.string.sdk_user_modify_3);
				finish();
			}
			
			@Override
			public void onFailure(Exception e) {
				// The screen stays open after a network failure so the user can try again with the
				// same input.
				SdkUtils.showToast(activity, R.string.sdk_login_notice_autologin_exception);
				e.printStackTrace();
				setLoadingVisible(false);
			}
			
			@Override
			public void onError(String code, String message) {
				setLoadingVisible(false);
				// The code is compared ignoring case. Only "100028" gets its own message, and
				// every other server code gets the generic error toast.
				if("100028".equalsIgnoreCase(code)) {
					SdkUtils.showToast(activity, R.string.sdk_user_modify_4);
				} else {
					SdkUtils.showToast(activity, R.string.sdk_error_exception);
				}
			}
		});
	}
	
	private void setResultWithMessage(int code, String message) {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		setResult(code, intent);
	}
	
	@Override
	public void onBackPressed() {
		setResultWithMessage(4, "用户取消操作");
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		setResultWithMessage(4, "用户取消操作");
		return super.onOptionsItemSelected(item);
	}
}
