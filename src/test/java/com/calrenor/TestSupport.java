/*
 * Helpers shared by the Robolectric tests. waitFor is the one blocking primitive: it polls a
 * condition and runs the main looper between polls, so results posted back from worker threads get
 * delivered. call and waitForToast are built on it. startServer must run before the SDK sends
 * requests so that AppConfig points at the local server, and RecordingGame keeps the game
 * callbacks in arrival order for the tests to check.
 */
package com.calrenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.android.network.client.RequestCallback;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.server.SdkServer;
import com.calrenor.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowToast;

/**
 * Waits for work that the SDK hands to other threads (Volley, Timer) while running the main looper;
 * starts the server replacement, records the game's callbacks and drives the SDK's screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline turns a result that never arrives into an AssertionError instead
        // of a hung test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the main-thread work queued so far, where worker results are posted; the short
            // sleep then gives the worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything queued after the condition became true, so callers see the
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one HttpService call (set-up, not under test) until it answers. */
    public static void call(Consumer<RequestCallback> request) {
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read, because captured locals must be effectively final.
        final boolean[] done = {false};
        request.accept(new RequestCallback() {
            // All three outcomes count as done: the helper only waits for the call to end, and
            // checking the outcome is left to the caller.
            public void onResult(Object data, String code, String message) {
                done[0] = true;
            }

            public void onFailure(Exception e) {
                done[0] = true;
            }

            public void onError(String code, String msg) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text no longer
        // counts once another toast has replaced it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the server replacement and points the SDK at it. */
    public static SdkServer startServer() {
        SdkServer server = SdkServer.start();
        AppConfig.getInstance().serverUrl = server.baseUrl();
        AppConfig.getInstance().ipInfoUrl = server.ipInfoUrl();
        return server;
    }

    /** The game's side of GoldSdk.setSdkInterfaceImpl: records every callback. */
    public static class RecordingGame implements GoldSdkInterface {
        /**
         * Each list only grows, so tests read entries by index in the order the callbacks arrived.
         */
        public final List<UserInfo> reloads = new ArrayList<>();
        /** the type of each quitApplication */
        public final List<Integer> quits = new ArrayList<>();
        /** each connectCallback as "platform code msg" */
        public final List<String> connects = new ArrayList<>();
        /** each fbShareCallback as "shareType,code,postId" */
        public final List<String> shares = new ArrayList<>();

        public void reloadGame(UserInfo userInfo) {
            reloads.add(userInfo);
        }

        public void quitApplication(int type, String errorDescription) {
            quits.add(type);
        }

        public void connectCallback(String platform, int code, String msg) {
            connects.add(platform + " " + code + " " + msg);
        }

        public void fbShareCallback(int shareType, int code, String postId) {
            shares.add(shareType + "," + code + "," + postId);
        }
    }
}
