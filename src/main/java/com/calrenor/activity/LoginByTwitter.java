/*
 * Runs Twitter authorization, then requests the account's email, and returns RESULT_OK with name,
 * email, token and secret extras once both succeed. The TwitterAuthClient started in onCreate
 * opens Twitter's login screen. That screen's result comes back through onActivityResult and must
 * be forwarded to the same client for its callbacks to fire. The result code is recorded before
 * forwarding, so the authorization failure callback can report 2 for a user cancel and
 * RESULT_CANCELED for other failures.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrenor.base.utils.SdkState;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class LoginByTwitter  extends  BaseActivity{
    private final String TAG = "LoginByTwitter";
    TwitterAuthClient twitterAuthClient = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingVisible(true);
        twitterAuthClient  = new TwitterAuthClient();
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = result.data;
                // The session is stored before the email request, so it stays set even if
                // requestEmail fails.
                SdkState.twitterSession = result.data;
                twitterAuthClient.requestEmail(result.data, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        // result.data holds the email address
                        Intent intent = new Intent();
                        // The name falls back to the email when the user name is empty. An email
                        // failure finishes with RESULT_CANCELED even though authorization
                        // succeeded.
                        intent.putExtra("name", TextUtils.isEmpty(session.getUserName()) ? result.data : session.getUserName());
                        intent.putExtra("email", result.data);
                        intent.putExtra("token", session.getAuthToken().token);
                        intent.putExtra("secret", session.getAuthToken().secret);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        exception.printStackTrace();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
                if (cancelled) {
                    setResult(2);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }


    boolean cancelled = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This must be set before forwarding, because the forwarded call can invoke the failure
        // callback that reads cancelled.
        cancelled = resultCode == RESULT_CANCELED;

        if(twitterAuthClient != null){
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

    }
}
