/*
 * Shows the accounts the user logged in with before, fetched from the server, and starts
 * LoginActivity for the one picked, or a fresh login when there is nothing to show. onCreate shows
 * loading and calls loadLoginHistory. A non-empty list builds the RecyclerView through setupView,
 * while null, empty, error or failure results go straight to LoginActivity with ui type "4".
 * loginWithHistory maps an entry's platform name to a ui type plus its third_uid. Every launch
 * uses one request code, whose result onActivityResult forwards to the caller. A static handler
 * holding a weak reference shows toasts for message codes 3 and 5 and is cleared in onDestroy.
 */
package com.calrenor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.network.client.RequestCallback;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.entity.LoginHistory;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.base.widget.LoginHistoryAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginHistoryActivity extends BaseActivity {
    private static final String TAG = LoginHistoryActivity.class.getSimpleName();
    /**
     * Created in onCreate; onDestroy dereferences it without a null check, so it must be set
     * before anything else runs.
     */
    public ActivityHandler handler = null;
    RecyclerView recyclerView = null;
    LoginHistoryAdapter historyAdapter = null;
    /**
     * Assigned only in loadLoginHistory, right before setupView hands this same list to the
     * adapter.
     */
    List<LoginHistory> loginHistories;
    /**
     * Shares its name with the onActivityResult parameter, which is why that method compares
     * against this.requestCode.
     */
    private final int requestCode = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingVisible(true);
        this.handler = new ActivityHandler(this);
        loadLoginHistory();
    }

    private void setupView() {
        setContentView(R.layout.sdk_login_history);
        // The add icon in the header starts a fresh login with ui type "4" and no third_uid, the
        // same target as every fallback path.
        setHeaderIcons(R.drawable.sdk_common_head_sysback, R.drawable.sdk_login_history_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHistoryActivity.this.startLogin("4", "");
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.sdk_login_history_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.historyAdapter = new LoginHistoryAdapter(this, this.loginHistories);
        this.recyclerView.setAdapter(this.historyAdapter);
        this.historyAdapter.notifyDataSetChanged();
    }

    /**
     * Platform names match case-insensitively, e.g. "Google" gives ui type "11". A null or
     * unrecognised platform falls through to a fresh login with "4". Only "email" entries also
     * pass the entry's name, which goes out as the email extra.
     */
    public void loginWithHistory(LoginHistory loginHistory) {
        if ("anonymous".equalsIgnoreCase(loginHistory.platform)) {
            startLogin("9", loginHistory.third_uid);
            return;
        }
        if ("facebook".equalsIgnoreCase(loginHistory.platform)) {
            startLogin("3", loginHistory.third_uid);
            return;
        }
        if ("google".equalsIgnoreCase(loginHistory.platform)) {
            startLogin("11", loginHistory.third_uid);
            return;
        }
        if ("line".equalsIgnoreCase(loginHistory.platform)) {
            startLogin("12", loginHistory.third_uid);
            return;
        }
        if ("vk".equalsIgnoreCase(loginHistory.platform)) {
            startLogin("13", loginHistory.third_uid);
            return;
        }
        if ("twitter".equalsIgnoreCase(loginHistory.platform)) {
            startLogin("10", loginHistory.third_uid);
        } else if ("email".equalsIgnoreCase(loginHistory.platform)) {
            startLoginActivity("14", loginHistory.third_uid, loginHistory.name);
        } else {
            startLogin("4", "");
        }
    }

    /**
     * Passes "" as the email, which startLoginActivity skips, so these launches carry no email
     * extra.
     */
    private void startLogin(String uiType, String third_uid) {
        startLoginActivity(uiType, third_uid, "");
    }

    private void startLoginActivity(String uiType, String third_uid, String email) {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("uitype", uiType);
        intent.putExtra("third_uid", third_uid);
        // A null or empty email adds no extra at all rather than an empty one.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra("email", email);
        }
        // All launches share one request code, so onActivityResult cannot tell which entry or
        // fallback started the login.
        startActivityForResult(intent, requestCode);
    }

    private void loadLoginHistory() {
        HttpService.getInstance().fetchLoginHistory(new RequestCallback() {
            @Override
            public void onResult(Object object, String code, String msg) {
                SdkUtils.logInfo(LoginHistoryActivity.TAG, "success -- ");
                // Loading is hidden first, so it is gone on both branches below: the list view or
                // the direct fallback to LoginActivity.
                LoginHistoryActivity.this.setLoadingVisible(false);
                if (object == null) {
                    LoginHistoryActivity.this.startLogin("4", "");
                    return;
                }
                // The callback's untyped object is taken as the history list; an empty list is
                // handled the same as a null object.
                LoginHistoryActivity.this.loginHistories = (List) object;
                if (LoginHistoryActivity.this.loginHistories.isEmpty()) {
                    LoginHistoryActivity.this.startLogin("4", "");
                    return;
                }
                SdkUtils.logInfo(LoginHistoryActivity.TAG, "success -- " + LoginHistoryActivity.this.loginHistories.size());
                LoginHistoryActivity.this.setupView();
            }

            @Override
            public void onError(String code, String msg) {
                LoginHistoryActivity.this.setLoadingVisible(false);
                // Errors and network failures fall back to a fresh login, so the user always
                // reaches a login screen.
                LoginHistoryActivity.this.startLogin("4", "");
            }

            @Override
            public void onFailure(Exception exception) {
                LoginHistoryActivity.this.setLoadingVisible(false);
                LoginHistoryActivity.this.startLogin("4", "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login result is passed on to this screen's caller. RESULT_OK closes this screen; any
        // other result keeps it open only while it shows the history list.
        if (requestCode == this.requestCode) {
            // Only the result code is forwarded; the data intent returned by LoginActivity is not
            // passed on to this screen's caller.
            setResult(resultCode);
            if (resultCode == RESULT_OK || recyclerView == null) {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none is handled after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    public static class ActivityHandler extends Handler {
        /**
         * A weak reference keeps the handler from holding a destroyed activity; once it is
         * collected, get() returns null and messages are ignored.
         */
        private WeakReference<LoginHistoryActivity> activityRef;

        ActivityHandler(LoginHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginHistoryActivity activity = this.activityRef.get();
            if (activity != null) {
                // Codes 3 and 5 both hide loading and toast a different error string; any other
                // code does nothing.
                switch (msg.what) {
                    case 3:
                        activity.setLoadingVisible(false);
                        SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_error_exception));
                        return;
                    case 5:
                        activity.setLoadingVisible(false);
                        SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_login_notice_autologin_exception));
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
