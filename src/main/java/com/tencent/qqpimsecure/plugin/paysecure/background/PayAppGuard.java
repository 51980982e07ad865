package com.tencent.qqpimsecure.plugin.paysecure.background;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pay.safety.ui.PaySettings;
import pay.safety.ui.ScanTask2;

import tcs.PackageService;
import tcs.StatReporter;
import tcs.SystemUtil;
import tcs.ThreadPoolService;

/**
 * Decides when to launch the pay guard, using task-change broadcasts and running-task lists. All
 * of its state lives in instance fields that are shared across those calls.
 */
public class PayAppGuard {

   protected meri.pluginsdk.BasePlugin host;

   protected ScanTask2 scanTask;

   protected PackageScanner packageScanner;

   /**
    * A one-shot flag: the next launch attempt clears it instead of launching.
    */
   private boolean pendingBlock = false;

   /**
    * Set false by an excluded activity or by a disabled scan-animation setting. Any activity that
    * neither triggers nor is excluded sets it back to true.
    */
   protected boolean guardEnabled = true;

   /**
    * Activity count and class of the previous top task, compared against on the next
    * onTaskChanged.
    */
   protected int lastActivityCount = 0;

   protected String lastClassName = "";

   /**
    * Exact class names that trigger the guard in onTaskChanged.
    */
   protected static final List<String> payActivityNames = new ArrayList();


   protected String lastGuardedPackage = null;

   /**
    * Activity class names that should NOT trigger the pay guard.
    */
   protected static final String[] excludedActivities = new String[] {
           "com.tencent.server.fore.DeskTopActivity",
           "com.tencent.server.fore.SingleInstanceActivity" };

   protected boolean guardSkipped = false;

   protected long lastForegroundTime = 0L;


   static
   {
      payActivityNames.add("com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI");
      payActivityNames.add("com.tencent.mm.plugin.wallet.ui.WalletPayUI");
      payActivityNames.add("com.tencent.mm.plugin.wallet.offline.ui.WalletOfflineCoinPurseUI");
      payActivityNames.add("com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI");
      payActivityNames.add("com.tencent.mm.plugin.wallet.pwd.ui.WalletCheckPwdUI");
      payActivityNames.add("com.tencent.mm.plugin.wallet_core.ui.WalletCheckPwdUI");
      payActivityNames.add("com.tencent.mm.plugin.wallet.pwd.ui.WalletSetPasswordUI");
   }

   public PayAppGuard(meri.pluginsdk.BasePlugin host, ScanTask2 scanTask, PackageScanner packageScanner)
   {
      this.host = host;
      this.scanTask = scanTask;
      this.packageScanner = packageScanner;
   }

   /**
    * packageName is not used. The whole package list is rescanned on the thread pool.
    */
   public void rescanPackages(String packageName)
   {
      ((ThreadPoolService)host.getPluginContext().getService(4)).addTask(new Runnable()
      {
         public void run()
         {
            packageScanner.scanPackages(null);
         }
      }, null);
   }

   public void removePackage(String packageName)
   {
      packageScanner.removePackage(packageName);
   }

   /**
    * Null and the host's own package are ignored. The check runs as an urgent thread-pool task.
    */
   private void checkPackage(final String packageName)
   {
      final String pkg = packageName;
      if ((pkg != null) && (!pkg.equals(host.getHostContext().getPackageName())))
      {
         ((ThreadPoolService)host.getPluginContext().getService(4)).addUrgentTask(new Runnable()
         {
            public void run()
            {
               boolean inGuardList = isGuardedPackage(pkg);
               if (inGuardList)
               {
                  // Recorded before the isWeChat and isQq packages return. Those two are launched
                  // only through onTaskChanged.
                  lastGuardedPackage = pkg;
                  guardSkipped = false;
                  packageScanner.scanIfDue();
                  if ((!isWeChat(pkg)) && (!isQq(pkg)))
                  {
                     if (shouldSkipPackage(pkg))
                     {
                        return;
                     }
                     // A pending block consumes this launch, and the flag is cleared.
                     if (pendingBlock)
                     {
                        setPendingBlock(false);
                     }
                     else if ((!isWeChat(pkg)) && (!isQq(pkg)))
                     {
                        launchPayGuard(pkg);
                     }
                  }
               }
            }
         }, null);
      }
   }

