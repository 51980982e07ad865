package com.tencent.qqpimsecure.plugin.paysecure.background;

import java.util.ArrayList;

import tcs.AppInfo;
import tcs.PackageService;
import tcs.SoftwareEntry;
import tcs.SoftwareList;
import tcs.ThreadPoolService;

import tmsdk.common.internal.utils.JceFileUtil;
import tmsdk.common.module.update.UpdateConfig;

/**
 * Keeps the installed pay apps: the entries of the pay-app list in the host's update file 40281
 * that the package service finds installed, in list order.
 */
public class PackageScanner {

   public interface PackageListCallback
   {
      void onResult(ArrayList<String> packageNames);
   }

   /**
    * scanIfDue rescans once this much time has passed since the last scan (one day).
    */
   private static final long SCAN_INTERVAL = 24L * 60 * 60 * 1000;

   protected meri.pluginsdk.BasePlugin host;

   private final ArrayList<String> packages = new ArrayList<String>();

   /**
    * 0 until the first scan has finished.
    */
   private volatile long lastScanTime = 0L;

   public PackageScanner(meri.pluginsdk.BasePlugin host)
   {
      this.host = host;
   }

   public void refreshAsync()
   {
      scanAsync(null);
   }

   /**
    * Reads the list and checks every entry on the calling thread; the callback, when given, gets
    * a copy of the new list.
    */
   public void scanPackages(PackageListCallback callback)
   {
      ArrayList<String> found = new ArrayList<String>();
      SoftwareList soft = (SoftwareList) JceFileUtil.readJce(host.getHostContext().getApplicationContext(),
            UpdateConfig.UPDATE_FILE_DIR, UpdateConfig.getFileName(40281), new SoftwareList());
      if ((soft != null) && (soft.softwares != null))
      {
         PackageService appMgr = (PackageService) host.getPluginContext().getService(12);
         for (SoftwareEntry app : soft.softwares)
         {
            if ((app != null) && (app.packageName != null) && (!found.contains(app.packageName)))
            {
               AppInfo appInfo = appMgr.getAppInfo(app.packageName, 0);
               if (appInfo != null)
               {
                  found.add(app.packageName);
               }
            }
         }
      }
      synchronized (packages)
      {
         packages.clear();
         packages.addAll(found);
         lastScanTime = System.currentTimeMillis();
      }
      if (callback != null)
      {
         callback.onResult(new ArrayList<String>(found));
      }
   }

   /**
    * Starts a rescan on the thread pool when none has run yet or the last one is a day old.
    */
   public void scanIfDue()
   {
      if ((lastScanTime == 0L) || (System.currentTimeMillis() - lastScanTime > SCAN_INTERVAL))
      {
         refreshAsync();
      }
   }

   public void removePackage(String packageName)
   {
      synchronized (packages)
      {
         packages.remove(packageName);
      }
   }

   public boolean containsPackage(String packageName)
   {
      synchronized (packages)
      {
         return packages.contains(packageName);
      }
   }

   /**
    * Answers from the kept list once a scan has finished; before that, the answer comes from a
    * scan on the thread pool.
    */
   public void queryPackages(PackageListCallback callback)
   {
      if (lastScanTime == 0L)
      {
         scanAsync(callback);
         return;
      }
      ArrayList<String> copy;
      synchronized (packages)
      {
         copy = new ArrayList<String>(packages);
      }
      callback.onResult(copy);
   }

   private void scanAsync(final PackageListCallback callback)
   {
      ((ThreadPoolService) host.getPluginContext().getService(4)).addTask(new Runnable()
      {
         public void run()
         {
            scanPackages(callback);
         }
      }, null);
   }
}
