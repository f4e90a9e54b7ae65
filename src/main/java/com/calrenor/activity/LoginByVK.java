/*
 * Runs a VK login as a short intermediate screen and hands its outcome back to the caller through
 * the activity result. onCreate shows the loading indicator and starts the SDK login with the
 * "email" scope, or returns result code 1 at once when the SDK is not present. onActivityResult
 * passes the returned intent to VKSdk.onActivityResult. On a token, it requests the user's profile
 * and returns name, email, token and secret as extras with RESULT_OK. SDK, request and parsing
 * errors return RESULT_CANCELED.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrenor.base.utils.SdkUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中转
 */
public class LoginByVK extends BaseActivity {
    private final String TAG = "LoginByVK";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setLoadingVisible(true);
        if (SdkUtils.isVkSdkPresent()) {
            SdkUtils.loginVk(this, "email");
        } else {
            // Code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
            // missing SDK apart from a cancelled login.
            setResult(1);
            SdkUtils.logInfo(TAG, "可能原因：1、没有关联 vk-sdk-*.aar\n" +
                    "2、config.xml中没有配置com_vk_sdk_AppId参数");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked again before any VKSdk call, so a missing SDK here ends with the same code 1 as
        // in onCreate.
        if (!SdkUtils.isVkSdkPresent()) {
            setResult(1);
            SdkUtils.logInfo(TAG, "可能原因 ：1、没有关联 vk-sdk-*.aar\n" +
                    "2、config.xml中没有配置com_vk_sdk_AppId参数");
            finish();
            return;
        }

        // When VKSdk.onActivityResult returns false, it did not handle this result and neither
        // callback will run, so the branch below cancels and closes the screen instead of leaving
        // it waiting.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(final VKAccessToken token) {
                // 用户成功登陆
                SdkUtils.log(TAG, "Email:" + token.email
                        + "; userId:" + token.userId);

                // The name comes from a second users request keyed by token.userId; the token
                // captured here is still needed in onComplete to fill the other extras.
                VKApi.users().get(VKParameters.from("user_ids", token.userId)).executeWithListener(
                        new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                super.onComplete(response);
                                SdkUtils.log(TAG, "json:" + response.json);
                                // optJSONArray yields null when "response" is missing. The next
                                // line then throws, as it also does for an empty array, and the
                                // catch returns RESULT_CANCELED.
                                JSONArray array = response.json.optJSONArray("response");
                                try {
                                    JSONObject json = array.getJSONObject(0);
                                    Intent intent = new Intent();
                                    // optString gives "" for a missing key, so an absent last name
                                    // yields e.g. "Ann " rather than an exception.
                                    intent.putExtra("name", json.optString("first_name") + " " + json.optString("last_name"));
                                    //onResult(token) 时 Email string , token.secret 均有可能为null
                                    intent.putExtra("email", TextUtils.isEmpty(token.email) ? "" : token.email);
                                    intent.putExtra("token", token.accessToken);
                                    intent.putExtra("secret", TextUtils.isEmpty(token.secret) ? "" : token.secret);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } catch (Exception exception) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }

                            // Only calls super: a failed attempt neither finishes nor sets a
                            // result, so the screen waits for onComplete or onError.
                            @Override
                            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                                super.attemptFailed(request, attemptNumber, totalAttempts);
                            }

                            @Override
                            public void onError(VKError error) {
                                super.onError(error);
                                SdkUtils.log(TAG, "error:" + error.toString());
                                setResult(RESULT_CANCELED);
                                finish();
                            }

                            @Override
                            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                                super.onProgress(progressType, bytesLoaded, bytesTotal);
                            }


                        });
            }

            // Login failure from the SDK itself, before any profile request was made.
            @Override
            public void onError(VKError error) {
                // 用户登陆失败
                SdkUtils.log(TAG, error.errorMessage);
                setResult(RESULT_CANCELED);
                finish();
            }
        })) {
            SdkUtils.log(TAG, "====================");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
