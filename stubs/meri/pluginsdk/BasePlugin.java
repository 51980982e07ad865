// Stand-in for the host's plug-in base class: lifecycle, entry points and the host calls a plug-in makes.
package meri.pluginsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public abstract class BasePlugin {
    private PluginContext pluginContext;

    public void onInstall(PluginContext pluginContext, boolean isUpdate) {
        this.pluginContext = pluginContext;
    }

    public void onAttach(PluginContext pluginContext, boolean restarted) {
        this.pluginContext = pluginContext;
    }

    public void onCreate(PluginContext pluginContext) {
        this.pluginContext = pluginContext;
    }

    public void onDestroy() throws Exception {
    }

    public List<SubPlugin> createSubPlugins() {
        return null;
    }

    // Entry points the host calls; a plug-in overrides those it serves.
    public int handleCommand(int action, Bundle request, Bundle response) {
        return -4;
    }

    public void handleCommand(Bundle request, PluginCallbacks.ResultCallback callback) {
    }

    public void handleRequest(int action, Bundle request, PluginCallbacks.ResultCallback callback) {
    }

    public int dispatch(int action, Bundle request, Bundle response) {
        return handleCommand(action, request, response);
    }

    public void handleAsyncTodo(Bundle request, PluginCallbacks.ResultCallback callback) {
    }

    public void handleAsyncRequest(int action, Bundle request, PluginCallbacks.ResultCallback callback) {
    }

    public int handleEvent(int fromPluginId, int event, PluginMessageHandler handler) {
        return -9;
    }

    public int onMessageEvent(int event, PluginMessageHandler handler) {
        return 0;
    }

    public uilib.frame.BaseFrame createView(int id, Activity activity) {
        return null;
    }

    public uilib.components.DesktopBaseView createDesktopView(int id, Bundle bundle, Activity activity) {
        return null;
    }

    // Host calls.
    public PluginContext getPluginContext() {
        return pluginContext;
    }

    public Context getContext() {
        return pluginContext.getApplicationContext();
    }

    public Context getHostContext() {
        return pluginContext.getApplicationContext();
    }

    public boolean isPluginAvailable(int pluginId) {
        return pluginContext.getPlugin(pluginId) != null;
    }

    /** Synchronous call into another plug-in's handleCommand; -1 when it is not installed. */
    public int invokePlugin(int pluginId, Bundle request, Bundle response) {
        return pluginContext.invokePlugin(pluginId, request, response);
    }

    /** Hands a handler to another plug-in's handleEvent: 65537 registers it, 65538 removes it. */
    public int asyncInvoke(int pluginId, int event, PluginMessageHandler handler) {
        return pluginContext.asyncInvoke(pluginId, event, handler);
    }

    /** Sends a todo bundle to this plug-in's other half through the host. */
    public void sendRequest(Bundle request, PluginCallbacks.BundleCallback callback) {
        pluginContext.sendRequest(this, request, callback);
    }

    /** Hands a handler to this plug-in's other half (its onMessageEvent). */
    public int manageHandler(int event, PluginMessageHandler handler) {
        return pluginContext.manageHandler(this, event, handler);
    }

    public void startPluginActivity(PluginIntent intent, boolean flag) {
        pluginContext.startPluginActivity(intent);
    }

    public void showDesktopView(int id, Bundle bundle) {
        pluginContext.showDesktopView(id, bundle);
    }
}
