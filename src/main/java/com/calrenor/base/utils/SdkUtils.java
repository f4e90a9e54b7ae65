/*
 * Static helpers around the shared SdkState. Start-up stores the application context, loads
 * config, sets the language and starts a daemon Timer that runs PollTask. initSdk and onDestroy
 * switch the ready flag on and off, and the floating assistant is tied to one activity at a time.
 * The remaining methods read the current user and wrap SharedPreferences. They also check input,
 * look up resources by name and show toasts. Finally, they write SDK event and callback lines to
 * Logcat under a tag that changes in debuggable builds. LINE and VK are detected by class name, so
 * builds may omit them.
 */
package com.calrenor.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calrenor.GoldSdkConstant;
import com.calrenor.base.analytics.Tracker;
import com.calrenor.base.api.HttpService;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.entity.ThirdPartyLoginTypes;
import com.calrenor.base.entity.TrackingEvent;
import com.calrenor.base.task.PollTask;
import com.calrenor.base.view.GoldSdkAssistant;
import com.calrenor.vo.UserInfo;
import com.facebook.FacebookSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK helpers: state, preferences, logging, toasts, resources and the game-facing actions behind
 * GoldSdk.
 */
public class SdkUtils {
    private static final String SDK_VERSION = "1.0.0";

    /** first run of the background task after start-up, then its period */
    private static final long POLL_DELAY = 10 * 1000;
    /**
     * Both are in milliseconds, as Timer.schedule takes them: 10 000 ms is ten seconds before the
     * first run, then one run every 60 000 ms (one minute).
     */
    private static final long POLL_PERIOD = 60 * 1000;

    /** the activity SdkState.assistant was made for */
    private static WeakReference<Activity> assistantActivity = new WeakReference<>(null);

    /**
     * Starts the background task (PollTask) once; after onDestroy cancelled the timer, the next
     * call starts a new one.
     */
    public static void init() {
        // The lock makes the null check and the creation one step, so two callers at once cannot
        // start two timers.
        synchronized (SdkState.class) {
            if (SdkState.timer == null) {
                // A daemon timer thread does not keep the process alive on its own.
                SdkState.timer = new Timer("SdkPollTask", true);
                // This is fixed-delay scheduling: if a run starts late, the following runs shift
                // later with it.
                SdkState.timer.schedule(new PollTask(), POLL_DELAY, POLL_PERIOD);
            }
        }
    }

