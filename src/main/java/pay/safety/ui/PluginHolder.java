package pay.safety.ui;

import android.content.ContentResolver;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginProvider;

/**
 * Host handles shared by the helpers: the plug-in's host, its database and the system content
 * resolver.
 */
public class PluginHolder {
    public static PluginContext pluginEnv;
    public static PluginProvider provider;
    public static ContentResolver contentResolver;

    /**
     * Each half calls this from its own start (foreground true, background false); both halves
     * reach the same host, database and resolver.
     */
    public static void init(boolean foreground, BasePlugin plugin) {
        pluginEnv = plugin.getPluginContext();
        provider = pluginEnv.getProvider();
        contentResolver = pluginEnv.getApplicationContext().getContentResolver();
    }
}
