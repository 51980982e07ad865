/*
 * Talks to plugin 267 through PiPaySecure in two ways. getMainAccountInfo makes a blocking
 * invokePlugin call and reads the parcel from the response Bundle. The two start methods build a
 * request Bundle, attach it to a PluginMessageHandler, report a start stat and send code 65537.
 * When the plugin replies with any other message code, the handler maps the reply to an
 * AccountAuthCallback call and sends code 65538 with itself, and getAccountStatus only reads the
 * account info and keeps no state.
 */
package pay.safety.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpimsecure.account.AccountInfo;
import com.tencent.qqpimsecure.account.MainAccountInfo;
import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import meri.pluginsdk.PluginMessageHandler;
import tcs.StatReporter;

/**
 * Wraps the account plugin (id 267): reads the main account info and starts a login or a
 * fingerprint authorization, passing the outcome to an AccountAuthCallback.
 */
public class AccountAuthHelper {
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AccountAuthHelper instance = new AccountAuthHelper();
	
	public interface AccountAuthCallback {
		void onAuthResult(int result);
		void onAuthStatus(int result);
	}

	private AccountAuthHelper() {
	}
	
	public static AccountAuthHelper getInstance() {
		return instance;
	}
	
	/** 0: no account info, 1: account info without linked account, 2: account info with linked account. */
	public int getAccountStatus() {
		// A null from getMainAccountInfo covers both a failed plugin call and a missing parcel,
		// and both give 0; a null or empty linkedAccount gives 1.
		MainAccountInfo accountInfo = getMainAccountInfo();
		if (accountInfo == null) return 0;
		if (TextUtils.isEmpty(accountInfo.linkedAccount)) return 1;
		return 2;
	}
	
	public MainAccountInfo getMainAccountInfo() {
		Bundle request = new Bundle();
		Bundle response = new Bundle();
		request.putInt("todo", 17498418);
		// Only a zero return counts as success; any other value makes the method return null.
		int result = PiPaySecure.getInstance().invokePlugin(267, request, response);
		if (result == 0) {
			return response.getParcelable("main_account_info");
		}
		return null;
	}
	
	public void startAccountAuth(final AccountAuthCallback callback) {
		PluginMessageHandler callBackHandler = new PluginMessageHandler() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean dealt = true;
				// Messages with code 65537 fall through with dealt left true; any other code is
				// handled as the reply.
				if (msg.what != 65537) {
					Bundle bundle = msg.getData();
					int result = bundle.getInt("result");
					AccountInfo accountInfo = (AccountInfo) bundle.getParcelable("account_info");
					String accountName = "";
					if (accountInfo != null && accountInfo.accountName != null) {
						accountName = accountInfo.accountName;
					}
					// A non-empty account name means success (1) whatever the result value; with
					// no name, result 1 gives 2 and any other result gives 0.
					if (!TextUtils.isEmpty(accountName)) {
						StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261611, 4);
						if (callback != null) callback.onAuthResult(1);
					} else {
						if (result == 1) {
							if (callback != null) callback.onAuthResult(2);
						} else {
							if (callback != null) callback.onAuthResult(0);
						}
					}
					// Sent once per reply, after the callback, with this same handler.
					PiPaySecure.getInstance().asyncInvoke(267, 65538, this);
					dealt = false;
				}
				return dealt;
			}
		};
		Bundle args = new Bundle();
		args.putInt("todo", 17498414);
		args.putInt("auth_policy", 10);
		args.putInt("auth_mode", 4);
		callBackHandler.setData(args);
		StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261610, 4);
		PiPaySecure.getInstance().asyncInvoke(267, 65537, callBackHandler);
	}
	
	public void startAuthWithPolicy(final AccountAuthCallback callback, int policy) {
		PluginMessageHandler callBackHandler = new PluginMessageHandler() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean dealt = true;
				if (msg.what != 65537) {
					Bundle bundle = msg.getData();
					int result = bundle.getInt("result");
					// Result 0 also reports stat 261609; a result outside 0–4 and 255 calls no
					// callback, but 65538 is still sent below.
					switch (result) {
					case 0:
						StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261609, 4);
						if (callback != null) callback.onAuthStatus(1);
						break;
					case 1:
						if (callback != null) callback.onAuthStatus(2);
						break;
					case 2:
					case 3:
					case 4:
					case 255:
						if (callback != null) callback.onAuthStatus(0);
						break;
					default:
						break;
					}
					PiPaySecure.getInstance().asyncInvoke(267, 65538, this);
					dealt = false;
				}
				return dealt;
			}
		};
		Bundle args = new Bundle();
		args.putInt("auth_mode", 1);
		args.putInt("auth_policy", policy);
		args.putString("title", ResourceHelper.getInstance().getString(R.string.auth_title));
		args.putString("desc", ResourceHelper.getInstance().getString(R.string.auth_desc));
		args.putInt("todo", 17498414);
		callBackHandler.setData(args);
		StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261608, 4);
		PiPaySecure.getInstance().asyncInvoke(267, 65537, callBackHandler);
	}
}
