package com.calrenor.base.utils;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils2 {

    /**
     * 检测是否集成了LINE
     *
     * @return
     */
    public static boolean isLineSdkPresent() {
        try {
            // Looked up by name, so the LINE library stays optional and its absence is only
            // logged.
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SdkUtils.log("SDKUtils", "可能原因：1、没有关联 line-sdk-*.aar\n" +
                    "2、trackinfo.xml中没有配置line_app_channelId参数\n" + e.toString());
            return false;
        }
    }

    /*******************************VK开始*******************************/
    /**
     * 检测是否集成了VK
     *
     * @return
     */
    public static boolean isVkSdkPresent() {
        try {
            // Name lookup lets builds without VK still run. The VK calls below check this first.
            Class.forName("com.vk.sdk.VKSdk");
            return true;
        } catch (ClassNotFoundException e) {
            SdkUtils.log("SDKUtils", "未接入VK");
            return false;
        }
    }

    public static void initVk(Application application) {
        if (isVkSdkPresent()) {
            // Runs only when the VK classes are present; otherwise init is skipped after a log
            // line.
            VkUtils.init(application);
        }
    }

    public static void loginVk(Activity activity, String... permissions) {
        if (isVkSdkPresent()) {
            VkUtils.login(activity, permissions);
        }
    }

    /*******************************VK结束*******************************/

    /**
     * 通知关闭游戏
     *
     * @param type
     * @param errorDescription
     */
    public static void notifyQuitApplication(int type, String errorDescription) {
        // With no registered listener, nothing is called or logged.
        if (SdkState.sdkInterface != null) {
            SdkState.sdkInterface.quitApplication(type, errorDescription);
            SdkUtils2.logSdkCallback(false, "SDKInterface.quitApplication", null, "SDK已回调SDKInterface.quitApplication");
        }
    }

    public static void logSdkEvent(String title, Map<String, String> extraData, String detail) {
        logSdkCallback(true, title, extraData, detail);
    }

    public static void logSdkCallback(boolean isEvent, String title, Map<String, String> extraData, String detail) {
        // Callbacks always log at INFO.
        logSdkMessage(Log.INFO, isEvent, title, extraData, detail);
    }

    /**
     * 打印SDK信息，两种：发送事件、回调请求结果
     *
     * @param priority  5: Log.WARN  6: Log.ERROR
     * @param isEvent
     * @param title
     * @param extraData
     * @param detail
     */
    public static void logSdkMessage(int priority, boolean isEvent, String title, Map<String, String> extraData, String detail) {
        String params = "";
        if (extraData != null) {
            JSONObject jsonObject = new JSONObject();
            //key和value均不能为null，否则抛出异常
            for (Map.Entry<String, String> entry : extraData.entrySet()) {
                try {
                    String key = entry.getKey() == null ? "" : entry.getKey().toString();
                    String value = entry.getValue() == null ? "" : entry.getValue().toString();
                    jsonObject.put(key, value);
                    // Appended only after put succeeds, so an entry that throws is left out of the
                    // text too. Order follows the map's iteration; a=1 and b=null give "a=1;b=;".
                    params += key + "=" + value + ";";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no detail and no params, title "T" yields "T, ".
        String text = title + ", " + (TextUtils.isEmpty(detail) ? "" : detail) + (TextUtils.isEmpty(params) ? "" : "\n参数：" + params);
        String tag = "SDK";
        if (SdkUtils.isDebugMode()) {
            tag = "SDK-SandBox";
        }

        // Only ERROR and WARN are mapped; any other priority logs as INFO.
        if (priority == Log.ERROR) {
            Log.e(tag, text);
        } else if (priority == Log.WARN) {
            Log.w(tag, text);
        } else {
            Log.i(tag, text);
        }
    }

    /**
     * 通知游戏重新加载
     */
    public static void notifyReloadGame() {
        Map<String, String> extraData = new HashMap<>();
        // Needs SdkState.currentUser set; otherwise this throws before anything is logged.
        extraData.put("登录UID", SdkState.currentUser.uid);
        extraData.put("登录Token", SdkState.currentUser.token);
        extraData.put("平台类型", SdkState.currentUser.platform);
        SdkUtils2.logSdkCallback(false, "SDKInterface.reloadGame", extraData, "SDK已回调SDKInterface.reloadGame");
    }

    /**
     * @param shareType 1: 图片，其他: Link
     * @param code
     * @param postId
     */
    public static void notifyFbShare(int shareType, int code, String postId) {
        Map<String, String> extraData = new HashMap<>();
        extraData.put("分享类型", shareType == 1 ? "图片" : "Link");
        extraData.put("请求结果", code + "");
        // A null postId is logged as an empty value.
        extraData.put("FB返回ID", postId);
        SdkUtils2.logSdkCallback(false, "SDKInterface.fbShareCallback", extraData, "SDK已回调SDKInterface.fbShareCallback");
    }

    public static void notifyConnectCallback(String platform, int code, String msg) {
        Map<String, String> extraData = new HashMap<>();
        extraData.put("关联平台类型", platform);
        extraData.put("结果码", code + "");
        extraData.put("描述", msg);
        SdkUtils2.logSdkCallback(false, "SDKInterface.connectCallbak", extraData, "SDK已回调SDKInterface.connectCallbak");
    }
}
