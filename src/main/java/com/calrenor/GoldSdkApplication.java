package com.calrenor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.SdkUtils;
import com.twitter.sdk.android.core.Twitter;

/**
 * Application base class that starts the SDK's third-party services once per process and tracks
 * activity visibility. onCreate initializes Facebook, Twitter, VK and AppHelper, configures Adjust
 * from string resources, and then registers ActivityTracker. The tracker forwards resume and pause
 * to Adjust and records the task of each started activity. It also counts started activities to
 * log when the app goes to the background and when it comes back. onConfigurationChanged refreshes
 * AppHelper's locales before the framework handles the change.
 */
public class GoldSdkApplication extends MultiDexApplication {
    private Context appContext;
    private GoldSdkApplication application;
    public int taskId = 0;

    public void onCreate() {
        super.onCreate();
        appContext = this;
        application = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Twitter.initialize(this);
        SdkUtils.initVk(this);
        AppHelper.init(this);

        // Adjust setup errors, such as a missing token resource, are caught and printed, so
        // startup continues without Adjust.
        try {
            String appToken = getApplicationContext().getResources().getString(SdkUtils.getResourceId("string","sdk_adjust_app_token"));
            int trackerToken  = SdkUtils.getResourceId("string","sdk_adjust_tracker_token");
            // Debug mode selects Adjust's sandbox environment; otherwise production is used.
            String envir = SdkUtils.isDebugMode()? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(getApplicationContext(), appToken, envir);
            // A zero resource id means no tracker string is defined, so the default tracker is
            // left unset.
            if(trackerToken != 0)
                config.setDefaultTracker(getApplicationContext().getResources().getString(trackerToken));
            config.setEventBufferingEnabled(false);
            Adjust.onCreate(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(new ActivityTracker());
    }



    public void onConfigurationChanged(Configuration newConfig) {
        AppHelper.updateLocales(newConfig);
        super.onConfigurationChanged(newConfig);
    }




    public void setTaskId(int id) {
        this.taskId = id;
    }

    private final static class ActivityTracker implements ActivityLifecycleCallbacks {

        /**
         * A value of -1 means no activity has started yet, so the first start is not logged as a
         * return. Example: start moves -1 to 1; stop moves 1 to 0 and logs background; the next
         * start sees 0, logs restore and moves to 1.
         */
        private int activeCount;
        ActivityTracker(){
            activeCount = -1;
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityResumed(Activity activity){
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity){
            Adjust.onPause();
        }


        public void onActivityStarted(Activity activity) {
            ((GoldSdkApplication) activity.getApplication()).setTaskId(activity.getTaskId());
            if(activeCount == 0) {
                Log.e("SDKApplication", "onActivityStarted restore");
            }

            if (activeCount == -1) {
                activeCount = 0;
            }
            activeCount++;

        }

        public void onActivityStopped(Activity activity) {

            activeCount--;
            if(activeCount == 0) {
                Log.e("SDKApplication","onActivityStopped sdk_enterback");
            }

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {

        }
    }
}
