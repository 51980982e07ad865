/*
 * Builds the payment-protection main page: a title bar with one right-hand button, a header, a
 * footer, and a two-row list holding the pay-safety row and the protected-apps row. On a first
 * entry while SecureHelper.isNetworkReady returns false, onCreate opens an entrance page and
 * finishes without building anything. Otherwise it sets up the list and the config, takes a shared
 * work thread, and posts one worker task that may show a shortcut dialog once. Each onResume posts
 * a ScanTask to that thread; its result posts an AppListLoader, whose onLoaded fills the
 * protected-apps row, refreshes the header, and may forward the scan result and finish. onDestroy
 * drops both tagged message sets and gives the work thread back.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;
import java.util.List;

import pay.safety.ui.AppEntry;
import pay.safety.ui.AppListLoader;
import pay.safety.ui.ListItem;
import pay.safety.ui.PaySettings;
import pay.safety.ui.PaySmsDao;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.ScanManager;
import pay.safety.ui.ScanTask2.ScanResult;
import pay.safety.ui.ScanTask;
import pay.safety.ui.SecureHelper;
import pay.safety.ui.WorkThreadHolder;

import tcs.BaseListItem;
import tcs.DebugConfig;
import tcs.IconTitleItem;
import tcs.CommonHandler;
import tcs.SdcardUtil;
import tcs.SoftwareEntry;
import tcs.SoftwareList;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import tmsdk.common.internal.utils.FileUtil;
import tmsdk.common.internal.utils.JceFileUtil;
import tmsdk.common.module.update.UpdateConfig;

import uilib.components.QDialog;
import uilib.components.item.ItemClickListener;
import uilib.components.list.ItemViewFactory;
import uilib.components.list.QListAdapter;
import uilib.components.list.QListView;
import uilib.frame.BaseFrame;
import uilib.frame.Template;
import uilib.templates.TitleTemplate;

public class PayRiskMainFrame extends BaseFrame {

    /** Tags the messages posted to mWorkerHandler; removal compares tokens by identity. */
    private static final Object WORKER_TOKEN = 2000;

    /**
     * Runs on the looper of the shared work thread taken in onCreate, and stays null on the
     * forward-and-finish path.
     */
    private Handler mWorkerHandler;
    /**
     * The frame's own handler from getHandler. It is passed to ScanTask and AppListLoader, and
     * onDestroy clears its ScanTask.MAIN_TOKEN messages.
     */
    private Handler mMainHandler;
    private ScanManager mScanManager;
    /**
     * Set in onCreate before the worker task starts. The worker task reads it to mark the shortcut
     * as created, and the title button listener reads it to choose a branch.
     */
    private PaySettings payConfig;

    /**
     * The result of the latest resume scan. onLoaded reads its entityList later, when scanning is
     * not allowed.
     */
    private ScanResult scanResult;
    /**
     * Holds two rows in the order pay-safety, then protected-apps. The adapter's getItemCount
     * returns its size.
     */
    private List<BaseListItem> itemList;
    private QListView listView;
    private QListAdapter listAdapter;
    private MainViewHeaderNew headerView;
    private View footerView;
    private IconTitleItem appListItem;
    private ListItem protectedAppsItem;
    /**
     * Created by showShortcutDialog. onResume shows it again when it exists, is hidden, and
     * dialogShowing is still true.
     */
    private QDialog shortcutDialog;
    private ResourceHelper resUtil;
    /**
     * Set to true in showShortcutDialog. It is cleared by the dismiss listener or when the
     * pay-safety row opens the main activity.
     */
    private boolean dialogShowing;

    public PayRiskMainFrame(Context context) {
        super(context, R.layout.main_page);
    }

    /**
     * Builds the title bar. The right button is hidden when isNetworkReady is true at the moment
     * the view is built, so its listener can only be reached when that call returned false.
     */
    @Override
    public Template createContentView() {
        resUtil = ResourceHelper.getInstance();
        TitleTemplate titleBar = new TitleTemplate(mContext, resUtil.getString(R.string.app_name));
        titleBar.setRightButtonIcon(R.drawable.ic_main_title_indemnity);
        titleBar.setRightButtonVisible(true);
        if (SecureHelper.isNetworkReady()) {
            titleBar.setRightButtonVisible(false);
        }
        titleBar.setRightButtonListener(new View.OnClickListener() {

            public void onClick(View v) {
                StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 28812, 4);
                // Both branches open entrance 2: directly when indemnity is open, otherwise
                // through the stat-reporting variant. Each branch reports its own stat id.
                if (payConfig.isPayIndemnityOpen()) {
                    StatReporter.reportString(PiPaySecure.getInstance().getPluginContext(), 261612, "direct_access", 4);
                    SecureHelper.openEntrance(2);
                } else {
                    StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261615, 4);
                    SecureHelper.openEntranceWithStat(2);
                }
            }
        });
        return titleBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the first-entry branch, so the launch stat is reported even when the frame
        // forwards and finishes.
        reportIntentLaunch();
        // The forward happens only when checkAndMarkFirstIn returns true and the network is not
        // ready. Either condition failing builds the full page.
        if (PaySettings.getInstance().checkAndMarkFirstIn() && !SecureHelper.isNetworkReady()) {
            SecureHelper.openEntranceWithStat(1);
            // Finishing here leaves every view, handler and config field unset.
            getActivity().finish();
        } else {
            headerView = ResourceHelper.findView(this, R.id.main_header);
            footerView = ResourceHelper.findView(this, R.id.main_footer);
            // The footer creates the home-screen shortcut and opens the secure home page.
            // refreshHeader makes the footer visible only while canScan is true.
            footerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261616, 4);
                    SecureHelper.createShortcut(ResourceHelper.getInstance(), mContext);
                    SecureHelper.openSecureHome();
                }
            });
            listView = ResourceHelper.findView(this, R.id.main_list);

            itemList = new ArrayList<BaseListItem>();

            // The pay-safety row. On each refreshHeader call where canScan is true, its title and
            // style are replaced based on the unread SMS count.
            appListItem = new IconTitleItem(ResourceHelper.getInstance().getDrawable(R.drawable.ic_main_pay_safety_row), ResourceHelper.getInstance().getString(R.string.pay_safety_title), null, 3, ResourceHelper.getInstance().getString(R.string.main_item_view));
            appListItem.setShowDivider(true);
            appListItem.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(BaseListItem item, int position) {
                    // Positions 0 and 1 open the main activity and any other position is ignored.
                    // Clearing dialogShowing stops onResume from showing the shortcut dialog again on
                    // return.
                    if (position == 1 || position == 0) {
                        StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 29453, 4);
                        SecureHelper.openMainActivity();
                        dialogShowing = false;
                    }
                }
            });
            // The row starts formatted with a count of 0, and onLoaded rewrites it with the loaded
            // list size.
            protectedAppsItem = new ListItem(ResourceHelper.getInstance().getDrawable(R.drawable.ic_main_protected_apps_row), String.format(ResourceHelper.getInstance().getString(R.string.main_protected_apps_count), 0), ResourceHelper.getInstance().getString(R.string.main_item_view), null, null, null, null);
            protectedAppsItem.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(BaseListItem listItem, final int index) {
                    // Follows the same position rule as the pay-safety row: only positions 0 and 1
                    // act.
                    if (index == 1 || index == 0) {
                        SecureHelper.openProtectedSoftwarePage();
                    }
                }
            });
            itemList.add(appListItem);
            itemList.add(protectedAppsItem);

            // The factory maps model type 257 to PayAppItemView style 1 and type 258 to style 2.
            // It returns null for any other model type.
            listAdapter = new QListAdapter(mContext, itemList,
                    new ItemViewFactory() {
                        @Override
                        public int getItemCount() {
                            return itemList.size();
                        }

                        @Override
                        public View createItemView(BaseListItem listItem) {
                            if (listItem.getModelType() == 257) {
                                return new PayAppItemView(mContext, 1);
                            } else if (listItem.getModelType() == 258) {
                                return new PayAppItemView(mContext, 2);
                            } else {
                                return null;
                            }
                        }
                    });
            listView.setAdapter(listAdapter);

            // These must be set before refreshHeader, which calls canScan on mScanManager.
            // refreshHeader also reads resUtil, which createContentView sets.
            payConfig = PaySettings.getInstance();
            mScanManager = ScanManager.getInstance();
            mScanManager.refreshConfig();
            mMainHandler = getHandler();
            refreshHeader();
            // Takes the shared work thread. onDestroy releases it only when mWorkerHandler was
            // set, which pairs each acquire with one release.
            mWorkerHandler = new CommonHandler(WorkThreadHolder.getInstance().acquireWorkThread().getLooper());
            // Runs once per create on the work thread. The shortcut flag is set there before the
            // dialog is posted to the UI thread, so the dialog appears only on a create that found
            // the flag false. The task then sends a plugin request with no callback and, in debug
            // mode only, exports the app list.
            Message.obtain(mWorkerHandler, new Runnable() {
                @Override
                public void run() {
                    if (!payConfig.isShortcutCreated()) {
                        payConfig.setShortcutCreated(true);
                        //保证在主线程执行
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                showShortcutDialog();
                            }
                        });
                    }

                    Bundle extra = new Bundle();
                    extra.putInt("todo", 11863033);
                    PiPaySecure.getInstance().sendRequest(extra, null);
                    exportPayAppsList();
                }
            }).sendToTarget();
        }
    }

    /**
     * Builds and shows a new dialog on each call. Both buttons dismiss it, and the dismiss
     * listener clears dialogShowing, so a dialog the user closed is not shown again by onResume.
     */
    private void showShortcutDialog() {
        dialogShowing = true;
        shortcutDialog = new QDialog(mContext);
        shortcutDialog.setTitle(ResourceHelper.getInstance().getString(R.string.main_shortcut_dialog_title));
        shortcutDialog.setContentView(ResourceHelper.getInstance().inflate(mContext, R.layout.main_shortcut_dialog, null));
        shortcutDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.main_shortcut_add), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button creates the shortcut before dismissing.
                SecureHelper.createShortcut(resUtil, mContext);
                shortcutDialog.dismiss();
            }
        });
        shortcutDialog.setPositiveButtonGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        shortcutDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.main_shortcut_decline), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shortcutDialog.dismiss();
            }
        });
        shortcutDialog.setNegativeButtonGravity(android.view.Gravity.CENTER);
        shortcutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        shortcutDialog.show();
    }

    /**
     * Does nothing outside debug mode. In debug mode it queues a pool task that reads the cached
     * software list and writes one "pkg=" line per package to pay_apps.txt on external storage.
     */
    private void exportPayAppsList() {
        if (DebugConfig.isDebugMode()) {
            //导出应用列表
            ((ThreadPoolService) PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
                @Override
                public void run() {
                    SoftwareList soft = (SoftwareList) JceFileUtil.readJce(
                            PiPaySecure.getInstance().getContext().getApplicationContext(),
                            UpdateConfig.UPDATE_FILE_DIR,
                            UpdateConfig.getFileName(40281), new SoftwareList());
                    // A null list or a null softwares field gives size 0, so no file is deleted or
                    // written and any earlier export stays as it was.
                    int size = (soft != null && soft.softwares != null) ? soft.softwares.size() : 0;
                    String savePath = SdcardUtil.getExternalStorageDirectory().getAbsolutePath() + "/pay_apps.txt";
                    if (size > 0) {
                        // Removes any earlier export before the new bytes are written.
                        FileUtil.deleteFile(savePath);
                        StringBuilder sb = new StringBuilder();
                        for (SoftwareEntry app : (ArrayList<SoftwareEntry>) soft.softwares) {
                            sb.append("pkg=").append(app.packageName).append('\n');
                        }
                        FileUtil.writeBytes(savePath, sb.toString().getBytes());
                    }
                }
            }, null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Each resume chains two tasks on the work thread. ScanTask calls onScanResult, which stores
     * the result and posts an AppListLoader; its onLoaded then updates the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Shows the dialog again only when it was built and neither its dismiss listener nor the
        // pay-safety row has cleared dialogShowing.
        if (shortcutDialog != null && (!shortcutDialog.isShowing()) && dialogShowing) {
            shortcutDialog.show();
        }


        Message msg = Message.obtain(mWorkerHandler, new ScanTask(mMainHandler, mScanManager) {

            @Override
            protected void onScanResult(ScanResult result) {
                // Stored in a field because the nested onLoaded reads it after the loader
                // finishes.
                scanResult = result;

                Message msg = Message.obtain(mWorkerHandler, new AppListLoader(mMainHandler, mScanManager) {

                    @Override
                    protected void onLoaded(ArrayList<AppEntry> result) {
                        int softCount;
                        // A null list counts as 0 and leaves the stored protected count untouched.
                        // A non-null list stores its size, including 0.
                        if (result == null) {
                            softCount = 0;
                        } else {
                            softCount = result.size();
                            PaySettings.getInstance().setProtectedSoftwareCount(softCount);
                        }
                        protectedAppsItem.primaryText = String.format(ResourceHelper.getInstance().getString(R.string.main_protected_apps_count), softCount);
                        // More than 4 apps marks the row selected. With 5 apps, the first 4 icons
                        // are shown and the fifth is not.
                        if (softCount > 4) {
                            protectedAppsItem.selected = true;
                        } else {
                            protectedAppsItem.selected = false;
                        }
                        // Icons fill the slots in the order left, top, right, bottom. With 2 apps
                        // only left and top are set, and right and bottom are cleared.
                        for (int j = 0; j < 4; ++j) {
                            // A null result is never indexed, because softCount is then 0 and
                            // every slot gets null.
                            Drawable image = j < softCount ? result.get(j).icon : null;
                            switch (j) {
                                case 0:
                                    protectedAppsItem.leftIcon = image;
                                    break;
                                case 1:
                                    protectedAppsItem.topIcon = image;
                                    break;
                                case 2:
                                    protectedAppsItem.rightIcon = image;
                                    break;
                                case 3:
                                    protectedAppsItem.bottomIcon = image;
                                    break;
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        // Called again on every load, so canScan and the unread count are read
                        // fresh on each resume.
                        refreshHeader();

                        //不可扫描时，带上扫描结果打开页面，然后退出
                        if (!mScanManager.canScan()) {
                            Bundle bundle = new Bundle();
                            // The list passed on is the entityList of the scanResult stored just
                            // before this loader was posted.
                            bundle.putParcelableArrayList("key_risk_entity_array", (ArrayList) scanResult.entityList);
                            SecureHelper.openPageWithExtras(bundle);
                            getActivity().finish();
                        }
                    }
                });
				// Tagged with WORKER_TOKEN, the object onDestroy passes to
				// mWorkerHandler.removeCallbacksAndMessages.
				msg.obj = WORKER_TOKEN;
				msg.sendToTarget();
            }
        });

        // Without this tag, onDestroy's removeCallbacksAndMessages(WORKER_TOKEN) would leave a
        // queued scan in place.
        msg.obj = WORKER_TOKEN;
        msg.sendToTarget();
    }

    /**
     * Always shows the title and makes the header visible. Only when canScan is true does it fill
     * the header from the protect count, retitle the pay-safety row from the unread SMS count, and
     * show the footer.
     */
    private void refreshHeader() {
        ((TitleTemplate) mTitleBar).setShowTitle(true);
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        if (mScanManager.canScan()) {
            if (headerView != null) {

                headerView.setBgPanelVisibility(View.GONE);

                //分为两横的提示标题
                String titleBase = resUtil.getString(R.string.main_protected_count);
                String title;
                String summary;
                int protectedCount = PaySettings.getInstance().getProtectCount();
                // A count of 0 shows the "protection on" string instead of a number. Counts above
                // 999 are capped: 1000 shows "999+", while 42 shows "42".
                if (protectedCount == 0) {
                    title = resUtil.getString(R.string.main_protection_on);
                } else if (protectedCount > 999) {
                    title = String.format(titleBase, "999+");
                } else {
                    title = String.format(titleBase, "" + protectedCount);
                }
                summary = resUtil.getString(R.string.main_protection_summary);
                headerView.setTitle(title);
                headerView.setSummary(summary);

                String appListItemTitle;
                int unread = PaySmsDao.getInstance().countUnread();
                // With unread messages the row shows the alert string in style 3; for example, 2
                // unread formats it with 2. With none, it shows the plain title in style 1.
                if (unread > 0) {
                    appListItemTitle = String.format(ResourceHelper.getInstance().getString(R.string.pay_safety_alert_count), unread);
                    appListItem.setStyle(3);
                } else {
                    appListItemTitle = ResourceHelper.getInstance().getString(R.string.pay_safety_title);
                    appListItem.setStyle(1);
                }
                appListItem.setTitle(appListItemTitle);
                listAdapter.notifyDataSetChanged();
            }
            // Sits inside the canScan branch but outside the headerView check, so the footer
            // appears even when the header view was not found.
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes the activity and returns true, so no further back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    /**
     * Removes the main-handler scan messages and the queued worker messages before releasing the
     * work thread, so tasks still tagged with these tokens are discarded.
     */
    @Override
    public void onDestroy() {
        // A first create that forwarded and finished set up no handlers and took no work thread.
        if (mWorkerHandler != null) {
            mMainHandler.removeCallbacksAndMessages(ScanTask.MAIN_TOKEN);
            mWorkerHandler.removeCallbacksAndMessages(WORKER_TOKEN);
            WorkThreadHolder.getInstance().releaseWorkThread();
        }
        super.onDestroy();
    }

    /**
     * Reports the launch stat only when the launching intent carries this boolean extra as true. A
     * missing extra counts as false.
     */
    private void reportIntentLaunch() {
        boolean fgLaunch = getActivity().getIntent().getBooleanExtra("6Fqzhg", false);
        if (fgLaunch) {
            StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 261711, 4);
        }
    }
}
