/*
 * Runs GoldSdk.shareByTwitter through ShareByTwitterActivity under Robolectric, replaying each
 * started activity's result by hand. With an image and the Twitter app installed, the share asks
 * PermissionsActivity, signs in through LoginByTwitter, then sends text and image to the app with
 * ACTION_SEND. With neither, sign-in comes first and Twitter Kit's ComposerActivity follows with
 * the session's token. TestMediaProvider supplies the MediaStore row that turns the image path
 * into a content URI.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calrenor.GoldSdk;
import com.calrenor.base.utils.SdkState;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

/** Sharing to Twitter signs in through LoginByTwitter, then hands off to a composer. */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
    /**
     * A fresh folder per test, so the shared image file exists on disk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imageShareAsksPermissionSignsInAndOpensTwitterApp() throws Exception {
        installTwitterApp();
        String image = folder.newFile("shot.png").getAbsolutePath();
        // Must run before the share, so the MediaStore lookup for this path finds the provider's
        // row with id 42.
        TestMediaProvider.register(image);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GoldSdk.shareByTwitter(game, "Join me", image, "https://example.com/game");
        // shareByTwitter only starts ShareByTwitterActivity from the game; the test builds it from
        // that intent to run it.
        ShareByTwitterActivity share = Robolectric.buildActivity(ShareByTwitterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();

        IntentForResult permission = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), permission.intent.getComponent().getClassName());
        // RESULT_OK grants the permission and lets the share go on to sign-in.
        shadowOf(share).receiveResult(permission.intent, Activity.RESULT_OK, null);

        // LoginByTwitter signs in through the Twitter app, whose answer is played back to it.
        IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        LoginByTwitter loginByTwitter = Robolectric.buildActivity(LoginByTwitter.class, login.intent).setup().get();
        IntentForResult signIn = shadowOf(loginByTwitter).getNextStartedActivityForResult();
        shadowOf(loginByTwitter).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tok").putExtra(TwitterAuthClient.EXTRA_SECRET, "sec")
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, 5L).putExtra(TwitterAuthClient.EXTRA_EMAIL, "b@example.com"));
        // LoginByTwitter's result code and intent reach the share unchanged, as LoginActivity gets
        // them in ProviderLoginTest.
        shadowOf(share).receiveResult(login.intent, shadowOf(loginByTwitter).getResultCode(),
                shadowOf(loginByTwitter).getResultIntent());

        // The tweet is started with startActivity, not for result, and the share then finishes.
        Intent tweet = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        // Text and link are joined with one space.
        assertEquals("Join me https://example.com/game", tweet.getStringExtra(Intent.EXTRA_TEXT));
        // The image path became a MediaStore content URI ending in 42, the id TestMediaProvider
        // returns for any query.
        assertEquals("content://media/external/images/media/42",
                String.valueOf(tweet.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(share.isFinishing());
    }

    @Test
    public void withoutTwitterAppTheKitComposerGetsTheSession() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GoldSdk.shareByTwitter(game, "Join me", null, null);
        ShareByTwitterActivity share = Robolectric.buildActivity(ShareByTwitterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();

        // No image: sign-in comes first. LoginByTwitter keeps the session, as on a sign-in.
        IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginByTwitter.class.getName(), login.intent.getComponent().getClassName());
        // Set directly instead of running LoginByTwitter, so the share must read the session from
        // SdkState; the result intent below is empty.
        SdkState.twitterSession = new TwitterSession(new TwitterAuthToken("tok", "sec"), 5L, "bird");
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, new Intent());

        Intent composer = shadowOf(share).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("Join me", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        assertEquals("tok", composer.getStringExtra(ComposerActivity.EXTRA_TOKEN));
        assertTrue(share.isFinishing());
    }

    /**
     * Installs the Twitter package with one activity answering the sign-in action and one
     * accepting ACTION_SEND, so both the sign-in and the image send resolve to it.
     */
    private static void installTwitterApp() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        pm.installPackage(app);
        ComponentName signIn = new ComponentName(app.packageName, "com.twitter.android.SignIn");
        pm.addActivityIfNotPresent(signIn);
        pm.addIntentFilterForActivity(signIn, new IntentFilter(TwitterAuthClient.ACTION_SIGN_IN));
        ComponentName composer = new ComponentName(app.packageName, "com.twitter.android.Composer");
        pm.addActivityIfNotPresent(composer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        pm.addIntentFilterForActivity(composer, send);
    }
}
