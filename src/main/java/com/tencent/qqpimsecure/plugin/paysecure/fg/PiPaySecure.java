package com.tencent.qqpimsecure.plugin.paysecure.fg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.main.PayRiskMainFrame;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.outer.PayRiskScanShowerView;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.OpenPayBoxGuidView;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.PayBoxView;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity.PayIndemnityActionPage;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity.PayIndemnityProofListPage;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity.PayIndemnityTipPage;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity.PayIndemnityView;
import com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms.PaySmsPage;
import com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms.PaySmsPage2;
import com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms.RebootAskedDialog;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.software.ProtectedSoftwareFragment;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PiUnloadState;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginMessageHandler;
import meri.pluginsdk.PluginIntent;

import pay.safety.ui.AnimPopup;
import pay.safety.ui.AppEntry;
import pay.safety.ui.AppLauncher;
import pay.safety.ui.ArpChecker;
import pay.safety.ui.DoneCallback;
import pay.safety.ui.PaySettings;
import pay.safety.ui.PluginHolder;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.ScanListener;
import pay.safety.ui.ScanManager;
import pay.safety.ui.ScanPage;
import pay.safety.ui.SecureHelper;

import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.DesktopBaseView;
import uilib.components.QDesktopDialogView;

public class PiPaySecure extends BasePlugin {
    /**
     * Holds the running plugin between onCreate and onDestroy, and getInstance returns null
     * outside that span. launchApp and the 11863026 command both go through it, so they need a
     * live plugin.
     */
    protected static PiPaySecure instance;
    protected static boolean justInstalled;
    /**
     * Set through setCallback and run only by the 11863034 command in handleCommand. It may stay
     * null, in which case that command does nothing.
     */
    private DoneCallback callback;

    public void setCallback(DoneCallback doneCallback) {
        this.callback = doneCallback;
    }

    public static PiPaySecure getInstance() {
        return instance;
    }

    @Override
    public void onInstall(PluginContext pluginContext, boolean isUpdate) {
        super.onInstall(pluginContext, isUpdate);
        // justInstalled is set here, so onCreate offers the shortcut only after an install or
        // update in this process.
        justInstalled = true;
        resetSettings();
    }

    @Override
    public void onCreate(PluginContext pluginContext) {
        super.onCreate(pluginContext);
        instance = this;
        // Resources and settings are set up before the shortcut step below, which passes
        // ResourceHelper's instance to createShortcut.
        ResourceHelper.getInstance().init(pluginContext);
        PluginHolder.init(true, this);
        PaySettings.init(this);
        // Starts each creation with no drawable held in the shared SecureState.
        SecureState.getInstance().drawable = null;
        // The shortcut is created only when both the install flag and network readiness hold.
        // Nothing here retries it later.
        if (justInstalled && SecureHelper.isNetworkReady()) {
            SecureHelper.createShortcut(ResourceHelper.getInstance(), getContext());
        }
    }

    public PiUnloadState createUnloadState() {
        return new PiUnloadState(-1);
    }

    @Override
    public void onDestroy() throws Exception {
        // Also drops the SecureState singleton, so a later SecureState.getInstance returns a fresh
        // object with no drawable.
        ResourceHelper.release();
        instance = null;
        SecureState.getInstance().release();
        super.onDestroy();
    }

    /**
     * Maps a page id to a new frame built on the given activity. Ids not listed give null.
     */
    public uilib.frame.BaseFrame createView(int pageId, Activity activity) {
        switch (pageId) {
            case 11862017:
                Bundle bundle = new Bundle();
                bundle.putInt("todo", 11863025);
                sendRequest(bundle, null);
                return new PayRiskMainFrame(activity);
            case 11862019:
                // Copies the launching intent's source bounds into its "sender_rect" extra before
                // PayBoxView is built on that activity. The bounds are null when the launcher
                // supplied none.
                activity.getIntent().putExtra("sender_rect", activity.getIntent().getSourceBounds());
                return new PayBoxView(activity);
            case 11862020:
                return new PayIndemnityActionPage(activity);
            case 11862021:
                return new ScanPage(activity);
            case 11862022:
                return new PaySmsPage2(activity);
            case 11863023:
                return new ProtectedSoftwareFragment(activity);
            case 11863024:
                return new PayIndemnityTipPage(activity);
            case 11863026:
                return new PaySmsPage(activity);
            case 11863033:
                return new PayIndemnityView(activity);
            case 11863034:
                return new PayIndemnityProofListPage(activity);
            default:
                return null;
        }
    }

