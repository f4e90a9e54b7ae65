package com.calrenor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleExpTest.Available.class)
public class GoogleExpTest {
    @Implements(GoogleApiAvailability.class)
    public static class Available {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    @Test
    public void exp() throws Exception {
        LoginByGoogle screen = Robolectric.buildActivity(LoginByGoogle.class, new Intent()).setup().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
        System.out.println("EXP started=" + (r == null ? null : r.intent + " rc=" + r.requestCode));
        System.out.println("EXP finishing=" + screen.isFinishing() + " result=" + shadowOf(screen).getResultCode());
        System.out.println("EXP bound=" + shadowOf(screen.getApplication()).getBoundServiceConnections().size() + " " + shadowOf(screen.getApplication()).peekNextStartedService());
    }
}
