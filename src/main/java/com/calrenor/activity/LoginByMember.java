/*
 * Provides the email/password login screen. It returns RESULT_OK with an empty message when login
 * succeeds, or 4 with a user-cancel message when the user backs out. onCreate prefills the fields
 * either from an email passed in the intent, which is then locked, or from the cached user-info
 * JSON written by earlier logins. toLoginGame validates the input, calls
 * HttpService.loginWithEmail with the optional third_uid, and on success rewrites that cache,
 * storing the password only when the remember box is checked. toRegister opens LoginByRegister,
 * and a successful registration is passed straight through as this screen's result.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import org.json.JSONObject;

public class LoginByMember  extends  BaseActivity {
    EditText usernameField,passwordField;
    CheckBox rememberCheckBox;
    TextView forgetPasswordView;

    /**
     * Optional ID from the launching intent, forwarded unchanged to loginWithEmail; it is null
     * when the intent does not carry it.
     */
    String third_uid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_login_style_member);
        setLoadingVisible(false);

        // The header back icon ends the screen the same way as the system back key: result code 4
        // with the user-cancel message.
        setHeaderIcons(R.drawable.sdk_common_head_sysback, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginByMember.this.setResultWithMessage(4, "用户取消操作");
                LoginByMember.this.finish();
            }
        });
        setTitle("");

        usernameField = (EditText) findViewById(R.id.sdk_login_style_member_username);
        passwordField = (EditText) findViewById(R.id.sdk_login_style_member_password);

        rememberCheckBox = (CheckBox) findViewById(R.id.sdk_login_style_member_remember);
        forgetPasswordView = (TextView) findViewById(R.id.sdk_login_style_member_forget);

        email = getIntent().getStringExtra("email");
        third_uid = getIntent().getStringExtra("third_uid");

        // With no email passed in, the form is restored from the cache written in onResult. The
        // fields stay as laid out if the cache is empty, lacks is_cache, or is not valid JSON; in
        // that last case the exception is only printed.
        if (TextUtils.isEmpty(email)) {
            // 缓存用户信息
            String cachedUserInfo = (String) SdkUtils.getValue(CacheConstants.cacheUserInfoKey,"");
            if (!TextUtils.isEmpty(cachedUserInfo)) {
                try {
                    JSONObject cacheObj = new JSONObject(cachedUserInfo);
                    if (cacheObj.has("is_cache")) {
                        // is_cache true restores the email and the saved password; optString gives
                        // "" when pws was never stored. is_cache false clears both fields.
                        if (cacheObj.optBoolean("is_cache", false)) {
                            rememberCheckBox.setChecked(true);
                            usernameField.setText(cacheObj.optString("email"));
                            passwordField.setText(cacheObj.optString("pws"));
                        } else {
                            rememberCheckBox.setChecked(false);
                            usernameField.setText("");
                            passwordField.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An email supplied by the caller is shown non-editable, with the remember box
            // checked, and the password must be typed.
            rememberCheckBox.setChecked(true);
            usernameField.setText(email);
            usernameField.setFocusable(false);
            passwordField.setText("");
        }
    }

    /**
     * Set in onCreate from the launching intent and used only for prefilling; toLoginGame reads
     * the field text instead.
     */
    String email;
    // 登录的点击事件
    public void toLoginGame(View v) {
        // Checks run in order and stop at the first failure, each with its own toast: empty email,
        // invalid email format, empty password, isValidPassword or an inner space, then a length
        // of 6 to 20. Trimming removes outer spaces first, so contains(" ") only catches inner
        // ones. A 21-character password fails the last check even if every earlier one passes.
        final String loginEmail = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        if(TextUtils.isEmpty(loginEmail)){
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_common_member_hint_email));
            return ;
        }

        // 邮箱正则表达式
        if (!SdkUtils.isValidEmail(loginEmail)) {
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_username_notice_error));
            return ;
        }
        if (TextUtils.isEmpty(password)) {
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_common_member_hint_pws));
            return ;
        }
        if (!SdkUtils.isValidPassword(password) || password.contains(" ")) {
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_password_notice_error3));
            return ;
        }
        if(password.length() < 6 || password.length() > 20){
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_password_notice_error));
            return ;
        }

        setLoadingVisible(true);
        // The loading indicator stays visible until a callback hides it or the activity finishes.
        HttpService.getInstance().loginWithEmail(loginEmail, password, third_uid, new RequestCallback() {

            @Override
            public void onFailure(Exception e) {
                SdkUtils.showToast(activity, R.string.sdk_login_notice_autologin_exception);
                e.printStackTrace();
                setLoadingVisible(false);
            }

            @Override
            public void onError(String code, String msg) {
                SdkUtils.showToast(activity, R.string.sdk_error_exception);
                setLoadingVisible(false);
            }

            @Override
            public void onResult(Object data, String code, String msg) {
                // The outcome is read from SdkState.currentUser.errorCode, not from data or code.
                // A null currentUser or an empty errorCode counts as success. Any other errorCode
                // keeps the form open with a toast, and 100019 gets its own message.
                if (!(SdkState.currentUser == null || TextUtils.isEmpty(SdkState.currentUser.errorCode))) {
                    setLoadingVisible(false);
                    if ("100019".equals(SdkState.currentUser.errorCode)) {
                        SdkUtils.showToast(activity, R.string.sdk_login_notice_28);
                    } else {
                        SdkUtils.showToast(activity, R.string.sdk_error_exception);
                    }
                    return;
                }
                // The cache is overwritten on every successful login. is_cache follows the
                // checkbox, the email is always stored, and pws is added only when the box is
                // checked, matching what onCreate reads back. If building the JSON fails, an empty
                // string is stored, which onCreate treats as no cache.
                String data_tmp = "";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("is_cache", rememberCheckBox.isChecked());
                    obj.put("email", loginEmail);
                    if (rememberCheckBox.isChecked()) {
                        obj.put("pws",password);
                    }
                    data_tmp = obj.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 缓存用户信息
                SdkUtils.putString(CacheConstants.cacheUserInfoKey, data_tmp);
                LoginByMember.this.setResultWithMessage(Activity.RESULT_OK, "");
                LoginByMember.this.finish();
            }
        });
    }

    //进入注册页面
    public void toRegister(View v) {
        Intent intent = new Intent();
        intent.setClass(this, LoginByRegister.class);
        startActivityForResult(intent,registerRequestCode);
    }

    /**
     * Request codes that separate the register and find-password results in onActivityResult.
     */
    int registerRequestCode = 1,findPasswordRequestCode = 2;
    public void toFindPassword(View v) {
        Intent intent = new Intent();
        intent.setClass(this,LoginByFindPassword.class);
        startActivityForResult(intent,findPasswordRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful registration closes this screen, passing on the register screen's
        // message. Other results, and anything from the find-password screen, leave the login form
        // open.
        if (requestCode == registerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResultWithMessage(resultCode,data != null ? data.getStringExtra("message") : "");
                finish();
            }
        }else if (requestCode == findPasswordRequestCode) {

        }
    }

    /**
     * Every result set through this helper carries a message extra, so the caller can always read
     * message.
     */
    private void setResultWithMessage(int resultCode,String msg) {
        setResult(resultCode, new Intent().putExtra("message", msg));
    }

    @Override
    public void onBackPressed() {
        // Code 4 is set before super finishes the activity, so the back key reports a cancel
        // rather than the default result.
        setResultWithMessage(4, "用户取消操作");
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        setResultWithMessage(4, "用户取消操作");
        return super.onOptionsItemSelected(item);
    }

}
