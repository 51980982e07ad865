/*
 * Fetches package names from the plugin host, turns them into display entries and hands them to
 * the main thread. run() sends a request bundle through PiPaySecure. The callback's onResult
 * builds AppEntry objects with buildItems and posts a Runnable to mMainHandler, tagged with
 * ScanTask.MAIN_TOKEN, which calls the subclass's onLoaded there. Errors with code -16 resend the
 * request, and any other error ends the load without calling onLoaded. sortItems is a separate
 * static helper that orders entries by app type.
 */
package pay.safety.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;

import meri.pluginsdk.PluginCallbacks;
import tcs.AppInfo;
import tcs.PackageService;

/**
 * Loads the app list from the plugin host in a background thread
 * and builds the entries for it.
 */
public abstract class AppListLoader implements Runnable {
    protected Handler mMainHandler;

    public AppListLoader(Handler handler, ScanManager manager) {
        mMainHandler = handler;
    }

    /**
     * Returns null for a null list and otherwise a new list, possibly empty; packages whose
     * activity name cannot be found are left out, and the rest keep the input order.
     */
    private ArrayList<AppEntry> buildItems(ArrayList<String> pkgNames) {
        ArrayList<AppEntry> result = null;
        if (pkgNames != null) {
            AppEntry entry;
            AppInfo appInfo;

            result = new ArrayList<AppEntry>();
            int count = pkgNames.size();
            PiPaySecure pluginEnv = PiPaySecure.getInstance();
            PackageService appMgr = (PackageService) pluginEnv.getPluginContext().getService(12);

            for (int i = 0; i < count; i++) {
                String pkgName = pkgNames.get(i);
                entry = new AppEntry();
                entry.activityName = AppHelper.getActivityName(appMgr, pkgName);
                if (entry.activityName != null) {
                    // Look up app info, trying once more before falling back to the default icon
                    appInfo = appMgr.getAppInfo(pkgName, 2052);
                    if (appInfo != null) {
                        entry.icon = appInfo.getIcon();
                        entry.packageName = pkgName;
                        entry.label = appInfo.getAppName();
                    } else {
                        appInfo = appMgr.getAppInfo(pkgName, 2052);
                        // On this fallback the entry still gets its package name, but with an
                        // empty label.
                        if (appInfo == null) {
                            entry.packageName = pkgName;
                            entry.label = "";
                            entry.icon = ResourceHelper.getInstance().getDrawable(R.drawable.ic_pay_app_default);
                        } else {
                            entry.icon = appInfo.getIcon();
                            entry.packageName = pkgName;
                            entry.label = appInfo.getAppName();
                        }
                    }

                    // Override label for WeChat and QQ
                    if (TextUtils.equals(entry.packageName, "com.tencent.mm")) {
                        entry.label = ResourceHelper.getInstance().getString(R.string.app_label_chat_app);
                    } else if (TextUtils.equals(entry.packageName, "com.tencent.mobileqq")) {
                        entry.label = ResourceHelper.getInstance().getString(R.string.app_label_messenger);
                    }

                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * Sets each entry's sortOrder from AppTypeMatcher, then sorts the list in place by ascending
     * sortOrder. Each pass moves the smallest remaining entry to position i with remove and add,
     * so equal orders keep their relative order. With orders [3, 1, 2], pass 0 moves the 1 to the
     * front, giving [1, 3, 2], and pass 1 moves the 2, giving [1, 2, 3].
     */
    public static void sortItems(ArrayList<AppEntry> items) {
        // Determine sort order for each item
        for (AppEntry item : items) {
            item.sortOrder = AppTypeMatcher.getAppType(item.packageName);
        }

        // Simple selection sort by sortOrder
        for (int i = 0; i < items.size() - 1; i++) {
            AppEntry iItem = items.get(i);
            int j = i;
            AppEntry jItem = iItem;
            for (int k = i + 1; k < items.size(); k++) {
                AppEntry kItem = items.get(k);
                // Strict less-than keeps the first of several equal minimums, which is what keeps
                // the sort stable.
                if (kItem.sortOrder < jItem.sortOrder) {
                    jItem = kItem;
                    j = k;
                }
            }
            if (j != i) {
                AppEntry removed = items.remove(j);
                items.add(i, removed);
            }
        }
    }

    @Override
    public void run() {
        final ArrayList<String> appList = new ArrayList<String>();
        Bundle params = new Bundle();
        params.putInt("todo", 11863021);

        PiPaySecure.getInstance().sendRequest(params,
                new PluginCallbacks.BundleCallback() {
                    int retryCount = 0;

                    @Override
                    public void onError(int resultCode, String message, Bundle extras) {
                        if (resultCode == -16) {
                            // Each such error resends once, 500 ms later, on the calling thread,
                            // using the error's extras. The counter is shared, so at most ten
                            // resends go out, and the first success ends them.
                            if (retryCount < 10) {
                                retryCount++;
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                PiPaySecure.getInstance().sendRequest(extras, this);
                            }
                        }
                    }

                    @Override
                    public void onResult(Bundle request, Bundle response) {
                        try {
                            // A null response or a missing list throws NullPointerException, which
                            // is caught so that the finally block still reports an empty result.
                            ArrayList<String> list = response.getStringArrayList("app_list");
                            appList.addAll(list);
                        } catch (NullPointerException npe) {
                            // Ignore null list
                        } finally {
                            // buildItems runs on whatever thread delivers the result; only
                            // onLoaded is moved to the main handler.
                            final ArrayList<AppEntry> items = buildItems(appList);
                            Message msg = Message.obtain(mMainHandler,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            onLoaded(items);
                                        }
                                    });
                            // Tagged like ScanTask's posts, so Handler.removeCallbacksAndMessages
                            // with that one token drops both kinds of pending delivery.
                            msg.obj = ScanTask.MAIN_TOKEN;
                            msg.sendToTarget();
                        }
                    }
                });
    }

    /**
     * Called on mMainHandler's thread with the list from buildItems, which is never null here
     * because appList is always a list, though it may be empty.
     */
    protected abstract void onLoaded(ArrayList<AppEntry> items);
}
