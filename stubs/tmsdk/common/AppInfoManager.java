// Stand-in for the host's app info manager, over the package manager.
package tmsdk.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import meri.pluginsdk.PluginApplication;
import tcs.AppInfo;

public class AppInfoManager {

    private static final AppInfoManager instance = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return instance;
    }

    /**
     * flags 16 asks for the signature (hex of the first signing certificate). Null when the
     * package is not installed.
     */
    public AppInfo getAppInfo(String packageName, int flags) {
        PackageManager pm = PluginApplication.getApplicationContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, (flags & 16) != 0 ? PackageManager.GET_SIGNATURES : 0);
            AppInfo info = new AppInfo();
            info.packageName = packageName;
            if (pi.applicationInfo != null) {
                info.name = String.valueOf(pi.applicationInfo.loadLabel(pm));
            }
            if (pi.signatures != null && pi.signatures.length > 0) {
                info.signature = pi.signatures[0].toCharsString();
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
