/*
 * Runs GoldSdk.login from a bare Robolectric activity against a server that TestSupport starts,
 * and checks what the game receives through the recording callbacks. setUp starts the server,
 * builds the game activity, initialises GoldSdk with it and registers the callbacks. tearDown ends
 * the SDK before stopping the server. The login helper takes the UserAutoLogin screen that
 * GoldSdk.login starts, builds it by hand and waits until it reloads the game or shows a dialog.
 * Tests then read callbacks.reloads, callbacks.quits or the latest dialog.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calrenor.GoldSdk;
import com.calrenor.GoldSdkConstant;
import com.calrenor.TestSupport;
import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.server.SdkServer;
import com.calrenor.vo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** GoldSdk.login from the game's activity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private SdkServer server;
    private Activity game;
    /**
     * Shared by every login in a test, so reloads keeps growing and later checks compare against
     * the earlier count.
     */
    private final TestSupport.RecordingGame callbacks = new TestSupport.RecordingGame();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GoldSdk.init(game, false, GoldSdkConstant.Language.EN);
        GoldSdk.setSdkInterfaceImpl(callbacks);
    }

    @After
    public void tearDown() {
        GoldSdk.onDestroy();
        server.stop();
    }

    /** The game's GoldSdk.login; returns the login screen it starts, running, once a dialog or a reload came. */
    private UserAutoLogin login(int reloadsBefore) {
        // Held by reference so the wait below can tell a newly shown dialog from whatever was
        // already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        GoldSdk.login(game);
        // Under Robolectric GoldSdk.login only records the start, so the intent is taken from the
        // shadow and the screen is built with it, keeping its extras.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserAutoLogin.class.getName(), intent.getComponent().getClassName());
        UserAutoLogin screen = Robolectric.buildActivity(UserAutoLogin.class, intent).setup().get();
        // reloadsBefore lets a second login in the same test wait for a new reload: login(1)
        // returns once reloads reaches 2 or a different dialog shows.
        TestSupport.waitFor(() -> callbacks.reloads.size() > reloadsBefore || ShadowDialog.getLatestDialog() != before);
        return screen;
    }

    /**
     * Reads a dialog's label by id; fails with a cast or null error if that view is missing or is
     * not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartLogsInAsGuestAndLaterStartsLogInAutomatically() {
        UserAutoLogin first = login(0);
        assertEquals(1, callbacks.reloads.size());
        // The screen finishes itself once it has reloaded the game.
        assertTrue(first.isFinishing());
        UserInfo guest = callbacks.reloads.get(0);
        assertEquals("anonymous", guest.platform);
        assertEquals(1, guest.loginType);

        // The guest from the first login is still saved, so this start should reload without a new
        // login.
        login(1);
        assertEquals(2, callbacks.reloads.size());
        assertEquals(guest.uid, callbacks.reloads.get(1).uid);
        // A new login would have been given a new token; the automatic one keeps the saved one.
        assertEquals(guest.token, callbacks.reloads.get(1).token);
    }

    @Test
    public void badSavedTokenShowsTheRetryDialogWhoseButtonsLeadToLoginOrQuit() {
        // Seeds a saved-user entry whose parts are joined by CacheConstants.sdkUserName; the test
        // name calls its token bad.
        SdkUtils.putString("recentlyuserinfos", "1" + CacheConstants.sdkUserName + "100001" + CacheConstants.sdkUserName + "stale");
        UserAutoLogin screen = login(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sdk_login_notice_autologin_fail), text(dialog, R.id.sdk_common_dialog_notitle_content));
        assertEquals(screen.getString(R.string.sdk_login_notice_autologin_fail_btn), text(dialog, R.id.sdk_common_dialog_notitle_sure));
        dialog.findViewById(R.id.sdk_common_dialog_notitle_sure).performClick();
        TestSupport.waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The retry button opens the login list with extra "uitype" set to "0".
        assertEquals("0", next.getStringExtra("uitype"));

        // No reload happened, so the seeded entry still fails; the other button quits instead,
        // reported to the game as 1.
        UserAutoLogin again = login(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_common_dialog_notitle_text).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals(1, (int) callbacks.quits.get(0));
        assertTrue(callbacks.reloads.isEmpty());
    }

    @Test
    public void bindDialogShowsWhenTheServerAsks() {
        // The server now asks for binding on login, so the bind dialog appears before any reload.
        server.setSwitch("tip_bind", "1");
        UserAutoLogin screen = login(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sdk_login_notice_19), text(dialog, R.id.sdk_common_dialog_notitle_content));
        dialog.findViewById(R.id.sdk_common_dialog_notitle_sure).performClick();
        IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PersonalInfoActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertTrue(callbacks.reloads.isEmpty());
        // A cancelled bind still lets the login finish, giving exactly one reload.
        shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, callbacks.reloads.size());

        // Still unbound on the next start: asked again, and "not now" goes straight to the game.
        screen = login(1);
        // The "not now" button reloads at once, with no bind screen started.
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_common_dialog_notitle_text).performClick();
        assertEquals(2, callbacks.reloads.size());
        assertTrue(screen.isFinishing());
    }
}