   /**
    * Triggers on an exact pay activity class. It also triggers on the proxy activity when all of
    * these hold: the previous top class was different, more than 30 s have passed since the
    * recorded foreground time, and the activity count grew and is above 2. Example: counts 2 then
    * 3, with the last foreground 40 s ago, triggers.
    */
   public void onTaskChanged(Intent intent)
   {
      if (intent != null)
      {
         ActivityManager.RunningTaskInfo taskInfo = intent.getParcelableExtra("appinf");
         if ((taskInfo != null) && (taskInfo.topActivity != null))
         {
            String packageName = taskInfo.topActivity.getPackageName();
            String className = taskInfo.topActivity.getClassName();
            int activityCount = taskInfo.numActivities;
            boolean isQwalletProxy = "cooperation.qwallet.plugin.QWalletPluginProxyActivity".equals(className);
            if ((payActivityNames.contains(className)) || (isQwalletProxy && (!"cooperation.qwallet.plugin.QWalletPluginProxyActivity".equals(lastClassName)) && (System.currentTimeMillis() - lastForegroundTime > 30000L) && (activityCount > lastActivityCount) && (activityCount > 2)))
            {
               if ((guardEnabled) && (!shouldSkipPackage(packageName)))
               {
                  if ("com.tencent.mm".equals(packageName))
                  {
                     guardEnabled = PaySettings.getInstance().isWxScanAnimationEnabled();
                  }
                  else if ("com.tencent.mobileqq".equals(packageName))
                  {
                     guardEnabled = PaySettings.getInstance().isQqScanAnimationEnabled();
                     if (guardEnabled)
                     {
                        // Starts the 30 s window that suppresses repeat proxy triggers.
                        recordForegroundTime();
                     }
                  }
                  if (guardEnabled)
                  {
                     launchPayGuard(packageName);
                  }
               }
            }
            else if (isExcludedActivity(className))
            {
               guardEnabled = false;
            }
            else
            {
               guardEnabled = true;
            }
            // Updated after every event that has a top activity, whether or not the guard
            // launched.
            lastActivityCount = taskInfo.numActivities;
            lastClassName = className;
         }
      }
   }

   public void onTaskIdle(Intent intent)
   {
   }

   /**
    * Checks are short-circuited in order, and each positive one is reported with its own code: 1,
    * 2 or 3. A missing plugin or a non-zero call result counts as not skipping.
    */
   private boolean shouldSkipPackage(String packageName)
   {
      boolean shouldSkip = false;
      boolean isScannedSafe = scanTask.isPackageSafe(packageName);
      shouldSkip |= isScannedSafe;
      if (isScannedSafe)
      {
         StatReporter.reportAction(host.getPluginContext(), 261617, 1, 4);
      }
      if (!shouldSkip)
      {
         boolean isBackupRunning = false;
         if(this.host.isPluginAvailable(325)){
            Bundle request = new Bundle();
            request.putInt("todo", 21299201);
            Bundle response = new Bundle();
            int ret = this.host.invokePlugin(325, request, response);
            if (ret == 0)
            {
               isBackupRunning = response.getBoolean("JAKvBA");
            }
            else
            {
               isBackupRunning = false;
            }
         }
         shouldSkip |= isBackupRunning;
         if (isBackupRunning)
         {
            StatReporter.reportAction(host.getPluginContext(), 261617, 2, 4);
         }
      }
      if (!shouldSkip)
      {
         boolean wifiSecuritySkipsPay = false;
         if (this.host.isPluginAvailable(183))
         {
            Bundle request = new Bundle();
            request.putInt("todo", 11993098);
            Bundle response = new Bundle();
            int ret = this.host.invokePlugin(183, request, response);
            if (ret == 0)
            {
               wifiSecuritySkipsPay = response.getBoolean("Z3SaCQ");
            }
            else
            {
               wifiSecuritySkipsPay = false;
            }
         }
         shouldSkip |= wifiSecuritySkipsPay;
         if (wifiSecuritySkipsPay)
         {
            StatReporter.reportAction(host.getPluginContext(), 261617, 3, 4);
         }
      }
      return shouldSkip;
   }

