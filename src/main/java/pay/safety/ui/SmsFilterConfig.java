/*
 * Reads and writes hook_sms_filter_* entries in the host PluginContext config. init must run
 * before getInstance, which returns null until then, and only the host from the first init is
 * kept. Three flags are written as mVersion, a comma, then 1 or 0, and are read back by splitting
 * on the comma.
 */
package pay.safety.ui;

import android.text.TextUtils;

/**
 * Manages persistent configuration for the SMS filter hook.
 * Stores and retrieves version-tagged values: inject-success flag, had-tried-inject flag and
 * switch flag. Each value is a string in the format "version,value", so values stored under
 * another version are ignored.
 * Also stores the close reason and the cloud-delivered switch.
 */

public class SmsFilterConfig {
    protected static SmsFilterConfig instance = null;
    protected meri.pluginsdk.PluginContext host;
    protected int mVersion = 4;

    protected SmsFilterConfig(meri.pluginsdk.PluginContext host) {
	this.host = host;
    }

    public static void init(meri.pluginsdk.PluginContext host) {
	if (instance == null) {
	    synchronized (SmsFilterConfig.class) {
		if (instance == null) {
		    instance = new SmsFilterConfig(host);
		}
	    }
	}
    }

    public static SmsFilterConfig getInstance() {
	return instance;
    }

    public boolean hadTryInject() {
	String isTryInjectInfo = this.host.getConfig().getString("hook_sms_filter_had_try_inject");
	if (!TextUtils.isEmpty(isTryInjectInfo)) {
	    String[] infos = isTryInjectInfo.split(",");
	    // For "4,1" the version matches and 1 gives true; "3,1" or an empty entry gives false. An
	    // entry without a comma, or with a non-numeric part, makes this code throw.
	    int version = Integer.valueOf(infos[0]);
	    if (version == mVersion) {
		int value = Integer.valueOf(infos[1]);
		if (value == 1) {
		    return true;
		}
		return false;
	    }
	}
	return false;
    }

    /**
     * Always tags the value with the current mVersion, so a value written here is read back by
     * hadTryInject.
     */
    public void setHadTryInject(boolean isTry) {
	this.host.getConfig().putString("hook_sms_filter_had_try_inject",
		mVersion + "," + (isTry ? 1 : 0));
    }

    public boolean lastInjectSuccess() {
	String injectSucessInfo = this.host.getConfig().getString("hook_sms_filter_last_inject_success");
	if (!TextUtils.isEmpty(injectSucessInfo)) {
	    String[] infos = injectSucessInfo.split(",");
	    int version = Integer.valueOf(infos[0]);
	    if (version == mVersion) {
		int value = Integer.valueOf(infos[1]);
		if (value == 1) {
		    return true;
		}
		return false;
	    }
	}
	return false;
    }

    public void setLastInjectSuccess(boolean isSuccess) {
	this.host.getConfig().putString("hook_sms_filter_last_inject_success",
		mVersion + "," + (isSuccess ? 1 : 0));
    }

    /**
     * Stored as a plain int with no version tag.
     */
    public void setCloseReason(int reason) {
	this.host.getConfig().putInt("hook_sms_filter_close_reason", reason);
    }

    public boolean isSwitchOn() {
	String switchInfo = this.host.getConfig().getString("hook_sms_filter_switch");
	// Unlike the other two flags, this one defaults to true: an empty entry or one from another
	// version, such as "3,0", reads as on.
	boolean flag = true;
	if (!TextUtils.isEmpty(switchInfo)) {
	    String[] infos = switchInfo.split(",");
	    int version = Integer.valueOf(infos[0]);
	    if (version == mVersion) {
		flag = Integer.valueOf(infos[1]) == 1;
	    }
	}
	return flag;
    }

    public void setSwitchOn(boolean on) {
	this.host.getConfig().putString("hook_sms_filter_switch", mVersion + "," + (on ? 1 : 0));
    }

    public boolean isCloudSwitchOn() {
	// Also untagged; a missing entry reads as true.
	return this.host.getConfig().getBoolean("hook_sms_filter_cloud_switch", true);
    }

    public void setCloudSwitch(boolean cloudOn) {
	this.host.getConfig().putBoolean("hook_sms_filter_cloud_switch", cloudOn);
    }
}
