/*
 * Drives the member screens: register, member login and forgotten password, against a server that
 * TestSupport starts, with GoldSdk reporting to recording callbacks. Screens are built directly or
 * from the intents that earlier screens started for a result. Results are passed back by hand with
 * receiveResult, because Robolectric does not deliver them. openMember goes from the login list to
 * LoginByMember and keeps that intent in toMember, so the member screen's result can later be
 * returned to the list. The game is reloaded only when that result reaches the list.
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
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrenor.GoldSdk;
import com.calrenor.TestSupport;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;


/** Member login, register and forgotten password, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {
    private SdkServer server;
    private final TestSupport.RecordingGame callbacks = new TestSupport.RecordingGame();
    /**
     * Set by openMember to the latest start; used to return LoginByMember's result to the list
     * that started it.
     */
    private IntentForResult toMember;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        GoldSdk.setSdkInterfaceImpl(callbacks);
    }

    @After
    public void tearDown() {
        GoldSdk.onDestroy();
        server.stop();
    }

    /**
     * Types the address, password and repeated password into the register form's three fields.
     */
    private static void fillRegister(LoginByRegister screen, String email, String password, String repeat) {
        type(screen, R.id.sdk_login_style_member_register_username, email);
        type(screen, R.id.sdk_login_style_member_register_password, password);
        type(screen, R.id.sdk_login_style_member_register_repassword, repeat);
    }

    /** The login list's member button; returns LoginByMember, started for a result. */
    private LoginByMember openMember(LoginActivity list) {
        // Waits because the member button may appear only after the list has finished loading.
        TestSupport.waitFor(() -> list.findViewById(R.id.sdk_login_style_selector_member) != null);
        list.findViewById(R.id.sdk_login_style_selector_member).performClick();
        toMember = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginByMember.class.getName(), toMember.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginByMember.class, toMember.intent).setup().get();
    }

    @Test
    public void registerRefusesBadFormsBeforeAnyRequest() {
        LoginByRegister register = Robolectric.buildActivity(LoginByRegister.class).setup().get();
        // Each row holds an address, a password, its repeat and the expected toast: empty address,
        // no "@", a three-letter password, then repeats that differ.
        String[][] refused = {
                {"", "secret1", "secret1", register.getString(R.string.sdk_common_member_hint_email)},
                {"player.example.com", "secret1", "secret1", register.getString(R.string.sdk_login_username_notice_error)},
                {"player@example.com", "abc", "abc", register.getString(R.string.sdk_login_password_notice_error)},
                {"player@example.com", "secret1", "secret2", register.getString(R.string.sdk_login_member_register_notice2)},
        };
        for (String[] form : refused) {
            fillRegister(register, form[0], form[1], form[2]);
            // Button handlers are called directly with a null view; the form is checked before any
            // request is sent.
            register.registerMember(null);
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        // Nothing reached the server: the same address registers now, once.
        fillRegister(register, "player@example.com", "secret1", "secret1");
        register.registerMember(null);
        TestSupport.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // A second registration of the same address is refused by the server with a toast, and the
        // screen stays open.
        LoginByRegister again = Robolectric.buildActivity(LoginByRegister.class).setup().get();
        fillRegister(again, "player@example.com", "secret2", "secret2");
        again.registerMember(null);
        waitForToast(again.getString(R.string.sdk_login_safe_notice2));
        assertFalse(again.isFinishing());
    }

    @Test
    public void registerAndMemberLoginFromTheLoginListReloadTheGame() {
        LoginActivity list = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginByMember member = openMember(list);
        // From the member screen, the register link starts LoginByRegister for a result.
        member.toRegister(null);
        IntentForResult toRegister = shadowOf(member).getNextStartedActivityForResult();
        LoginByRegister register = Robolectric.buildActivity(LoginByRegister.class, toRegister.intent).setup().get();
        fillRegister(register, "player@example.com", "secret1", "secret1");
        register.registerMember(null);
        TestSupport.waitFor(register::isFinishing);
        // The register screen's result goes to the member screen, which then finishes; its own
        // result then goes to the list.
        shadowOf(member).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(member.isFinishing());
        shadowOf(list).receiveResult(toMember.intent,
                shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        assertEquals(1, callbacks.reloads.size());
        assertEquals("email", callbacks.reloads.get(0).platform);
        assertEquals("player@example.com", callbacks.reloads.get(0).username);

        // A later member login: the remembered address (never the password), a wrong password,
        // then the right one, which is not kept once "remember" is unticked.
        list = Robolectric.buildActivity(LoginActivity.class).setup().get();
        member = openMember(list);
        assertEquals("player@example.com", ((EditText) member.findViewById(R.id.sdk_login_style_member_username)).getText().toString());
        assertEquals("", ((EditText) member.findViewById(R.id.sdk_login_style_member_password)).getText().toString());
        type(member, R.id.sdk_login_style_member_password, "secret9");
        member.toLoginGame(null);
        // A wrong password shows a toast and leaves the screen open for another try.
        waitForToast(member.getString(R.string.sdk_login_notice_28));
        assertFalse(member.isFinishing());
        type(member, R.id.sdk_login_style_member_password, "secret1");
        ((CheckBox) member.findViewById(R.id.sdk_login_style_member_remember)).setChecked(false);
        member.toLoginGame(null);
        TestSupport.waitFor(member::isFinishing);
        // With "remember" unticked, the saved user info must not contain the password text.
        assertFalse(((String) SdkUtils.getValue(CacheConstants.cacheUserInfoKey, "")).contains("secret1"));
        shadowOf(list).receiveResult(toMember.intent,
                shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        assertEquals(2, callbacks.reloads.size());
        // Both reloads carry the same uid: registration and the later login are the same account.
        assertEquals(callbacks.reloads.get(0).uid, callbacks.reloads.get(1).uid);
    }

    @Test
    public void forgottenPasswordMailGoesOnlyToAMemberAndOnlyOnce() {
        // Creates the account through HttpService before any screen opens, so only the UI path for
        // the forgotten password is exercised.
        call(cb -> HttpService.getInstance().registerWithEmail("player@example.com", "secret1", cb));

        LoginByMember member = Robolectric.buildActivity(LoginByMember.class).setup().get();
        member.toFindPassword(null);
        IntentForResult started = shadowOf(member).getNextStartedActivityForResult();
        LoginByFindPassword find = Robolectric.buildActivity(LoginByFindPassword.class, started.intent).setup().get();
        // An unknown address gets its own toast and the screen stays open.
        type(find, R.id.sdk_login_style_member_findpw_username, "stranger@example.com");
        find.findPassword(null);
        waitForToast(find.getString(R.string.sdk_login_notice_30));
        assertFalse(find.isFinishing());
        type(find, R.id.sdk_login_style_member_findpw_username, "player@example.com");
        find.findPassword(null);
        waitForToast(find.getString(R.string.sdk_login_notice_29));
        assertTrue(find.isFinishing());

        // A second request for the same address, from a new screen, gets a different toast than
        // the first.
        LoginByFindPassword again = Robolectric.buildActivity(LoginByFindPassword.class).setup().get();
        type(again, R.id.sdk_login_style_member_findpw_username, "player@example.com");
        again.findPassword(null);
        waitForToast(again.getString(R.string.sdk_login_notice_31));
    }
}
