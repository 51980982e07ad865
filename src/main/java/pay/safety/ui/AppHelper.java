package pay.safety.ui;

import android.content.Intent;

import tcs.PackageService;

/**
 * Package lookups through the host's package service.
 */
public class AppHelper {
    /**
     * The class name of the package's launcher activity, or null when it has none or is not
     * installed.
     */
    public static String getActivityName(PackageService packageService, String packageName) {
        Intent launch = packageService.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        return launch.getComponent().getClassName();
    }
}
