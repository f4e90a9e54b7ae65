/*
 * Exercises GoldSdk.checkPermissions in its string form and its array form. The call makes the
 * game activity start PermissionsActivity for a result under the given request code; the test
 * builds that activity from the recorded intent and answers the system permission request by
 * calling onRequestPermissionsResult directly. The result code tells the outcome: OK when granted,
 * CANCELED on a denial or an interrupted request, and RESULT_FIRST_USER when the single form sends
 * the user to the app settings. The array form instead stays open after the settings button and
 * checks the permission again on resume.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.calrenor.GoldSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** GoldSdk.checkPermissions (array and single) through PermissionsActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    /**
     * The one permission every case checks.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the PermissionsActivity that the last checkPermissions call asked for. */
    private ActivityController<PermissionsActivity> started(int requestCode) {
        // Consumes the start recorded on the game, so each call handles exactly one
        // checkPermissions call.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        return Robolectric.buildActivity(PermissionsActivity.class, request.intent).setup();
    }

    private static void deny(PermissionsActivity activity, boolean askAgain) {
        // A false rationale after a denial means the user blocked further prompts, which makes the
        // activity offer the settings; true means it may ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, askAgain);
        // The activity must have requested CAMERA before the denial arrives.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedOrEmptyGivesOk() {
        // An empty permission string starts nothing.
        GoldSdk.checkPermissions(game, 7, "", "notice");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(CAMERA);
        GoldSdk.checkPermissions(game, 7, new String[]{CAMERA}, new String[]{"camera"});
        // Already granted: the activity finishes with OK without asking.
        PermissionsActivity activity = started(7).get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCancels() {
        shadowOf(app).denyPermissions(CAMERA);
        GoldSdk.checkPermissions(game, 8, CAMERA, "camera");
        PermissionsActivity activity = started(8).get();
        // Denied with further prompts still allowed: the activity cancels instead of offering the
        // settings.
        deny(activity, true);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // An interrupted request answers with empty arrays: a cancel too, not a grant.
        GoldSdk.checkPermissions(game, 8, CAMERA, "camera");
        PermissionsActivity interrupted = started(8).get();
        // Empty result arrays, as delivered when the request is interrupted.
        interrupted.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(interrupted).getResultCode());
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void deniedForGoodOffersTheSettings() {
        shadowOf(app).denyPermissions(CAMERA);

        // single: the settings button opens the app's settings and ends with RESULT_FIRST_USER
        GoldSdk.checkPermissions(game, 9, CAMERA, "camera needed");
        PermissionsActivity single = started(9).get();
        deny(single, false);
        // The dialog shows the notice given to checkPermissions.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("camera needed",
                ((TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content)).getText().toString());
        // The confirm button opens ACTION_APPLICATION_DETAILS_SETTINGS for the app.
        dialog.findViewById(R.id.sdk_common_dialog_notitle_sure).performClick();
        Intent settings = shadowOf(single).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(single).getResultCode());
        assertTrue(single.isFinishing());

        // init: the screen stays, and back from the settings the permission is checked again
        GoldSdk.checkPermissions(game, 10, new String[]{CAMERA}, new String[]{"camera needed"});
        ActivityController<PermissionsActivity> init = started(10);
        deny(init.get(), false);
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_common_dialog_notitle_sure).performClick();
        // In the array form the activity is still open after the settings are opened.
        assertFalse(init.get().isFinishing());
        shadowOf(app).grantPermissions(CAMERA);
        // Pausing and resuming acts as the return from the settings; the granted permission then
        // gives OK and finishes.
        init.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(init.get()).getResultCode());
        assertTrue(init.get().isFinishing());
    }
}
