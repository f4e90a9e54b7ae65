/*
 * Lets the user request a password-reset email. findPassword checks that the entered address is
 * non-empty and well-formed, calls HttpService.sendForgotPasswordEmail, and shows a toast for the
 * reply; it finishes only when the server returns 1. The back key, any options item and
 * backToLogin set result 4 with a "message" extra.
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

public class LoginByFindPassword extends BaseActivity {
    EditText usernameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_login_style_member_findpw);
        setLoadingVisible(false);

        usernameInput = (EditText)findViewById(R.id.sdk_login_style_member_findpw_username);
    }

    public void backToLogin(View v) {
        // setResult only records the result; the finish() call below is what closes the screen.
        finishWithMessage(4, "用户取消操作");
        this.finish();
    }

    public void findPassword(View v) {
        String email = usernameInput.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            SdkUtils.showToast(this, this.getResources().getString(R.string.sdk_common_member_hint_email));
        }  else if (!SdkUtils.isValidEmail(email)) {
            SdkUtils.showToast(LoginByFindPassword.this,
                    this.getResources().getString(R.string.sdk_login_username_notice_error));
        } else {
            setLoadingVisible(true);
            HttpService.getInstance().sendForgotPasswordEmail(email, new RequestCallback() {
                @Override
                public void onResult(Object data, String code, String message) {
                    setLoadingVisible(false);
                    // data is read as an int status: 1 means the email was sent, and anything else
                    // shows the generic error and keeps the form open.
                    int rs = (int)data;
                    if (rs == 1) {
                        SdkUtils.showToastRes(activity, R.string.sdk_login_notice_29);
                        LoginByFindPassword.this.finish();
                    } else {
                        SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
                    }
                }

                @Override
                public void onFailure(Exception e) {

                    SdkUtils.showToastRes(activity, R.string.sdk_login_notice_autologin_exception);
                    e.printStackTrace();
                    setLoadingVisible(false);
                }

                @Override
                public void onError(String errorCode,String msg) {
                    setLoadingVisible(false);
                    // Two server error codes get their own messages; any other code gets the
                    // generic error.
                    if ("100029".equalsIgnoreCase(errorCode)) {
                        SdkUtils.showToastRes(activity, R.string.sdk_login_notice_30);
                    } else if ("100026".equalsIgnoreCase(errorCode)) {
                        SdkUtils.showToastRes(activity, R.string.sdk_login_notice_31);
                    } else {
                        SdkUtils.showToastRes(activity, R.string.sdk_error_exception);
                    }
                }
            });
        }
    }

    private void finishWithMessage(int resultCode, String message) {

        Intent data = new Intent().putExtra("message", message);
        this.setResult(resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishWithMessage(4, "用户取消操作");
        // The result is set before super so it is in place when the default back handling finishes
        // the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finishWithMessage(4, "用户取消操作");
        return super.onOptionsItemSelected(item);
    }
}
