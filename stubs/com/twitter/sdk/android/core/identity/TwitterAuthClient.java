// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity), which no
// registry serves. authorize starts the Twitter app's sign-in for a result, as the real client
// does; onActivityResult turns what the app returns into a session, a cancel or a missing app into
// a failure. requestEmail answers the email that the sign-in returned.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String ACTION_SIGN_IN = "com.twitter.android.action.SIGN_IN";
    public static final int REQUEST_CODE = 140;
    // Extras of the sign-in request and of the result the Twitter app returns.
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_CONSUMER_SECRET = "consumer_secret";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EMAIL = "email";

    private Callback<TwitterSession> callback;
    private TwitterSession session;
    private String email;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String[] consumer = Twitter.getConsumerKeyAndSecret();
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(TWITTER_PACKAGE)
                .putExtra(EXTRA_CONSUMER_KEY, consumer[0])
                .putExtra(EXTRA_CONSUMER_SECRET, consumer[1]);
        // When the Twitter app is missing, this stub fails at once, whereas the real client falls
        // back to a web sign-in.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            callback.failure(new TwitterException("The Twitter app is not installed"));
            return;
        }
        this.callback = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode != Activity.RESULT_OK || data == null
                || TextUtils.isEmpty(data.getStringExtra(EXTRA_TOKEN))) {
            pending.failure(new TwitterException("Authorization failed, request was canceled"));
            return;
        }
        session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
                data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_USER_NAME));
        email = data.getStringExtra(EXTRA_EMAIL);
        pending.success(new Result<>(session));
    }

    /**
     * The email comes only from the sign-in result, and only for the session this client last
     * created, whereas the real client asks the Twitter API for it.
     */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session != null && session == this.session && !TextUtils.isEmpty(email)) {
            callback.success(new Result<>(email));
        } else {
            callback.failure(new TwitterException("No email address for this session"));
        }
    }
}