   /**
    * This is an exact match, not a prefix match.
    */
   protected boolean isExcludedActivity(String className)
   {
      boolean excluded = false;
      String[] activities = excludedActivities;
      int count = excludedActivities.length;
      for (int index = 0; index < count; index++)
      {
         String excludedName = activities[index];
         if (excludedName.equals(className))
         {
            excluded = true;
            break;
         }
      }
      return excluded;
   }

   protected void recordForegroundTime()
   {
      lastForegroundTime = System.currentTimeMillis();
   }

   protected boolean isGuardedPackage(String packageName)
   {
      return packageScanner.containsPackage(packageName);
   }

   /**
    * Returns false without launching when a block was pending. Otherwise it reports, sends the
    * launch request and returns true.
    */
   boolean launchPayGuard(String packageName)
   {
      boolean result = false;
      if (pendingBlock)
      {
         setPendingBlock(false);
      }
      else
      {
         String payInfo = "";
         try
         {
            String signature = ((PackageService) host.getPluginContext().getService(12)).getAppInfo(packageName, 16).getSignature();
            // Produces "package;signature", with null parts as empty. For example, a null
            // signature gives "a.b;". If the lookup throws, an empty string is reported.
            payInfo = (packageName == null?"":packageName) + ";" + (signature == null?"":signature);
         }
         catch (Throwable e)
         {
            e.printStackTrace();
         }
         meri.pluginsdk.PluginContext pluginContext = host.getPluginContext();
         StatReporter.report(pluginContext, 28806, 4);
         ArrayList<String> payInfoList = new ArrayList<String>();
         payInfoList.add(payInfo);
         StatReporter.reportStringList(pluginContext, 29930, payInfoList, 4);
         Bundle launch = new Bundle();
         launch.putInt("todo", 11863020);
         launch.putInt("req_priority", 4);
         host.sendRequest(launch, null);
         result = true;
      }
      return result;
   }

   public void setPendingBlock(boolean pending)
   {
      pendingBlock = pending;
   }

   private boolean isWeChat(String packageName)
   {
      return TextUtils.equals(packageName, "com.tencent.mm");
   }

   private boolean isQq(String packageName)
   {
      return TextUtils.equals(packageName, "com.tencent.mobileqq");
   }

   /**
    * Checks only the current top task's package, and only if that package also appears in the
    * given list. A null or empty list does nothing.
    */
   public void checkRunningTasks(Context context, ArrayList<ActivityManager.RunningTaskInfo> runningTasks)
   {
      if ((runningTasks != null) && (runningTasks.size() != 0))
      {
         ActivityManager.RunningTaskInfo topTask = SystemUtil.getTopTask(context);
         if ((topTask != null) && (topTask.topActivity != null))
         {
            String topPackage = topTask.topActivity.getPackageName();
            Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
            ActivityManager.RunningTaskInfo task;
            // The loop exits by returning when no list entry matches the top package.
            do
            {
               if (!iterator.hasNext())
               {
                  return;
               }
               task = iterator.next();
            }
            while ((task == null) || (task.topActivity == null) || (task.topActivity.getPackageName() == null) || (!task.topActivity.getPackageName().equals(topPackage)));
            checkPackage(topPackage);
         }
      }
   }
}
