/*
 * Keeps process-wide SDK state in static fields and sets it up. init stores the application
 * context, then builds the shared request queue and database manager. It also registers the SDK
 * with its helpers and tracker, opens the preferences file and records the current locales.
 * initConfig copies configured string resources into the AppConfig singleton, one key at a time.
 * Every method here reads the same static context, so init or setContext has to run before any of
 * them. The queue and database manager are created on first use and reused afterwards.
 */
package com.calrenor.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.android.network.client.DelegatingSSLSocketFactory;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calrenor.base.analytics.Tracker;
import com.calrenor.base.database.DatabaseManager;
import com.calrenor.base.entity.AppConfig;

import javax.net.ssl.HttpsURLConnection;

/**
 * app 基本环境, 工具的 初始化;
 */
public class AppHelper {

    /**
     * Null until init or setContext runs. While it is null, getPackageName throws and initConfig
     * logs one warning per key, because the NullPointerException is caught like any other failure.
     */
    private static Context context;

    /**
     * Like requestQueue, this is built once from whatever context is set at that moment, and
     * setContext does not rebuild it.
     */
    private static DatabaseManager databaseManager;

    /**
     * Stays null below API level N, where neither init nor updateLocales assigns it, so
     * getLocaleList callers must handle null.
     */
    private static LocaleList localeList;

    private static RequestQueue requestQueue;

    /**
     * Must run before the other methods here, because getRequestQueue, getDatabaseManager and
     * initPreferences all use context; context is set first for that reason.
     */
    public static void init(Application application) {
        context = application.getApplicationContext();
        SdkUtils.init();
        // Called only for its side effect: the queue and the database manager are created now,
        // from the context just stored.
        AppHelper.getRequestQueue();
        AppHelper.getDatabaseManager();
        SdkUtils.initContext(application);
        Tracker.init(application);

        // Must run after context is set, otherwise initPreferences returns without opening the
        // preferences.
        AppHelper.initPreferences();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LocaleList and getLocales exist only from API 24 (N), hence the version check.
            localeList = application.getBaseContext().getResources().getConfiguration().getLocales();
        }

