// Stand-in for the host program as a plug-in sees it: services, config, database, other plug-ins, routes, pages.
package meri.pluginsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meri.service.conch.ConchService;
import meri.service.optimus.OptimusService;
import tcs.BroadcastCenter;
import tcs.ConversationService;
import tcs.NetworkService;
import tcs.NumberMarkService;
import tcs.PackageService;
import tcs.StateService;
import tcs.SyncService;
import tcs.ThreadPoolService;

public class PluginContext {
    static PluginContext sHost;

    private final Context context;
    private final Map<Integer, Object> services = new HashMap<Integer, Object>();
    private final Map<Integer, BasePlugin> plugins = new HashMap<Integer, BasePlugin>();
    private final Config config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PluginProvider provider;
    private BasePlugin foreground;
    private BasePlugin background;

    public PluginContext(Context context) {
        this.context = context.getApplicationContext();
        sHost = this;
        PluginApplication.context = this.context;
        config = new Config(this.context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE));
        ThreadPoolService threadPool = new ThreadPoolService();
        services.put(4, threadPool);
        services.put(5, new NetworkService(this.context, threadPool));
        services.put(8, new BroadcastCenter());
        services.put(11, new StateService(this.context, threadPool));
        services.put(12, new PackageService(this.context));
        services.put(16, new ConversationService(this.context));
        services.put(17, new ConchService());
        services.put(18, new SyncService());
        services.put(24, new OptimusService());
        services.put(30, new NumberMarkService());
        HostPlugins.install(plugins);
    }

    /** Loads the plug-in as the host does: the background half first, then the foreground half. */
    public void load(BasePlugin background, BasePlugin foreground, boolean install) {
        this.background = background;
        this.foreground = foreground;
        List<SubPlugin> subPlugins = background.createSubPlugins();
        provider = new PluginProvider(context, "plugin.db", subPlugins != null ? subPlugins : new ArrayList<SubPlugin>());
        provider.getWritableDatabase();
        background.onAttach(this, false);
        background.onCreate(this);
        if (install) {
            foreground.onInstall(this, false);
        }
        foreground.onCreate(this);
    }

    public void unload() throws Exception {
        foreground.onDestroy();
        background.onDestroy();
        provider.close();
    }

    public Object getService(int id) {
        return services.get(id);
    }

    public Config getConfig() {
        return config;
    }

    public PluginProvider getProvider() {
        return provider;
    }

    public Context getApplicationContext() {
        return context;
    }

    public BasePlugin getPlugin(int pluginId) {
        return plugins.get(pluginId);
    }

    public BasePlugin getForeground() {
        return foreground;
    }

    public BasePlugin getBackground() {
        return background;
    }

    int invokePlugin(int pluginId, Bundle request, Bundle response) {
        BasePlugin plugin = plugins.get(pluginId);
        return plugin == null ? -1 : plugin.dispatch(pluginId, request, response);
    }

    int asyncInvoke(int pluginId, int event, PluginMessageHandler handler) {
        BasePlugin plugin = plugins.get(pluginId);
        return plugin == null ? -1 : plugin.handleEvent(pluginId, event, handler);
    }

    /** The foreground's todos go to the background's handleAsyncTodo, the background's to the foreground's handleCommand. */
    void sendRequest(BasePlugin from, final Bundle request, final PluginCallbacks.BundleCallback callback) {
        PluginCallbacks.ResultCallback answer = new PluginCallbacks.ResultCallback() {
            public void onResult(Bundle response) {
                if (callback != null) {
                    callback.onResult(request, response);
                }
            }
        };
        BasePlugin to = from == background ? foreground : background;
        if (to == null) {
            if (callback != null) {
                callback.onError(-16, "plug-in half not running", request);
            }
        } else if (to == foreground) {
            foreground.handleCommand(request, answer);
        } else {
            background.handleAsyncTodo(request, answer);
        }
    }

    int manageHandler(BasePlugin from, int event, PluginMessageHandler handler) {
        BasePlugin to = from == background ? foreground : background;
        return to == null ? -1 : to.onMessageEvent(event, handler);
    }

    /** A page id opens the host's page activity; any other intent is started as it is. */
    void startPluginActivity(PluginIntent intent) {
        Intent start = new Intent(intent);
        if (intent.getPageId() != 0) {
            start.setClass(context, PluginActivity.class);
        } else if (start.getComponent() == null && start.getPackage() != null && context.getPackageManager().resolveActivity(start, 0) == null) {
            throw new ActivityNotFoundException("No activity for " + start);
        }
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    void showDesktopView(int id, Bundle bundle) {
        Intent start = new Intent(context, PluginActivity.class);
        start.putExtra(PluginActivity.EXTRA_DESKTOP_ID, id);
        start.putExtra(PluginActivity.EXTRA_DESKTOP_BUNDLE, bundle);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    /** Runs a host answer on the main looper, as the host's messages arrive. */
    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The plug-ins' settings. */
    public static class Config {
        private final SharedPreferences prefs;

        Config(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key) {
            return prefs.getString(key, null);
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public void putLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
