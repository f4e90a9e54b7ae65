/*
 * Collects email and password for a new account, then either registers it through HttpService or,
 * when launched with from=bind, just returns the validated credentials. registerMember checks the
 * three fields in order. In bind mode it finishes with RESULT_OK and email and password extras
 * without calling the server. Otherwise a successful registerWithEmail writes the cached user info
 * with is_cache true and the email but no password, so LoginByMember prefills only the email. It
 * then finishes with RESULT_OK and an empty message. Backing out in any way returns 4 with the
 * user-cancel message.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import org.json.JSONObject;

public class LoginByRegister extends  BaseActivity {

    EditText usernameField,passwordField,repasswordField;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_login_style_member_register);
        setLoadingVisible(false);

        usernameField = (EditText) findViewById(R.id.sdk_login_style_member_register_username);
        passwordField = (EditText) findViewById(R.id.sdk_login_style_member_register_password);
        repasswordField = (EditText) findViewById(R.id.sdk_login_style_member_register_repassword);

        // The "from" extra decides bind mode in registerMember; it is null when absent.
        fromSource = getIntent().getStringExtra("from");
    }

    public void backToLogin(View v) {
        setResultWithMessage(4, "用户取消操作");
        finish();
    }

    /**
     * email and password are fields so the network callback can read them; they hold the values
     * from the latest registerMember call.
     */
    String email,password,fromSource;
    String bindSource = "bind";
    public void registerMember(View v) {

        email = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        String repassword = repasswordField.getText().toString().trim();
        // These are the same rules as LoginByMember's login, except that length is checked before
        // the password rule. The repeated password must then match exactly after trimming.
        if(TextUtils.isEmpty(email)){
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_common_member_hint_email));
            return ;
        }

        // 邮箱正则表达式
        if (!SdkUtils.isValidEmail(email)) {
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_username_notice_error));
            return ;
        }
        if (TextUtils.isEmpty(password)) {
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_common_member_hint_pws));
            return ;
        }
        if(password.length() < 6 || password.length() > 20){
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_password_notice_error));
            return ;
        }
        if (!SdkUtils.isValidPassword(password) || password.contains(" ")) {
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_password_notice_error3));
            return ;
        }
        if(!password.equals(repassword)){
            SdkUtils.showToast(this,getResources().getString(R.string.sdk_login_member_register_notice2));
            return ;
        }

        // Bind mode is matched case-insensitively, so "BIND" also returns the credentials without
        // registering.
        if(!TextUtils.isEmpty(fromSource) && bindSource.equalsIgnoreCase(fromSource)){
            Intent intent = new Intent();
            intent.putExtra("email",email);
            intent.putExtra("password",password);
            setResult(Activity.RESULT_OK,intent);
            finish();
            return;
        }

        setLoadingVisible(true);
        HttpService.getInstance().registerWithEmail(email, password, new RequestCallback() {
            @Override
            public void onFailure(Exception e) {
                SdkUtils.showToast(activity, R.string.sdk_login_notice_autologin_exception);
                e.printStackTrace();
                setLoadingVisible(false);
            }

            @Override
            public void onError(String code, String msg) {
                setLoadingVisible(false);
                SdkUtils.showToast(activity, R.string.sdk_error_exception);
            }
            @Override
            public void onResult(Object data, String code, String msg) {
                // As in LoginByMember, success is decided by SdkState.currentUser: null or an
                // empty errorCode counts as registered. Otherwise the form stays open, and 100022
                // gets its own toast.
                if (SdkState.currentUser == null || TextUtils.isEmpty(SdkState.currentUser.errorCode)) {
                    String data_tmp = "";
                    try {
                        JSONObject obj = new JSONObject();
                        // Only is_cache and email are stored; with no pws key, the login screen
                        // restores an empty password.
                        obj.put("is_cache", true);
                        obj.put("email", email);
                        data_tmp = obj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SdkUtils.putString(CacheConstants.cacheUserInfoKey, data_tmp);
                    setResultWithMessage(Activity.RESULT_OK, "");
                    finish();
                } else {
                    setLoadingVisible(false);
                    if ("100022".equalsIgnoreCase(SdkState.currentUser.errorCode)) {
                        SdkUtils.showToast(activity, R.string.sdk_login_safe_notice2);
                    } else {
                        SdkUtils.showToast(activity, R.string.sdk_error_exception);
                    }
                }
            }
        });
    }

    private void setResultWithMessage(int resultCode,String msg) {
        setResult(resultCode, new Intent().putExtra("message", msg));
    }

    @Override
    public void onBackPressed() {
        // Code 4 is set before super finishes, matching backToLogin and the menu handler.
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
