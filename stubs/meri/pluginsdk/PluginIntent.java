// Stand-in for the host's plug-in intent: an Intent that names a plug-in page id, or wraps an ordinary Intent.
package meri.pluginsdk;

import android.content.Intent;

public class PluginIntent extends Intent {
    public static final String EXTRA_PAGE_ID = "plugin_page_id";
    public static final String EXTRA_LAUNCH_MODE = "plugin_launch_mode";

    public PluginIntent() {
    }

    public PluginIntent(int pageId) {
        putExtra(EXTRA_PAGE_ID, pageId);
    }

    public PluginIntent(Intent intent) {
        super(intent);
    }

    public int getPageId() {
        return getIntExtra(EXTRA_PAGE_ID, 0);
    }

    public void setLaunchMode(int launchMode) {
        putExtra(EXTRA_LAUNCH_MODE, launchMode);
    }
}
