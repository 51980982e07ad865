// Stand-in for the host's application object as the plug-ins reach it.
package meri.pluginsdk;

import android.content.Context;

public class PluginApplication {
    static Context context;

    public static Context getApplicationContext() {
        return context;
    }
}
