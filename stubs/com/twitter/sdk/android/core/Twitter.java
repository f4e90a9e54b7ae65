// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core), which no registry serves:
// initialize reads the app's consumer key and secret resources for the sign-in to pass on.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    static String consumerKey;
    static String consumerSecret;

    public static void initialize(Context context) {
        consumerKey = readString(context, "com.twitter.sdk.android.CONSUMER_KEY");
        consumerSecret = readString(context, "com.twitter.sdk.android.CONSUMER_SECRET");
    }

    /** The consumer key and secret read by initialize (null before it or without the resources). */
    public static String[] getConsumerKeyAndSecret() {
        return new String[]{consumerKey, consumerSecret};
    }

    private static String readString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
