package com.calrenor;

import android.app.Application;
import android.content.res.Configuration;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.SdkUtils;
import com.twitter.sdk.android.core.Twitter;

/**
 * Runs the same startup steps as GoldSdkApplication for hosts whose Application cannot extend it;
 * the host calls onCreate and onConfigurationChanged from its own callbacks. Unlike
 * GoldSdkApplication, Adjust always uses the production environment here. No activity lifecycle
 * callbacks are registered, so Adjust resume and pause are not forwarded from this class.
 */
public class GoldSdkApplicationUtils {

    public static void onCreate(Application application) {
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        AppEventsLogger.activateApp(application);
        Twitter.initialize(application);
        SdkUtils.initVk(application);
        AppHelper.init(application);

        // Errors such as a missing app token resource are caught and printed, so the host's
        // startup is not interrupted.
        try {
            String appToken = application.getApplicationContext().getResources().getString(SdkUtils.getResourceId("string","sdk_adjust_app_token"));
            int trackerToken  = SdkUtils.getResourceId("string","sdk_adjust_tracker_token");
            String envir = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(application.getApplicationContext(), appToken, envir);
            if(trackerToken != 0)
                config.setDefaultTracker(application.getApplicationContext().getResources().getString(trackerToken));
            config.setEventBufferingEnabled(false);
            Adjust.onCreate(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only locales are refreshed here; the host's own onConfigurationChanged must still call
     * super.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        AppHelper.updateLocales(newConfig);
    }


}
