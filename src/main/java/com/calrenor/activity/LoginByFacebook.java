/*
 * Runs a Facebook login through FacebookLoginHelper and returns the outcome to its caller as an
 * activity result: RESULT_OK with name, email and token extras, 2 on cancel, or 1 on an error or a
 * missing profile. onCreate calls the static logout before login, and every activity result is
 * forwarded to the helper. On success, a Graph "me" request fetches the profile before the screen
 * finishes.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.calrenor.base.utils.FacebookLoginHelper;
import com.calrenor.base.utils.SdkUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginByFacebook extends BaseActivity {
    private FacebookLoginHelper loginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHelper = new FacebookLoginHelper();
        loginHelper.setListener(new FacebookLoginListener(this));
        FacebookLoginHelper.logout();
        loginHelper.login(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to the helper.
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The weak reference keeps a pending Graph request from holding the activity. The callbacks
     * set the codes LoginActivity branches on: 2 for cancel and 1 for error.
     */
    static class FacebookLoginListener implements FacebookLoginHelper.LoginListener {
        private WeakReference<LoginByFacebook> activityRef = null;

        FacebookLoginListener(LoginByFacebook activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(LoginResult result) {
            SdkUtils.log("LoginByFacebook", "============FB login onSuccess()");
            this.fetchProfile();
        }

        @Override
        public void onCancel() {
            SdkUtils.log("LoginByFacebook", "============FB login onCancel()");
            activityRef.get().setResult(2);
            activityRef.get().finish();
        }

        @Override
        public void onError(FacebookException error) {
            SdkUtils.log("123", "============FB login onError()");
            error.printStackTrace();
            activityRef.get().setResult(1);
            activityRef.get().finish();
        }

        private void fetchProfile() {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // The screen may be gone by the time the profile arrives.
                            if (activityRef.get() == null) {
                                return;
                            }
                            // 请求失败时没有用户信息，按登录异常处理
                            if (object == null) {
                                activityRef.get().setResult(1);
                                activityRef.get().finish();
                                return;
                            }
                            // optString gives an empty string for a missing field, so name and
                            // email each fall back to the other; LoginActivity uses the email
                            // extra as the account id.
                            String name = object.optString("name");
                            String email = object.optString("email");
                            Intent rdata = new Intent();
                            rdata.putExtra("name", TextUtils.isEmpty(name) ? email : name);
                            rdata.putExtra("email", TextUtils.isEmpty(email) ? name : email);
                            rdata.putExtra("token", AccessToken.getCurrentAccessToken().getToken());
                            activityRef.get().setResult(RESULT_OK, rdata);
                            activityRef.get().finish();
                        }
                    });
            Bundle parameters = new Bundle();
            // Of the fields requested, only name and email are read back.
            parameters.putString("fields", "id,name,birthday,email,first_name,middle_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();

        }
    }
}
