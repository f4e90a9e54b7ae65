// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer), which no
// registry serves: the Builder starts the Twitter app's share with the text, link and image, or the
// tweet web page when the app is missing.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

public class TweetComposer {
    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        private Intent createIntent() {
            String message = TextUtils.isEmpty(text) ? "" : text;
            if (url != null) {
                message = TextUtils.isEmpty(message) ? url.toString() : message + " " + url;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE)
                    .putExtra(Intent.EXTRA_TEXT, message);
            if (imageUri != null) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.setType("text/plain");
            }
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                // This web fallback puts the link inside the text parameter, whereas Twitter Kit's
                // builder passes the link in a separate url parameter.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                        + Uri.encode(message)));
            }
            return intent;
        }

        public void show() {
            Intent intent = createIntent();
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
