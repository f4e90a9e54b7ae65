/*
 * Drives a full login under Robolectric. It starts the local server, builds the game activity,
 * then polls for up to 30 seconds until ExampleGameActivity.loggedIn is set. On each pass it runs
 * queued main-thread work, opens any activity a screen has started, and prints new dialogs and
 * toasts. The server is stopped in every case, and a run that never logs in fails with an
 * AssertionError.
 */
package com.calrenor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's part, played by Robolectric: the server replacement on 127.0.0.1:18080 (the example's
 * config), the game's activity, and every screen it opens, printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(18080);
        try {
            List<Activity> screens = new ArrayList<>();
            // setup() takes the activity through create, start and resume, so onCreate has already
            // called GoldSdk.login before the loop begins.
            screens.add(Robolectric.buildActivity(ExampleGameActivity.class).setup().get());
            Dialog shownDialog = null;
            String shownToast = null;
            long end = System.currentTimeMillis() + 30000;
            while (ExampleGameActivity.loggedIn == null && System.currentTimeMillis() < end) {
                // Runs the tasks queued on the main looper since the last pass, so callbacks
                // posted there reach the activities.
                shadowOf(Looper.getMainLooper()).idle();
                // Iterates over a copy because opened screens are appended to the list inside this
                // loop.
                for (Activity screen : new ArrayList<>(screens)) {
                    // Robolectric only records started activities, so each one is built here with
                    // its own intent; taking the recorded intent also consumes it, so each screen
                    // is opened once.
                    Intent next = shadowOf(screen).getNextStartedActivity();
                    if (next != null && next.getComponent() != null) {
                        System.out.println("screen: " + next.getComponent().getShortClassName());
                        Activity opened = Robolectric.buildActivity(
                                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                                .setup().get();
                        List<String> shown = texts(opened.getWindow().getDecorView());
                        if (!shown.isEmpty()) {
                            System.out.println("  shows: " + shown);
                        }
                        screens.add(opened);
                    }
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog is printed once and compared by identity, while the latest
                // toast is compared by text, so a repeated toast with the same text is printed
                // only once.
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    shownDialog = dialog;
                    System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
                }
                String toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && !toast.equals(shownToast)) {
                    shownToast = toast;
                    System.out.println("toast: " + toast);
                }
                // Brief pause so work on other threads can progress between polls.
                Thread.sleep(20);
            }
            if (ExampleGameActivity.loggedIn == null) {
                throw new AssertionError("the game got no login");
            }
        } finally {
            // Stops the server whether the login arrived, timed out or threw.
            server.stop();
        }
    }

    /**
     * Collects the non-empty text of every shown TextView under the view, depth first, in child
     * order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
