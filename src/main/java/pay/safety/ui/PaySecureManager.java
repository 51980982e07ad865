package pay.safety.ui;

import meri.pluginsdk.PluginContext;

/**
 * Holds the background plug-in's context from its onCreate until release in its onDestroy.
 */

public class PaySecureManager {
    protected static PaySecureManager instance = null;

    protected PluginContext pluginContext;

    public static synchronized PaySecureManager getInstance() {
	if (instance == null) {
	    instance = new PaySecureManager();
	}
	return instance;
    }

    public void init(PluginContext context) {
	this.pluginContext = context;
    }

    /**
     * Drops the instance; the next getInstance starts empty.
     */
    public static synchronized void release() {
	instance = null;
    }
}
