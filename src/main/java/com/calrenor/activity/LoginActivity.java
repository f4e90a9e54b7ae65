/*
 * Drives SDK sign-in. onCreate reads the "uitype" extra and does one of three things: opens one
 * provider screen for a result, starts an anonymous login, or, for any other value, fetches the
 * login-type switches and shows the selector, whose buttons go through buttonOnClick.
 * onActivityResult passes each provider's name, id and token to HttpService. Every login reply
 * then goes through LoginCallback into LoginHandler, which checks SdkState.currentUser and may
 * show a bind prompt before finishLogin reloads the game and closes. loginHistory records the
 * screen types shown so back() can step back or cancel, and loggingIn blocks BACK during a
 * request.
 */
package com.calrenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * Created in onCreate; LoginCallback posts codes 0, 3 and 5 to it and case 0 posts 1 back to
     * it, so every login reply is acted on from this handler's message queue.
     */
    public LoginActivity.LoginHandler handler = null;
    /**
     * 跳转类型
     */
    int uiType = -1;
    /**
     * Stack of the types passed to showLoginType, oldest first; back() pops from it, and a 0 at
     * the bottom means the selector was opened from inside this flow rather than by the launching
     * intent.
     */
    List<Integer> loginHistory = new ArrayList<>();
    /**
     * When non-null, onResume replays it through buttonOnClick; the Facebook and Twitter branches
     * reset it to null so the same screen is not launched again on the next resume.
     */
    private View pendingView;
    String uid = null;
    /**
     * Optional extra forwarded to every server login call and to LoginByMember; when non-empty, a
     * failed or cancelled provider screen finishes this activity instead of leaving the selector
     * up.
     */
    String third_uid = "";
    /**
     * When non-empty, case 14 forwards it together with third_uid to LoginByMember.
     */
    String email = "";
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so each value
     * must stay distinct.
     */
    private final int REQUEST_GOOGLE = 10000;
    private final int REQUEST_FACEBOOK = 10001;
    private final int REQUEST_LINE = 10002;
    private final int REQUEST_TWITTER = 10003;
    private final int REQUEST_VK = 10006;
    private final int REQUEST_MEMBER = 10007;
    private final int REQUEST_PERSON_CENTER = 10005;

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * True from the moment a login request is sent until LoginHandler handles its reply; while
     * true, onKeyDown does not run back().
     */
    private boolean loggingIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.handler = new LoginHandler(this);
        // A missing extra also lands in the catch below, because Integer.valueOf(null) throws
        // NumberFormatException, so both a missing and a non-numeric value give -1.
        String type = getIntent().getStringExtra("uitype");
        this.third_uid = getIntent().getStringExtra("third_uid");
        this.email = getIntent().getStringExtra("email");

        try {
            uiType = Integer.valueOf(type);
        } catch (NumberFormatException e) {
            uiType = -1;
        }
        // -1 means the full selector, so the stored user is dropped; with no anonymous current
        // user, setupLoginView keeps the anonymous button visible.
        if (uiType == -1) {
            SdkState.currentUser = null;
        }
        // Loading stays visible until setupLoginView or a provider result hides it.
        setLoadingVisible(true);
        showLoginType(uiType);

        if (SdkState.currentUser != null && !TextUtils.isEmpty(SdkState.currentUser.uid)) {
            uid = SdkState.currentUser.uid;
        }
    }

    /**
     * Pushes type onto loginHistory first, then acts on it. It opens the matching provider screen
     * for a result, logs in anonymously for 9, or for anything else fetches config and shows the
     * selector. The push is what later lets back() find the previous type.
     */
    private void showLoginType(int type) {
        if (loginHistory == null) {
            loginHistory = new ArrayList<>();
        }
        loginHistory.add(type);

        //uiType默认为-1，即登录方式列表呈现的版本
        switch (type) {
            case 3:
                Intent intent_fb = new Intent();
                intent_fb.setClass(this, LoginByFacebook.class);
                startActivityForResult(intent_fb, REQUEST_FACEBOOK);
                break;
            case 9:
                loginAnonymously();
                break;
            case 10:
                Intent intent_twitter = new Intent();
                intent_twitter.setClass(this, LoginByTwitter.class);
                startActivityForResult(intent_twitter, REQUEST_TWITTER);
                break;
            case 11:
                Intent intent_google = new Intent();
                intent_google.setClass(this, LoginByGoogle.class);
                startActivityForResult(intent_google, REQUEST_GOOGLE);
                break;
            case 12:
                Intent intent_line = new Intent();
                intent_line.setClass(this, LoginByLine.class);
                startActivityForResult(intent_line, REQUEST_LINE);
                break;
            case 13:
                Intent intentVK = new Intent();
                intentVK.setClass(this, LoginByVK.class);
                startActivityForResult(intentVK, REQUEST_VK);
                break;
            case 14:
                Intent intent_email = new Intent();
                intent_email.setClass(this, LoginByMember.class);
                // email and third_uid go to LoginByMember only together, and only when email is
                // set.
                if (!TextUtils.isEmpty(email)) {
                    intent_email.putExtra("email", email);
                    intent_email.putExtra("third_uid", third_uid);
                }
                startActivityForResult(intent_email, REQUEST_MEMBER);
                break;
            // -1, 0 and any unlisted value end here and show the selector.
            default:
                loadConfigThenShow();
                break;
        }
    }

    //配置信息加载完成（无论成功与否）后再显示出登录方式列表
    private void loadConfigThenShow() {
        // All three outcomes build the selector. setupLoginView hides each switchable provider
        // button whenever SdkState.controlInfo is null or its switch is off, so whatever this
        // fetch leaves there decides which buttons appear.
        HttpService.getInstance().fetchLoginTypeSwitches(new RequestCallback() {
            @Override
            public void onResult(Object data, String code, String message) {
                setupLoginView();
            }

            @Override
            public void onFailure(Exception e) {
                setupLoginView();
            }

            @Override
            public void onError(String errorCode, String msg) {
                setupLoginView();
            }
        });
    }

    /**
     * "返回"操作以及逻辑；
     * 1、一级登录界面，后退时关闭SDK SDK - CANCLED；
     * 2、普通方式进入到二级界面，后退时回到一级界面；
     * 3、快捷登录二级界面，后退时关闭SDK - CANCLED。
     */
    private void back() {
        // The keyboard is hidden first so it does not stay over the next screen or outlive the
        // activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // With no history there is nothing to step back to, so the login is cancelled with result
        // 2 and the screen closes.
        if (loginHistory == null) {
            cancelLogin();
            this.finish();
            return;
        }

        int size = loginHistory.size();

        //上一界面为-1时，后退回到一级界面
        if (size >= 2 && -1 == loginHistory.get(size - 2)) {
            // Only the current type is dropped; showLoginType(0) then appends 0, so for example
            // [-1, 3] becomes [-1, 0] with the selector shown.
            loginHistory.remove(size - 1);//从队列中删除当前展示界面
            //显示一级界面
            showLoginType(0);
            return;
        }

        //一级界面，后退时关闭SDK - CANCLED
        if (size == 2 && loginHistory.get(1) == 0) {
            // Reached with a history like [x, 0] where x is not -1: the selector was the second
            // screen, so leaving it cancels the whole login.
            cancelLogin();
            this.finish();
            return;
        }

        // A lone 0 is the selector reached after a Facebook error on a direct launch (see
        // onActivityResult); BACK is consumed and nothing happens.
        if (size == 1 && loginHistory.get(0) == 0) {
            return;
        }

        if (size <= 1) { //第一个界面不是一级界面且后退时，取消登录关闭界面
            if (loginHistory.get(0) == 0) {
                return;
            }
            // Result 2 is the cancel code the caller receives; the history is cleared before
            // finishing.
            cancelLogin();
            loginHistory.clear();
            LoginActivity.this.finish();
            return;
        }

        // 回到上一级
        List<Integer> newHistory = new ArrayList<>();
        // Copies all but the last two entries. The second-last becomes hisType and showLoginType
        // re-appends it, so [a, b, c] becomes [a, b] with screen b shown.
        for (int i = 0; i < size - 2; i++) {
            newHistory.add(i, loginHistory.get(i));
        }

        //获取要展示的界面
        Integer hisType = loginHistory.get(size - 2);
        // The field is replaced rather than truncated, and it must be replaced before
        // showLoginType appends to it.
        loginHistory = newHistory;

        showLoginType(hisType);
    }

    /**
     * Each provider screen returns RESULT_OK with user extras, or another code. The branches share
     * one pattern: on OK, start the matching server login; otherwise hide loading, toast on code
     * 1, and finish if third_uid is set. Only the Facebook branch tells cancel (2) from error (1),
     * and a person-center result completes the login whatever its code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LINE) {
            if (resultCode == RESULT_OK) {
                // This screen returns its id as user_id, and that id fills the mail argument of
                // loginLine.
                String name = data.getStringExtra("display_name");
                String id = data.getStringExtra("user_id");
                String token = data.getStringExtra("accessToken");
                loginLine(name, id, token);
            } else {
                setLoadingVisible(false);
                if (resultCode == 1) {
                    SdkUtils.showToast(LoginActivity.this,
                            getString(R.string.sdk_error_exception));
                }
                SdkUtils.log(TAG, "login fail! " + requestCode
                        + "  " + resultCode);
                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            }
        }
        if (requestCode == REQUEST_GOOGLE) {
            if (resultCode == RESULT_OK) {
                // The email extra is both the account id and the fallback when the name is empty.
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("email");
                String token = data.getStringExtra("token");
                if (name == null || name.isEmpty()) {
                    name = data.getStringExtra("email");
                }
                loginGoogle(name, id, token);
            } else {
                setLoadingVisible(false);
                if (resultCode == 1) {
                    SdkUtils.showToast(LoginActivity.this,
                            getString(R.string.sdk_error_exception));
                }
                SdkUtils.log(TAG, "login fail! " + requestCode
                        + "  " + resultCode);
                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            }
        }

        if (requestCode == REQUEST_FACEBOOK) {
            if (resultCode == RESULT_OK) {
                SdkUtils.log(TAG, "============FB login RESULT_SUCCESS()");
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("email");
                String token = data.getStringExtra("token");

                loginFacebook(name, id, token);
            } else if (resultCode == 2) {
                SdkUtils.log(TAG, "============FB login onCancel()");
                setLoadingVisible(false);

                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            } else if (resultCode == 1) {
                SdkUtils.log(TAG, "============FB login RESULT_EXCEPTION()");
                setLoadingVisible(false);

                // A direct Facebook launch (history exactly [3]) that errors falls back to the
                // selector: the history becomes [0], and setupLoginView uses the toolbar header.
                if (loginHistory.size() == 1 && 3 == loginHistory.get(0)) {
                    loginHistory.clear();
                    showLoginType(0);
                } else {
                    SdkUtils.showToast(LoginActivity.this, getString(R.string.sdk_error_exception));
                    if (!TextUtils.isEmpty(third_uid)) {
                        finish();
                    }
                }
            } else {
                // Any other code, including RESULT_CANCELED, just hides loading with no toast.
                setLoadingVisible(false);
                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            }
        }
        if (requestCode == REQUEST_TWITTER) {
            // for twitter_cancel
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("email");
                String token = data.getStringExtra("token");
                // Twitter and VK also return a secret, which their own HttpService calls take.
                String secret = data.getStringExtra("secret");

                SdkUtils.log(TAG, "games    -----    " + name + "  " + id);
                if (name == null || name.isEmpty()) {
                    name = data.getStringExtra("email");
                }
                loginTwitter(name, id, token, secret);
            } else {
                setLoadingVisible(false);
                if (resultCode == 1) {
                    SdkUtils.showToast(LoginActivity.this,
                            getString(R.string.sdk_error_exception));
                }
                SdkUtils.log(TAG, "login fail! " + requestCode
                        + "  " + resultCode);
                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            }
        }
        if (requestCode == REQUEST_VK) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("email");
                String token = data.getStringExtra("token");
                String secret = data.getStringExtra("secret");

                SdkUtils.log(TAG, "sdk    -----    " + name + "  " + id);
                if (name == null || name.isEmpty()) {
                    name = data.getStringExtra("email");
                }
                loginVk(name, id, token, secret);
            } else {
                setLoadingVisible(false);
                if (resultCode == 1) {
                    SdkUtils.showToast(LoginActivity.this,
                            getString(R.string.sdk_error_exception));
                }
                SdkUtils.log(TAG, "login fail! " + requestCode
                        + "  " + resultCode);
                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            }
        }
        if (requestCode == REQUEST_MEMBER) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK from LoginByMember skips LoginCallback, the handler and the bind
                // check, and goes straight to finishLogin.
                this.finishLogin();
            } else {
                setLoadingVisible(false);
                if (resultCode == 1) {
                    SdkUtils.showToast(LoginActivity.this,
                            getString(R.string.sdk_error_exception));
                }
                SdkUtils.log(TAG, "login fail! " + requestCode
                        + "  " + resultCode);
                if (!TextUtils.isEmpty(third_uid)) {
                    finish();
                }
            }
        }
        if (requestCode == REQUEST_PERSON_CENTER) {
            // Reached after the bind prompt opened PersonCenterActivity; any result code completes
            // the login.
            this.finishLogin();
        }
    }

    /**
     * Launches the same screen and request code as the matching showLoginType case, but pushes
     * nothing onto loginHistory, so back() still sees the selector as the current screen.
     */
    public void buttonOnClick(View v) {
        // onResume may pass pendingView here, so a null view simply does nothing.
        if(v==null){
            return;
        }
        if (v.getId() == R.id.sdk_login_style_selector_facebook) {

            Intent intent_fb = new Intent();
            intent_fb.setClass(this, LoginByFacebook.class);
            startActivityForResult(intent_fb, REQUEST_FACEBOOK);
            this.pendingView = null;

        } else if (v.getId() == R.id.sdk_login_style_selector_twitter2) {
            Intent intent_twitter = new Intent();
            intent_twitter.setClass(this, LoginByTwitter.class);
            startActivityForResult(intent_twitter, REQUEST_TWITTER);
            this.pendingView = null;
        } else if (v.getId() == R.id.sdk_login_style_selector_google) {
            Intent intent_google = new Intent();
            intent_google.setClass(this, LoginByGoogle.class);
            startActivityForResult(intent_google, REQUEST_GOOGLE);
        } else if (v.getId() == R.id.sdk_login_style_selector_line) {
            Intent intent_line = new Intent();
            intent_line.setClass(this, LoginByLine.class);
            startActivityForResult(intent_line, REQUEST_LINE);
        } else if (v.getId() == R.id.sdk_login_style_selector_vk) {
            Intent intentVK = new Intent();
            intentVK.setClass(this, LoginByVK.class);
            startActivityForResult(intentVK, REQUEST_VK);
        } else if (v.getId() == R.id.sdk_login_style_selector_auto) {
            loginAnonymously();
        } else if (v.getId() == R.id.sdk_login_style_selector_member) {
            Intent intent_email = new Intent();
            intent_email.setClass(this, LoginByMember.class);
            startActivityForResult(intent_email, REQUEST_MEMBER);
        }
    }

    /**
     * Facebook, Google and Line share userLogin with type 3 and a provider name, and the returned
     * email goes in as the mail argument. Loading stays up and back() is blocked until
     * LoginHandler resets loggingIn.
     */
    private void loginFacebook(String name, String mail, String token) {
        this.setLoadingVisible(true);
        loggingIn = true;
        HttpService.getInstance().userLogin(
                3, "facebook", mail, token, name, third_uid, new LoginCallback());
    }

    private void loginGoogle(String name, String mail, String token) {
        this.setLoadingVisible(true);
        loggingIn = true;
        HttpService.getInstance().userLogin(
                3, "google", mail, token, name, third_uid, new LoginCallback());
    }

    private void loginLine(String name, String mail, String token) {
        this.setLoadingVisible(true);
        loggingIn = true;
        SdkUtils.log(TAG, name + "\n" + mail);
        HttpService.getInstance().userLogin(
                3, "line", mail, token, name, third_uid, new LoginCallback());
    }

    private void loginTwitter(String name, String mail, String token, String secret) {
        this.setLoadingVisible(true);
        loggingIn = true;
        // Twitter uses its own endpoint, which also takes the secret; VK below works the same way.
        HttpService.getInstance().loginWithTwitter(mail, token, name, secret, third_uid, new LoginCallback());
    }

    private void loginVk(String name, String mail, String token, String secret) {
        this.setLoadingVisible(true);
        loggingIn = true;
        HttpService.getInstance().loginWithVk(mail, token, name, secret, third_uid, new LoginCallback());
    }

    /**
     * Type 1 with empty mail, token and name; only third_uid is passed through.
     */
    private void loginAnonymously() {
        this.setLoadingVisible(true);
        loggingIn = true;
        HttpService.getInstance().userLogin(
                1, "anonymous", "", "", "", third_uid, new LoginCallback());
    }

    /**
     * When game reload is not disabled, this sets RESULT_OK, runs the login-completed hook and
     * asks sdkInterface, if set, to reload the game. The activity finishes in every case, so with
     * reload disabled the caller gets whatever result was set earlier, which Android reports as
     * RESULT_CANCELED if none was.
     */
    private void finishLogin() {
        if (!SdkUtils.isGameReloadDisabled()) {
            this.setResult(RESULT_OK);

            SdkUtils.onLoginCompleted();

            if (SdkState.sdkInterface != null) {
                SdkState.sdkInterface.reloadGame(SdkUtils.getReloadData());
                SdkUtils.notifyReloadGame();
            }
        }

        this.finish();
    }

    /**
     * Runs only on handler message 1, that is, after a successful login reply. The bind prompt
     * defers finishLogin until the user picks one of its options.
     */
    private void checkBindThenFinish() {
        //需要提示绑定时弹出绑定提示
        if (SdkState.controlInfo != null
                && SdkState.controlInfo.getIs_tip_bind()) {
            showBindDialog();
        } else {
            this.finishLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is in flight this returns false without calling back(), so BACK does not
        // change screens.
        if (keyCode == KeyEvent.KEYCODE_BACK && !loggingIn) {
            back();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Result code 2 is the cancel code; finishing is left to the caller.
     */
    private void cancelLogin() {
        setResult(2);
    }

    //初始化登录方式列表界面
    private void setupLoginView() {
        // Called from every config-fetch outcome, so the layout is rebuilt each time the selector
        // is shown.
        setContentView(R.layout.sdk_login_style_selector);
        resetLoadingView();
        //如果用户从预登录选的方式是一级界面，则初始化header
        if (loginHistory.get(0) == 0) {
            // Otherwise the screen gets a back icon and title instead of the toolbar.
            initToolbar();
        } else {
            setHeaderIcons(R.drawable.sdk_common_head_sysback, 0, null);
            setTitle(getString(R.string.sdk_login_title));
        }
        setLoadingVisible(false);

        // Each of the six provider buttons is hidden unless controlInfo exists and its switch is
        // on, so a null controlInfo hides all six.
        if (SdkState.controlInfo == null
                || !SdkState.controlInfo.getLogin_type_onoff_line()) {
            findViewById(R.id.sdk_login_style_selector_line).setVisibility(View.GONE);
        }
        if (SdkState.controlInfo == null
                || !SdkState.controlInfo.getLogin_type_onoff_vk()) {
            findViewById(R.id.sdk_login_style_selector_vk).setVisibility(View.GONE);
        }
        if (SdkState.controlInfo == null
                || !SdkState.controlInfo.getLogin_type_onoff_twitter()) {
            findViewById(R.id.sdk_login_style_selector_twitter2).setVisibility(View.GONE);
        }
        if (SdkState.controlInfo == null
                || !SdkState.controlInfo.getLogin_type_onoff_facebook()) {
            findViewById(R.id.sdk_login_style_selector_facebook).setVisibility(View.GONE);
        }
        if (SdkState.controlInfo == null
                || !SdkState.controlInfo.getLogin_type_onoff_google()) {
            findViewById(R.id.sdk_login_style_selector_google).setVisibility(View.GONE);
        }
        if (SdkState.controlInfo == null
                || !SdkState.controlInfo.getLogin_type_onoff_email()) {
            findViewById(R.id.sdk_login_style_selector_member).setVisibility(View.GONE);
        }
        //快速登录用户
        if (SdkState.currentUser != null &&
                "anonymous".equalsIgnoreCase(SdkState.currentUser.platform)) {
            // The anonymous button is hidden only when the current user is already anonymous;
            // onCreate clears the user for uiType -1, so it shows in that flow.
            findViewById(R.id.sdk_login_style_selector_auto).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bind prompt. The main button opens PersonCenterActivity under
     * REQUEST_PERSON_CENTER, whose result then finishes the login, while the text button and BACK
     * finish at once.
     */
    private void showBindDialog() {
        if (this.isActivityDestroyed()) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // setContentView follows show() because AlertDialog installs its own layout when first
        // shown, which would replace a layout set before.
        dlg.show();
        // 设置内容
        dlg.setContentView(R.layout.sdk_common_dialog_notitle);
        // An outside tap does not dismiss the dialog, so it can only be left through the buttons
        // or BACK.
        dlg.setCanceledOnTouchOutside(false);
        // BACK on the dialog skips binding and completes the login, the same as the text button.
        // The listener sees both the press and the release; only the release acts.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dlg.dismiss();
                        finishLogin();
                    }
                    return true;//是否响应 按键事件
                }
                return false;
            }
        });

        TextView tv = (TextView) dlg.findViewById(R.id.sdk_common_dialog_notitle_content);
        tv.setText(this.getResources().getString(
                R.string.sdk_login_notice_19));

        TextView sureTV = (TextView) dlg.findViewById(R.id.sdk_common_dialog_notitle_sure);
        sureTV.setText(this.getResources().getString(
                R.string.sdk_login_notice_20));
        sureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PersonCenterActivity.class);
                // Completion waits for onActivityResult with REQUEST_PERSON_CENTER; the dialog
                // itself is just dismissed.
                startActivityForResult(intent, REQUEST_PERSON_CENTER);
                dlg.dismiss();
            }
        });

        View cancleTV = dlg.findViewById(R.id.sdk_common_dialog_notitle_cancle);
        // The cancel button is hidden, leaving the sure button, the text button and BACK as the
        // only exits.
        cancleTV.setVisibility(View.GONE);

        TextView clickTV = (TextView) dlg.findViewById(R.id.sdk_common_dialog_notitle_text);
        clickTV.setText(this.getResources().getString(R.string.sdk_bind_togame));
        clickTV.setVisibility(View.VISIBLE);
        clickTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                finishLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        // The pending click runs before super.onResume, on every resume while pendingView is set.
        if (pendingView != null) {
            buttonOnClick(pendingView);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginHistory != null) {
            loginHistory.clear();
        }
        // Drops every queued message, so a late 0 or 1 cannot toast or finish after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps each reply kind to a handler message: 0 for success, 5 for failure, 3 for error. The
     * data and message are ignored, and case 0 reads the outcome from SdkState.currentUser
     * instead.
     */
    private class LoginCallback implements RequestCallback {
        @Override
        public void onResult(Object data, String code, String message) {
            LoginActivity.this.handler.sendEmptyMessage(0);//登录成功
        }

        @Override
        public void onFailure(Exception e) {
            LoginActivity.this.handler.sendEmptyMessage(5);//登录异常
        }

        @Override
        public void onError(String errorCode, String msg) {
            LoginActivity.this.handler.sendEmptyMessage(3);//登录错误
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a closed LoginActivity alive;
     * messages whose activity has been collected are dropped.
     */
    public static class LoginHandler extends Handler {
        private WeakReference<LoginActivity> activityRef = null;

        LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.setLoadingVisible(false);
                        // A reply counts as success only when currentUser.status is "ok"; then
                        // message 1 runs the bind check, otherwise the error code is shown and the
                        // user stays on this screen.
                        if (SdkState.currentUser != null && "ok".equals(SdkState.currentUser.status)) {
                            SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_login_result_1));
                            activity.handler.sendEmptyMessage(1);
                        } else {
                            SdkUtils.showToast(activity, activity.getString(R.string.sdk_common_errorcode_negative_999)
                                    + ".Error code:" + SdkState.currentUser.errorCode);
                        }
                        // loggingIn is reset on every outcome so BACK works again.
                        activity.loggingIn = false;
                        break;
                    case 1:
                        activity.loggingIn = false;
                        activity.checkBindThenFinish();
                        break;
                    case 3:
                        activity.setLoadingVisible(false);
                        SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_error_exception));
                        activity.loggingIn = false;
                        break;
                    case 5:
                        activity.setLoadingVisible(false);
                        SdkUtils.showToast(activity, activity.getResources()
                                .getString(R.string.sdk_login_notice_autologin_exception));
                        activity.loggingIn = false;
                        break;
                }
            }
        }
    }
}
