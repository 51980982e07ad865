// Stand-in for the host's optimus task service (service 24): the task's plug-in is absent, so the handler hears what 1.
package meri.service.optimus;

import android.os.Bundle;

import meri.pluginsdk.PluginMessageHandler;

public class OptimusService {
    public void runTask(int pluginId, Bundle args, byte priority, PluginMessageHandler handler) {
        if (handler != null) {
            handler.deliver(1, 0, args);
        }
    }
}
