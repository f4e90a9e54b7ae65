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
import com.calrenor.GoldSdkInterface;
import com.calrenor.TestSupport;
import com.calrenor.base.entity.AppConfig;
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

import java.util.ArrayList;
import java.util.List;

/** J5: GoldSdk.login from the game's activity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private SdkServer server;
    private Activity game;
    private final List<UserInfo> reloads = new ArrayList<>();
    private final List<Integer> quits = new ArrayList<>();

    @Before
    public void setUp() {
        server = SdkServer.start();
        AppConfig.getInstance().serverUrl = server.baseUrl();
        AppConfig.getInstance().ipInfoUrl = server.ipInfoUrl();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GoldSdk.init(game, false, GoldSdkConstant.Language.EN);
        GoldSdk.setSdkInterfaceImpl(new GoldSdkInterface() {
            public void reloadGame(UserInfo userInfo) {
                reloads.add(userInfo);
            }

            public void quitApplication(int type, String errorDescription) {
                quits.add(type);
            }

            public void connectCallback(String platform, int code, String msg) {
            }

            public void fbShareCallback(int shareType, int code, String postId) {
            }
        });
    }

    @After
    public void tearDown() {
        GoldSdk.onDestroy();
        server.stop();
    }

    /** The game's GoldSdk.login; returns the login screen it starts, running, once a dialog or a reload came. */
    private UserAutoLogin login(int reloadsBefore) {
        Dialog before = ShadowDialog.getLatestDialog();
        GoldSdk.login(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserAutoLogin.class.getName(), intent.getComponent().getClassName());
        UserAutoLogin screen = Robolectric.buildActivity(UserAutoLogin.class, intent).setup().get();
        TestSupport.waitFor(() -> reloads.size() > reloadsBefore || ShadowDialog.getLatestDialog() != before);
        return screen;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartLogsInAsGuestAndLaterStartsLogInAutomatically() {
        UserAutoLogin first = login(0);
        assertEquals(1, reloads.size());
        assertTrue(first.isFinishing());
        UserInfo guest = reloads.get(0);
        assertEquals("anonymous", guest.platform);
        assertEquals(1, guest.loginType);

        login(1);
        assertEquals(2, reloads.size());
        assertEquals(guest.uid, reloads.get(1).uid);
        // A new login would have been given a new token; the automatic one keeps the saved one.
        assertEquals(guest.token, reloads.get(1).token);
    }

    @Test
    public void badSavedTokenShowsTheRetryDialogWhoseButtonsLeadToLoginOrQuit() {
        SdkUtils.putString("recentlyuserinfos", "1" + CacheConstants.sdkUserName + "100001" + CacheConstants.sdkUserName + "stale");
        UserAutoLogin screen = login(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sdk_login_notice_autologin_fail), text(dialog, R.id.sdk_common_dialog_notitle_content));
        assertEquals(screen.getString(R.string.sdk_login_notice_autologin_fail_btn), text(dialog, R.id.sdk_common_dialog_notitle_sure));
        dialog.findViewById(R.id.sdk_common_dialog_notitle_sure).performClick();
        TestSupport.waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("uitype"));

        UserAutoLogin again = login(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_common_dialog_notitle_text).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals(1, (int) quits.get(0));
        assertTrue(reloads.isEmpty());
    }

    @Test
    public void bindDialogShowsWhenTheServerAsks() {
        server.setSwitch("tip_bind", "1");
        UserAutoLogin screen = login(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sdk_login_notice_19), text(dialog, R.id.sdk_common_dialog_notitle_content));
        dialog.findViewById(R.id.sdk_common_dialog_notitle_sure).performClick();
        IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PersonalInfoActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertTrue(reloads.isEmpty());
        shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, reloads.size());

        // Still unbound on the next start: asked again, and "not now" goes straight to the game.
        screen = login(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_common_dialog_notitle_text).performClick();
        assertEquals(2, reloads.size());
        assertTrue(screen.isFinishing());
    }
}
