/*
 * Static entry point through which a host game calls the SDK. Most calls turn their arguments into
 * string extras on an Intent and start one of the SDK's activities, many through
 * startActivityWithParams. Permission checks use startActivityForResult, so the outcome returns to
 * the caller's onActivityResult with the given request code. Setup, language, assistant and
 * version calls go straight to SdkUtils, and the token-based tracking calls go to Adjust.
 * setSdkInterfaceImpl stores the host's implementation in a static SdkState field.
 */
package com.calrenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.calrenor.activity.FBShareActivity;
import com.calrenor.activity.LoginActivity;
import com.calrenor.activity.LoginHistoryActivity;
import com.calrenor.activity.PayGameShopActivity;
import com.calrenor.activity.PermissionsActivity;
import com.calrenor.activity.PersonCenterActivity;
import com.calrenor.activity.PersonalInfoActivity;
import com.calrenor.activity.ShareByTwitterActivity;
import com.calrenor.activity.UserAutoLogin;
import com.calrenor.base.utils.SdkState;
import com.calrenor.base.utils.SdkUtils;

import java.util.HashMap;

public class GoldSdk {

    public static void init(Context context,Boolean fbLog,GoldSdkConstant.Language language) {
        SdkUtils.init(context,fbLog, language);
    }

    public static void setSdkInterfaceImpl(GoldSdkInterface sdkInterface) {
        SdkState.sdkInterface = sdkInterface;
    }

    /**
     * The batch form passes both arrays unchecked and marks the request with type "init".
     */
    public static void checkPermissions(Activity activity, int requestCode, String[] permissions, String[] notice) {
        Intent intent = new Intent();
        intent.putExtra("permissions", permissions);
        intent.putExtra("notice", notice);
        intent.putExtra("type", "init");
        intent.setClass(activity, PermissionsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void checkPermissions(Activity activity, int requestCode, String permission, String notice) {
        // Empty input is only logged. No activity starts, so the caller's onActivityResult is not
        // called for this request code.
        if (TextUtils.isEmpty(permission) || TextUtils.isEmpty(notice)) {
            Log.e("SDK_checkPermissions", "permission and notice is not null");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("permissions", new String[]{permission});
        intent.putExtra("notice", new String[]{notice});
        intent.putExtra("type", "single");
        intent.setClass(activity, PermissionsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onDestroy() {
        SdkUtils.onDestroy();

    }

    public static void showAssistant(Activity activity, int direction, boolean visiable) {
        SdkUtils.showAssistant(activity, direction, visiable);
    }

    public static void login(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // This path hands uitype "0" to UserAutoLogin; showSwitchPage uses "4" with LoginActivity.
        hashMap.put("uitype", "0");
        startActivityWithParams(activity, UserAutoLogin.class, hashMap);
    }

    public static void showSwitchPage(Activity activity) {
        // Until the user is logged in, this only logs an error and returns.
        if (!SdkUtils.isLoggedIn()){
            Log.e("SDK","请先登录SDK");
            return;
        }
        // The history screen opens only when control info is loaded and its history switch is on.
        // Otherwise, including when controlInfo is null, LoginActivity opens with uitype "4".
        if (SdkState.controlInfo != null && SdkState.controlInfo.getHistory_user_onoff_control())
            startActivityWithParams(activity, LoginHistoryActivity.class, null);
        else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uitype", "4");
            startActivityWithParams(activity, LoginActivity.class, map);
        }
    }


    public static void showConnectPage(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("formtype", "game");
        startActivityWithParams(activity, PersonalInfoActivity.class, hashMap);
    }

    public static void purchase(Activity activity, String iapType, String goodsId, String extra, String pricePoint) {
        // Extras are keyed as product_id from iapType, ext from pricePoint, server_id from goodsId
        // and role_id from extra.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("product_id", iapType);
        hashMap.put("ext", pricePoint);
        hashMap.put("server_id", goodsId);
        hashMap.put("role_id", extra);
        startActivityWithParams(activity, PayGameShopActivity.class, hashMap);

    }

    public static void shareLinkByFacebook(Activity activity, String link) {
        Intent intent = new Intent();
        intent.setClass(activity, FBShareActivity.class);
        intent.putExtra("link", link);
        activity.startActivity(intent);
    }

    public static void shareImageByFacebook(Activity activity, String bitmap) {
        Intent intent = new Intent();
        intent.setClass(activity, FBShareActivity.class);

        // Unlike shareLinkByFacebook, this passes the string under "bitmaps" instead of "link" and
        // sets action to 1.
        intent.putExtra("bitmaps", bitmap);
        intent.putExtra("action", 1);
        activity.startActivity(intent);

    }

    public static void trackEvent(Activity activity, String eventTag) {
        SdkUtils.trackEvent(activity, eventTag, null);
    }

    public static void changeLanguage(Context context,GoldSdkConstant.Language language){
        SdkUtils.changeLanguage(context,language);
    }

    public static void showPersonalInfo(Activity activity) {
        startActivityWithParams(activity, PersonCenterActivity.class, null);

    }

    public static String getSdkVersion() {
        return SdkUtils.getSdkVersion();
    }

    public static void trackEvent(String eventToken) {
        // Empty or null tokens are ignored and never reach Adjust.
        if(TextUtils.isEmpty(eventToken))
            return;
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    public static void trackRevenue(String eventToken, double amt, String currency) {
        // Empty tokens and zero or negative amounts are dropped. A missing currency defaults to
        // USD, so trackRevenue(t, 4.99, null) records 4.99 USD.
        if(TextUtils.isEmpty(eventToken) || amt <= 0)
            return;
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(amt,TextUtils.isEmpty(currency) ? "USD" : currency);
        Adjust.trackEvent(event);
    }

    public static void shareByTwitter(Activity activity,String shareText,String imageUrl,String shareUrl){
        Intent intent = new Intent();
        intent.putExtra("share_text",shareText);
        intent.putExtra("share_img_url",imageUrl);
        intent.putExtra("share_link",shareUrl);
        intent.setClass(activity, ShareByTwitterActivity.class);
        activity.startActivity(intent);
    }

    private static void startActivityWithParams(Activity activity, Class<?> cls, HashMap<String, String> hashMap) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        // Each map entry becomes a string extra under the same key; a null map starts the activity
        // with no extras.
        if (hashMap != null) {
            for (String key : hashMap.keySet()) {
                intent.putExtra(key, hashMap.get(key));
            }
            activity.startActivity(intent);
            return;
        }
        activity.startActivity(intent);
    }

}
