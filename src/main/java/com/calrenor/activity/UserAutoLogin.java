/*
 * Performs an automatic login as soon as the activity is created. It first clears the in-memory
 * user and the stored "currentuserinfos", then calls the HTTP auto-login. Once the request
 * returns, it judges the outcome from SdkState.currentUser. Failures open a retry dialog that can
 * only be closed through its buttons. How it is dismissed decides the next step: retry, quit the
 * application, or switch to the manual LoginActivity. Logins of type 1 that require binding get a
 * bind dialog, and every successful path ends in finishLogin.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

public class UserAutoLogin extends BaseActivity {

    /**
     * Set in onCreate and used by the callbacks and dialogs to check isFinishing and to start
     * other activities.
     */
    Activity activity;

    private String TAG = UserAutoLogin.class.getSimpleName();

    /**
     * Request code for PersonalInfoActivity; any result under it, whatever its resultCode,
     * finishes the login.
     */
    final int requestCode = 1000;

    private final int defaultCode = 0;

    /**
     * Set by the dialog buttons just before dismiss; onDismiss reads it first to choose the path
     * and then resets it.
     */
    boolean userCancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        autoLogin();
    }

    /**
     * Clearing the user first means the callback sees only what this request produced; the retry
     * dialog calls this method again to retry.
     */
    public void autoLogin() {
        setLoadingVisible(true);
        if (SdkState.currentUser != null) {
            SdkState.currentUser = null;
        }
        SdkUtils.putString("currentuserinfos", "");
        HttpService.getInstance().autoLogin(new LoginCallback());
    }

    private class LoginCallback implements RequestCallback {

        @Override
        public void onResult(Object data, String code, String message) {
            setLoadingVisible(false);
            if (SdkState.currentUser != null && !TextUtils.isEmpty(SdkState.currentUser.errorCode)) {
                // Traced: errorCode 0 with type -1 shows the fail text. Dismissing through the
                // main button reaches neither the errorCode -1 branch nor the type 1 branch, so it
                // opens the manual LoginActivity.
                showRetryDialog(0, -1);
            } else {
                String msg = getResources().getString(R.string.sdk_login_result_1);
                SdkUtils.showToast(activity, msg);
                SdkUtils.onLoginCompleted();
                // Only logins of type 1 are checked for a required binding; every other type
                // finishes directly.
                if (SdkState.currentUser.loginType == 1) {
                    if (SdkState.currentUser.isBindRequired()) {
                        showBindDialog();
                    } else {
                        finishLogin();
                    }
                } else {
                    finishLogin();
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            e.printStackTrace();
            setLoadingVisible(false);
            // Traced: errorCode -1 shows the exception text, and dismissing through the main
            // button calls autoLogin again.
            showRetryDialog(-1, 1);
        }

        @Override
        public void onError(String code, String message) {
            SdkUtils.logInfo("auto_login", "fail:" + message);
            setLoadingVisible(false);
            int type = 1;
            // Type defaults to 1, which means retry. An errorCode of "-5" uses the user's
            // loginType instead, so for example loginType 2 sends a dismissal to the manual login
            // screen.
            if (SdkState.currentUser != null && "-5".equals(SdkState.currentUser.errorCode)) {
                type = SdkState.currentUser.loginType;
            }
            showRetryDialog(0, type);
        }
    }

    /**
     * The callers in this file pass errorCode 0 or -1 only; errorCode -1 shows the exception text,
     * and errorCode 0 picks the button text by type.
     */
    private void showRetryDialog(final int errorCode, final int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The custom layout is applied after show(), and the findViewById lookups below rely on it
        // having replaced the dialog's content.
        dialog.show();
        dialog.setContentView(R.layout.sdk_common_dialog_notitle);
        dialog.setCanceledOnTouchOutside(false);
        // Swallowing Back forces the user to pick a button, so every close goes through the
        // onDismiss routing below.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        TextView title = (TextView) dialog.findViewById(R.id.sdk_common_dialog_title);
        title.setText(getResources().getString(R.string.sdk_login_accredit_title));
        TextView contentTv = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content);
        TextView btn = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
        if (errorCode == -1) {
            contentTv.setText(getResources().getString(R.string.sdk_login_notice_autologin_exception));
            btn.setText(getResources().getString(R.string.sdk_login_notice_autologin_exception_btn));
        } else if (errorCode == 0) {
            if (type == 1) {
                contentTv.setText(getResources().getString(R.string.sdk_login_notice_autologin_fail));
                btn.setText(getResources().getString(R.string.sdk_login_notice_autologin_exception_btn));
            } else {
                contentTv.setText(getResources().getString(R.string.sdk_login_notice_autologin_fail));
                btn.setText(getResources().getString(R.string.sdk_login_notice_autologin_fail_btn));
            }
        }
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userCancelled = false;
                dialog.dismiss();
            }
        });

        TextView cancleBtn = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
        cancleBtn.setVisibility(View.GONE);
        TextView change_account = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_text);
        // The switch-account link is hidden only for errorCode 1; when tapped, it sets
        // userCancelled, which makes dismissal quit with code 1.
        if (errorCode == 1) {
            change_account.setVisibility(View.GONE);
        } else {
            change_account.setVisibility(View.VISIBLE);
        }
        change_account.setText(getResources().getString(R.string.sdk_login_notice_7));
        change_account.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userCancelled = true;
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The order matters: an explicit switch-account choice wins over every error-based
                // path.
                if (userCancelled) {
                    userCancelled = false;
                    setLoadingVisible(false);
                    SdkState.loginFlag = true;
                    SdkUtils.notifyQuitApplication(1, "自动登录失败");
                    finish();
                } else if (errorCode == 1) {
                    //封号
                    SdkState.loginFlag = true;
                    SdkUtils.notifyQuitApplication(2, "账号或设备被封禁");
                    activity.finish();
                } else if (errorCode == -1 || type == 1) {
                    autoLogin();
                } else {
                    //登录出错，跳转到手动登录界面
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    intent.putExtra("uitype", "0");
                    activity.startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * The bind button opens PersonalInfoActivity for a result, and onActivityResult then finishes
     * the login. Back or the second link finishes without binding.
     */
    private void showBindDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setContentView(R.layout.sdk_common_dialog_notitle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finishLogin();
                    return true;
                }
                return false;
            }
        });

        TextView title = (TextView) dialog.findViewById(R.id.sdk_common_dialog_title);
        title.setText(getResources().getString(R.string.sdk_login_accredit_title));

        TextView contentTv = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content);
        contentTv.setText(getResources().getString(R.string.sdk_login_notice_19));

        TextView btn = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
        btn.setText(getResources().getString(R.string.sdk_login_notice_20));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent().setClass(activity,
                        PersonalInfoActivity.class), requestCode);
                dialog.dismiss();
            }
        });

        TextView cancleBtn = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
        cancleBtn.setVisibility(View.GONE);
        TextView change_account = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_text);
        change_account.setText(getResources().getString(R.string.sdk_bind_togame));
        change_account.setVisibility(View.VISIBLE);
        change_account.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishLogin();
            }
        });
    }

    private void finishLogin() {
        // The reload callbacks run only when isGameReloadDisabled() is false and an sdkInterface is
        // registered. The activity finishes either way.
        if (!SdkUtils.isGameReloadDisabled()) {
            // On the success path onResult has already called onLoginCompleted, so with reload
            // enabled it runs a second time here.
            SdkUtils.onLoginCompleted();
            if (SdkState.sdkInterface != null) {
                SdkState.sdkInterface.reloadGame(SdkUtils.getReloadData());
                SdkUtils.notifyReloadGame();
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so finishing or cancelling the profile screen both complete
        // the login.
        if (requestCode == this.requestCode) {
            finishLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while this screen is shown; any other key returns false without passing
        // through the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
