/*
 * Sends the SDK's account and payment requests to the server and returns each outcome through a
 * RequestCallback. Each request method builds its URL from AppConfig's serverUrl plus a path and
 * sends through SdkHttpClient. Most replies must carry both a "header" and a "body" object, and a
 * header errorCode of 200 marks success. Other replies go to onError, while Volley failures go to
 * onFailure. Login, registration and binding replies pass through postRequest or
 * requestUserRelation into onLoginSuccess and saveUserInfo. These rebuild SdkState.currentUser,
 * update the switches in SdkState.controlInfo, and save the recent login under
 * "recentlyuserinfos", which autoLogin reads back later.
 */
package com.calrenor.base.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.network.client.RequestCallback;
import com.android.network.client.SdkHttpClient;
import com.android.volley.VolleyError;
import com.calrenor.base.Exception.SdkException;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.entity.LinkedAccount;
import com.calrenor.base.entity.LoginHistory;
import com.calrenor.base.entity.LoginInfo;
import com.calrenor.base.entity.PayHistoryInfoDetail;
import com.calrenor.base.entity.PayHistoryPage;
import com.calrenor.base.entity.PayInfoDetail;
import com.calrenor.base.json.JsonMapper;
import com.calrenor.base.utils.CacheConstants;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.base.utils.SignUtils;
import com.calrenor.googleplay.PurchaseInfo;
import com.onestore.iap.api.PurchaseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance data of its own. Every value it reads or writes lives in SdkState,
 * AppConfig or the SdkUtils key-value store, so all callers share that state no matter where they
 * call from.
 */
public class HttpService {

    /**
     * Created eagerly when the class initializes. The private constructor below stops any other
     * instance from being made.
     */
    private static final HttpService instance = new HttpService();

    private HttpService(){}

    /**
     * Returns the one shared instance. Because the field is set during class initialization, this
     * needs no lazy check or locking.
     */
    public static HttpService getInstance() {
        return instance;
    }


    /**
     * 获取登录方式的开关
     */
    public void fetchLoginTypeSwitches(final RequestCallback callback){
        // Sends no request body and asks for the per-provider login switches. On a 200 header,
        // each provider key in the body's "login_onoff" object is copied into
        // SdkState.controlInfo. That shared controlInfo object itself, not a copy, is handed to
        // onResult.
        final String service_url = AppConfig.getInstance().serverUrl + "/login/onoff";
        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }
                    JSONObject headerObject = resultObject.getJSONObject("header");
                    // Only errorCode 200 counts as success. optInt returns 0 for a missing or
                    // non-numeric code, so such a header also ends in onError with empty strings.
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.getJSONObject("body");
                        JSONObject loginObject = bodyObject.getJSONObject("login_onoff");

