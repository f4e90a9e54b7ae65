/*
 * Exercises FBShareActivity's three Facebook routes: a link, an image path and an image picked
 * from the picture list. Facebook's own activities never run. Each start-for-result is read off
 * the Robolectric shadow, and a result is handed back with receiveResult. grantPermission answers
 * the PermissionsActivity request, loginResult builds a granted Facebook login result through
 * reflection, and playBackShareDialog returns a protocol reply. installFacebookApp makes the
 * Facebook app look installed. Outcomes are checked through the strings recorded in
 * callbacks.shares and through whether the share screen finishes. The order matters: permission,
 * then login if needed, then the share dialog.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.calrenor.GoldSdk;
import com.calrenor.TestSupport;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Facebook sharing of a link, an image and a picked image. Facebook's login and share dialogs
 * are hosts: the test plays their results back to FBShareActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    /**
     * Holds the PNG files written by image(); JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records what the SDK reports to the game; shares collects one string per finished share.
     */
    private final TestSupport.RecordingGame callbacks = new TestSupport.RecordingGame();
    private Activity game;

    @Before
    public void setUp() {
        // Android grants the manifest's INTERNET permission at install; Facebook's dialogs check it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GoldSdk.setSdkInterfaceImpl(callbacks);
    }

    @Test
    public void linkShareLogsInFirstThenReportsThePost() throws Exception {
        // With no current token, the link share has to start Facebook login before it can share.
        AccessToken.setCurrentAccessToken(null);
        GoldSdk.shareLinkByFacebook(game, "https://example.com/game");
        FBShareActivity share = launch(shadowOf(game).getNextStartedActivity());
        // Runs main-looper tasks due within 300 ms, so the login activity has been started before
        // it is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Hands back a granted login built from the very request Facebook was given, so the login
        // client accepts it as its own.
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, loginResult(login.intent));

        playBackShareDialog(share, "postId", "post-1");
        // A one-element list: exactly one report, with the post id that was played back.
        assertEquals(Arrays.asList("2,-1,post-1"), callbacks.shares);
        assertTrue(share.isFinishing());
    }

    @Test
    public void imageShareChecksPathThenSharesThroughTheDialog() throws Exception {
        // A current token skips the login step, so the image routes go straight from permission to
        // the share dialog.
        AccessToken.setCurrentAccessToken(token());
        installFacebookApp();
        // A path with no file behind it: no share dialog is started and the screen closes.
        FBShareActivity refused = shareImage("/no/such/picture.png");
        assertNull(shadowOf(refused).getNextStartedActivityForResult());
        assertTrue(refused.isFinishing());
        // Only the first three characters are fixed; the rest of the report is not compared.
        assertEquals("1,0", callbacks.shares.get(0).substring(0, 3));

        FBShareActivity share = shareImage(image("shot.png"));
        playBackShareDialog(share, "postId", "post-2");
        assertEquals("1,-1,post-2", callbacks.shares.get(1));
    }

    @Test
    public void pickedImageComesFromPictureList() throws Exception {
        AccessToken.setCurrentAccessToken(token());
        installFacebookApp();
        String picture = image("picked.png");
        // Registers the picture so the picture list shows exactly one entry, which the wait below
        // relies on.
        TestMediaProvider.register(picture);
        // Action 2 starts FBShareActivity directly on the picking route, without a path from the
        // game.
        FBShareActivity share = launch(new Intent(game, FBShareActivity.class).putExtra("action", 2));
        grantPermission(share);

        IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, pick.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.sdk_picture_list_recyclerview);
        // Waits for both the single row and its thumbnail, since the image drawable is set after
        // the row appears.
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0)
                .findViewById(R.id.sdk_picture_list_item_img)).getDrawable() != null);
        grid.getChildAt(0).performClick();
        // The list returns the chosen file's path in the "bitmaps" extra.
        assertEquals(picture, shadowOf(list).getResultIntent().getStringExtra("bitmaps"));
        shadowOf(share).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // A cancelled dialog still reports, with a different status, and closes the screen.
        playBackShareDialog(share, "completionGesture", "cancel");
        assertEquals("1,2,", callbacks.shares.get(0).substring(0, 4));
        assertTrue(share.isFinishing());
    }

    private FBShareActivity shareImage(String path) {
        GoldSdk.shareImageByFacebook(game, path);
        // Image sharing is started for a result, unlike the link share, so it is read with the
        // for-result getter.
        FBShareActivity share = launch(shadowOf(game).getNextStartedActivityForResult().intent);
        grantPermission(share);
        return share;
    }

    private static FBShareActivity launch(Intent intent) {
        return Robolectric.buildActivity(FBShareActivity.class, intent).setup().get();
    }

    private static void grantPermission(FBShareActivity share) {
        // Precondition: the next start-for-result must be the permission screen. It is answered OK
        // with no data, and the looper is idled so work posted by that result runs before the next
        // start is read.
        IntentForResult permission = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), permission.intent.getComponent().getClassName());
        shadowOf(share).receiveResult(permission.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Facebook's share dialog, which FBShareActivity started for a result. */
    private static void playBackShareDialog(FBShareActivity share, String key, String value) {
        // Idles first so any start still queued on the main looper has happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult dialog = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        Bundle results = new Bundle();
        results.putString(key, value);
        // createProtocolResultIntent wraps the bundle as Facebook's reply to that same request
        // intent, with no error.
        shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, results, null));
    }

    /** What Facebook's login activity returns for a granted login of the request it was given. */
    private static Intent loginResult(Intent loginIntent) throws Exception {
        // Facebook's login puts its request into the intent under these keys; reading it back lets
        // the result match the request.
        Parcelable request = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is looked up by reflection and made accessible, then invoked
        // statically with the request and a token.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token()));
    }

    private static AccessToken token() {
        // Expires one hour after now, so Facebook treats it as valid during the test.
        return new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000), new Date(), null);
    }

    private static void installFacebookApp() {
        PackageInfo app = new PackageInfo();
        // The Facebook app's package name; installing it makes the share code find the native app.
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private String image(String name) throws Exception {
        File file = folder.newFile(name);
        // An 8 × 8 RGB PNG, so the path points at a real, decodable image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }
}
