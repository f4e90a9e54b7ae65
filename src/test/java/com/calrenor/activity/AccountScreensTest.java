/*
 * Drives the account screens end to end. Each test starts the local server and a plain game
 * activity, inits the SDK in English, installs a RecordingGame, then clicks through screens and
 * checks toasts, visibility and the recorded callbacks. Robolectric does not start the next
 * screen, so each step takes the intent a screen recorded, checks its target class, builds that
 * screen by hand, and returns results with passResult. Set-up accounts are made directly through
 * HttpService with call, and the tests then read the new user from SdkState.currentUser. tearDown
 * runs onDestroy so that no user or saved login carries into the next test.
 */
package com.calrenor.activity;

import static com.calrenor.TestSupport.call;
import static com.calrenor.TestSupport.type;
import static com.calrenor.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.GoldSdk;
import com.calrenor.GoldSdkConstant;
import com.calrenor.TestSupport;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.server.SdkServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The login list, account switch, binding, safe email and password change, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private SdkServer server;
    private Activity game;
    /**
     * JUnit builds a new instance for each test, so each test gets its own recorder and its
     * callback lists start empty.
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

    private static void loginAsGuest() {
        // Sets up a guest login directly through HttpService, so tests that need a logged-in guest
        // skip the login screen.
        call(cb -> HttpService.getInstance().userLogin(1, "anonymous", "", "", "", "", cb));
    }

    private static void register(String email, String password) {
        call(cb -> HttpService.getInstance().registerWithEmail(email, password, cb));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks that the recorded intent really targets the class about to be built, so wrong
        // navigation fails here rather than at a later, less clear assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View waitForView(Activity screen, int id) {
        // Some views appear only after asynchronous work, so this polls until findViewById finds
        // the view.
        TestSupport.waitFor(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    private static void passResult(Activity from, Activity to, Intent request) {
        // Feeds the finished screen's result code and data to the screen that started it, the way
        // the platform does after finish.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void loginListHidesSwitchedOffTypesAndLogsInAsGuest() {
        // A switch value of "0" is expected to hide the matching login button, while the buttons
        // whose switch is not set stay visible.
        server.setSwitch("facebook", "0");
        server.setSwitch("vk", "0");
        LoginActivity list = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("uitype", "0")).setup().get();
        View guest = waitForView(list, R.id.sdk_login_style_selector_auto);
        assertEquals(View.GONE, list.findViewById(R.id.sdk_login_style_selector_facebook).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.sdk_login_style_selector_vk).getVisibility());
        for (int id : new int[]{R.id.sdk_login_style_selector_google, R.id.sdk_login_style_selector_twitter2,
                R.id.sdk_login_style_selector_line, R.id.sdk_login_style_selector_member}) {
            assertEquals(View.VISIBLE, list.findViewById(id).getVisibility());
        }

        guest.performClick();
        // The guest login completes on another thread, and the list finishing is the sign that it
        // is done.
        TestSupport.waitFor(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1, callbacks.reloads.size());
        assertEquals("anonymous", callbacks.reloads.get(0).platform);
        // Operation 1 is the direct-login value documented on UserInfo.
        assertEquals(1, callbacks.reloads.get(0).operation);
        assertFalse(callbacks.reloads.get(0).token.isEmpty());
    }

    @Test
    public void backOnTheBindPromptEndsTheLoginOnce() {
        // With "tip_bind" on, the guest login is expected to show a prompt before the login ends.
        server.setSwitch("tip_bind", "1");
        LoginActivity list = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("uitype", "0")).setup().get();
        // Remembering the dialog that was showing before the click lets the wait spot the new
        // prompt rather than accept an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        waitForView(list, R.id.sdk_login_style_selector_auto).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.sdk_login_notice_19),
                ((TextView) prompt.findViewById(R.id.sdk_common_dialog_notitle_content)).getText().toString());
        // Both key down and key up are sent, as in a real back press; exactly one reload is
        // expected, so the back press must end the login without reporting it twice.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, callbacks.reloads.size());
        assertFalse(prompt.isShowing());
        assertTrue(list.isFinishing());
    }

    @Test
    public void loginListShowsWhenTheAnswerLacksTheSwitches() throws Exception {
        // A bare server on a free loopback port answers every path with success and an empty body,
        // so the switch fields are absent.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            byte[] answer = "{\"header\":{\"errorCode\":200},\"body\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        bare.start();
        // This replaces the URL that setUp set, and the finally block stops the bare server even
        // when the check fails.
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + bare.getAddress().getPort();
        try {
            LoginActivity list = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("uitype", "0")).setup().get();
            // Switch fields missing from the answer are expected to leave the guest button
            // visible, not hidden.
            assertEquals(View.VISIBLE, waitForView(list, R.id.sdk_login_style_selector_auto).getVisibility());
        } finally {
            bare.stop(0);
        }
    }

    private static String rowName(RecyclerView rows, int position) {
        // Reads a row by child index, which matches list order while every row is laid out.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.sdk_login_history_item_name)).getText().toString();
    }

    @Test
    public void switchAccountThroughTheHistoryAndThroughAFreshLogin() {
        loginAsGuest();
        String guestUid = SdkState.currentUser.uid;
        // Registering after the guest login makes the member the newest account, so the history is
        // expected to hold two rows.
        register("player@example.com", "secret1");
        String memberUid = SdkState.currentUser.uid;

        GoldSdk.showSwitchPage(game);
        LoginHistoryActivity history = start(LoginHistoryActivity.class, shadowOf(game).getNextStartedActivity());
        RecyclerView rows = (RecyclerView) waitForView(history, R.id.sdk_login_history_listview);
        // The rows are filled asynchronously, so the wait is for exactly the two accounts made
        // above.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        // Newest first; the guest is shown by the guest label.
        assertEquals("player@example.com", rowName(rows, 0));
        assertEquals(history.getString(R.string.sdk_pcenter_notice_10), rowName(rows, 1));
        rows.getChildAt(1).performClick();
        IntentForResult toLogin = shadowOf(history).getNextStartedActivityForResult();
        // Picking a history row is expected to open the login list with uitype "9".
        assertEquals("9", toLogin.intent.getStringExtra("uitype"));
        LoginActivity login = start(LoginActivity.class, toLogin.intent);
        TestSupport.waitFor(login::isFinishing);
        // The login list finished by itself after logging in the picked account, and the history
        // is expected to close once it receives that result.
        passResult(login, history, toLogin.intent);
        assertTrue(history.isFinishing());
        assertEquals(guestUid, callbacks.reloads.get(0).uid);
        // Operation 2 is the account-switch value documented on UserInfo.
        assertEquals(2, callbacks.reloads.get(0).operation);

        // The history's add button opens a fresh login list, without the guest button for a guest.
        GoldSdk.showSwitchPage(game);
        history = start(LoginHistoryActivity.class, shadowOf(game).getNextStartedActivity());
        waitForView(history, R.id.sdk_login_history_listview);
        // The head's function icon is the history's add button.
        history.findViewById(R.id.sdk_common_head_function_icon).performClick();
        toLogin = shadowOf(history).getNextStartedActivityForResult();
        assertEquals("4", toLogin.intent.getStringExtra("uitype"));
        login = start(LoginActivity.class, toLogin.intent);
        waitForView(login, R.id.sdk_login_style_selector_member).performClick();
        // The current user is the guest picked above, so the list is expected to hide the guest
        // button.
        assertEquals(View.GONE, login.findViewById(R.id.sdk_login_style_selector_auto).getVisibility());
        IntentForResult toMember = shadowOf(login).getNextStartedActivityForResult();
        LoginByMember member = start(LoginByMember.class, toMember.intent);
        type(member, R.id.sdk_login_style_member_username, "player@example.com");
        type(member, R.id.sdk_login_style_member_password, "secret1");
        // Calls the form's handler directly, with no view, instead of finding and clicking its
        // button.
        member.toLoginGame(null);
        TestSupport.waitFor(member::isFinishing);
        // Results go back in stack order, from member to list and then from list to history, so
        // each screen reacts as it would in a real back stack.
        passResult(member, login, toMember.intent);
        passResult(login, history, toLogin.intent);
        assertTrue(history.isFinishing());
        assertEquals(memberUid, callbacks.reloads.get(1).uid);
        assertEquals("email", callbacks.reloads.get(1).platform);
    }

    @Test
    public void switchWithNoHistoryClosesWhenTheLoginIsLeft() {
        loginAsGuest();
        // a device with no login history yet
        SdkUtils.putString(CacheConstants.deviceCodeKey, "");
        GoldSdk.showSwitchPage(game);
        LoginHistoryActivity history = start(LoginHistoryActivity.class, shadowOf(game).getNextStartedActivity());
        // The login list is started asynchronously, so the test waits until the start is recorded.
        TestSupport.waitFor(() -> shadowOf(history).peekNextStartedActivityForResult() != null);
        IntentForResult toLogin = shadowOf(history).getNextStartedActivityForResult();
        assertEquals("4", toLogin.intent.getStringExtra("uitype"));
        LoginActivity login = start(LoginActivity.class, toLogin.intent);
        waitForView(login, R.id.sdk_login_style_selector_auto);
        // Leaving the login with back and no account picked is expected to close the history too
        // and report no reload to the game.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        passResult(login, history, toLogin.intent);
        assertTrue(history.isFinishing());
        assertTrue(callbacks.reloads.isEmpty());
    }

    /** The game's connect page for the current user: LINE picked, LINE's sign-in answered with these extras. */
    private void bindLine(String token) {
        GoldSdk.showConnectPage(game);
        PersonalInfoActivity info = start(PersonalInfoActivity.class, shadowOf(game).getNextStartedActivity());
        waitForView(info, R.id.sdk_login_style_selector_line).performClick();
        // The connect page is expected to hide the guest button.
        assertEquals(View.GONE, info.findViewById(R.id.sdk_login_style_selector_auto).getVisibility());
        IntentForResult toBind = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("game", toBind.intent.getStringExtra("formtype"));
        UserBindActivity bind = start(UserBindActivity.class, toBind.intent);
        IntentForResult toLine = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(LoginByLine.class.getName(), toLine.intent.getComponent().getClassName());
        // Only the access token differs between the binds below, so it decides whether LINE counts
        // as the same account.
        shadowOf(bind).receiveResult(toLine.intent, Activity.RESULT_OK, new Intent()
                .putExtra("display_name", "Line User").putExtra("user_id", "U42").putExtra("accessToken", token));
        TestSupport.waitFor(bind::isFinishing);
    }

    @Test
    public void connectPageBindsAPlatformAndTellsTheGame() {
        loginAsGuest();
        String uid = SdkState.currentUser.uid;
        bindLine("line-token");
        // A successful bind reaches the game as code -1 with the message; a refusal comes as code
        // 0 with the server's code and text on two lines.
        assertEquals("line -1 Bind success!", callbacks.connects.get(0));
        assertEquals(uid, SdkState.currentUser.uid);
        assertEquals("line", SdkState.currentUser.platform);
        // The bind keeps the guest's uid and records LINE both as the current platform and as the
        // first linked account.
        assertEquals("line", SdkState.currentUser.linkedAccounts.get(0).platform);

        // A bound account has nothing left to bind: the page closes at once.
        GoldSdk.showConnectPage(game);
        PersonalInfoActivity info = start(PersonalInfoActivity.class, shadowOf(game).getNextStartedActivity());
        // The screen is expected to finish during setup itself, with no server wait.
        assertTrue(info.isFinishing());
        assertEquals(info.getString(R.string.sdk_bind_same_platform), ShadowToast.getTextOfLatestToast());

        // Another device's guest: the same LINE account is refused, then another one binds.
        SdkUtils.putString(CacheConstants.deviceCodeKey, "");
        loginAsGuest();
        bindLine("line-token");
        assertEquals("line 0 100007\naccount bound to another user", callbacks.connects.get(1));
        bindLine("other-line-token");
        assertEquals("line -1 Bind success!", callbacks.connects.get(2));
    }

    /** PersonalInfoActivity's member button, the register form in bind mode, and the bind's answer. */
    private void bindEmail(PersonalInfoActivity info, String email) {
        waitForView(info, R.id.sdk_login_style_selector_member).performClick();
        IntentForResult toBind = shadowOf(info).getNextStartedActivityForResult();
        UserBindActivity bind = start(UserBindActivity.class, toBind.intent);
        IntentForResult toRegister = shadowOf(bind).getNextStartedActivityForResult();
        LoginByRegister form = start(LoginByRegister.class, toRegister.intent);
        type(form, R.id.sdk_login_style_member_register_username, email);
        type(form, R.id.sdk_login_style_member_register_password, "secret1");
        type(form, R.id.sdk_login_style_member_register_repassword, "secret1");
        // Submits the form; its result then goes to the bind screen, which is expected to finish
        // with the bind's answer.
        form.registerMember(null);
        passResult(form, bind, toRegister.intent);
        TestSupport.waitFor(bind::isFinishing);
        // Handing the bind's result to the info screen makes it show the outcome toast and decide
        // whether to close, which the callers check.
        passResult(bind, info, toBind.intent);
    }

    @Test
    public void emailBindFromTheAccountCenter() {
        // This address is registered first, so the guest's first bind attempt with it is expected
        // to fail with a toast and leave the info screen open.
        register("taken@example.com", "secret1");
        loginAsGuest();
        // The guest's uid is kept to prove later that an email login reaches the same user.
        String uid = SdkState.currentUser.uid;
        GoldSdk.showPersonalInfo(game);
        ActivityController<PersonCenterActivity> controller = Robolectric.buildActivity(PersonCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        PersonCenterActivity center = controller.get();
        center.findViewById(R.id.sdk_pcenter_personalinfos).performClick();
        IntentForResult toInfo = shadowOf(center).getNextStartedActivityForResult();
        PersonalInfoActivity info = start(PersonalInfoActivity.class, toInfo.intent);

        bindEmail(info, "taken@example.com");
        // The refused address gives the safe-notice toast, and the info screen stays open for
        // another try.
        assertEquals(info.getString(R.string.sdk_login_safe_notice2), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        bindEmail(info, "player@example.com");
        assertEquals(info.getString(R.string.sdk_login_result_1), ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        passResult(info, center, toInfo.intent);
        // The nickname is checked after a pause and resume, when the center is expected to show
        // the newly bound address.
        controller.pause().resume();
        assertEquals("player@example.com", ((TextView) center.findViewById(R.id.sdk_pcenter_nick)).getText().toString());

        // The bound address and password now log the same user in.
        call(cb -> HttpService.getInstance().loginWithEmail("player@example.com", "secret1", "", cb));
        // The email login reaching the guest's uid shows that the bind joined the address to the
        // existing user rather than to a new one.
        assertEquals(uid, SdkState.currentUser.uid);
    }

    /** The account center opened by the game, then its menu row (the divider is child 0). */
    private Intent openFromCenter(int row) {
        GoldSdk.showPersonalInfo(game);
        PersonCenterActivity center = start(PersonCenterActivity.class, shadowOf(game).getNextStartedActivity());
        ((ViewGroup) center.findViewById(R.id.sdk_pcenter_fuc)).getChildAt(row).performClick();
        // Returns the intent that the row started without building the screen, so each caller
        // builds the class it expects.
        return shadowOf(center).getNextStartedActivity();
    }

    private PersonalSafeActivity openSafe(int shownContainer) {
        // Row 1 opens the safe email screen; the caller names the container that should appear,
        // since the screen shows it only after loading.
        PersonalSafeActivity safe = start(PersonalSafeActivity.class, openFromCenter(1));
        TestSupport.waitFor(() -> safe.findViewById(shownContainer).getVisibility() == View.VISIBLE);
        return safe;
    }

    @Test
    public void safeEmailShowBindAndUnbind() {
        register("player@example.com", "secret1");
        PersonalSafeActivity safe = openSafe(R.id.sdk_login_safe_bind);
        assertEquals(View.GONE, safe.findViewById(R.id.sdk_login_safe_unbind).getVisibility());
        // An address without "@" is refused at once with the username error toast, before any
        // request is sent.
        type(safe, R.id.sdk_login_safe_email, "safe.example.com");
        safe.buttonOnClick_bind(null);
        assertEquals(safe.getString(R.string.sdk_login_username_notice_error), ShadowToast.getTextOfLatestToast());
        // The spaces around the address are expected to be trimmed, since the unbind view later
        // shows it without them.
        type(safe, R.id.sdk_login_safe_email, " safe@example.com ");
        safe.buttonOnClick_bind(null);
        TestSupport.waitFor(safe::isFinishing);
        assertEquals(safe.getString(R.string.sdk_login_notice_29), ShadowToast.getTextOfLatestToast());

        safe = openSafe(R.id.sdk_login_safe_unbind);
        assertEquals(View.GONE, safe.findViewById(R.id.sdk_login_safe_bind).getVisibility());
        assertEquals("safe@example.com", ((TextView) safe.findViewById(R.id.sdk_login_safe_email_text)).getText().toString());
        safe.buttonOnClick_unBind(null);
        TestSupport.waitFor(safe::isFinishing);
        // After unbinding, the screen is expected to show the bind container again.
        openSafe(R.id.sdk_login_safe_bind);
    }

    @Test
    public void passwordChange() {
        register("player@example.com", "secret1");
        // Row 2 opens the password change screen.
        UserModifyActivity modify = start(UserModifyActivity.class, openFromCenter(2));
        type(modify, R.id.sdk_member_modify_pw_old, "secret9");
        // The new password "abc" is refused at once with the password error toast, with no server
        // wait.
        type(modify, R.id.sdk_member_modify_pw_new, "abc");
        modify.updatePassword(null);
        assertEquals(modify.getString(R.string.sdk_login_password_notice_error), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.sdk_member_modify_pw_new, "secret2");
        // A valid new password with a wrong old one reaches the server; its refusal toast arrives
        // asynchronously and the screen stays open.
        modify.updatePassword(null);
        waitForToast(modify.getString(R.string.sdk_user_modify_4));
        assertFalse(modify.isFinishing());
        type(modify, R.id.sdk_member_modify_pw_old, "secret1");
        modify.updatePassword(null);
        TestSupport.waitFor(modify::isFinishing);
        assertEquals(modify.getString(R.string.sdk_user_modify_3), ShadowToast.getTextOfLatestToast());

        call(cb -> HttpService.getInstance().loginWithEmail("player@example.com", "secret1", "", cb));
        // After the change, the old password is expected to fail with error code "100019", and the
        // new one to log in with status "ok".
        assertEquals("100019", SdkState.currentUser.errorCode);
        call(cb -> HttpService.getInstance().loginWithEmail("player@example.com", "secret2", "", cb));
        assertEquals("ok", SdkState.currentUser.status);
    }
}
