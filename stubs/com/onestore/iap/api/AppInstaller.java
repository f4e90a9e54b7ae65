// Stand-in for ONE store IAP's AppInstaller (com.onestore.iap.api), which no registry serves: asks the
// package manager whether the ONE store service app is installed.
package com.onestore.iap.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstaller {
    /** package of the ONE store service app */
    public static final String ONESTORE_SERVICE_PACKAGE = "com.skt.skaf.OA00018282";

    public static boolean isInstalledOneStoreService(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ONESTORE_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