        // Sets the default socket factory process-wide, so every HttpsURLConnection created after
        // this point uses it.
        HttpsURLConnection.setDefaultSSLSocketFactory(new DelegatingSSLSocketFactory());
    }

    public static void initConfig() {

        // Each key is read in its own try block, so a missing or unreadable resource skips only
        // that key and logs a warning. The remaining keys are still loaded.
        try {
            String appId = context.getString(SdkUtils.getResourceId("string", "sdk_app_id"));
            // An empty string leaves the AppConfig field at the value it already had; the same
            // rule applies to every key below.
            if (!TextUtils.isEmpty(appId)) {
                // app ID
                AppConfig.getInstance().appId = appId;
                SdkUtils.logWarn("SDK_init", "不能直接使用Demo中的config.xml文件，如需文件请向运营索要");
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }

        try {
            String channel = context.getResources().getString(SdkUtils.getResourceId("string", "sdk_publish_channel"));
            if (!TextUtils.isEmpty(channel)) {
                AppConfig.getInstance().publishChannel = channel;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String serverUrl = context.getString(SdkUtils.getResourceId("string", "sdk_server_url"));
            if (!TextUtils.isEmpty(serverUrl)) {
                AppConfig.getInstance().serverUrl = serverUrl;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String ipInfoUrl = context.getString(SdkUtils.getResourceId("string", "sdk_ip_info_url"));
            if (!TextUtils.isEmpty(ipInfoUrl)) {
                AppConfig.getInstance().ipInfoUrl = ipInfoUrl;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String publicKey = context.getString(SdkUtils.getResourceId("string", "sdk_public_key"));
            if (!TextUtils.isEmpty(publicKey)) {
                AppConfig.getInstance().publicKey = publicKey;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String appSecret = context.getString(SdkUtils.getResourceId("string", "sdk_app_secret"));
            if (!TextUtils.isEmpty(appSecret)) {
                AppConfig.getInstance().appSecret = appSecret;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        // 获取第三方参数信息
        try {
            String googleAppId = context.getString(SdkUtils.getResourceId("string", "sdk_google_app_id"));
            if (!TextUtils.isEmpty(googleAppId)) {
                // google app ID
                AppConfig.getInstance().googleAppId = googleAppId;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String facebookAppId = context.getString(SdkUtils.getResourceId("string", "sdk_facebook_app_id"));
            if (!TextUtils.isEmpty(facebookAppId)) {
                // facebook app ID
                AppConfig.getInstance().facebookAppId = facebookAppId;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String facebookAppLink = context.getString(SdkUtils.getResourceId("string", "sdk_facebook_app_link"));
            if (!TextUtils.isEmpty(facebookAppLink)) {
                // facebook app link
                AppConfig.getInstance().facebookAppLink = facebookAppLink;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String adjustAppToken = context.getString(SdkUtils.getResourceId("string", "sdk_adjust_app_token"));
            if (!TextUtils.isEmpty(adjustAppToken)) {
                // adjust token
                AppConfig.getInstance().adjustAppToken = adjustAppToken;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String adjustTrackerToken = context.getString(SdkUtils.getResourceId("string", "sdk_adjust_tracker_token"));
            if (!TextUtils.isEmpty(adjustTrackerToken)) {
                // adjust tracker token
                AppConfig.getInstance().adjustTrackerToken = adjustTrackerToken;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        // Line获取第三方参数
        try {
            String line = context.getString(SdkUtils.getResourceId("string", "line_app_channelId"));
            if (!TextUtils.isEmpty(line)) {
                // channel ID
                AppConfig.getInstance().lineChannelId = line;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        // twitter获取第三方参数
        try {
            String twitterKey = context.getString(SdkUtils.getResourceId("string", "com.twitter.sdk.android.CONSUMER_KEY"));
            if (!TextUtils.isEmpty(twitterKey)) {
                // consumer key
                AppConfig.getInstance().twitterConsumerKey = twitterKey;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        try {
            String twitterSecretKey = context.getString(SdkUtils.getResourceId("string", "com.twitter.sdk.android.CONSUMER_SECRET"));
            if (!TextUtils.isEmpty(twitterSecretKey)) {
                // consumer secret
                AppConfig.getInstance().twitterConsumerSecret = twitterSecretKey;
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
        // 获取vk参数
        try {
            String vkAppId = context.getString(SdkUtils.getResourceId("integer", "com_vk_sdk_AppId"));
            // The value is parsed with Integer.valueOf, so "12345" becomes 12345. A non-numeric
            // string throws NumberFormatException, which the catch turns into the same warning.
            if (!TextUtils.isEmpty(vkAppId)) {
                // app ID
                AppConfig.getInstance().vkAppId = Integer.valueOf(vkAppId);
            }
        } catch (Exception e) {
            SdkUtils.logWarn("SDK", "请联系运营获取正确的配置文件-config.xml");
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Swaps the shared context without touching the queue, database manager or preferences already
     * built from the previous one.
     */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Created on the first call using the statements from CacheConstants, then returned unchanged
     * on every later call.
     */
    public static DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context, CacheConstants.createStatements, CacheConstants.upgradeStatements);
        }
        return databaseManager;
    }

    /**
     * Same pattern as getDatabaseManager. init calls it early, so the queue exists before any
     * request is made.
     */
    public static RequestQueue getRequestQueue() {
        // Volley.newRequestQueue builds and starts the queue. It happens once, so all requests in
        // the process share this single queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * 初始化SharedPreferences
     */
    public static void initPreferences() {
        // Does nothing without a context, leaving SdkState.preferences unchanged.
        if (AppHelper.getContext() == null) {
            return;
        }
        // Opens the private preferences file named "SDK" through the application context and
        // stores it in the shared SdkState field.
        SdkState.preferences = AppHelper
                .getContext()
                .getApplicationContext()
                .getSharedPreferences(
                        "SDK", Context.MODE_PRIVATE);
    }

    public static LocaleList getLocaleList() {
        return localeList;
    }

    /**
     * Replaces the stored locales with those of the given configuration. Below API 24 it does
     * nothing, and getLocaleList keeps returning null.
     */
    public static void updateLocales(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = configuration.getLocales();
        }
    }
}
