/*
 * Builds PersonCenterActivity with SdkState.currentUser and SdkState.controlInfo set directly,
 * then checks the header, the menu rows and what each row starts. The rows depend on the user's
 * platform and on the control switches, so each test sets them before building the activity.
 * SdkState is static, so tearDown resets it after every test.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.base.entity.ControlInfo;
import com.calrenor.base.entity.LoginInfo;
import com.calrenor.base.utils.SdkState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account center built from the project's own layouts, strings and drawables. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest {

    @After
    public void tearDown() {
        // Both fields are static, so they are reset to keep one test's user and switches out of
        // the next.
        SdkState.currentUser = null;
        SdkState.controlInfo = new ControlInfo();
    }

    @Test
    public void emailUserSeesTheirMenuAndPaymentHistoryOpens() {
        LoginInfo user = new LoginInfo();
        user.setUid("1001");
        user.setToken("token-1001");
        user.setPlatform("email");
        user.setUsername("player@example.com");
        SdkState.currentUser = user;
        // Turns on the switching control, which brings the change-user row into the menu.
        SdkState.controlInfo.setSwitching_onoff_control("1");

        PersonCenterActivity activity = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();

        assertEquals(activity.getString(R.string.sdk_pcenter_notice_2), activity.toolbar.getTitle().toString());
        // The header shows the uid after a "UID:" prefix, and the nick shows the username.
        assertEquals("UID:1001", ((TextView) activity.findViewById(R.id.sdk_pcenter_uid)).getText().toString());
        assertEquals("player@example.com", ((TextView) activity.findViewById(R.id.sdk_pcenter_nick)).getText().toString());

        // Child 0 is the divider above the first row.
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.sdk_pcenter_fuc);
        List<String> titles = new ArrayList<>();
        // Titles are read from index 1 because child 0 is a divider, so child i holds menu row i.
        for (int i = 1; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.sdk_pcenter_fuc_item_title)).getText().toString());
        }
        // An email user gets four rows, the last being sdk_pcenter_notice_4.
        assertEquals(Arrays.asList(activity.getString(R.string.sdk_pcenter_notice_12),
                activity.getString(R.string.sdk_pcenter_notice_13),
                activity.getString(R.string.sdk_head_title_changeuser),
                activity.getString(R.string.sdk_pcenter_notice_4)), titles);

        // Child 4 is the fourth row, sdk_pcenter_notice_4, which opens PayHistoryActivity.
        menu.getChildAt(4).performClick();
        assertEquals(PayHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestSeesTheBindItemAndSwitchingOpensAFreshLogin() {
        LoginInfo guest = new LoginInfo();
        guest.setUid("1002");
        guest.setToken("token-1002");
        guest.setPlatform("anonymous");
        SdkState.currentUser = guest;
        SdkState.controlInfo.setSwitching_onoff_control("1");
        // History off: the change-user row has no earlier accounts to offer, so it goes to a fresh
        // login.
        SdkState.controlInfo.history_user_onoff_control = "0";

        PersonCenterActivity activity = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        // A guest has no username, so the nick shows sdk_pcenter_notice_10.
        assertEquals(activity.getString(R.string.sdk_pcenter_notice_10), ((TextView) activity.findViewById(R.id.sdk_pcenter_nick)).getText().toString());
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.sdk_pcenter_fuc);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.sdk_pcenter_fuc_item_title)).getText().toString());
        }
        // A guest gets three rows, the bind row sdk_pcenter_notice_11 first.
        assertEquals(Arrays.asList(activity.getString(R.string.sdk_pcenter_notice_11),
                activity.getString(R.string.sdk_head_title_changeuser),
                activity.getString(R.string.sdk_pcenter_notice_4)), titles);

        // The bind item and the user header both lead to the binding page, whose result comes back.
        menu.getChildAt(1).performClick();
        IntentForResult fromItem = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PersonalInfoActivity.class.getName(), fromItem.intent.getComponent().getClassName());
        activity.findViewById(R.id.sdk_pcenter_personalinfos).performClick();
        IntentForResult fromHeader = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PersonalInfoActivity.class.getName(), fromHeader.intent.getComponent().getClassName());
        // Both starts use the same request code, so one result path handles a binding begun from
        // either place.
        assertEquals(fromHeader.requestCode, fromItem.requestCode);

        // With the history switched off, switching opens a fresh login; a switch closes the center.
        menu.getChildAt(2).performClick();
        IntentForResult toLogin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // The login screen is started with uitype "4".
        assertEquals("4", toLogin.intent.getStringExtra("uitype"));
        // A successful login result closes the center.
        shadowOf(activity).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
