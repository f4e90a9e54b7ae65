/*
 * Keeps one shared instance whose public fields are written by the config and init code and read
 * when requests are built. toJson turns them, together with the device code and the signed-in user
 * from SdkState, into the head object.
 */
package com.calrenor.base.entity;

import android.text.TextUtils;

import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * SDK settings: the config resources (read by AppHelper.initConfig), the chosen language and
 * what fetchIpInfo learns about the device's location.
 */
public class AppConfig {
    private static AppConfig instance;

    public String appId;
    public String publishChannel;
    public String googleAppId;
    public String facebookAppId;
    public String facebookAppLink;
    public String adjustAppToken;
    public String adjustTrackerToken;
    public String lineChannelId;
    public String twitterConsumerKey;
    public String twitterConsumerSecret;
    public int vkAppId;
    public String publicKey;
    public String appSecret;

    public String serverUrl = "https://api-sdk.sdkhost.example/sdk/1.2";
    public String ipInfoUrl = "https://ipinfo.io/json";

    /** language code sent to the server ("en", "zh", "tw") */
    public String language = "";
    /** language code of the SDK screens; empty keeps the system locale */
    public String languageCode = "";

    public String country;
    public String city;
    public String region;
    public String ip;

    public String logFilePrefix;

    private AppConfig() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The "head" of every request.
     */
    public JSONObject toJson() throws JSONException {
        // Null fields become empty strings so every key is present in the head.
        JSONObject head = new JSONObject();
        head.put("app_id", appId == null ? "" : appId);
        head.put("channel", publishChannel == null ? "" : publishChannel);
        head.put("lang", language == null ? "" : language);
        head.put("country", country == null ? "" : country);
        head.put("ip", ip == null ? "" : ip);
        head.put("sdk_version", SdkUtils.getSdkVersion());
        head.put("device_code", getDeviceCode());
        // Read on each call, so after a login or switch the next head carries the new uid and
        // token; with nobody signed in, both are empty.
        LoginInfo user = SdkState.currentUser;
        head.put("uid", user == null || user.uid == null ? "" : user.uid);
        head.put("token", user == null || user.token == null ? "" : user.token);
        return head;
    }

    /**
     * Made once and kept in preferences, so the server sees the same device on every start.
     */
    private String getDeviceCode() {
        // Example: on first start nothing is stored, so the empty default leads to a new random
        // UUID being saved, and later starts read that value back.
        String deviceCode = (String) SdkUtils.getValue(CacheConstants.deviceCodeKey, "");
        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = UUID.randomUUID().toString();
            SdkUtils.putString(CacheConstants.deviceCodeKey, deviceCode);
        }
        return deviceCode;
    }
}
