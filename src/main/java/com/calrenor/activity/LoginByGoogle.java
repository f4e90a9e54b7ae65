/*
 * Runs a Google sign-in as a short-lived activity and hands the outcome back to its caller through
 * the activity result. onCreate first checks Google Play Services; if they are unavailable, it
 * shows the platform error dialog and finishes. Otherwise it builds an auto-managed
 * GoogleApiClient that requests the email and an ID token. onStart connects the client,
 * onConnected signs out any cached account and then launches the sign-in intent, and
 * onActivityResult parses the returned intent in handleSignInResult. The resolving flag is shared
 * across these callbacks, so a reconnect or connection failure while a sign-in or resolution
 * screen is open ends the flow instead of starting another one. Every path ends in finish(), with
 * either RESULT_OK plus name, email and token extras or one of the private failure codes.
 */
package com.calrenor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calrenor.base.utils.SdkUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class LoginByGoogle extends BaseActivity implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient googleApiClient;
    /**
     * Result codes returned besides RESULT_OK. They are 2 when the user cancels the sign-in
     * screen, 3 when a Play Services problem is dismissed or cannot be resolved, 4 when sign-in
     * fails, and 5 when the account lacks an email or ID token. None of them clashes with
     * RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    private final int resultCanceled = 2;
    private final int resultDismissed = 3;
    private final int resultFailed = 4;
    private final int resultMissingEmail = 5;
    // google 账户登录失败信息控制标识
    private Boolean resolving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The loading indicator stays on for the whole flow; the only calls that hide it are the
        // finishing branches of onConnectionFailed.
        setLoadingVisible(true);

        // 检测是否安装Google Play Services
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS stops here. googleApiClient stays null, so onStart returns
        // early, and the activity waits for the dialog to be dismissed.
        if (status != ConnectionResult.SUCCESS) {
            final Dialog dialogTips=GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10002);
            // Any kind of dismissal reports resultDismissed and closes the activity, so the caller
            // always gets an answer.
            dialogTips.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SdkUtils.log("LoginByGoogle", "onDismiss:GooglePlayServicesUtil.showErrorDialogFragment");
                    dialog.dismiss();
                    resolving = false;
                    LoginByGoogle.this.setResult(resultDismissed);
                    LoginByGoogle.this.finish();
                }
            });
            dialogTips.show();
            return;
        }

        // Despite its name, idToken holds the web client ID read from a string resource looked up
        // by name. Passing it to requestIdToken makes the returned account carry an ID token,
        // which handleSignInResult requires.
        String idToken = getString(SdkUtils.getResourceId("string","default_web_client_id"));
        SdkUtils.log("LoginByGoogle", "------onStart :"+idToken);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(idToken).build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
        // failures to onConnectionFailed; addConnectionCallbacks makes onConnected and
        // onConnectionSuspended fire here.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient == null) {
            return; // Google Play Services unavailable
        }

        // onStart runs again when the sign-in or resolution screen returns. The resolving check
        // keeps that return from reconnecting or launching a second sign-in. If the client is
        // already connected, it goes straight to sign-out and then sign-in.
        if (!resolving) {
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            } else {
                signOutThenSignIn();
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is used both by startSignIn and by the resolution started in onConnectionFailed, so
        // both results arrive in this branch.
        if (requestCode == 9001) {
            if (resultCode == RESULT_OK) {
                SdkUtils.log("LoginByGoogle", "------onActivityResult1 : "+resultCode);
                // SignIn was successful
                final GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(signInResult);
            } else if (resultCode == RESULT_CANCELED) {
                // 用户自己取消了
                // SignIn was canceled
                setResult(resultCanceled);
                finish();
            } else {
                SdkUtils.log("LoginByGoogle", "------onActivityResult2 : "+resultCode);
                // SignIn error
                setResult(resultFailed);
                finish();
            }
        }
    }

    /**
     * Turns the parsed result into this activity's result and always finishes. Success needs both
     * a non-empty email and a non-empty ID token; otherwise the result is resultMissingEmail.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        SdkUtils.log("LoginByGoogle", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            SdkUtils.log("LoginByGoogle", account.getId() + "---"+account.getDisplayName()+account.getEmail());
            if (TextUtils.isEmpty(account.getEmail()) || TextUtils.isEmpty(account.getIdToken())){
                setResult(resultMissingEmail);
            }else {
                Intent intent = new Intent();
                intent.putExtra("name", TextUtils.isEmpty(account.getDisplayName()) ? account.getEmail() : account.getDisplayName());
                intent.putExtra("email", account.getEmail());
                intent.putExtra("token", account.getIdToken());
                setResult(RESULT_OK, intent);
            }
        } else {
            setResult(resultFailed);
        }
        finish();
    }

    /**
     * resolving is set before launching, so the onStart that follows the sign-in screen's return
     * does not start another flow.
     */
    private void startSignIn() {
        resolving = true;
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
    }
    /**
     * The cached Google account is cleared first, so the sign-in intent does not silently reuse
     * the previous account. Sign-in starts only inside the signOut callback, whatever its Status.
     * The method does nothing if the client is null or disconnected.
     */
    private void signOutThenSignIn() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    startSignIn();
                }
            });
        }
    }

    /**
     * When not resolving, there are three outcomes. A resolvable error opens the resolution
     * screen. SERVICE_VERSION_UPDATE_REQUIRED without a resolution shows the update dialog.
     * Anything else finishes with resultDismissed. A failure while resolving means the earlier
     * attempt did not succeed, so it also ends the activity.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!resolving) {
            // 判断是否需要更新Google Play Services
            if (connectionResult.hasResolution()) {
                SdkUtils.log("LoginByGoogle", connectionResult.getErrorCode()+"\n"+connectionResult.getErrorMessage()+"\n"+connectionResult.toString());
                try {
                    // resolving is set only after the resolution launches; if launching throws,
                    // the activity finishes with resultDismissed instead.
                    connectionResult.startResolutionForResult(this, 9001);
                    resolving = true;
                } catch (IntentSender.SendIntentException e) {
                    resolving = false;
                    setResult(resultDismissed);
                    finish();
                }
            } else if(connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                final Dialog dialogTips=GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 10002);
                dialogTips.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SdkUtils.log("LoginByGoogle", "onDismiss:GooglePlayServicesUtil.showErrorDialogFragment");
                        dialog.dismiss();
                        resolving = false;
                        LoginByGoogle.this.setResult(resultDismissed);
                        LoginByGoogle.this.finish();
                    }
                });
                dialogTips.show();
            }else{
                resolving = false;
                setLoadingVisible(false);
                setResult(resultDismissed);
                finish();
            }
        }else{
            resolving = false;
            setLoadingVisible(false);
            setResult(resultDismissed);
            finish();
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reached after connect() in onStart or onConnectionSuspended. Nothing starts while a
        // sign-in or resolution screen is already open.
        if (!resolving) {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                signOutThenSignIn();
            } else {
                startSignIn();
            }
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting triggers onConnected again, which restarts sign-out and sign-in unless
        // resolving is set.
        googleApiClient.connect();
    }


}
