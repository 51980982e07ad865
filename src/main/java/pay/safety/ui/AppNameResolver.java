package pay.safety.ui;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tcs.AppInfo;
import tcs.PackageService;

/**
 * Converts a list of application package names into a single comma-separated display string by looking up each app's label.
 * Falls back to the package name itself when no label is found, and clears the provided AtomicBoolean to signal that the resolution was incomplete.
 * A single-entry list that NameLookup can resolve directly returns that name when it is not empty.
 * Names are kept in the order of the input list.
 */

public class AppNameResolver {
    /**
     * hasAllName is only ever cleared, so the caller must set it true first. It must be non-null
     * whenever a label is missing.
     */
    public static String resolveNames(List<String> packageList,
	    AtomicBoolean hasAllName) {
	StringBuilder sBuilder = new StringBuilder();
	String result = "";
	if (packageList != null) {
	    // 列表中只有一个元素时先尝试直接解析名称
	    if ((packageList.size() == 1)) {
		String address = packageList.get(0);
		// The shortcut applies only to a single entry. An empty name falls through to the label
		// lookup.
		if (NameLookup.canResolve(address, null)) {
		    result = NameLookup.resolve(address);
		    if (!TextUtils.isEmpty(result))
			return result;
		}
	    }

	    for (String pkgName : packageList) {
		PackageService packageService = (PackageService) PluginHolder.pluginEnv
			.getService(12);
		AppInfo appInfo = packageService.getAppInfo(pkgName, 0);
		if (appInfo == null || TextUtils.isEmpty(appInfo.name)) {
		    hasAllName.set(false);
		    sBuilder.append(pkgName).append(",");
		    continue;
		}
		sBuilder.append(appInfo.name).append(",");
	    }

	    if (sBuilder.length() > 0) {
		// Drops the trailing comma. A null or empty list gives an empty string.
		result = sBuilder.substring(0, sBuilder.length() - 1);
	    }
	}
	return result;
    }
}
