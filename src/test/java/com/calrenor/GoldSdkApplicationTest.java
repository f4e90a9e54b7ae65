/*
 * Checks under Robolectric that application start-up configures the third-party SDKs, loads config
 * resources into AppConfig, and opens the request queue, database and preferences. It also checks
 * that activities are tracked as they start and stop. Third-party state is checked directly where
 * it can be, and otherwise through Adjust log lines collected by ShadowLog. The last part resets
 * the channel and the log, reruns GoldSdkApplicationUtils.onCreate and checks both again, so it
 * must come after the earlier checks that use the first start-up's state.
 */
package com.calrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.calrenor.activity.R;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.SdkUtils;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.Twitter;
import com.vk.sdk.VKUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Start-up through GoldSdkApplication (the manifest's application) and GoldSdkApplicationUtils. */
@RunWith(RobolectricTestRunner.class)
public class GoldSdkApplicationTest {

    /**
     * Scans every message logged under the tag for a substring; this is used where a third-party
     * call's only visible effect is its log output.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startUpInitializesEverythingAndCountsActivities() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GoldSdkApplication);

        // outside packages
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(app.getString(R.string.sdk_app_id), AppConfig.getInstance().appId);
        assertEquals("replace-with-consumer-key", Twitter.getConsumerKeyAndSecret()[0]);
        assertNotNull(VKUIHelper.getApplicationContext());
        assertTrue(logged("Adjust", "appToken=abcdefghijkl"));
        assertTrue(logged("Adjust", "defaultTracker=abcdef"));

        // config resources in AppConfig
        assertEquals("google", AppConfig.getInstance().publishChannel);
        assertEquals(app.getString(R.string.sdk_server_url), AppConfig.getInstance().serverUrl);
        assertEquals(app.getString(R.string.sdk_app_secret), AppConfig.getInstance().appSecret);
        assertEquals(1234567, AppConfig.getInstance().vkAppId);

        // Volley queue, database, preferences
        assertNotNull(AppHelper.getRequestQueue());
        // An empty result shows that the "orders" table exists after start-up but holds no rows;
        // the cursor is closed so no query stays open.
        Cursor cursor = AppHelper.getDatabaseManager().query("orders", new String[]{"orderid"}, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        SdkUtils.putString("k", "v");
        assertEquals("v", app.getSharedPreferences("SDK", 0).getString("k", null));

        // started/stopped activities are counted
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // setup() drives the activity through create, start and resume, so the application is
        // expected to have stored this activity's task id by then.
        assertEquals(game.get().getTaskId(), ((GoldSdkApplication) app).taskId);
        assertTrue(logged("Adjust", "onResume"));
        game.pause().stop();
        // Stopping the only started activity is expected to log the move to the background, and
        // starting it again is expected to log the restore.
        assertTrue(logged("SDKApplication", "onActivityStopped sdk_enterback"));
        game.start();
        assertTrue(logged("SDKApplication", "onActivityStarted restore"));

        // the same start-up from a game's own Application (Adjust always in production)
        AppConfig.getInstance().publishChannel = null;
        // The channel was nulled just above, so the equality check after onCreate proves it was
        // read again; clearing the log keeps earlier Adjust lines from satisfying the production
        // check.
        ShadowLog.clear();
        GoldSdkApplicationUtils.onCreate(app);
        assertEquals("google", AppConfig.getInstance().publishChannel);
        assertTrue(logged("Adjust", "environment=production"));
    }
}
