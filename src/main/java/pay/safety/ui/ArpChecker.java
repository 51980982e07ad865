/*
 * Drives one check through plugin 183. checkArp arms a 7-second timeout on mHandler and sends the
 * request. scanCallback takes the reply, reports one of four stats and posts the flag to mHandler.
 * mHandler then detaches scanCallback with code 65538 and may show the warning view, and because
 * the reply removes the pending timeout, normally only one of the two messages reaches mHandler.
 */
package pay.safety.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginMessageHandler;
import tcs.StatReporter;
import tcs.StateService;

/**
 * Singleton that asks plugin 183 to check for ARP problems.
 * Reports the check result and notifies the host when a problem is found.
 * Stops waiting for the result after 7 seconds.
 */
public class ArpChecker {
	protected static ArpChecker instance;
	protected Context mContext;
	
	private ArpChecker(Context context) {
		mContext = context;
	}
	
	/**
	 * Not synchronized; the context from the first call is kept and later ones are ignored.
	 */
	public static ArpChecker getInstance(Context context)
	{
		if (instance == null) {
			instance = new ArpChecker(context);
		}
		return instance;
	}
	
	protected void showArpWarning() {
		Bundle bundle = new Bundle();
		PiPaySecure.getInstance().showDesktopView(11863019, bundle);
	}
	
	Handler mHandler = new Handler(PiPaySecure.getInstance().getHostContext().getMainLooper()) {
		public void handleMessage(Message msg) {
			boolean hasArpProblem;
			switch (msg.what) {
			// -103: check result, -100: timeout
			case -103:
			case -100:
				PiPaySecure.getInstance().asyncInvoke(183, 65538, scanCallback);
				// The timeout message is built with obtainMessage(-100), so arg1 is 0 and a
				// timeout never shows the warning.
				hasArpProblem = msg.arg1 == 1;
				if (hasArpProblem) showArpWarning();
			default:
				break;
			}
		};
	};
	
	PluginMessageHandler scanCallback = new PluginMessageHandler() {
		public boolean handleMessage(Message msg) {
			boolean hasArpProblem = false;
			if (msg.what == 65537) {
				hasArpProblem = msg.arg1 == 1;
			} else {
				mHandler.removeMessages(-100);
				Bundle result = msg.getData();
				hasArpProblem = false;
				if (result != null) {
					// Scan result 3 counts as a problem; a missing Bundle or any other value
					// counts as none.
					hasArpProblem = result.getInt("key_scan_result") == 3;
				}
				PluginContext env = PiPaySecure.getInstance().getPluginContext();
				StateService stateService = (StateService)env.getService(11);
				// Stats 28828 and 28829 cover an active state with and without a problem, 28830
				// and 28831 an inactive one.
				if (stateService.isActive()) {
					if (hasArpProblem) {
						StatReporter.report(env, 28828, 4);
					} else {
						StatReporter.report(env, 28829, 4);
					}
				} else {
					if (hasArpProblem) {
						StatReporter.report(env, 28830, 4);
					} else {
						StatReporter.report(env, 28831, 4);
					}
				}
				// The result goes through mHandler so that showArpWarning runs on the main looper.
				mHandler.obtainMessage(-103, hasArpProblem ? 1 : 0, 0).sendToTarget();
			}
			return true;
		}
	};
	
	public void checkArp() {
		boolean bRun = false;
		if (PiPaySecure.getInstance().isPluginAvailable(183) && PaySettings.getInstance().isMitmCheckEnabled()) {
			if (SecureHelper.isAirplaneModeOff())
				bRun = true;
		}
		if (bRun) {
			// Clearing before rearming leaves one timeout pending across repeated calls.
			mHandler.removeMessages(-100);
			Message timeoutMsg = mHandler.obtainMessage(-100);
			mHandler.sendMessageDelayed(timeoutMsg, 7000L);
			requestCheckArpAsyn();
		}
		if (!bRun) {
			mHandler.removeMessages(-100);
		}
	}
	
	protected void requestCheckArpAsyn() {
		// Code 65538 goes out before the request data is set and 65537 is sent; mHandler makes the
		// same 65538 call again once a result or timeout arrives.
		PiPaySecure.getInstance().asyncInvoke(183, 65538, scanCallback);
		Bundle args = new Bundle();
		args.putInt("todo", 11993108);
		args.putInt("wifi_subject", 2);
		scanCallback.setData(args);
		PiPaySecure.getInstance().asyncInvoke(183, 65537, scanCallback);
	}
}
