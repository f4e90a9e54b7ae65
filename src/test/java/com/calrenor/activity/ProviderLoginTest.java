/*
 * Drives each login provider screen end to end under Robolectric, with no provider app or SDK
 * screen really running. openScreen builds LoginActivity with the extras the login history passes,
 * checks which screen it started, and builds that screen from the same intent; the screen's own
 * sign-in request is only inspected. answer replays a chosen provider result into the screen, then
 * the screen's result into LoginActivity, so both onActivityResult steps run. The login and
 * toScreen fields carry one flow from openScreen to answer, so every answer must follow the
 * openScreen of the screen it answers.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.calrenor.TestSupport;
import com.calrenor.base.utils.SdkState;
import com.calrenor.server.SdkServer;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.api.VKError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Login providers: LoginActivity opens a provider screen (as the login history does, by "uitype"),
 * the screen starts its provider's sign-in, and the provider's result is played back through the
 * screen to LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {
    private SdkServer server;
    /**
     * LoginActivity of the latest openScreen; each later openScreen replaces it, so assertions on
     * it concern the most recent flow only.
     */
    private LoginActivity login;
    /**
     * The request LoginActivity made to open the screen; receiveResult looks up the request code
     * from this exact intent.
     */
    private IntentForResult toScreen;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** LoginActivity with the uitype and third_uid that LoginHistoryActivity passes; returns the provider screen. */
    private <T extends Activity> T openScreen(String uitype, String thirdUid, Class<T> screenClass) {
        // Both extras are always set; the tests show that with an empty third_uid a failed login
        // leaves LoginActivity open, while a set third_uid makes it close.
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("uitype", uitype).putExtra("third_uid", thirdUid)).setup().get();
        toScreen = shadowOf(login).getNextStartedActivityForResult();
        // Fails early if the uitype led to another screen, e.g. "10" must open LoginByTwitter and
        // "12" LoginByLine.
        assertEquals(screenClass.getName(), toScreen.intent.getComponent().getClassName());
        // Built from LoginActivity's own intent so the screen sees the same extras; its sign-in
        // request is already started once setup returns.
        return Robolectric.buildActivity(screenClass, toScreen.intent).setup().get();
    }

    /** Plays the provider's answer back to the screen, then the screen's result back to LoginActivity. */
    private void answer(Activity screen, IntentForResult signIn, int resultCode, Intent data) {
        // signIn must be the exact IntentForResult the screen started, or receiveResult finds no
        // matching request.
        shadowOf(screen).receiveResult(signIn.intent, resultCode, data);
        // The screen must finish on every provider answer, since its result code and intent are
        // read next and passed on unchanged.
        assertTrue(screen.isFinishing());
        shadowOf(login).receiveResult(toScreen.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A provider app on the device, answering the sign-in action. */
    private static void installApp(String packageName, String action) {
        // A SignInActivity in the provider's package with a filter for the sign-in action, so an
        // intent for that action resolves on Robolectric's package manager.
        ComponentName component = new ComponentName(packageName, packageName + ".SignInActivity");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(component);
        shadowOf(pm).addIntentFilterForActivity(component, new IntentFilter(action));
    }

    @Test
    public void twitterSignsInEndToEnd() throws Exception {
        installApp(TwitterAuthClient.TWITTER_PACKAGE, TwitterAuthClient.ACTION_SIGN_IN);
        LoginByTwitter screen = openScreen("10", "", LoginByTwitter.class);
        IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.TWITTER_PACKAGE, signIn.intent.getPackage());
        assertEquals("replace-with-consumer-key", signIn.intent.getStringExtra(TwitterAuthClient.EXTRA_CONSUMER_KEY));

        answer(screen, signIn, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token").putExtra(TwitterAuthClient.EXTRA_SECRET, "tw-secret")
                .putExtra(TwitterAuthClient.EXTRA_USER_NAME, "tw_user").putExtra(TwitterAuthClient.EXTRA_USER_ID, 42L)
                .putExtra(TwitterAuthClient.EXTRA_EMAIL, "tw@example.com"));
        // The screen renames the Twitter extras for its own result, e.g. EXTRA_EMAIL becomes
        // "email" and EXTRA_SECRET "secret".
        assertEquals("tw@example.com", shadowOf(screen).getResultIntent().getStringExtra("email"));
        assertEquals("tw-secret", shadowOf(screen).getResultIntent().getStringExtra("secret"));
        // The finish is awaited rather than asserted at once, so it is not expected inside
        // receiveResult.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login is kept in SdkState's static fields: the current user with platform
        // "twitter" and the session with the EXTRA_USER_NAME value.
        assertEquals("twitter", SdkState.currentUser.platform);
        assertEquals("tw_user", SdkState.twitterSession.getUserName());

        // Cancelled in the Twitter app: result 2; LoginActivity stays open.
        screen = openScreen("10", "", LoginByTwitter.class);
        // A second flow in the same test: openScreen replaces login and toScreen, and the Twitter
        // app installed above is still present.
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertFalse(login.isFinishing());
    }

    @Test
    public void lineSignsInEndToEnd() {
        // No LINE app is installed, yet the sign-in intent is still addressed to LINE's package.
        LoginByLine screen = openScreen("12", "", LoginByLine.class);
        IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LineLoginApi.LINE_PACKAGE, signIn.intent.getPackage());
        assertEquals("1234567890", signIn.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));

        answer(screen, signIn, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token").putExtra(LineLoginApi.EXTRA_USER_ID, "U42")
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Line User"));
        // LINE's EXTRA_USER_ID reaches the screen's result as "user_id".
        assertEquals("U42", shadowOf(screen).getResultIntent().getStringExtra("user_id"));
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("line", SdkState.currentUser.platform);

        // No result is a cancel (2); a reported error is RESULT_CANCELED. From the login history
        // (third_uid set) a failure also closes LoginActivity.
        screen = openScreen("12", "", LoginByLine.class);
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertFalse(login.isFinishing());
        screen = openScreen("12", "line-uid", LoginByLine.class);
        // RESULT_OK that carries EXTRA_ERROR counts as a failure: the screen answers
        // RESULT_CANCELED, and LoginActivity closes because third_uid is "line-uid".
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "SERVER_ERROR"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookCancelAndError() {
        // uitype "3" opens LoginByFacebook, whose sign-in targets the Facebook SDK's
        // FacebookActivity by component, not by package.
        LoginByFacebook screen = openScreen("3", "", LoginByFacebook.class);
        IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", signIn.intent.getComponent().getClassName());
        answer(screen, signIn, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertFalse(login.isFinishing());

        // An answer without a login result is an error (1): opened straight to Facebook,
        // LoginActivity falls back to the login list.
        screen = openScreen("3", "", LoginByFacebook.class);
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(screen).getResultCode());
        // With an empty third_uid, code 1 resets loginHistory to a single 0 and shows the login
        // list, whose Facebook button appears only later, hence the wait.
        assertEquals(Collections.singletonList(0), login.loginHistory);
        TestSupport.waitFor(() -> login.findViewById(R.id.sdk_login_style_selector_facebook) != null);
    }

    @Test
    public void vkCancelClosesLoginFromHistory() {
        LoginByVK screen = openScreen("13", "vk-uid", LoginByVK.class);
        IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.vk.sdk.VKServiceActivity", signIn.intent.getComponent().getClassName());
        // What VK's own screen returns when the user backs out of its sign-in.
        long errorId = new VKError(VKError.VK_CANCELED).registerObject();
        // registerObject keeps the VKError and returns an id; only that id travels in the result,
        // under "vk_extra_error_id".
        answer(screen, signIn, Activity.RESULT_CANCELED, new Intent().putExtra("vk_extra_error_id", errorId));
        // This cancel gives RESULT_CANCELED, not the 2 that other providers' cancels give, and
        // with third_uid set LoginActivity closes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleServicesMissingDialog() {
        // Robolectric's device has no Google Play services: the screen shows Google's dialog
        // and ends with 3 once it is dismissed.
        LoginByGoogle screen = openScreen("11", "google-uid", LoginByGoogle.class);
        // The dialog was shown during the screen's setup, before any sign-in request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(3, shadowOf(screen).getResultCode());
        // Replayed by hand with no intent, since answer needs a sign-in request and none was made;
        // with third_uid set, code 3 closes LoginActivity.
        shadowOf(login).receiveResult(toScreen.intent, 3, null);
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void googleCancelAndError() {
        // The screen connects its client; the connection is played back (no Play services host
        // here) and the screen starts Google's sign-in.
        LoginByGoogle screen = openScreen("11", "", LoginByGoogle.class);
        // Called by hand with a null connection hint; the sign-in request exists only after this.
        screen.onConnected(null);
        IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        answer(screen, signIn, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertFalse(login.isFinishing());

        screen = openScreen("11", "google-uid", LoginByGoogle.class);
        screen.onConnected(null);
        // RESULT_FIRST_USER from Google's sign-in becomes code 4, and third_uid "google-uid" makes
        // LoginActivity close.
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_FIRST_USER, null);
        assertEquals(4, shadowOf(screen).getResultCode());
        assertTrue(login.isFinishing());
    }
}
