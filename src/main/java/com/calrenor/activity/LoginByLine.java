/*
 * Runs LINE Login in a transient activity and returns the outcome to its caller. onCreate first
 * checks through SdkUtils that the LINE SDK is available, then launches the SDK's login screen
 * with the channel ID read from a string resource. Any failure at that stage finishes with result
 * code 1. onActivityResult passes the returned intent to handleLoginResult, which maps the SDK
 * response code to one of three results: RESULT_OK with display name, user ID and access token
 * extras; 2 for a user cancel; or RESULT_CANCELED for every other error.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrenor.base.utils.SdkUtils;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LoginByLine extends BaseActivity {
    /**
     * Request code for the LINE login screen. A result arriving with any other request code
     * finishes with RESULT_CANCELED.
     */
    private final int loginRequestCode = 1;
    final String TAG = LoginByLine.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SdkUtils.isLineSdkPresent()){
            // Result code 1 marks a missing SDK or channel ID, apart from RESULT_OK (-1),
            // RESULT_CANCELED (0) and the cancel code 2 used below. The log lists those two likely
            // causes.
            setResult(1);
            SdkUtils.log(TAG,"可能原因：1、没有关联 line-sdk-*.aar\n2、config.xml中没有配置line_app_channelId参数\n");
            finish();
            return;
        }
        // The try also covers the resource lookup by name and the SDK call, so a missing channel
        // ID or a throwing SDK ends with the same code 1.
        try{
            startActivityForResult(LineLoginApi.getLoginIntent(
                    LoginByLine.this, getString(SdkUtils.getResourceId("string", "line_app_channelId"))), loginRequestCode);
        }catch (Exception e){
            setResult(1);
            SdkUtils.log(TAG,"可能原因：1、没有关联 line-sdk-*.aar\n2、config.xml中没有配置line_app_channelId参数\n"+e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkUtils.log(TAG, "可能原因：1、");
        if (requestCode == loginRequestCode) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            handleLoginResult(result);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void handleLoginResult(LineLoginResult result) {
        // Every branch sets exactly one result and then finishes, so the caller always receives an
        // answer.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // Login successful
                String accessToken = ""+result.getLineCredential().getAccessToken().getAccessToken();
                // A successful login with an empty display name or empty token is still reported
                // as RESULT_CANCELED, not OK.
                if (TextUtils.isEmpty(result.getLineProfile().getDisplayName()) || TextUtils.isEmpty(accessToken)){
                    setResult(RESULT_CANCELED);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("display_name", result.getLineProfile().getDisplayName());
                    intent.putExtra("user_id", result.getLineProfile().getUserId());
                    intent.putExtra("accessToken", accessToken);
                    setResult(RESULT_OK,intent);
                }
                SdkUtils.log(TAG, "display_name="+result.getLineProfile().getDisplayName());
                SdkUtils.log(TAG, "status_message="+result.getLineProfile().getStatusMessage());
                SdkUtils.log(TAG, "user_id="+result.getLineProfile().getUserId());
                finish();
                break;
            case CANCEL:
                // Login canceled by user
                SdkUtils.log(TAG, "LINE Login Canceled by user!!");
                // A user cancel returns 2. Server, network, internal and unknown errors all return
                // RESULT_CANCELED (0), so the caller can tell a cancel from a failure.
                setResult(2);
                finish();
                break;
            case SERVER_ERROR:
                // Server error
                SdkUtils.log(TAG, "LINE Login failed due to a server-side error.!");
                setResult(RESULT_CANCELED);
                finish();
                break;
            case NETWORK_ERROR:
                // Network error
                SdkUtils.log(TAG, "The login failed because the SDK could not connect to the LINE Platform.!");
                setResult(RESULT_CANCELED);
                finish();
                break;
            case INTERNAL_ERROR:
                // Internal error
                SdkUtils.log(TAG, "The login failed due to an unknown error.");
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                setResult(RESULT_CANCELED);
                // Unknown error
                SdkUtils.log(TAG, "Login FAILED!");
                // The unknown-error branch is the only one that logs the SDK's error data.
                SdkUtils.log(TAG, result.getErrorData().toString());
                finish();
                break;
        }
    }

}