    /**
     * Loads the config resources into AppConfig.
     */
    public static void initContext(Context context) {
        // Only the application context is stored, so no Activity is held. A context set earlier is
        // kept.
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(context.getApplicationContext());
        }
        // Runs on every call, even when the context was already set.
        AppHelper.initConfig();
    }

    /**
     * GoldSdk.init: language, Facebook debug logging, the IP look-up, and for an Activity its
     * requested orientation, which the SDK screens then use.
     */
    public static void init(Context context, Boolean fbLog, GoldSdkConstant.Language language) {
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(context.getApplicationContext());
        }
        setLanguage(language);
        // A null fbLog counts as false.
        FacebookSdk.setIsDebugEnabled(fbLog != null && fbLog);
        // The IP look-up is requested on every call of this method.
        HttpService.getInstance().fetchIpInfo();
        // Only an Activity updates the orientation. An Application context leaves the previous
        // value in place.
        if (context instanceof Activity) {
            SdkState.screenOrientation = ((Activity) context).getRequestedOrientation();
        }
    }

    public static void changeLanguage(Context context, GoldSdkConstant.Language language) {
        setLanguage(language);
    }

    /**
     * A null language leaves both fields as they were. Otherwise both get the constant's name in
     * lower case, converted with the default locale.
     */
    private static void setLanguage(GoldSdkConstant.Language language) {
        if (language == null) {
            return;
        }
        String code = language.name().toLowerCase();
        AppConfig.getInstance().language = code;
        AppConfig.getInstance().languageCode = code;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean isSdkReady() {
        // True between initSdk and onDestroy.
        return SdkState.initialized.get();
    }

    /**
     * Brings the SDK back after onDestroy (or a start without GoldSdkApplication): preferences
     * and the background task.
     */
    public static void initSdk() {
        // With no context the call does nothing and the ready flag stays false.
        if (AppHelper.getContext() == null) {
            return;
        }
        // Preferences are only loaded when missing, so repeated calls reuse them.
        if (SdkState.preferences == null) {
            AppHelper.initPreferences();
        }
        init();
        // The flag is set only after the timer is running.
        SdkState.initialized.set(true);
    }

    /**
     * Clears the SDK state; the next SDK screen initializes it again.
     */
    public static void onDestroy() {
        if (SdkState.assistant != null) {
            // visible false only hides the button. This runs before the state is cleared, while
            // the assistant can still be reached.
            SdkState.assistant.show(0, false);
        }
        SdkState.clear();
        SdkState.initialized.set(false);
    }

    public static void onActivityResume(Activity activity) {
        // Fills the context only when none is set, for example after a start that skipped init.
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(activity.getApplicationContext());
        }
    }

    /**
     * The floating assistant on the game's activity; shown only when the server's control allows
     * it.
     */
    public static void showAssistant(Activity activity, int direction, boolean visible) {
        // One assistant per game activity; a new activity gets its own button.
        if (SdkState.assistant == null || assistantActivity.get() != activity) {
            // The WeakReference yields null once the old activity is gone. That never equals a
            // live activity, so a fresh assistant is made.
            SdkState.assistant = new GoldSdkAssistant(activity);
            assistantActivity = new WeakReference<>(activity);
        }
        SdkState.assistant.show(direction, visible);
    }

    // ---------------------------------------------------------------- user

    public static boolean isLoggedIn() {
        // Both uid and token must be non-empty. A user object with only a uid counts as logged
        // out.
        return SdkState.currentUser != null && !TextUtils.isEmpty(SdkState.currentUser.uid)
                && !TextUtils.isEmpty(SdkState.currentUser.token);
    }

    public static boolean hasUserInfo() {
        return isLoggedIn();
    }

    /**
     * The current user is a third-party or email account, so there is nothing left to bind.
     */
    public static boolean isConnected() {
        // A null user is not connected. Otherwise the platform string decides.
        return SdkState.currentUser != null && ThirdPartyLoginTypes.isThirdPartyLogin(SdkState.currentUser.platform);
    }

    public static boolean isGameReloadDisabled() {
        return SdkState.loginFlag;
    }

    public static void onLoginCompleted() {
        SdkState.pendingUser = null;
    }

    public static UserInfo getReloadData() {
        return SdkState.currentUser == null ? null : SdkState.currentUser.toUserInfo();
    }

    // ---------------------------------------------------------------- events

    public static void trackEvent(Activity activity, String eventTag, Map<String, String> params) {
        // The event is stamped with the current time in milliseconds, handed to Tracker, and then
        // written to Logcat as an SDK event at INFO.
        TrackingEvent event = new TrackingEvent();
        event.name = eventTag;
        event.params = params;
        event.timestamp = System.currentTimeMillis();
        Tracker.track(event);
        logSdkEvent("trackEvent", params, eventTag);
    }

    // ---------------------------------------------------------------- preferences

    public static void putString(String key, String value) {
        // Without preferences the write is dropped silently. apply() writes to disk in the
        // background.
        if (SdkState.preferences == null) {
            return;
        }
        SdkState.preferences.edit().putString(key, value).apply();
    }

    /**
     * getAll returns whatever type was stored, so the caller casts the result. A missing key or
     * missing preferences returns defaultValue.
     */
    public static Object getValue(String key, Object defaultValue) {
        if (SdkState.preferences == null) {
            return defaultValue;
        }
        Object value = SdkState.preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    // ---------------------------------------------------------------- checks

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Letters, digits and ASCII symbols only (no spaces, no other characters).
     */
    public static boolean isValidPassword(String password) {
        // 0x21 to 0x7E is printable ASCII without the space. "Ab1!" passes, while "ab 1" fails on
        // the space and "é1" fails on the é.
        return !TextUtils.isEmpty(password) && password.matches("[\\x21-\\x7E]+");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package exists. NameNotFoundException is the "not
            // installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A debuggable build of the game runs against the sandbox.
     */
    public static boolean isDebugMode() {
        Context context = AppHelper.getContext();
        // Reads the debuggable bit of the game's own application info. No context counts as not
        // debug.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---------------------------------------------------------------- resources and views

    public static int getResourceId(String type, String name) {
        Context context = AppHelper.getContext();
        // 0 is also what getIdentifier returns for an unknown name, so callers get one "not found"
        // value either way.
        if (context == null) {
            return 0;
        }
        return getResourceId(context.getPackageName(), type, name);
    }

    public static int getResourceId(String packageName, String type, String name) {
        Context context = AppHelper.getContext();
        if (context == null) {
            return 0;
        }
        // The argument order is name, type, package.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static View createLoadingView(Activity activity, int layoutId) {
        // Inflated with no parent, so the layout's root layout_* attributes are not applied until
        // a caller adds the view somewhere.
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public static View createEndView(Activity activity, int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * The string sdk_common_errorcode_negative_N for error code "-N", else the _999 one.
     */
    public static void showErrorCodeNotice(Activity activity, String errorCode) {
        int resId = 0;
        if (!TextUtils.isEmpty(errorCode)) {
            // replace drops every '-', so "-12" and "12" both look up
            // sdk_common_errorcode_negative_12.
            resId = getResourceId("string", "sdk_common_errorcode_negative_" + errorCode.replace("-", ""));
        }
        if (resId == 0) {
            // Empty codes and codes with no matching string fall back to the 999 message.
            resId = getResourceId("string", "sdk_common_errorcode_negative_999");
        }
        showToast(activity, resId);
    }

    // ---------------------------------------------------------------- logging

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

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
            log("SDKUtils", "可能原因：1、没有关联 line-sdk-*.aar\n" +
                    "2、config.xml中没有配置line_app_channelId参数\n" + e.toString());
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
            log("SDKUtils", "未接入VK");
            return false;
        }
    }

    public static void initVk(Application application) {
        // Every VK call goes through isVkSdkPresent first, so a missing VK library costs a log
        // line instead of an error.
        if (isVkSdkPresent()) {
            // Runs only when the VK classes are present; otherwise init is skipped after a log
            // line.
            VkUtils.init(application);
        }
    }

    public static void loginVk(Activity activity, String... permissions) {
        // Without VK the login request is ignored apart from that log line.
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
            // type and errorDescription are passed through unchanged before the callback is
            // logged.
            SdkState.sdkInterface.quitApplication(type, errorDescription);
            logSdkCallback(false, "SDKInterface.quitApplication", null, "SDK已回调SDKInterface.quitApplication");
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
                    // null keys and values become "" before the put, so a map holding nulls still
                    // logs every entry.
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
        // A debuggable build logs under "SDK-SandBox", so sandbox lines can be filtered apart.
        if (isDebugMode()) {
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
        logSdkCallback(false, "SDKInterface.reloadGame", extraData, "SDK已回调SDKInterface.reloadGame");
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
        logSdkCallback(false, "SDKInterface.fbShareCallback", extraData, "SDK已回调SDKInterface.fbShareCallback");
    }

    public static void notifyConnectCallback(String platform, int code, String msg) {
        Map<String, String> extraData = new HashMap<>();
        // Null entries such as a missing msg appear with an empty value in the log line.
        extraData.put("关联平台类型", platform);
        extraData.put("结果码", code + "");
        extraData.put("描述", msg);
        logSdkCallback(false, "SDKInterface.connectCallbak", extraData, "SDK已回调SDKInterface.connectCallbak");
    }
}
