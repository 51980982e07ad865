/*
 * Shows a strip in a system alert window at the top of the screen. It slides in, cycles through
 * scan tips, may run a network check through another plugin, then ends on either a safe message
 * with a color fade or a danger panel, and slides out. show adds the window and starts the enter
 * slide; when that slide ends, the tip timer starts and a pool task calls checkArpIfNeed. Tip
 * changes, closes and check outcomes all arrive on mHandler on the main looper. mStatus together
 * with mIsDetectSlowerThenUI decides whether the tip timer or the check outcome draws the final
 * state, depending on which comes last.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.outer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import meri.pluginsdk.PluginMessageHandler;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.ViewUtil;

import pay.safety.ui.PaySettings;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.SecureHelper;

import tcs.NetworkService;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.QTranslateView;

public class PayRiskScanShowerView extends LinearLayout {

    protected static final String TAG = "PayRiskScanShowerView";

    /**
     * Message codes for mHandler. MSG_MITM_DETECTED and MSG_MITM_TIMEOUT share one branch and
     * differ only in arg1.
     */
    protected static final int MSG_CLOSE = 1;
    protected static final int MSG_CHANGE_SCAN_TIP = 2;
    protected static final int MSG_MITM_DETECTED = 3;
    protected static final int MSG_MITM_TIMEOUT = 4;

    /**
     * Timeout in milliseconds for the network check. If it fires, its message has arg1 0, so the
     * status falls back to normal.
     */
    protected static final int DETECT_TIME = 7000;

    protected TranslateLayout mContentView;
    protected View mNormalContentView = null;
    protected QTranslateView mTranslateView = null;
    protected TextView mContentText = null;
    protected ImageView mIconImage = null;

    protected View mDangerContentView = null;
    protected View mDangerCloseView = null;

    protected Context mContext;
    protected WindowManager windowManager;
    protected final ResourceHelper resUtil = ResourceHelper.getInstance();

    protected int mStatus = 1; //1:normal  2:danger  3:detecting
    /**
     * Set when the last tip is reached while the check is still running (status 3). The
     * check-outcome branch then calls refreshUIonFinish itself.
     */
    protected boolean mIsDetectSlowerThenUI = false;
    /**
     * The tips are shown in order, each for SHOW_TIME / scanTipsSize = 3000 / 5 = 600 ms.
     */
    protected final String[] scanTips = new String[]{
            resUtil.getString(R.string.risk_strip_checking_network),
            resUtil.getString(R.string.risk_strip_checking_pay_app),
            resUtil.getString(R.string.risk_strip_checking_fake_apps),
            resUtil.getString(R.string.risk_strip_checking_pay_sms),
            resUtil.getString(R.string.risk_strip_checking_system)
    };
    /**
     * Replaces the tip text when the final state is not danger.
     */
    protected final String lastTip = resUtil.getString(R.string.risk_strip_env_safe);

    protected final int scanTipsSize = scanTips.length;
    /**
     * SHOW_TIME is split across all tips. CLOSE_DELAY and CLOSE_DELAY_DANGER set how long the
     * normal or danger end state stays before MSG_CLOSE. IN_OUT_TIME is the length in ms of the
     * slide-out and the color fade.
     */
    protected final int SHOW_TIME = 3000;
    protected final int CLOSE_DELAY = 2400;
    protected final int CLOSE_DELAY_DANGER = 10000;
    protected final int IN_OUT_TIME = 400;

    /**
     * True from a successful addView in show until closeIfShowing starts the exit. The window
     * itself is removed only when the exit slide ends.
     */
    protected boolean mShown = false;

    public PayRiskScanShowerView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Builds two layers inside a TranslateLayout. The normal strip is one status bar tall; the
     * danger panel is two status bars tall, sits above it, and stays invisible until
     * refreshUIonFinish slides it in.
     */
    protected void initViews() {
        //standard content view
        mContentView = new TranslateLayout(mContext);
        addView(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mNormalContentView = ResourceHelper.getInstance().inflate(mContext, R.layout.risk_strip_normal, null);
        if (mNormalContentView != null) {
            mTranslateView = (QTranslateView) ViewUtil.findView(mNormalContentView, R.id.risk_strip_shine);
            mContentText = (TextView) ViewUtil.findView(mNormalContentView, R.id.risk_strip_tip_text);
            mIconImage = (ImageView) ViewUtil.findView(mNormalContentView, R.id.risk_strip_icon);
            // Colors and the icon are applied inside a try, so a failure here is printed and
            // construction continues.
            try {
                mNormalContentView.setBackgroundColor(resUtil.getColor(R.color.risk_strip_bg));
                mContentText.setTextColor(resUtil.getColor(R.color.risk_strip_text));
                mIconImage.setImageDrawable(resUtil.getDrawable(R.drawable.ic_risk_strip));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContentView.addView(mNormalContentView, LayoutParams.MATCH_PARENT, SecureHelper.getStatusBarHeight(mContext));
        }

        //danger content view
        mDangerContentView = ResourceHelper.getInstance().inflate(mContext, R.layout.risk_strip_danger, null);

        mDangerContentView.setBackgroundColor(resUtil.getColor(R.color.risk_strip_bg));
        mDangerContentView.setVisibility(INVISIBLE); // set to INVISIBLE 

        mDangerCloseView = ViewUtil.findView(mDangerContentView, R.id.risk_strip_close);
        mDangerCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeIfShowing();
            }
        });

        RelativeLayout.LayoutParams dangerContentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2 * SecureHelper.getStatusBarHeight(mContext));
        // Places the danger panel above the normal strip by id. TranslateLayout later moves both
        // by changing their topMargin.
        dangerContentParams.addRule(RelativeLayout.ABOVE, mNormalContentView.getId());
        mContentView.addView(mDangerContentView, dangerContentParams);

        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // The window is sized to two status bar heights and pinned to the top. addView can throw
        // here, which is caught in show.
        // A system alert window takes touches, so the danger handle can be tapped; not focusable, so
        // keys and touches outside still reach the app below.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = SecureHelper.getStatusBarHeight(mContext) * 2;
        return params;
    }

    /**
     * Any strip already up is closed first, which clears mShown so the add can go ahead; a window
     * still in its exit slide is removed at once. If addView throws, mShown stays false and no
     * animation runs.
     */
    public void show() {
        closeIfShowing();
        if (!mShown) {
            try {
                if (isAttachedToWindow()) {
                    windowManager.removeViewImmediate(PayRiskScanShowerView.this);
                }
                windowManager.addView(PayRiskScanShowerView.this, createWindowParams());
                mShown = true;
                playEnterAnimation();
            } catch (Exception e) {
                //something went wrong.
            }
        }
    }

    /**
     * Slides the content from one full own height above its place down to 0 over 400 ms. When the
     * slide ends, it starts the shine, shows tip 0, schedules tip 1 600 ms later with arg1 0, and
     * queues the check plus launch bookkeeping on a pool thread.
     */
    private void playEnterAnimation() {
        TranslateAnimation topAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        topAnimation.setDuration(400);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mTranslateView != null) {
                    mTranslateView.startTranslateAnimation();
                    mTranslateView.setVisibility(VISIBLE);
                }
                if (mContentText != null) {
                    mContentText.setText(scanTips[0]);
                }
                Message msg = mHandler.obtainMessage(MSG_CHANGE_SCAN_TIP);
                msg.arg1 = 0;
                mHandler.sendMessageDelayed(msg, SHOW_TIME / scanTipsSize);
                ((ThreadPoolService) PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
                    @Override
                    public void run() {
                        checkArpIfNeed();
                        // Records the launch time and adds one to the protect count that
                        // PayRiskMainFrame's header shows.
                        PaySettings.getInstance().recordLaunchTime();
                        PaySettings.getInstance().setProtectCount(PaySettings.getInstance().getProtectCount() + 1);
                    }
                }, null);
            }
        });
        mContentView.startAnimation(topAnimation);
    }

    /**
     * Slides the content up by its own height over IN_OUT_TIME. fillAfter keeps it off-screen
     * until the window is removed in onAnimationEnd; a removal that throws is ignored.
     */
    private void playExitAnimation() {
        TranslateAnimation exitAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        exitAnimation.setDuration(IN_OUT_TIME);
        exitAnimation.setFillAfter(true);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    windowManager.removeView(PayRiskScanShowerView.this);
                } catch (Exception e) {
                    //window was not attached.
                }
            }
        });
        mContentView.startAnimation(exitAnimation);
    }

    /**
     * Removes any pending MSG_CLOSE so that a delayed close cannot hit a strip shown again later.
     * mShown is cleared at once, before the exit slide ends.
     */
    public void closeIfShowing() {
        if (mShown) {
            mHandler.removeMessages(MSG_CLOSE);
            playExitAnimation();
            mShown = false;
        }
    }

    /**
     * msg.arg1 holds the index of the tip on screen. For example, arg1 3 shows tip 4 and schedules
     * arg1 4; arg1 4 gives index 5, which equals scanTipsSize and ends the cycle.
     */
    protected void changeScanTip(Message msg) {

        int index = msg.arg1 + 1;

        if (index < scanTipsSize) {
            if (mContentText != null) {
                mContentText.setText(scanTips[index]);
            }

            Message scanMsg = mHandler.obtainMessage(MSG_CHANGE_SCAN_TIP);
            scanMsg.arg1 = index;
            mHandler.sendMessageDelayed(scanMsg, SHOW_TIME / scanTipsSize);
        } else {
            // When the cycle ends during a check, this only sets the flag so the check outcome can
            // finish the UI. In any other status the UI is finished here.
            if (mStatus == 3) { //scan in progress
                mIsDetectSlowerThenUI = true;
            } else {
                refreshUIonFinish();
            }
        }

    }

    /**
     * Stops the shine first. For danger (status 2) it slides the danger panel in and closes after
     * 10 s. For any other status it shows lastTip, closes after 2.4 s, and fades the normal
     * strip's background on a pool thread.
     */
    protected void refreshUIonFinish() {
        if (mTranslateView != null) {
            mTranslateView.stopTranslateAnimation();
            mTranslateView.setVisibility(INVISIBLE);
        }

        if (mStatus == 2) { //DANGER

            mContentView.startTranslate(mNormalContentView, mDangerContentView);

            Message msg = mHandler.obtainMessage(MSG_CLOSE);
            mHandler.sendMessageDelayed(msg, CLOSE_DELAY_DANGER);
        } else {
            Message msg = mHandler.obtainMessage(MSG_CLOSE);
            mHandler.sendMessageDelayed(msg, CLOSE_DELAY);
            if (mContentText != null) {
                mContentText.setText(lastTip);
            }
            //执行渐变动画
            ((ThreadPoolService) PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
                @Override
                public void run() {
                    // Fades from black toward the target RGB by scaling each channel by factor at
                    // a fixed alpha; at 200 ms, factor is 0.5 and g becomes 0x55. Each step is
                    // posted to mHandler, so the view is changed only on the main thread.
                    int a = 0xe5, r = 0x07, g = 0xaa, b = 0x31;
                    long start = System.currentTimeMillis();
                    float factor = 0f;
                    while ((factor = ((float) (System.currentTimeMillis() - start)) / IN_OUT_TIME) <= 1) {
                        final int color = Color.argb(a, (int) (r * factor), (int) (g * factor), (int) (b * factor));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mNormalContentView.setBackgroundColor(color);
                            }
                        });
                    }
                }
            }, "change color");
        }

    }

    /**
     * Runs on a pool thread from the enter animation. When the check plugin is available, the
     * check is enabled and airplane mode is off, it sets status 3, arms the 7 s timeout and starts
     * the request.
     */
    protected void checkArpIfNeed() {
        boolean detecting = false;
        if (PiPaySecure.getInstance().isPluginAvailable(183) && PaySettings.getInstance().isMitmCheckEnabled() && SecureHelper.isAirplaneModeOff()) {
            detecting = true;

            mIsDetectSlowerThenUI = false;
            mStatus = 3; //DETECTING
            // Any earlier timeout is removed before arming a new one, so only one is pending.
            mHandler.removeMessages(MSG_MITM_TIMEOUT);
            Message msg = mHandler.obtainMessage(MSG_MITM_TIMEOUT);
            mHandler.sendMessageDelayed(msg, DETECT_TIME);

            requestCheckArpAsyn();
        }
        //只有没有执行的情况下才直接提示正常，检测出异常需要通过回调拿到结果
        if (!detecting) {
            mHandler.removeMessages(MSG_MITM_TIMEOUT);
            mIsDetectSlowerThenUI = false;
            mStatus = 1;
        }
    }

    /**
     * Calls asyncInvoke twice with the same callback: first 65538 with no data, then 65537 after
     * the input Bundle has been set on scanCallback.
     */
    protected void requestCheckArpAsyn() {
        PiPaySecure.getInstance().asyncInvoke(183, 65538, scanCallback);
        Bundle input = new Bundle();
        input.putInt("todo", 11993108);
        input.putInt("wifi_subject", 2);
        scanCallback.setData(input);
        PiPaySecure.getInstance().asyncInvoke(183, 65537, scanCallback);
    }

    protected PluginMessageHandler scanCallback = new PluginMessageHandler() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 65537) {
                int action = msg.arg1;
            } else { //arp check result
                // Any message other than 65537 is taken as the check outcome, so the timeout is
                // cancelled here before it can fire.
                mHandler.removeMessages(MSG_MITM_TIMEOUT);
                boolean isAttacked = false;
                Bundle data = msg.getData();
                if (data != null) {
                    // Only key_scan_result 3 counts as attacked. Missing data or any other value
                    // counts as safe.
                    int result = data.getInt("key_scan_result");

                    if (result == 3) {
                        isAttacked = true;
                    }
                }

                PluginContext pluginContext = PiPaySecure.getInstance().getPluginContext();
                // The stat id depends on both the connection type and the outcome, which gives
                // four ids.
                boolean isWifi = ((NetworkService) pluginContext.getService(11)).isWifiConnected();

                if (isWifi) {
                    if (isAttacked) {
                        //wifi情况下，数据劫持
                        StatReporter.report(pluginContext, 28828, 4);
                    } else {
                        //wifi无风险
                        StatReporter.report(pluginContext, 28829, 4);
                    }
                } else {
                    if (isAttacked) {
                        //流量情况下，数据劫持
                        StatReporter.report(pluginContext, 28830, 4);
                    } else {
                        //流量无风险
                        StatReporter.report(pluginContext, 28831, 4);
                    }
                }

                // Passes the outcome to mHandler as arg1 1 or 0, moving the status change onto the
                // main looper.
                mHandler.obtainMessage(MSG_MITM_DETECTED, isAttacked ? 1 : 0, 0).sendToTarget();
            }

            return true;
        }
    };

    /**
     * Bound to the main looper, so every status change and view update made by these messages
     * happens there.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOSE:
                    closeIfShowing();
                    break;
                case MSG_CHANGE_SCAN_TIP:
                    changeScanTip(msg);
                    break;
                case MSG_MITM_DETECTED:
                case MSG_MITM_TIMEOUT:
                    // Both the outcome message and the timeout invoke 65538 before setting the
                    // status. The timeout's arg1 is 0, so it sets status 1.
                    PiPaySecure.getInstance().asyncInvoke(183, 65538, scanCallback);
                    if (msg.arg1 == 1) {
                        mStatus = 2; //DANGER
                    } else {
                        mStatus = 1;
                    }
                    // If the tip cycle already ended while detecting, the UI is finished here;
                    // otherwise changeScanTip finishes it later.
                    if (mIsDetectSlowerThenUI) {
                        refreshUIonFinish();
                    }
                    break;
            }
        }
    };

}
