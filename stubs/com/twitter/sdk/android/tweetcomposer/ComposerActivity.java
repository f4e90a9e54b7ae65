// Stand-in for Twitter Kit's ComposerActivity (com.twitter.sdk.android.tweetcomposer), which no
// registry serves: the Builder builds the composer intent from the session, text and image. The
// stand-in has no composer screen and posts nothing: it logs what it was given and closes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_IMAGE = "image";

    /**
     * This stub shows no composer and posts no tweet: it only logs the user id, text and image
     * from the intent and finishes, whereas the real activity lets the user edit and post the
     * tweet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ComposerActivity", "tweet by " + getIntent().getLongExtra(EXTRA_USER_ID, 0)
                + ": text=" + getIntent().getStringExtra(EXTRA_TEXT)
                + ", image=" + getIntent().getParcelableExtra(EXTRA_IMAGE));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("A TwitterSession must be set");
            }
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_TOKEN, session.getAuthToken().token)
                    .putExtra(EXTRA_SECRET, session.getAuthToken().secret)
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_IMAGE, imageUri);
        }
    }
}
