/*
 * Robolectric shadow for GoogleApiAvailability: a test that names it in @Config(shadows) gets
 * SUCCESS from the availability check, so LoginByGoogle goes on to connect instead of showing
 * Google's dialog.
 */
package com.calrenor.activity;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Google Play services present on the device (Robolectric's has none). */
@Implements(GoogleApiAvailability.class)
public class PlayServicesPresent {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