    public void handleCommand(Bundle request, PluginCallbacks.ResultCallback resultCallback) {
        if (request != null) {
            Bundle response = new Bundle();
            switch (request.getInt("todo")) {
                case 11863020:
                    // Posted to the main looper because it builds and shows a view. handleCommand
                    // does not wait for it before replying to the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Context context = PiPaySecure.this.getContext();
                            new PayRiskScanShowerView(context).show();
                            try {
                                Intent intent = new Intent("a.p.s.b.a");
                                // The broadcast is limited to this app's package and to receivers
                                // holding the given permission. Any Throwable from sending is
                                // swallowed, and by then the view has already been shown.
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent, "com.belvatro.security.INNER_BROCAST");
                            } catch (Throwable th) {
                            }
                        }
                    });
                    break;
                case 11863026:
                    Bundle bundle3 = new Bundle();
                    // Shows desktop view 11863020, the id createDesktopView maps to
                    // OpenPayBoxGuidView, with an empty bundle.
                    getInstance().showDesktopView(11863020, bundle3);
                    break;
                case 11863034:
                    if (this.callback != null) {
                        this.callback.onDone();
                        break;
                    }
                    break;
            }
            if (resultCallback != null) {
                resultCallback.onResult(response);
            }
        }
    }

    public int dispatch(int pluginId, Bundle request, Bundle response) {
        return processCommand(pluginId, request, response);
    }

    /**
     * Same null rule as handleCommand. The status from processCommand is dropped, and the caller
     * only gets response.
     */
    public void handleRequest(int pluginId, Bundle request, PluginCallbacks.ResultCallback resultCallback) {
        if (request != null) {
            Bundle response = new Bundle();
            processCommand(pluginId, request, response);
            if (resultCallback != null) {
                resultCallback.onResult(response);
            }
        }
    }

    /**
     * Results are written into response, and request is only read.
     */
    private int processCommand(final int pluginId, Bundle request, Bundle response) {
        if (request == null || response == null) {
            return -3;
        }
        int status = 0;
        switch (request.getInt("todo")) {
            case 7799048:
                int resultCount = ScanManager.getInstance().getResultCount();
                // With results, the count is formatted into the first string, e.g. 3 results fill
                // the summary_risks_found placeholder with 3. Without results, the summary shows the
                // protect count, or a separate string when that count is 0.
                if (resultCount != 0) {
                    String subtitle = ResourceHelper.getInstance().getString(R.string.summary_tap_to_fix);
                    response.putString("6y2phw", String.format(ResourceHelper.getInstance().getString(R.string.summary_risks_found), resultCount));
                    response.putString("VEaCBQ", subtitle);
                    // The value 2 is set only in this branch. The no-results branch leaves
                    // "jrYWgg" unset.
                    response.putInt("jrYWgg", 2);
                    break;
                } else {
                    String summary = ResourceHelper.getInstance().getString(R.string.summary_protected_count);
                    response.putString("6y2phw", ResourceHelper.getInstance().getString(R.string.summary_protection_on));
                    int protectCount = PaySettings.getInstance().getProtectCount();
                    if (protectCount == 0) {
                        summary = ResourceHelper.getInstance().getString(R.string.summary_nothing_protected);
                    } else {
                        summary = String.format(summary, Integer.valueOf(protectCount));
                    }
                    response.putString("VEaCBQ", summary);
                    break;
                }
            case 8720390:
                // Passes the whole request to ScanManager unchanged.
                ScanManager.getInstance().onScanEvent(request);
                break;
            case 11862021:
                // Scan events go to the plugin id in "LrLV/A", defaulting to the pluginId argument.
                final int callerId = request.getInt("LrLV/A", pluginId);
                final boolean scanNow = request.getBoolean("LrKVpw");
                ScanListener listener = new ScanListener() {
                    @Override
                    public void onScanStart() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo", 11862020);
                        bundle.putInt("yhT3vw", 1);
                        PiPaySecure.this.invokePlugin(callerId, bundle, new Bundle());
                    }

                    @Override
                    public void onProgress(int progress) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo", 11862020);
                        bundle.putInt("yhT3vw", 4);
                        bundle.putInt("jMshrw", progress);
                        PiPaySecure.this.invokePlugin(callerId, bundle, new Bundle());
                    }

                    @Override
                    public void onScanFinish(int code) {
                        // Finish and cancel unregister this listener before reporting, so later
                        // scans no longer reach callerId through it.
                        ScanManager.getInstance().removeListener(this);
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo", 11862020);
                        bundle.putInt("yhT3vw", 2);
                        bundle.putInt("554M5g", code);
                        PiPaySecure.this.invokePlugin(callerId, bundle, new Bundle());
                    }

                    @Override
                    public void onScanCancelled() {
                        ScanManager.getInstance().removeListener(this);
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo", 11862020);
                        bundle.putInt("yhT3vw", 3);
                        PiPaySecure.this.invokePlugin(callerId, bundle, new Bundle());
                    }
                };
                // When "LrKVpw" is false or missing, the listener is only registered to hear scan
                // events. When it is true, a scan starts at once with this listener and
                // ScanManager's current scan result.
                if (!scanNow) {
                    ScanManager.getInstance().registerListener(listener);
                    break;
                } else {
                    ScanManager.getInstance().startScan(listener, ScanManager.getInstance().getScanResult());
                    break;
                }
            case 11862022:
                // A false or missing "LrKVpw" calls cancleScan, and true calls stopAll instead.
                if (!request.getBoolean("LrKVpw")) {
                    ScanManager.getInstance().cancleScan();
                    break;
                } else {
                    ScanManager.getInstance().stopAll();
                    break;
                }
            case 11862028:
                // Opens page 11862022, which createView builds as PaySmsPage2, in launch mode 2.
                PluginIntent pluginIntent = new PluginIntent(11862022);
                pluginIntent.setLaunchMode(2);
                startPluginActivity(pluginIntent, false);
                break;
            default:
                status = -9;
                break;
        }
        return status;
    }

    /**
     * For event 65537, type 11862018 opens the anti-virus page and then answers the handler with
     * an empty Message. For event 65538, that type is accepted with no action. Any other type
     * under either event returns -9, and any other event returns 0 whatever the type.
     */
    public int handleEvent(int fromPluginId, int event, PluginMessageHandler handler) {
        int type = handler.getType();
        if (event == 65537) {
            switch (type) {
                case 11862018:
                    SecureHelper.openAntiVirusPage();
                    handler.handleMessage(Message.obtain());
                    break;
                default:
                    return -9;
            }
        } else if (event == 65538) {
            switch (type) {
                case 11862018:
                    break;
                default:
                    return -9;
            }
        }
        return 0;
    }

    /**
     * Builds a desktop view by id for the given activity. Unknown ids give null.
     */
    public DesktopBaseView createDesktopView(int viewId, Bundle bundle, final Activity activity) {
        switch (viewId) {
            case 11863019:
                // Two-button dialog using the wifi_risk strings. Both buttons finish the activity
                // and report a stat: 28826 for the keep-on button, and 28827 after trySetWifi is
                // asked to turn Wi-Fi off.
                final QDesktopDialogView qDesktopDialogView = new QDesktopDialogView(bundle, activity);
                qDesktopDialogView.setTitle(ResourceHelper.getInstance().getString(R.string.wifi_risk_title));
                qDesktopDialogView.setMessage(ResourceHelper.getInstance().getString(R.string.wifi_risk_message));
                qDesktopDialogView.setPositiveButton(ResourceHelper.getInstance().getString(R.string.wifi_risk_keep_on), new View.OnClickListener() {
                    public void onClick(View view) {
                        activity.finish();
                        StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 28826, 4);
                    }
                });
                qDesktopDialogView.setNegativeButton(ResourceHelper.getInstance().getString(R.string.wifi_risk_turn_off), new View.OnClickListener() {
                    public void onClick(View view) {
                        activity.finish();
                        SecureHelper.trySetWifi(activity, false);
                        StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 28827, 4);
                    }
                });
                return qDesktopDialogView;
            case 11863020:
                return new OpenPayBoxGuidView(bundle, activity);
            case 11863021:
                return new RebootAskedDialog(activity);
            default:
                return null;
        }
    }

    /**
     * Needs a live plugin, since it reaches the context and service 4 through getInstance. Only
     * the app start itself is queued as a "start app" task on the thread pool. The popup, ARP
     * check and settings writes are called directly from the caller's thread.
     */
    public static void launchApp(Context context, AppEntry appEntry) {
        AnimPopup.getInstance(getInstance().getContext()).show();
        ((ThreadPoolService) getInstance().getPluginContext().getService(4)).addTask(new AppLauncher(appEntry), "start app");
        ArpChecker.getInstance(context).checkArp();
        PaySettings.getInstance().recordLaunchTime();
        // Read then write: a protect count of 3 becomes 4, and the 7799048 summary then formats 4.
        PaySettings.getInstance().setProtectCount(PaySettings.getInstance().getProtectCount() + 1);
    }

    /**
     * Initialises PaySettings with this plugin before using its singleton. It then turns pay
     * indemnity off and clears the first-in and shortcut-created flags.
     */
    private void resetSettings() {
        PaySettings.init(this);
        PaySettings.getInstance().setPayIndemnityOpen(false);
        PaySettings.getInstance().clearFirstIn();
        PaySettings.getInstance().setShortcutCreated(false);
    }
}
