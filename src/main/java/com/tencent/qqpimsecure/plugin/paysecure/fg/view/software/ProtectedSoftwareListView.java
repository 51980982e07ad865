/*
 * Lists the protected apps as rows, each with an open button. Apps are reloaded in two queued
 * steps on a work thread taken from the shared holder: a scan task, then an app list loader, both
 * posted as runnables through the worker handler. Each loaded entry is marked enabled according to
 * whether the scan manager can scan, given a sort order from its app type, sorted, and turned into
 * fresh row models for the adapter. After each load the owner gets the new row count through
 * AppListCallback.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.software;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;
import java.util.List;

import pay.safety.ui.AppEntry;
import pay.safety.ui.AppListLoader;
import pay.safety.ui.AppTypeMatcher;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.ScanTask2;
import pay.safety.ui.ScanManager;
import pay.safety.ui.ScanTask;
import pay.safety.ui.WorkThreadHolder;

import tcs.ButtonListItemModel;
import tcs.ButtonModel;
import tcs.ListItemModel;
import tcs.CommonHandler;
import tcs.StatReporter;

import uilib.components.list.QListAdapter;
import uilib.components.list.QListView;

public class ProtectedSoftwareListView extends QListView
{
    public static final String TAG = "ProtectedSoftwareListView";
    protected ScanManager mScanManager;
    protected Handler mWorkerHandler;
    protected Handler mMainHandler;
    protected ArrayList<AppEntry> mSoftwareItemModels;
    protected List<ListItemModel> listItems;
    protected QListAdapter mAdapter;
    protected View.OnClickListener onItemClickListener;
    protected Context mContext;
    public final static int WORKER_TOKEN = 2000;
    
    public ProtectedSoftwareListView(Context context, Handler handler)
    {
        super(context);
        mContext = context;
        mScanManager = ScanManager.getInstance();
        // every instance takes a work thread from the shared holder, which the page gives back on
        // destroy, and all tasks from refresh are queued on its looper
        mWorkerHandler = new CommonHandler(WorkThreadHolder.getInstance().acquireWorkThread().getLooper());
        mMainHandler = handler;
        mSoftwareItemModels = new ArrayList<AppEntry>();
        //点击事件
        onItemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each open button carries its AppEntry as its tag, set in createListItems. A
                // click on a button without a tag does nothing; otherwise a stat is reported and
                // the app is launched.
                AppEntry appEntry = (AppEntry) v.getTag();
                if (appEntry != null) {
                    StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
                            261619,
                            4);
                    PiPaySecure.launchApp(mContext, appEntry);
                }
            }
        };
               
        // The click listener must be assigned before this call, because every row built copies the
        // reference. The list is still empty here, so the adapter starts with no rows.
        listItems = createListItems(mSoftwareItemModels);
        mAdapter = new QListAdapter(context, listItems, null);
        setAdapter(mAdapter);
    }
    
    protected void onGetAppList(ArrayList<AppEntry> appEntries, AppListCallback callback)
    {
        // A null result is treated as an empty list, so the rows are cleared and the callback
        // still fires with zero.
        if (appEntries == null) {
            appEntries = new ArrayList<AppEntry>();           
        }
        // canScan is read once per load, so every entry in one load gets the same enabled flag.
        boolean enabled = mScanManager.canScan();
        for (AppEntry appEntry : appEntries) {
            appEntry.enabled = enabled;
            appEntry.sortOrder = AppTypeMatcher.getAppType(appEntry.packageName);
        }
        mSoftwareItemModels.clear();
        mSoftwareItemModels.addAll(appEntries);
        AppListLoader.sortItems(mSoftwareItemModels);
        
        // Rows are rebuilt from scratch rather than updated, so each entry gets a new button and
        // listener binding on every load.
        listItems = createListItems(mSoftwareItemModels);
        mAdapter.setData(listItems);
        mAdapter.notifyDataSetChanged();
        
        if (callback != null) {
            callback.onCountChanged(mAdapter.getCount());
        }
    }
    
    public void refresh(final AppListCallback callback)
    {
        // Message.obtain with a Runnable makes the worker handler run the ScanTask on the work
        // thread's looper. Its onScanResult queues the loader on the same looper behind any
        // messages already waiting. The loader's onLoaded then hands the entries and this
        // refresh's callback to onGetAppList.
        Message msg = Message.obtain(mWorkerHandler, new ScanTask(mMainHandler, mScanManager) {
            @Override
            protected void onScanResult(ScanTask2.ScanResult result)
            {
                Message loadMsg = Message.obtain(ProtectedSoftwareListView.this.mWorkerHandler,
                        new AppListLoader(mMainHandler, mScanManager) {
                    @Override
                    protected void onLoaded(ArrayList<AppEntry> items)
                    {                       
                        onGetAppList(items, callback);
                    }
                });
                loadMsg.obj = WORKER_TOKEN;
                loadMsg.sendToTarget();
            }
        });
        
        msg.obj = WORKER_TOKEN;
        msg.sendToTarget();
    }
    
    private List<ListItemModel> createListItems(List<AppEntry> appEntryList)
    {
        List<ListItemModel> listItems = new ArrayList<ListItemModel>();
        for (AppEntry appEntry : appEntryList) {
            ResourceHelper resHelper = ResourceHelper.getInstance();
            // Builds one row per entry. The open button's tag is the entry itself, which the
            // shared click listener reads back. Every row shows the same status string from
            // resources, and its last text field is empty.
            ButtonModel openButton = new ButtonModel(resHelper.getString(R.string.protected_apps_open), 1);
            openButton.setTag(appEntry);
            openButton.setOnClickListener(onItemClickListener);
            
            ButtonListItemModel softwareListItem = new ButtonListItemModel(openButton, appEntry.icon, appEntry.label, resHelper.getString(R.string.protected_apps_status), "");
            softwareListItem.setSelectable(false);
            listItems.add(softwareListItem);
        }
        return listItems;
    }
    
    /**
     * Implemented by the page hosting the list. onCountChanged receives the adapter's row count
     * after each completed load.
     */
    public interface AppListCallback
    {
        void onCountChanged(int count);
    }
}
