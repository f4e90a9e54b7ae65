/*
 * Wraps the Facebook SDK login flow. Constructing an instance creates a callback manager and
 * registers it with the shared LoginManager, and login starts a read-permission request. The
 * hosting activity forwards its results through onActivityResult, and the registered callback
 * relays success, cancel or error to the listener. The callback manager and the listener are both
 * static, so all instances share them.
 */
package com.calrenor.base.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;

public class FacebookLoginHelper {
    /**
     * This field is replaced each time an instance is constructed and stays null until the first
     * one is.
     */
    private static CallbackManager callbackManager = null;
    /**
     * Because this field is static, setListener on any instance changes the listener that every
     * callback reports to. With no listener set, results are dropped.
     */
    private static LoginListener listener = null;

    public FacebookLoginHelper() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        handleSuccess(result);
                    }

                    public void handleSuccess(LoginResult result) {
                        if(listener != null)
                            listener.onSuccess(result);
                    }

                    @Override
                    public void onCancel() {
                        if(listener != null)
                            listener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if(listener != null)
                            listener.onError(error);
                    }
                });
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Must be called from the activity's own onActivityResult so the SDK can match the login
     * result and invoke the registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setListener(LoginListener listener) {
        FacebookLoginHelper.listener = listener;
    }

    public static void logout(){
        LoginManager.getInstance().logOut();
    }


    public void login(Activity activity) {
        requestPermissions(activity, 1);
    }

    /**
     * True only for a non-expired current token whose granted permissions include both
     * public_profile and email. A token without email counts as logged out.
     */
    public boolean isLoggedIn() {
        if(AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired()){
            if(AccessToken.getCurrentAccessToken().getPermissions() != null
                    && AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("public_profile", "email"))){
                return true;
            }
        }
        return false;
    }

    /**
     * Type 1 asks for read access to public_profile and email, type 2 for publish access, and type
     * 3 for public_profile and user_friends. Any other value starts no request.
     */
    private void requestPermissions(Activity activity, int requestType) {
        if (requestType == 1) {
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("public_profile",
                            "email"));

        } else if (requestType == 2) {
            LoginManager.getInstance().logInWithPublishPermissions(activity,
                    Collections.singletonList("publish_actions"));
        }else if(requestType == 3){
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("public_profile",
                            "user_friends"));
        }
    }


    public interface LoginListener {
        void onSuccess(LoginResult result);
        void onCancel();
        void onError(FacebookException error);
    }
}
