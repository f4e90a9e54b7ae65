/*
 * Plays the game side of the example: on creation it starts the SDK in English, registers itself
 * as the callback receiver and asks for login. The callbacks only print what they receive, and
 * reloadGame also stores the user so the Robolectric runner can see that login finished.
 */
package com.calrenor.example;

import android.app.Activity;
import android.os.Bundle;

import com.calrenor.GoldSdk;
import com.calrenor.GoldSdkConstant;
import com.calrenor.GoldSdkInterface;
import com.calrenor.vo.UserInfo;

/**
 * The game's part: init the SDK, register the callbacks, log in.
 */
public class ExampleGameActivity extends Activity implements GoldSdkInterface {

    /**
     * Null until reloadGame runs; ExampleRun polls this static field and stops waiting as soon as
     * it is set.
     */
    static UserInfo loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoldSdk.init(this, false, GoldSdkConstant.Language.EN);
        // Registered before login is called, so the login result has a receiver.
        GoldSdk.setSdkInterfaceImpl(this);
        System.out.println("game: SDK " + GoldSdk.getSdkVersion() + ", login");
        GoldSdk.login(this);
    }

    @Override
    public void reloadGame(UserInfo userInfo) {
        System.out.println("game: reloadGame uid=" + userInfo.uid + " platform=" + userInfo.platform
                + " loginType=" + userInfo.loginType);
        loggedIn = userInfo;
    }

    @Override
    public void quitApplication(int type, String errorDescription) {
        System.out.println("game: quitApplication " + type + " " + errorDescription);
    }

    @Override
    public void connectCallback(String platform, int code, String msg) {
        System.out.println("game: connectCallback " + platform + " " + code + " " + msg);
    }

    @Override
    public void fbShareCallback(int shareType, int code, String postId) {
        System.out.println("game: fbShareCallback " + shareType + " " + code + " " + postId);
    }
}
