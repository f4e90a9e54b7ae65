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
            // Orientation follows the SDK status: only statuses 0, 6, 8 and 11 get sensor
            // landscape, and any other value falls back to portrait.
            switch (SdkState.sdkStatus) {
                case 0:
                case 6:
                case 8:
                case 11:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
