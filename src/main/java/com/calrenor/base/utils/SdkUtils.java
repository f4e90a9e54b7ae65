package com.calrenor.base.utils;

import android.app.Activity;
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
import java.util.Map;
import java.util.Timer;

/**
 * SDK helpers: state, preferences, logging, toasts, resources and the game-facing actions behind
 * GoldSdk.
 */
public class SdkUtils {
    private static final String SDK_VERSION = "1.0.0";

    /** first run of the background task after start-up, then its period */
    private static final long POLL_DELAY = 10 * 1000;
    private static final long POLL_PERIOD = 60 * 1000;

    /** the activity SdkState.assistant was made for */
    private static WeakReference<Activity> assistantActivity = new WeakReference<>(null);

    /**
     * Starts the background task (PollTask) once; after onDestroy cancelled the timer, the next
     * call starts a new one.
     */
    public static void init() {
        synchronized (SdkState.class) {
            if (SdkState.timer == null) {
                SdkState.timer = new Timer("SdkPollTask", true);
                SdkState.timer.schedule(new PollTask(), POLL_DELAY, POLL_PERIOD);
            }
        }
    }

    /**
     * Loads the config resources into AppConfig.
     */
    public static void initContext(Context context) {
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(context.getApplicationContext());
        }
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
        FacebookSdk.setIsDebugEnabled(fbLog != null && fbLog);
        HttpService.getInstance().fetchIpInfo();
        if (context instanceof Activity) {
            SdkState.sdkStatus = ((Activity) context).getRequestedOrientation();
        }
    }

    public static void changeLanguage(Context context, GoldSdkConstant.Language language) {
        setLanguage(language);
    }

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
        return SdkState.initialized.get();
    }

    /**
     * Brings the SDK back after onDestroy (or a start without GoldSdkApplication): preferences
     * and the background task.
     */
    public static void initSdk() {
        if (AppHelper.getContext() == null) {
            return;
        }
        if (SdkState.preferences == null) {
            AppHelper.initPreferences();
        }
        init();
        SdkState.initialized.set(true);
    }

    /**
     * Clears the SDK state; the next SDK screen initializes it again.
     */
    public static void onDestroy() {
        if (SdkState.assistant != null) {
            SdkState.assistant.show(0, false);
        }
        SdkState.clear();
        SdkState.initialized.set(false);
    }

    public static void onActivityResume(Activity activity) {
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
            SdkState.assistant = new GoldSdkAssistant(activity);
            assistantActivity = new WeakReference<>(activity);
        }
        SdkState.assistant.show(direction, visible);
    }

    // ---------------------------------------------------------------- user

    public static boolean isLoggedIn() {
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
        TrackingEvent event = new TrackingEvent();
        event.name = eventTag;
        event.params = params;
        event.timestamp = System.currentTimeMillis();
        Tracker.track(event);
        SdkUtils2.logSdkEvent("trackEvent", params, eventTag);
    }

    // ---------------------------------------------------------------- preferences

    public static void putString(String key, String value) {
        if (SdkState.preferences == null) {
            return;
        }
        SdkState.preferences.edit().putString(key, value).apply();
    }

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
        return !TextUtils.isEmpty(password) && password.matches("[\\x21-\\x7E]+");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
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
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---------------------------------------------------------------- resources and views

    public static int getResourceId(String type, String name) {
        Context context = AppHelper.getContext();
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
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static View createLoadingView(Activity activity, int layoutId) {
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
            resId = getResourceId("string", "sdk_common_errorcode_negative_" + errorCode.replace("-", ""));
        }
        if (resId == 0) {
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
}
