package pay.safety.ui;

import android.graphics.drawable.Drawable;

/**
 * Data holder describing an application entry: package name, launch activity name, label, icon,
 * sort order and two flags. Has no logic of its own.
 */
public class AppEntry{
		public String packageName;
		/**
		 * When null, AppLauncher starts the package's launcher activity instead of a named class.
		 */
		public String activityName;
		public String label;
		public Drawable icon;
		public int sortOrder;
		public boolean installed;
		public boolean enabled;
}
