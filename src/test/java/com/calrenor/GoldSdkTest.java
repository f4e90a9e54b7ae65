/*
 * Drives GoldSdk's public calls against the local server that setUp starts for each test. The
 * first test runs init, a language change, the version query and onDestroy in that order, because
 * each check relies on the state the previous step left. tearDown stops the server and resets the
 * language fields and SdkState.screenOrientation, which are static and would otherwise carry into
 * later tests. The second test reads event tracking back from the "mdata_events" table and from
 * Adjust log lines.
 */
package com.calrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;

import com.calrenor.activity.R;
import com.calrenor.activity.UserModifyActivity;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.entity.LoginInfo;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.server.SdkServer;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Init, language, version, onDestroy and event tracking through GoldSdk. */
@RunWith(RobolectricTestRunner.class)
public class GoldSdkTest {
    private SdkServer server;
    private Activity game;

    @Before
    public void setUp() {
        // Points AppConfig at the local server before any SDK call in the test can send a request.
        server = TestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.getInstance().language = "";
        AppConfig.getInstance().languageCode = "";
        SdkState.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Test
    public void initLanguageVersionAndDestroy() {
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // ip is nulled so that the wait below can only pass once init has filled it in again.
        AppConfig.getInstance().ip = null;
        GoldSdk.init(game, true, GoldSdkConstant.Language.TW);
        assertEquals("tw", AppConfig.getInstance().language);
        assertTrue(FacebookSdk.isDebugEnabled());
        // The lookup finishes on another thread, so waitFor keeps idling the main looper until the
        // value appears or 15 seconds pass.
        TestSupport.waitFor(() -> "127.0.0.1".equals(AppConfig.getInstance().ip));

        // an SDK screen opened after changeLanguage speaks that language and follows the game's
        // orientation
        GoldSdk.changeLanguage(game, GoldSdkConstant.Language.ZH);
        UserModifyActivity screen = Robolectric.buildActivity(UserModifyActivity.class).setup().get();
        // The expected text is built by resolving the same resource in a simplified-Chinese
        // configuration of the game, so the check never depends on the translation itself.
        Configuration zh = new Configuration(game.getResources().getConfiguration());
        zh.setLocale(Locale.SIMPLIFIED_CHINESE);
        assertEquals(Locale.SIMPLIFIED_CHINESE, screen.getResources().getConfiguration().getLocales().get(0));
        assertEquals(game.createConfigurationContext(zh).getString(R.string.sdk_user_modify_title),
                screen.getString(R.string.sdk_user_modify_title));
        // The game asked for LANDSCAPE, and the SDK screen is expected to use the sensor variant
        // of that orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());

        assertFalse(GoldSdk.getSdkVersion().isEmpty());

        // onDestroy drops the user and the saved login; the next SDK screen starts the SDK again
        LoginInfo user = new LoginInfo();
        user.uid = "1";
        user.token = "t";
        SdkState.currentUser = user;
        // Both the in-memory user and the saved entry are set, so the checks after onDestroy show
        // that each of them is cleared.
        SdkUtils.putString("currentuserinfos", "{\"uid\":\"1\"}");
        assertTrue(SdkUtils.isLoggedIn());
        GoldSdk.onDestroy();
        assertNull(SdkState.currentUser);
        assertFalse(SdkUtils.isLoggedIn());
        assertEquals("", SdkUtils.getValue("currentuserinfos", null));
        assertFalse(SdkUtils.isSdkReady());
        // Building any SDK screen is expected to make the SDK ready again without a new init call.
        Robolectric.buildActivity(UserModifyActivity.class).setup();
        assertTrue(SdkUtils.isSdkReady());
    }

    @Test
    public void trackEventsAndRevenue() {
        GoldSdk.trackEvent(game, "level_up");
        // trackEvent with a context is expected to store exactly one row named after the event in
        // the local table.
        Cursor cursor = AppHelper.getDatabaseManager().query("mdata_events", new String[]{"eventname"},
                "eventname = ?", new String[]{"level_up"});
        assertEquals(1, cursor.getCount());
        cursor.close();

        ShadowLog.clear();
        // Of these six calls, only "abc123", "rev1" and "rev2" are expected to reach Adjust. An
        // empty name, a zero revenue and an empty token are dropped, and a null currency is sent
        // as USD.
        GoldSdk.trackEvent("");
        GoldSdk.trackEvent("abc123");
        GoldSdk.trackRevenue("rev1", 4.99, null);
        GoldSdk.trackRevenue("rev2", 1.5, "EUR");
        GoldSdk.trackRevenue("rev3", 0, "EUR");
        GoldSdk.trackRevenue("", 2, "EUR");
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            if (item.msg.startsWith("trackEvent")) {
                tracked.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("trackEvent: eventToken=abc123",
                "trackEvent: eventToken=rev1, revenue=4.99, currency=USD",
                "trackEvent: eventToken=rev2, revenue=1.5, currency=EUR"), tracked);
    }
}
