/*
 * A full-screen guide view shown inside an activity. On construction it reports a statistic, adds
 * a home-screen shortcut with a toast, and wires a single button that starts another plugin page.
 * Every exit path (button click, back key, home key) finishes the hosting activity through
 * finishActivity, which swallows any failure.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import meri.pluginsdk.PluginIntent;

import pay.safety.ui.ResourceHelper;
import pay.safety.ui.SecureHelper;

import tcs.DisplayConfig;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QButton;
import uilib.components.ToastHelper;

public class OpenPayBoxGuidView extends DesktopBaseView {

	public OpenPayBoxGuidView(Bundle savedInstanceState, Activity activity) {
		super(savedInstanceState, activity);
			// The statistic is reported before the layout is inflated, so it is counted even when
			// the button lookup later fails.
			StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
					260830, 4);
		initView();
	}

	private void initView() {
		View rootView = ResourceHelper.getInstance().inflate(mActivity, R.layout.pay_box_guide, null);
		QButton btnOpen = ResourceHelper.findView(rootView, R.id.pay_box_guide_open_button);

		// Falls back to a plain findViewById when the ResourceHelper lookup returns null.
		if (btnOpen == null) {
			btnOpen = rootView.findViewById(R.id.pay_box_guide_open_button);
		}
		// Without the button the guide cannot be used, so the activity is finished and the
		// shortcut and toast are skipped.
		if (btnOpen == null)
		{
			try {
				mActivity.finish();
			} catch (Exception e) {
			}
			return;
		}
		// The shortcut is created and the toast shown on every construction that gets past the
		// button check.
		SecureHelper.createShortcut(ResourceHelper.getInstance(), mContext);
		ToastHelper.show(
				mContext,
				ResourceHelper.getInstance().getString(R.string.pay_box_shortcut_added));
		btnOpen.setButtonByType(19);
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 
								260831, 4);
				PluginIntent intent = new PluginIntent(11862019);
				PiPaySecure.getInstance().startPluginActivity(intent, false);
				// Finishing after starting the next page keeps the guide from remaining behind it.
				finishActivity();
			}
		});
		// Initialised before screenWidth is read for the layout width.
		DisplayConfig.init();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DisplayConfig.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(rootView, layoutParams);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishActivity();
		}
		// The back key is still passed to the base class after the activity is asked to finish.
		return super.onKey(v, keyCode, event);
	}

	public void onCancelByHomeKey() {
		finishActivity();
	}
	
	private void finishActivity() {
		try {
			this.mActivity.finish();
		} catch (Throwable e) {
		}
	}
}
