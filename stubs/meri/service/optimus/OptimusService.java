// Stand-in for the host's optimus task service (service 24): a task for a plug-in that is not installed cannot
// run, so the handler hears what 1 with arg1 0.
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
