/*
 * A linear scan returns the type of the first table entry whose package equals the argument, using
 * TextUtils.equals, so a null argument matches nothing and gets 4.
 */
package pay.safety.ui;

import android.text.TextUtils;

/**
 * Maps known package names to an app type; any other package is type 4.
 */
public class AppTypeMatcher {
	public static class AppTypeEntry {
		public String packageName;
		public int type;
		
		public AppTypeEntry(String packageName, int type) {
			this.packageName = packageName;
			this.type = type;
		}
	}
	
	/**
	 * Four package names share type 2, so a type value does not identify a single package.
	 */
	protected static final AppTypeEntry[] knownApps = {
		new AppTypeEntry("com.tencent.mm", 1),
		new AppTypeEntry("com.tencent.mqq", 2),
		new AppTypeEntry("com.tencent.androidqq", 2),
		new AppTypeEntry("com.tencent.qq", 2),
		new AppTypeEntry("com.tencent.mobileqq", 2),
		new AppTypeEntry("com.tenpay.android", 3),
	};
	
	public static final int getAppType(String packageName) {
		for (AppTypeEntry app: knownApps) {
			if (TextUtils.equals(packageName, app.packageName))
				return app.type;
		}
		return 4;
	}
}
