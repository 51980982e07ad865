// Stand-in for the host's display configuration.
package tcs;

import meri.pluginsdk.PluginApplication;

public class DisplayConfig {

    public static int screenWidth;

    public static void init() {
        screenWidth = PluginApplication.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
}
