package pay.safety.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import meri.pluginsdk.PluginApplication;
import meri.pluginsdk.PluginIntent;
import uilib.components.ToastHelper;

/**
 * Launches the main activity of an application entry, by class name when one is set, otherwise by package.
 * Notifies the host before starting the activity; shows an error toast if no activity can be found.
 */
public class AppLauncher implements Runnable{
	AppEntry entry;

	public AppLauncher(AppEntry entry) {
		this.entry = entry;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// With no activity name, the package plus the LAUNCHER category picks the entry activity.
		if (entry.activityName != null)
			intent.setClassName(entry.packageName, entry.activityName);
		else
			intent.setPackage(entry.packageName);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PluginIntent pi = new PluginIntent(intent);
		try {
			Bundle request = new Bundle();
			// The host is notified before the launch and is not told if the launch then fails.
			request.putInt("todo", 11863024);
			PiPaySecure.getInstance().sendRequest(request, null);
			PiPaySecure.getInstance().startPluginActivity(pi, true);
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught, and it ends in a toast instead of a crash.
			ToastHelper.show(PluginApplication.getApplicationContext(), ResourceHelper.getInstance().getString(R.string.launch_app_failed));
		}
	}
}
