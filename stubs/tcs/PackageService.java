// Stand-in for the host's package service (service 12): installed-app info from the Android PackageManager.
package tcs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageService {
    private final Context context;

    public PackageService(Context context) {
        this.context = context;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /** Null when the package is not installed. */
    public AppInfo getAppInfo(String packageName, int flags) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkg = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            AppInfo info = new AppInfo();
            ApplicationInfo app = pkg.applicationInfo;
            if (app != null) {
                info.name = String.valueOf(app.loadLabel(pm));
                info.icon = app.loadIcon(pm);
            }
            if (pkg.signatures != null && pkg.signatures.length > 0) {
                info.signature = pkg.signatures[0].toCharsString();
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
