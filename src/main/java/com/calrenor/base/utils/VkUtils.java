/*
 * Wraps the VK SDK. init sets the SDK up for the application and logs any exception instead of
 * rethrowing it, and login starts a VK login from an activity with the given permission scopes.
 */
package com.calrenor.base.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.vk.sdk.VKSdk;

class VkUtils {
    public static void init(Application application) {
        try {
            VKSdk.initialize(application);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VKUtils", "VK 初始化失败：" + e.getMessage());
        }
    }

    public static void login(Activity activity, String... permissions) {
        VKSdk.login(activity, permissions);
    }
}
