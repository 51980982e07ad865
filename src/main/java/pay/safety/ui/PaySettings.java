package pay.safety.ui;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginContext;

/**
 * The plug-in's settings, kept in the host's config store of the plug-in (the store
 * SmsFilterConfig uses).
 */
public class PaySettings {
    protected static PaySettings instance = null;
    protected BasePlugin plugin;

    protected PaySettings(BasePlugin plugin) {
	this.plugin = plugin;
    }

    /**
     * Each call binds the one instance to the given plug-in's store, so holders of the instance
     * follow a restarted plug-in. getInstance returns null until init has run.
     */
    public static synchronized void init(BasePlugin plugin) {
	if (instance == null) {
	    instance = new PaySettings(plugin);
	} else {
	    instance.plugin = plugin;
	}
    }

    public static PaySettings getInstance() {
	return instance;
    }

    protected PluginContext.Config config() {
	return this.plugin.getPluginContext().getConfig();
    }

    public int getProtectCount() {
	return config().getInt("pay_protect_count", 0);
    }

    public void setProtectCount(int count) {
	config().putInt("pay_protect_count", count);
    }

    public void setProtectedSoftwareCount(int count) {
	config().putInt("pay_protected_software_count", count);
    }

    public long getLastLaunchTime() {
	return config().getLong("pay_last_launch_time", 0L);
    }

    public void recordLaunchTime() {
	config().putLong("pay_last_launch_time", System.currentTimeMillis());
    }

    public boolean isMitmCheckEnabled() {
	return config().getBoolean("pay_mitm_check", true);
    }

    public void setMitmCheckEnabled(boolean enabled) {
	config().putBoolean("pay_mitm_check", enabled);
    }

    public boolean isWxScanAnimationEnabled() {
	return config().getBoolean("pay_wx_scan_anim", true);
    }

    public void setWxScanAnimationEnabled(boolean enabled) {
	config().putBoolean("pay_wx_scan_anim", enabled);
    }

    public boolean isQqScanAnimationEnabled() {
	return config().getBoolean("pay_qq_scan_anim", true);
    }

    public void setQqScanAnimationEnabled(boolean enabled) {
	config().putBoolean("pay_qq_scan_anim", enabled);
    }

    /**
     * Off by default, so ScanManager allows scanning until the cloud switch turns it on.
     */
    public boolean getRootInjectSwitch() {
	return config().getBoolean("pay_root_inject", false);
    }

    public void setRootInjectSwitch(boolean on) {
	config().putBoolean("pay_root_inject", on);
    }

    public boolean isPayBoxOpened() {
	return config().getBoolean("pay_box_opened", false);
    }

    public void setPayBoxOpened(boolean opened) {
	config().putBoolean("pay_box_opened", opened);
    }

    public boolean isPayIndemnityOpen() {
	return config().getBoolean("pay_indemnity_open", false);
    }

    public void setPayIndemnityOpen(boolean open) {
	config().putBoolean("pay_indemnity_open", open);
    }

    public boolean isShortcutCreated() {
	return config().getBoolean("pay_shortcut_created", false);
    }

    public void setShortcutCreated(boolean created) {
	config().putBoolean("pay_shortcut_created", created);
    }

    /**
     * True only on the first call after install (or after clearFirstIn).
     */
    public synchronized boolean checkAndMarkFirstIn() {
	boolean first = config().getBoolean("pay_first_in", true);
	if (first) {
	    config().putBoolean("pay_first_in", false);
	}
	return first;
    }

    public void clearFirstIn() {
	config().putBoolean("pay_first_in", true);
    }
}
