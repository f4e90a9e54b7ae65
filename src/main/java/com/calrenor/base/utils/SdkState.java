/*
 * Holds the SDK's process-wide state in static fields that other SDK code reads and writes
 * directly: the logged-in and pending users, control commands, the event callback, payment
 * channels and the floating menu. clear() resets the session part of this state, so the SDK must
 * be initialized again afterwards. It drops both users, queued tasks, the timer and the payment
 * channels, deletes the log file and blanks the saved user record. Screen orientation, the
 * callback, the Twitter session and the initialized flag are left as they are.
 */
package com.calrenor.base.utils;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.calrenor.GoldSdkInterface;
import com.calrenor.base.entity.ControlInfo;
import com.calrenor.base.entity.LoginInfo;
import com.calrenor.base.entity.PayInfoDetail;
import com.calrenor.base.task.TaskManager;
import com.calrenor.base.view.GoldSdkAssistant;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkState {
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  //游戏界面的屏幕方向，SDK界面随之设置
    static SharedPreferences preferences;                   //保存/获取当前玩家信息

    public static LoginInfo currentUser;           //当前有效登录的用户
    public static LoginInfo pendingUser;           //处于登录待确认或待绑定状态的用户
    public static ControlInfo controlInfo = new ControlInfo();         //控制命令
    public static GoldSdkInterface sdkInterface;     //SDK事件通知
    public static Map<String, List<PayInfoDetail>> payInfoDetails;//支付渠道
    static GoldSdkAssistant assistant;                     //悬浮菜单管理
    public static boolean loginFlag = false;
    public static TwitterSession twitterSession = null;//Twitter登录成功后session

    /**
     * An AtomicBoolean lets the flag be tested and set in one atomic step across threads.
     */
    static AtomicBoolean initialized = new AtomicBoolean(false);     //初始化状态
    static Timer timer = null;


    /**
     * 清空sdk残余，再次调用时需重新初始化，
     */
    static void clear() {
        // The old token is blanked on the user object itself before the reference is dropped, so
        // any other holder of that object also sees it emptied.
        if (currentUser != null)
            currentUser.oldToken = ""; //清空
        currentUser = null;
        pendingUser = null;
        controlInfo = new ControlInfo();
        assistant = null;
        TaskManager.clearTasks();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (payInfoDetails != null) {
            payInfoDetails.clear();
        }
        loginFlag = false;
        LogFileUtils.deleteLogFile();
        if (preferences != null) {
            SdkUtils.putString("currentuserinfos", "");
        }
    }
}