                        // optString gives "" for a provider key the server leaves out, so an
                        // absent provider is stored as an empty string rather than null.
                        SdkState.controlInfo.setLogin_type_onoff_facebook(loginObject.optString("facebook"));
                        SdkState.controlInfo.setLogin_type_onoff_google(loginObject.optString("google"));
                        SdkState.controlInfo.setLogin_type_onoff_vk(loginObject.optString("vk"));
                        SdkState.controlInfo.setLogin_type_onoff_line(loginObject.optString("line"));
                        SdkState.controlInfo.setLogin_type_onoff_twitter(loginObject.optString("twitter"));
                        SdkState.controlInfo.setLogin_type_onoff_email(loginObject.optString("email"));
                        callback.onResult(SdkState.controlInfo, "", "");
                        return;
                    }
                    callback.onError("", "");
                } catch (JSONException e){
                    // Reached when the reply is not JSON, or when getJSONObject finds no "body" or
                    // "login_onoff" object. The caller then gets onError with an empty code and
                    // message.
                    if (callback != null) {
                        callback.onError("", "");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    // Transport failures reported by Volley arrive as onFailure with Volley's
                    // message. This keeps them apart from server-side rejections, which go to
                    // onError.
                    callback.onFailure(new SdkException(volleyError.getMessage()));
                }
            }
        });
        // Passes null to sendJson because this endpoint takes no parameters.
        sdkHttpClient.sendJson(null);
    }

    /**
     * 自动登录
     */
    public void autoLogin(RequestCallback callback){
        // Reads the last login that saveRecentlyUser stored as type, uid and token joined by
        // CacheConstants.sdkUserName. When nothing is stored, the request goes to /login/UserLogin
        // with user_type 1 and an empty uid and token.
        String userInfo = (String) SdkUtils.getValue("recentlyuserinfos", "");
        String uid = "";
        String url = "/login/UserLogin";
        String token = "";
        int user_type = 1;
        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
            // String.split treats sdkUserName as a regular expression, and the three parts come
            // back in the order saveRecentlyUser wrote them. For example, a stored type 2, uid
            // "u1" and token "t1" yield user_type 2, uid "u1", token "t1" and the /login/AutoLogin
            // path. A value with fewer than three parts throws ArrayIndexOutOfBoundsException, and
            // a non-numeric first part throws NumberFormatException.
            user_type = Integer.valueOf(userInfo.split(CacheConstants.sdkUserName)[0]);
            uid = userInfo.split(CacheConstants.sdkUserName)[1];
            token = userInfo.split(CacheConstants.sdkUserName)[2];
            url = "/login/AutoLogin";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_type", user_type);
            jsonObject.put("token", token);
            jsonObject.put("uid", uid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Sending through postRequest means a successful auto login refreshes SdkState.currentUser
        // and the stored recent login in the same way a manual login does.
        postRequest(url, jsonObject, callback);
    }

    /**
     * Builds a /login/UserLogin body for two kinds of login. loginType 3 sends a third-party
     * platform login as user_type 2, with the password argument sent as platform_token. loginType
     * 1 sends a guest login flagged with anonymous 1. Any other loginType posts an empty JSON
     * object.
     */
    public void userLogin(int loginType, String platform, String account, String password, String nickName, String third_uids, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        // 3: 第三方平台登录
        if(loginType == 3) {
            try {
                jsonObject.put("user_type", 2);
                jsonObject.put("platform", platform);
                jsonObject.put("platform_token", password);// token
                jsonObject.put("sns_uid", "");
                jsonObject.put("sns_nick_name", nickName);
                // third_uid is added only when it is non-empty, so the server gets no key at all
                // rather than an empty value.
                if(!TextUtils.isEmpty(third_uids)) {
                    jsonObject.put("third_uid", third_uids);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // 1: 游客登录
        } else if (loginType == 1) {
            try {
                jsonObject.put("user_type", 1);
                jsonObject.put("anonymous", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Uses the same shared handler as the other login calls, so on success the reply replaces
        // SdkState.currentUser.
        postRequest("/login/UserLogin", jsonObject, callback);
    }

    /**
     * Twitter login under user_type 2. The twitter_screen_name argument is sent as
     * platform_secret, next to the token as platform_token.
     */
    public void loginWithTwitter(String uid, String token, String nickName, String twitter_screen_name, String third_uid, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_type", 2);
            jsonObject.put("platform", "twitter");
            jsonObject.put("platform_token", token);
            jsonObject.put("platform_secret", twitter_screen_name);
            jsonObject.put("sns_uid", "");
            jsonObject.put("sns_nick_name", nickName);
            if(!TextUtils.isEmpty(third_uid)) {
                jsonObject.put("third_uid", third_uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty path makes postRequest fall back to /login/UserLogin.
        postRequest("", jsonObject, callback);
    }

    /**
     * VK login. The body has the same shape as the third-party branch of userLogin, with platform
     * fixed to "vk".
     */
    public void loginWithVk(String uid, String token, String nickName, String server, String third_uid, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_type", 2);
            jsonObject.put("platform", "vk");
            jsonObject.put("platform_token", token);
            jsonObject.put("sns_uid", "");
            jsonObject.put("sns_nick_name", nickName);
            if(!TextUtils.isEmpty(third_uid)) {
                jsonObject.put("third_uid", third_uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("", jsonObject, callback);
    }

    /**
     * Email login sends the address as "email" and the password as "pwd" under user_type 2.
     * Because it uses the default login path, a success stores the session through onLoginSuccess.
     */
    public void loginWithEmail(String email, String password, String third_uid, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_type", 2);
            jsonObject.put("platform", "email");
            jsonObject.put("email", email);
            jsonObject.put("pwd", password);
            if (!TextUtils.isEmpty(third_uid)) {
                jsonObject.put("third_uid", third_uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("", jsonObject, callback);
    }

    /**
     * 注册通行证
     */
    public void registerWithEmail(String email, String password, final RequestCallback callback){
        // The registration body carries no user_type. postRequest handles the reply, so a
        // successful registration installs the new user as SdkState.currentUser and saves it as
        // the recent login, just like a login.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "email");
            jsonObject.put("email", email);
            jsonObject.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the registration path; the login calls use /login/UserLogin.
        postRequest("/login/UserRegister", jsonObject, callback);
    }

    /**
     * 发送忘记密码邮箱
     */
    public void sendForgotPasswordEmail(String email, final RequestCallback callback){
        // Asks the server to send a password-recovery email in AppConfig's current language. This
        // reply leaves SdkState untouched. On success, onResult gets the body's send_email_status
        // as an int, which is 0 when the field is missing.
        final String service_url = AppConfig.getInstance().serverUrl + "/password/iforgot";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("lang", AppConfig.getInstance().language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.getJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.optJSONObject("body");

                        String status = bodyObject.optString("status");
                        // Success needs both a 200 header and a body status of "success", matched
                        // in any letter case. If either one fails, control drops to the onError
                        // below.
                        if ("success".equalsIgnoreCase(status)) {
                            callback.onResult(bodyObject.optInt("send_email_status"), "", "");
                            return;
                        }
                    }
                    if(callback != null){
                        // getString throws when errorCode or errorMsg is missing, which sends
                        // control to the catch with empty strings. A numeric errorCode reaches the
                        // caller in string form, for example "401".
                        callback.onError(headerObject.getString("errorCode"), headerObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError("", "");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure(new SdkException(volleyError.getMessage()));
                }
            }
        });
        // The JSON body is handed to sendJson only after the listener is in place.
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * Shared sender for login, auto-login and registration. An empty sub_path becomes
     * /login/UserLogin. On a 200 header the body is stored in two forms: onLoginSuccess parses it
     * into SdkState.currentUser and saves the recent-login triple, then saveCurrentUser keeps the
     * raw body JSON. The callback then gets the refreshed SdkState.currentUser with code "0".
     */
    private void postRequest(String sub_path, JSONObject jsonObject, final RequestCallback callback){
        if(TextUtils.isEmpty(sub_path)) {
            sub_path = "/login/UserLogin";
        }

        String service_url = AppConfig.getInstance().serverUrl + sub_path;
        final SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.getJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.getJSONObject("body");
                        // Must run before onResult. Otherwise the callback would read the previous
                        // SdkState.currentUser instead of the new login.
                        onLoginSuccess(bodyObject);

                        // The raw body text is saved under "currentuserinfos" as received,
                        // separate from the parsed LoginInfo.
                        String userSaveStr = bodyObject.toString();
                        saveCurrentUser(userSaveStr);
                        if (callback != null) {
                            callback.onResult(SdkState.currentUser, "0", "");
                        }
                    } else {
                        // A server-side rejection still arrives through onResult, but with a null
                        // result. The details go onto SdkState.currentUser, which is created if it
                        // is missing: status "fail", the header code and the header message.
                        // Callers must read them there. Any uid and token already on that object
                        // stay as they were.
                        if(SdkState.currentUser == null) {
                            SdkState.currentUser = new LoginInfo();
                        }
                        SdkState.currentUser.setStatus("fail");
                        // optInt yields 0 for a missing code, so the stored errorCode then reads
                        // "0".
                        SdkState.currentUser.setErrorCode(headerObject.optInt("errorCode")+"");
                        SdkState.currentUser.setErrorMsg(headerObject.optString("errorMsg"));
                        if (callback != null) {
                            callback.onResult(null, "", "");
                        }
                    }
                } catch (JSONException e) {
                    SdkUtils.logWarn("HttpService", "Result not json. Init SystemCache.userInfoDo fail!");
                    if (callback != null) {
                        callback.onError("", "");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure(new SdkException(volleyError.getMessage()));
                }
            }
        });

        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * The order of steps matters. saveUserInfo replaces SdkState.currentUser first, and only then
     * are the new user's loginType, uid and token saved as the recent login. A loginType that is
     * not positive is saved as 1.
     */
    private void onLoginSuccess(JSONObject jsonObject){
        String userSaveStr = jsonObject.toString();
        saveUserInfo(userSaveStr);

        if(SdkState.currentUser !=null){
            saveRecentlyUser(SdkState.currentUser.loginType > 0 ? SdkState.currentUser.loginType : 1, SdkState.currentUser.uid,	SdkState.currentUser.token);
        }
    }

    /**
     * Builds a fresh LoginInfo from a login reply body and makes it SdkState.currentUser. Before
     * the swap, the previous user's uid is passed to setAction. It also copies four control
     * switches from the body into the shared SdkState.controlInfo. Any exception is printed and
     * swallowed. If parsing fails before the assignment, SdkState.currentUser stays as it was.
     */
    public void saveUserInfo(String userSaveStr){
        try {
            LoginInfo loginInfo = new LoginInfo();
            JSONObject cache = new JSONObject(userSaveStr);
            if (SdkState.currentUser != null) {
                loginInfo.setAction(SdkState.currentUser.getUid());
            }
            loginInfo.setStatus("ok");
            loginInfo.setUid(cache.optString("uid")+"");
            loginInfo.setToken(cache.optString("token"));

            // user_type is copied only when the key is present. When it is absent, loginType keeps
            // whatever value a new LoginInfo starts with.
            if(cache.has("user_type")){
                loginInfo.setLoginType(cache.optInt("user_type"));
            }
            loginInfo.setErrorCode("");
            loginInfo.setErrorMsg("");
            // These switches are written even when missing; optString then stores "", overwriting
            // any earlier value.
            SdkState.controlInfo.setAssistant_onoff_control(cache.optString("assistant_onoff_control"));
            SdkState.controlInfo.setSwitching_onoff_control(cache.optString("switching_onoff_control"));

            SdkState.controlInfo.history_user_onoff_control = cache.optString("history_user_onoff_control");
            SdkState.controlInfo.is_tip_bind = cache.optString("is_tip_bind");
            loginInfo.setPlatform(cache.optString("platform"));
            // The display name starts as the nickname. It is replaced by the email whenever an
            // "email" key exists, even if that value is empty.
            loginInfo.setUsername(cache.optString("nickname"));
            if(cache.has("email")){
                loginInfo.setUsername(cache.optString("email"));
            }

            SdkState.currentUser = loginInfo;
            // Runs after the assignment, so the linked accounts attach to the object that is
            // already visible as SdkState.currentUser.
            parseMultiAccounts(loginInfo, cache);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 保存最后一次登录的登录类型/uid/token
     */
    private void saveRecentlyUser(int loginType,String user_name,	String token) {
        // Joins loginType, uid and token with CacheConstants.sdkUserName, in the order autoLogin
        // splits them. For autoLogin to recover three parts, neither uid nor token may contain
        // that separator. A null uid or token is appended as the text "null".
        SdkUtils.putString("recentlyuserinfos",new StringBuffer().append(loginType).append(CacheConstants.sdkUserName).append(user_name).append(CacheConstants.sdkUserName).append(token).toString());
    }

    private void saveCurrentUser(String userInfoJson){
        // Overwrites the previous "currentuserinfos" entry each time a login or binding succeeds.
        SdkUtils.putString("currentuserinfos",userInfoJson);
    }

    /**
     * Binds another platform account to the logged-in user through requestUserRelation. sns_uid is
     * sent empty.
     */
    public void bindSnsAccount(String platform, String platform_token, String platform_secret, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", platform);
            jsonObject.put("platform_token", platform_secret);
            jsonObject.put("sns_uid", "");
            jsonObject.put("sns_nick_name", platform_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // requestUserRelation checks for stored user info, so nothing is sent while no user is
        // logged in.
        requestUserRelation(jsonObject, callback);
    }

    /**
     * Twitter binding sends both the OAuth token and the OAuth token secret. The VK and generic
     * bindings send only one token.
     */
    public void bindTwitterAccount(String nickName, String oauth_token, String oauth_token_secret, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "twitter");
            jsonObject.put("platform_token", oauth_token);
            jsonObject.put("platform_secret", oauth_token_secret);
            jsonObject.put("sns_uid", "");
            jsonObject.put("sns_nick_name", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestUserRelation(jsonObject, callback);
    }

    /**
     * VK binding sends the OAuth token and nickname under platform "vk".
     */
    public void bindVkAccount(String nickName, String oauth_token, final RequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "vk");
            jsonObject.put("platform_token", oauth_token);
            jsonObject.put("sns_uid", "");
            jsonObject.put("sns_nick_name", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestUserRelation(jsonObject, callback);
    }

    /**
     * 绑定email账号
     */
    public void bindEmailAccount(String email, String password, final RequestCallback callback){
        // Email binding uses the address as sns_nick_name as well and sends the password as "pwd".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "email");
            jsonObject.put("email", email);
            jsonObject.put("pwd", password);
            jsonObject.put("sns_nick_name", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestUserRelation(jsonObject, callback);
    }

    /**
     * Common path for all four bind calls. Without stored user info nothing is sent, and onFailure
     * fires at once. A 200 reply is handled like a login: it rebuilds SdkState.currentUser, saves
     * the recent login, stores the raw body, and returns the current user with code "0".
     */
    private void requestUserRelation(JSONObject jsonObject, final RequestCallback callback) {
        if(!SdkUtils.hasUserInfo()) {
            if(callback != null) {
                callback.onFailure(new SdkException("User info is null"));
            }
            return;
        }
        // Every binding goes to the single /relation/UserRela endpoint; the platform field in the
        // body tells the cases apart.
        String service_url = AppConfig.getInstance().serverUrl + "/relation/UserRela";
        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.getJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        // On success, the reply body, which carries the bound account's login
                        // data, replaces the current session in the same way postRequest does.
                        JSONObject bodyObject = resultObject.getJSONObject("body");
                        onLoginSuccess(bodyObject);

                        String userSaveStr = bodyObject.toString();
                        saveCurrentUser(userSaveStr);
                        if (callback != null) {
                            callback.onResult(SdkState.currentUser, "0", "");
                        }
                    } else {
                        // A rejected binding leaves SdkState.currentUser alone. Instead, a fresh
                        // SdkState.pendingUser carries the server's code and message and is
                        // returned through onResult, so callers must check its errorCode rather
                        // than wait for onError. getString throws when errorMsg is missing, which
                        // sends control to the catch.
                        SdkState.pendingUser = new LoginInfo();
                        SdkState.pendingUser.setErrorCode(headerObject.optInt("errorCode")+"");
                        SdkState.pendingUser.setErrorMsg(headerObject.getString("errorMsg"));
                        if (callback != null) {
                            callback.onResult(SdkState.pendingUser, "", "");
                        }
                    }
                } catch (JSONException e){
                    Log.e("HttpService", "Init SystemCache.userInfo fail!");
                    if (callback != null) {
                        callback.onError("", "");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    // Unlike postRequest, this handler drops Volley's message and reports a fixed
                    // text.
                    callback.onFailure(new SdkException("Network is error"));
                }
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * Turns the body's "muti_info" array into LinkedAccount entries, each marked verified. A null
     * loginInfo makes it return with no change, and a null data or a missing key gives an empty
     * list. If the key holds something other than an array, getJSONArray throws and the method
     * returns without setting linkedAccounts.
     */
    private void parseMultiAccounts(LoginInfo loginInfo, JSONObject data) {
        if(loginInfo == null) {
            return;
        }
        List<LinkedAccount> accountLists = new ArrayList<>();
        if(data == null || !data.has("muti_info")) {
            loginInfo.linkedAccounts = accountLists;
            return;
        }
        JSONArray arrayInfos = null;
        try{
            arrayInfos = data.getJSONArray("muti_info");
        } catch (JSONException e){
            e.printStackTrace();
            return;
        }
        // An empty array skips the loop and ends with the same empty list as a missing key.
        if(arrayInfos != null && arrayInfos.length() > 0) {
            int count = arrayInfos.length();
            for(int i = 0; i < count; i ++) {
                try {
                    LinkedAccount account = new LinkedAccount();
                    // An element that is not a JSON object fails this cast with
                    // ClassCastException. The JSONException catch below does not handle it, so it
                    // reaches the catch in saveUserInfo and linkedAccounts is not set.
                    JSONObject object = (JSONObject) arrayInfos.get(i);
                    account.verified = true;
                    account.platform = object.optString("platform");
                    account.username = object.optString("uname");
                    account.nickname = object.optString("nick_name");

                    // optString turns a JSON null into the text "null", and this check maps that
                    // text, in any letter case, to "". For example, {"uname": null} becomes
                    // username "".
                    if(account.username == null || account.username.equalsIgnoreCase("null")) {
                        account.username = "";
                    }
                    if(account.nickname == null || account.nickname.equalsIgnoreCase("null")) {
                        account.nickname = "";
                    }

                    // An element whose reads throw JSONException is skipped, and the loop moves on
                    // to the next one.
                    accountLists.add(account);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
            loginInfo.linkedAccounts = accountLists;
            return;
        }
        loginInfo.linkedAccounts = accountLists;
    }

    /**
     * 获取历史登陆用户
     */
    public void fetchLoginHistory(final RequestCallback callback){
        // Fetches the login history in a single request: page 1 with up to 500 entries.
        String service_url = AppConfig.getInstance().serverUrl + "/login/history";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("page_limit", 500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")) {
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        // "retinfo" is read with optJSONObject, and historylist is taken from
                        // inside it.
                        JSONObject dataObject = bodyObject.optJSONObject("retinfo");

                        // A missing or empty "historylist" falls through to onError with the
                        // header's code and message, even when that code is 200.
                        Object history = dataObject.opt("historylist");
                        if(history != null) {
                            JSONArray historyJson = (JSONArray)history;
                            if (historyJson.length() > 0) {
                                List<LoginHistory> list = new ArrayList<LoginHistory>();
                                for(int i = 0 ; i < historyJson.length() ; i++){
                                    // Each entry's fields are read with optString, so a missing
                                    // field becomes "" rather than stopping the parse.
                                    JSONObject historyObject = (JSONObject)historyJson.get(i);
                                    LoginHistory loginHistory = new LoginHistory();
                                    loginHistory.name = historyObject.optString("nickname");
                                    loginHistory.platform = historyObject.optString("platform");
                                    loginHistory.time = historyObject.optString("update_time");
                                    loginHistory.uid = historyObject.optString("uid");
                                    loginHistory.third_uid = historyObject.optString("third_uid");
                                    list.add(loginHistory);
                                }
                                // onResult gets a List<LoginHistory> in the order the server sent
                                // it.
                                callback.onResult(list, "", "");
                                return;
                            }
                        }
                    } 
                    callback.onError(headerObject.optString("errorCode"), headerObject.optString("errorMsg"));
                } catch (JSONException e){
                    callback.onError("", "");
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                // This handler calls callback without a null check, so callers must pass a
                // callback.
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * 重置账号密码
     */
    public void resetPassword(String oldPassword, String pwd, final RequestCallback callback){
        // Changes the password by sending the old and new values. On success onResult gets an
        // empty string. Any other reply reports the header's errorCode and errorMsg as strings,
        // which are empty when missing.
        String service_url = AppConfig.getInstance().serverUrl + "/password/reset";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_pwd", oldPassword);
            jsonObject.put("new_pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")) {
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            callback.onResult("", "", "");
                            return;
                        }
                    }
                    callback.onError(headerObject.optString("errorCode"), headerObject.optString("errorMsg"));
                } catch (JSONException e){
                    callback.onError("", "");
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * 获取安全邮箱
     */
    public void fetchSafeEmail(final RequestCallback callback){
        // Reads the account's safe email with no request body. Success returns the body's
        // safe_email string. Every other reply ends in onError with empty strings, so the server's
        // code is not passed on.
        String service_url = AppConfig.getInstance().serverUrl + "/safe/email";
        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")) {
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            callback.onResult(bodyObject.optString("safe_email"), "", "");
                            return;
                        }
                    }
                    callback.onError("","");
                } catch (JSONException e){
                    callback.onError("", "");
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        sdkHttpClient.sendJson(null);
    }

    public void bindSafeEmail(String email, final RequestCallback callback){
        // Asks to bind a safe email, sending the language the server should use for its mail. Here
        // onResult gets send_email_status as a string; the unbind call returns it as an int.
        String service_url = AppConfig.getInstance().serverUrl + "/safe/emailBind";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("safe_email", email);
            jsonObject.put("lang", AppConfig.getInstance().language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")) {
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            callback.onResult(bodyObject.optString("send_email_status"), "", "");
                            return;
                        }
                    }
                    // Only the header code is passed on, as a string. A missing code becomes "0",
                    // and the message is always empty.
                    callback.onError(headerObject.optInt("errorCode")+"","");
                } catch (JSONException e){
                    callback.onError("", "");
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    public void unbindSafeEmail(final RequestCallback callback){
        // Unbind sends only the language. The reply handling matches sendForgotPasswordEmail,
        // including the getString calls whose missing fields send control to the catch.
        final String service_url = AppConfig.getInstance().serverUrl + "/safe/emailUnbind";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", AppConfig.getInstance().language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.getJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            callback.onResult(bodyObject.optInt("send_email_status"), "", "");
                            return;
                        }
                    }
                    if(callback != null){
                        callback.onError(headerObject.getString("errorCode"), headerObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError("", "");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure(new SdkException(volleyError.getMessage()));
                }
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * 获取支持的支付方式和道具
     */
    public void fetchPayPackages(final RequestCallback callback){
        String service_url = AppConfig.getInstance().serverUrl + "/pay/allPackage";
        // No request is sent without user info. The failure comes back through onFailure, not
        // onError.
        if(!SdkUtils.hasUserInfo()) {
            if(callback != null) {
                callback.onFailure(new SdkException("UserInfo is null."));
            }
            return;
        }

        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject resultObject = null;
                try {
                    resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    // Any header code other than 200 ends at once in onError with empty strings,
                    // before the body is read.
                    if(200 != headerObject.optInt("errorCode")){
                        callback.onError("", "");
                        return;
                    }

                    // Only the first element of "package_all" is read. Each entry of its "package"
                    // array becomes one map key, its pay_way, mapped to the PayInfoDetail list
                    // built from its "price" array. When two entries share a pay_way, only the
                    // later list stays in the map. An entry without "price" maps to an empty list.
                    JSONObject bodyObject = resultObject.optJSONObject("body");
                    if(bodyObject.has("package_all")){
                        SdkUtils.logInfo("paymentCallback", "has package_all");
                        Map<String,List<PayInfoDetail>> hash = new HashMap<String,List<PayInfoDetail>>();
                        JSONArray packageAll = bodyObject.getJSONArray("package_all");
                        // An empty package_all array, or an empty package array, falls through to
                        // the no-products onError below.
                        if (packageAll.length() > 0) {
                            JSONObject packageAllObj = (JSONObject) packageAll.get(0);
                            JSONArray packages = packageAllObj.getJSONArray("package");
                            if (packages.length() > 0) {
                                SdkUtils.logInfo("paymentCallback", "has package_all package");
                                //新商品支付
                                for(int i=0;i < packages.length();i++){
                                    JSONObject packageObj = (JSONObject) packages.get(i);
                                    // getString throws on any missing field, here or in the price
                                    // loop. A single incomplete entry therefore aborts the whole
                                    // parse and ends in onError through the catch.
                                    String pay_way = packageObj.getString("pay_way");
                                    String pay_way_url = packageObj.getString("pay_url");
                                    SdkUtils.logInfo("paymentCallback", pay_way + " " + i);
                                    List<PayInfoDetail> detailList = new ArrayList<PayInfoDetail>();
                                    if(packageObj.has("price")){
                                        JSONArray prices = packageObj.getJSONArray("price");
                                        for(int j = 0;j < prices.length();j++){
                                            JSONObject price = (JSONObject) prices.get(j);
                                            PayInfoDetail detail = new PayInfoDetail();
                                            detail.id = price.getString("id");
                                            detail.game_appid = price.getString("game_appid");
                                            detail.os = price.getString("os");
                                            detail.pay_way = price.getString("pay_way");
                                            // pay_url comes from the enclosing package, not from
                                            // the price entry, so every detail under one package
                                            // shares the same URL.
                                            detail.pay_way_url = pay_way_url;
                                            detail.channel = price.getString("channel");
                                            detail.product_id = price.getString("product_id");
                                            detail.amount = price.getString("amount");
                                            detail.country = price.getString("country");
                                            detail.currency = price.getString("currency");
                                            detail.game_coins = price.getString("game_coins");
                                            detail.description = price.getString("description");
                                            detailList.add(detail);
                                        }
                                    }
                                    SdkUtils.logInfo("paymentCallback", "list size " + detailList.size());
                                    hash.put(pay_way,detailList);
                                }
                                // The same map object is stored in SdkState.payInfoDetails and
                                // passed to the callback, so changes made through either reference
                                // are seen by both.
                                SdkState.payInfoDetails = hash;
                                callback.onResult(hash, "", "");
                                return;
                            }
                        }
                    }

                    // 没有可用的商品
                    callback.onError("", "");
                } catch (JSONException e){
                    Log.e("HttpService", "getPackageInfo() fail!");
                    callback.onError("", "");
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        sdkHttpClient.sendJson(null);
    }

    /**
     * 下单
     */
    public void placeOrder(String payWay, String serverId, String guid, String productId, String ext, final RequestCallback callback){
        // Places an order for a product on the given server and role, passing ext through as
        // given. Without user info, onFailure fires and nothing is sent. Success yields the body's
        // sdk_order_id string, and every other reply gives onError with empty strings.
        String service_url = AppConfig.getInstance().serverUrl + "/pay/PlacedOrder";
        if(!SdkUtils.hasUserInfo()) {
            if(callback != null) {
                callback.onFailure(new SdkException("UserInfo is null."));
            }
            return;
        }



        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_id", serverId);
            jsonObject.put("role_id", guid);
            jsonObject.put("pay_way", payWay);
            jsonObject.put("product_id", productId);
            jsonObject.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        // A 200 header alone is not enough; the body status must also be "success"
                        // before the order id is returned.
                        if ("success".equalsIgnoreCase(status)) {
                            callback.onResult(bodyObject.optString("sdk_order_id"), "", "");
                            return;
                        }
                    }
                    callback.onError("","");
                } catch (JSONException e){
                    Log.e("HttpService", "sendOrder() fail!");
                    callback.onError("", "");
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * Fills the confirmation body from a purchase. The developer payload is sent as sdk_order_id,
     * and the signature and raw purchase data go along as trace_signature and trace_data.
     * reqFromServer is passed through as requestFrom.
     */
    public void confirmGooglePurchase(PurchaseInfo purchase, int reqFromServer, final RequestCallback callback) {
        // 请求数据（pay_way, product_id, sdk_order_id, google_token）
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pay_way", "google");
            jsonObject.put("product_id", purchase.getProductId());
            jsonObject.put("sdk_order_id", purchase.getDeveloperPayload());
            jsonObject.put("google_token", purchase.getToken());
            jsonObject.put("google_order_id", purchase.getOrderId());
            jsonObject.put("trace_signature",purchase.getSignature()); //google验证
            jsonObject.put("trace_data",purchase.getPurchaseData());   //google验证
            jsonObject.put("requestFrom",reqFromServer);
        } catch (JSONException e){
            e.printStackTrace();
        }

        // The Google and ONE store confirmations share one reply handler, so both map order states
        // to the same result codes.
        confirmPayment(jsonObject, callback);
    }

    /**
     * Same body shape as confirmGooglePurchase, under pay_way "onestore". purchase_id and
     * one_order_id take the place of the token and order id.
     */
    public void confirmOneStorePurchase(PurchaseData purchase, int reqFromServer, final RequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pay_way", "onestore");
            jsonObject.put("product_id", purchase.getProductId());
            jsonObject.put("sdk_order_id", purchase.getDeveloperPayload());
            jsonObject.put("purchase_id", purchase.getPurchaseId());
            jsonObject.put("one_order_id", purchase.getOrderId());
            jsonObject.put("trace_signature",purchase.getSignature());
            jsonObject.put("trace_data",purchase.getPurchaseData());
            jsonObject.put("requestFrom",reqFromServer);
        } catch (JSONException e){
            e.printStackTrace();
        }

        confirmPayment(jsonObject, callback);
    }

    /**
     * Shared confirmation for Google and ONE store purchases. The result reaches the callback as a
     * numeric SDK code in string form: through onResult when the body status is "success", and
     * through onError otherwise.
     */
    private void confirmPayment(JSONObject jsonObject, final RequestCallback callback) {
        String service_url = AppConfig.getInstance().serverUrl + "/pay/confirm";
        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                // The starting value is never reported. The success branch and the error switch
                // both assign errCode before using it, and the other branches send fixed codes.
                int errCode = 1000006;
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！");
                        return;
                    }
                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            // 将订单状态映射为SDK结果码
                            int order_status = bodyObject.optInt("order_status");
                            // Maps order_status to the reported code. 10000 gives 1000100. 10001
                            // and 10003 give 1000005. 10002 gives 1000000. 10004 gives 1000006.
                            // 10005 gives 1000012. Anything else, including a missing status read
                            // as 0, gives 1000100. Every one of these arrives through onResult as
                            // a string, so callers must check the value even there.
                            if (10000 == order_status) {
                                errCode = 1000100;
                            } else if (10001 == order_status) {
                                errCode = 1000005;
                            } else if (10002 == order_status) {
                                errCode = 1000000;
                            } else if (10003 == order_status) {
                                errCode = 1000005;
                            } else if (10004 == order_status) {
                                errCode = 1000006;
                            } else if (10005 == order_status) {
                                errCode = 1000012;
                            } else {
                                errCode = 1000100;
                            }
                            callback.onResult(errCode+"","","");
                        } else if (callback != null) {
                            callback.onError("1000100", "");
                        }
                    } else {
                        // 将服务器错误码映射为SDK结果码
                        switch (headerObject.optInt("errorCode")) {
                            case 100011:
                            case 100013:
                                errCode = 1000100;
                                break;
                            case 100012:
                            case 100015:
                            case 100016:
                                errCode = 1000004;
                                break;
                            case 100014:
                                errCode = 1000006;
                                break;
                            default:
                                errCode = 1000100;
                        }

                        SdkUtils.logWarn("HttpService", "checkPay() return result:" + result);
                        if(callback != null){
                            callback.onError(errCode+"","");
                        }
                    }
                } catch (JSONException e){
                    // A reply that is not JSON is also reported as 1000100.
                    if(callback != null){
                        callback.onError("1000100","");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                callback.onFailure(new SdkException("Network is error"));
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * 获取订单列表
     */
    public void fetchOrderList(final int page, final int pageLimit, final RequestCallback callback){
        // Requires stored user info before sending. page and pageLimit go to the server unchanged.
        String service_url = AppConfig.getInstance().serverUrl + "/pay/orderList";
        if(!SdkUtils.hasUserInfo()) {
            if(callback != null) {
                callback.onFailure(new SdkException("UserInfo is null."));
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("page_limit", pageLimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SdkHttpClient sdkHttpClient = new SdkHttpClient(service_url, null, new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // 校验返回数据
                    if(!resultObject.has("header") || !resultObject.has("body")){
                        callback.onError("", "数据格式不正确！不包含header或body");
                        return;
                    }

                    JSONObject headerObject = resultObject.optJSONObject("header");
                    if(200 == headerObject.optInt("errorCode")){
                        JSONObject bodyObject = resultObject.optJSONObject("body");
                        String status = bodyObject.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            // An empty "orders" array reaches the callback as onResult(null). A
                            // missing array throws, which the catch below reports as a parse
                            // error.
                            JSONArray jsonArray = bodyObject.optJSONArray("orders");
                            if (jsonArray.length() <= 0) {
                                if (callback != null) {
                                    callback.onResult(null, "", "");
                                }
                                return;
                            }
                            // The returned page records the requested page number, and totalCount
                            // holds the requested pageLimit. The details come from JsonMapper,
                            // which maps each element of the orders array onto
                            // PayHistoryInfoDetail.
                            PayHistoryPage payHistoryPage = new PayHistoryPage();
                            payHistoryPage.page = page;
                            payHistoryPage.totalCount = pageLimit;
                            payHistoryPage.setDetails((List<PayHistoryInfoDetail>)JsonMapper.getInstance().parseJsonArray(jsonArray.toString(),new PayHistoryInfoDetail()));
                            if (callback != null) {
                                callback.onResult(payHistoryPage, "", "");
                                return;
                            }
                        }
                    }
                    // Reached for a non-200 header or a non-success status. A 200 header with a
                    // failing status therefore reports code "200" with the validation message.
                    if(callback != null) {
                        callback.onError(headerObject.optInt("errorCode")+"", "数据校验失败");
                    }
                } catch (Exception e){
                    if (callback != null) {
                        callback.onError("", "数据解析异常!");
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure(new SdkException("Network is error"));
                }
            }
        });
        sdkHttpClient.sendJson(jsonObject);
    }

    /**
     * 获取ip归属地
     */
    public void fetchIpInfo(){
        // Runs on its own thread because HttpURLConnection does blocking I/O, which Android does
        // not allow on the main thread. The results are written straight into AppConfig fields,
        // and there is no callback or other signal when they are set. Any failure, including a
        // non-200 status, is printed and leaves the earlier values in place.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(AppConfig.getInstance().ipInfoUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only HTTP 200 is read. Any other status skips parsing without reporting
                    // anything.
                    if(HttpURLConnection.HTTP_OK == connection.getResponseCode()){
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;

                        // Copies the body in 1 KB chunks until read returns -1, then decodes the
                        // whole buffer as UTF-8 in one step. This keeps multi-byte characters
                        // intact even when they are split across chunks.
                        while( -1 != (len = inputStream.read(buffer))){
                            byteArrayOutputStream.write(buffer, 0 ,len);
                            byteArrayOutputStream.flush();
                        }
                        String result = byteArrayOutputStream.toString("utf-8");
                        SdkUtils.logInfo("HttpService", "请求结果="+result);
                        JSONObject resultObject = new JSONObject(result);
                        AppConfig.getInstance().ip = resultObject.optString("ip");
                        // country is set through a setter, while ip, city and region are plain
                        // field writes.
                        AppConfig.getInstance().setCountry(resultObject.optString("country"));
                        AppConfig.getInstance().city = resultObject.optString("city");
                        AppConfig.getInstance().region = resultObject.optString("region");
                        SdkUtils.logInfo("HttpService", "请求结果=" + AppConfig.getInstance().country);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Builds a query-string request rather than a JSON body. It carries fixed action parameters,
     * the derived ask_type, an optional uid from SdkState.pendingUser, the URL-encoded email and
     * description, and a sign over the language, ask_type and app secret.
     */
    public void submitSupportRequest(String email,String desc,int askType,final RequestCallback callback){
        StringBuilder builder = new StringBuilder("a=Custom&m=ForbiddenUserAsk");
        int loginState = 0;
        // ask_type is derived as follows. askType 2 gives 2. askType 1 gives 1 only when
        // SdkState.pendingUser has sessionKey "-13", and 0 otherwise. Any other askType gives 0.
        // For example, askType 1 with sessionKey "-14" sends ask_type=0.
        if (askType == 1) {
            if (SdkState.pendingUser != null) {
                if ("-13".equals(SdkState.pendingUser.sessionKey)) {
                    loginState = 1;
                }else if ("-14".equals(SdkState.pendingUser.sessionKey)) {
                    loginState = 0;
                }
            }else {
                loginState = 0;
            }
        }else if(askType == 2){
            loginState = 2;
        }
        builder.append("&ask_type=").append(loginState);
        // The uid is added only when pendingUser exists and its uid is non-empty. Otherwise the
        // parameter is left out.
        if (SdkState.pendingUser != null) {
            if (!TextUtils.isEmpty(SdkState.pendingUser.uid)) {
                builder.append("&uid=").append(SdkState.pendingUser.uid);
            }
        }
        // User text is URL-encoded so that an "&" or "=" typed into it cannot split or add query
        // parameters.
        builder.append("&contact_email=").append(urlEncode(email));
        builder.append("&desc=").append(urlEncode(desc));

        StringBuilder sign = new StringBuilder();
        // The signed string is the language, the ask_type digit and appSecret joined with no
        // separator. With language "en" and ask_type 1, it begins "en1".
        sign.append(AppConfig.getInstance().language).append(loginState).append(AppConfig.getInstance().appSecret);
        builder.append("&sign=").append(SignUtils.sign(sign.toString()));
        // Sent with sendRequest and an empty parameter map, not sendJson. The reply is a flat object
        // with "status" and "askid", not the header/body envelope.
        SdkHttpClient sdkHttpClient = new SdkHttpClient(AppConfig.getInstance().serverUrl + "?" + builder, new HashMap<String, String>(), new SdkHttpClient.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply is read as a flat object. getString throws when "status" or
                    // "askid" is missing, and the catch turns that into onError.
                    String status = jsonObject.getString("status");
                    // Any status other than "ok", and any missing field, ends in onError.
                    if (!"ok".equalsIgnoreCase(status)) {
                        callback.onError("", "");
                        return;
                    }
                    String askid = jsonObject.getString("askid");
                    callback.onResult(askid, "", "");
                }catch (Exception e){
                    callback.onError("", "");
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network failures are reported here with an empty message.
                callback.onFailure(new SdkException(""));
            }
        });
        sdkHttpClient.sendRequest();

    }

    /**
     * Returns "" for null or empty input. Otherwise it form-encodes the text as UTF-8, so "a b@c"
     * becomes "a+b%40c". Java guarantees UTF-8 support, so the empty catch is not expected to run.
     */
    private String urlEncode(String targetStr) {
        if (targetStr == null || TextUtils.isEmpty(targetStr)) {
            return "";
        }
        try {
            targetStr = URLEncoder.encode(targetStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return targetStr;
    }
}
