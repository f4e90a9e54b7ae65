/*
 * Applies the SDK's shared orientation setting to every screen built on this class, after
 * BasesActivity.onCreate has already made the window fullscreen and checked SDK initialisation.
 */
package com.calrenor.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.calrenor.base.utils.SdkState;

/** 扩展sdk定制的Activity基类 */
public class BaseActivity extends BasesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Orientation follows the game's: any landscape orientation gets sensor landscape, and
            // any other value falls back to portrait.
            switch (SdkState.screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } catch (Exception e) {
            // A failure while requesting the orientation is only printed, so the screen still
            // opens with whatever orientation it already had.
            e.printStackTrace();
        }
    }
}
