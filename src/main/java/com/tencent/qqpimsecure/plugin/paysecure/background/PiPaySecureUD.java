package com.tencent.qqpimsecure.plugin.paysecure.background;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.tencent.tcuser.util.ParseUtil;

import meri.pluginsdk.PluginContext;
import meri.service.conch.ConchService;

import pay.safety.ui.PaySecureManager;
import pay.safety.ui.PaySettings;
import pay.safety.ui.PaySmsDao;
import pay.safety.ui.PluginHolder;
import pay.safety.ui.PluginScanTask;
import pay.safety.ui.PoseidonDbHelper;
import pay.safety.ui.ScanTask2;
import pay.safety.ui.SmsFilterConfig;

import tcs.BroadcastCenter;
import tcs.JceHelper;
import tcs.NumberMarkService;
import tcs.PhoneNumberUtil;
import tcs.SwitchConf;
import tcs.SyncService;

/**
 * Plugin entry point. It builds the package scanner, pay guard, SMS interceptor and SMS hook in
 * onCreate, then routes broadcast events, command bundles and pushed switches to them.
 */
public class PiPaySecureUD extends meri.pluginsdk.BasePlugin {

   private ScanTask2 scanTask;
   private PayAppGuard payGuard;
   private PackageScanner packageScanner;
   private PaySecureListenerHub messageDispatcher;
   private PaySmsInterceptor smsInterceptor;
   private NumberMarkService numberReporter;
   private static PiPaySecureUD instance;
   private static PluginContext sPluginContext;
   private PaySmsHookController smsHookController;

   public java.util.List<meri.pluginsdk.SubPlugin> createSubPlugins()
   {
      java.util.List<meri.pluginsdk.SubPlugin> subPlugins = new java.util.ArrayList(2);
      subPlugins.add(new PoseidonDbHelper());
      subPlugins.add(new PayIndemnityDbHelper());
      return subPlugins;
   }

   /**
    * Returns null until onCreate has run, because instance is only assigned there.
    */
   public static PiPaySecureUD getInstance()
   {
      return instance;
   }

   @Override
   public void onAttach(PluginContext context, boolean restarted)
   {
      // PaySettings.init is also called in onCreate, so it runs twice when both callbacks fire.
      super.onAttach(context, restarted);
      PaySettings.init(this);
   }

   @Override
   public void onCreate(PluginContext context)
   {
      super.onCreate(context);
      // Assigned first, so getInstance is non-null while the components below are being
      // constructed.
      instance = this;
      sPluginContext = context;
      PaySecureManager.getInstance().init(context);
      PluginHolder.init(false, this);
      PaySettings.init(this);
      SmsFilterConfig.init(getPluginContext());
      smsInterceptor = new PaySmsInterceptor();
      scanTask = new PluginScanTask(this);
      packageScanner = new PackageScanner(this);
      // The refresh starts before PayAppGuard is built, because the guard's isGuardedPackage reads
      // from this scanner.
      packageScanner.refreshAsync();
      payGuard = new PayAppGuard(this, scanTask, packageScanner);
      messageDispatcher = new PaySecureListenerHub(this);
      smsHookController = new PaySmsHookController(this);
      smsHookController.register();
      // The state listener is set before the asynchronous injection starts, so that state changes
      // from that injection can reach messageDispatcher.
      smsHookController.setStateListener(messageDispatcher);
      smsHookController.startInjectSmsAsync(true);
      // Every id registered here needs a matching case in intentListener, or it is silently
      // ignored. onDestroy unregisters through the same service id 8.
      BroadcastCenter broadcastCenter = (BroadcastCenter)this.getPluginContext().getService(8);
      broadcastCenter.register(1007, intentListener);
      broadcastCenter.register(1006, intentListener);
      broadcastCenter.register(1008, intentListener);
      broadcastCenter.register(1029, intentListener);
      broadcastCenter.register(1028, intentListener);
      broadcastCenter.register(1027, intentListener);
      broadcastCenter.register(1026, intentListener);
      broadcastCenter.register(1055, intentListener);
      registerConchPush();
      // Listening and the optimus task are deferred by one second; see startDelayedChecks.
      startDelayedChecks();
   }

   /**
    * Ids with no case fall out of the switch and do nothing. 1006 and 1007 share one handler.
    */
   private BroadcastCenter.Listener intentListener = new BroadcastCenter.Listener()
   {
      public void onReceive(int source, Intent intent)
      {
         switch (source)
         {
            case 1026:
            {
               smsInterceptor.flushPendingSms();
               return;
            }
            case 1027:
            {
               payGuard.onTaskIdle(intent);
               return;
            }
            case 1028:
            {
               payGuard.onTaskChanged(intent);
               return;
            }
            case 1029:
            {
               ArrayList tasks = intent.getParcelableArrayListExtra("inflst");
               payGuard.checkRunningTasks(meri.pluginsdk.PluginApplication.getApplicationContext(), tasks);
               return;
            }
            case 1006:
            case 1007:
            {
               String pkg = intent.getStringExtra("pkgnm");
               // rescanPackages does not use pkg. It rescans the whole package list on the thread
               // pool.
               payGuard.rescanPackages(pkg);
               return;
            }
            case 1008:
            {
               String pkg = intent.getStringExtra("pkgnm");
               payGuard.removePackage(pkg);
               return;
            }
         }
      }
   };

   /**
    * The listener and the push commands are removed before the DAO and the manager are released,
    * so no event arrives after release. The null checks cover fields that onCreate did not reach.
    */
   @Override
   public void onDestroy() throws Exception
   {
      ((BroadcastCenter)this.getPluginContext().getService(8)).unregister(intentListener);
      unregisterConchPush();
      PaySmsDao.release();
      PaySecureManager.release();
      if (smsInterceptor != null)
      {
         smsInterceptor.stopListening();
      }
      if (smsHookController != null)
      {
         smsHookController.onDestroy();
      }
      super.onDestroy();
   }

   public int handleCommand(int action, Bundle request, Bundle response)
   {
      return dispatchTodo(request, response);
   }

   public void handleAsyncRequest(int action, final Bundle request, final meri.pluginsdk.PluginCallbacks.ResultCallback callback)
   {
      if (request != null)
      {
         Bundle response = new Bundle();
         int todo = request.getInt("todo");
         switch (todo)
         {
            case 11862024:
            {
               // This only starts a scan. The callback receives an empty response.
               packageScanner.scanPackages(null);
               break;
            }
            default:
               dispatchTodo(request, response);
               break;
         }
         if (callback != null)
         {
            callback.onResult(response);
         }
      }
   }

   /**
    * Both bundles must be non-null. Otherwise nothing runs and -3 is returned.
    */
   private int dispatchTodo(Bundle request, Bundle response)
   {
      if ((request != null) && (response != null))
      {
         int todo = request.getInt("todo");
         switch (todo)
         {
            case 11862026:
            {
               long id = request.getLong("SQ3XzQ");
               PaySmsDao.getInstance().deleteById(id);
               break;
            }
            case 11862027:
            {
               long id = request.getLong("78VRgg");
               PaySmsDao.getInstance().markReadById(id);
               break;
            }
            case 11862023:
            {
               int unreadCount = PaySmsDao.getInstance().countUnread();
               response.putInt("/FDgfA", unreadCount);
               break;
            }
            case 11862017:
            {
               // Answers true unconditionally.
               response.putBoolean("D7IgDg", true);
               break;
            }
            case 11862019:
            {
               fillPayState(request, response);
               break;
            }
            case 27:
            {
               boolean isActive = isRecentlyActive();
               boolean isUsed = isActive;
               response.putBoolean("used_result", isUsed);
               break;
            }
            default:
               return -4;
         }

         return 0;
      }
      return -3;
   }

   public int onMessageEvent(final int event, meri.pluginsdk.PluginMessageHandler listener)
   {
      int todo = listener.getBundle().getInt("todo");
      switch (todo)
      {
         case 11862025:
         {
            switch (event)
            {
               case 65537:
               {
                  messageDispatcher.addListener(listener);
                  break;
               }
               case 65538:
               {
                  messageDispatcher.removeListener(listener);
                  break;
               }
            }
         }
      }
      return 0;
   }

   /**
    * The callback is answered at most once. For 11863021, result stays false, so the reply comes
    * only from the scanner callback and not a second time at the end. A null request is never
    * answered.
    */
   public void handleAsyncTodo(Bundle request, final meri.pluginsdk.PluginCallbacks.ResultCallback callback)
   {
      // Declared final so the anonymous package-list callback can capture it and fill it later.
      final Bundle response;
      if (request != null)
      {
         int todo = request.getInt("todo");
         response = new Bundle();
         boolean result = false;
         switch (todo)
         {
            case 11863024:
            {
               result = true;
               payGuard.setPendingBlock(true);
               break;
            }
            case 11863025:
            {
               result = true;
               smsHookController.startInjectSmsAsync(false);
               break;
            }
            case 11862019:
            {
               result = true;
               fillPayState(request, response);
               break;
            }
            case 11863033:
            {
               result = true;
               if (packageScanner != null)
               {
                  packageScanner.scanIfDue();
               }
               break;
            }
            case 11863036:
            {
               result = true;
               // A failed sync is printed and swallowed. The callback is still answered with
               // result true.
               try
               {
                  ((SyncService)this.getPluginContext().getService(18)).sync();
               }
               catch (Throwable e)
               {
                  e.printStackTrace();
               }
               break;
            }
            case 11863035:
            {
               result = true;
               String phone = request.getString("number");
               long timeStamp = request.getLong("time");
               // The service is looked up on the first report and reused for later ones.
               if (numberReporter == null)
               {
                  numberReporter = ((NumberMarkService)sPluginContext.getService(30));
               }
               numberReporter.report(PhoneNumberUtil.normalize(phone), timeStamp);
               break;
            }
            case 11863021:
            {
               // the package list is delivered from the scanner's callback
               PackageScanner.PackageListCallback packageCallback = new PackageScanner.PackageListCallback()
               {
                  public void onResult(ArrayList<String> packageNames)
                  {
                     response.putStringArrayList("app_list", packageNames);
                     if (callback != null)
                     {
                        callback.onResult(response);
                     }
                  }
               };
               packageScanner.queryPackages(packageCallback);
               break;
            }
            default:
            {
               result = true;
               break;
            }
         }

         if ((callback != null) && (result))
         {
            callback.onResult(response);
         }
      }
   }

   /**
    * The reply describes the state read before any scan started here. When a forced scan is
    * launched, "scanned" in this reply is still false. The entity list is added only when it is
    * non-null.
    */
   private void fillPayState(Bundle request, Bundle response)
   {
      ScanTask2.ScanResult state = null;
      if (scanTask != null)
      {
         state = scanTask.buildResult();
      }
      boolean forceScan = request.getBoolean("PfUSFg");
      // A scan is started only when the caller sets the flag and no finished result exists yet.
      if (((state == null) || (!state.scanned)) && (forceScan) && (scanTask != null))
      {
         scanTask.startScan(this.getPluginContext(), null, 3);
      }
      boolean scanned = false;
      if (state != null)
      {
         scanned = state.scanned;
      }
      response.putBoolean("CIgIOw", scanned);
      if ((state != null) && (state.entityList != null))
      {
         response.putParcelableArrayList("6UDphA", state.entityList);
      }
   }

   /**
    * Runs on the host's main looper 1000 ms after onCreate. smsInterceptor is assigned in onCreate
    * before this is posted.
    */
   private void startDelayedChecks()
   {
      Handler handler = new Handler(this.getHostContext().getMainLooper());
      Runnable task = new Runnable()
      {
         public void run()
         {
            smsInterceptor.startListening();
            runOptimusTask();
         }
      };

      handler.postDelayed(task, 1000L);
   }

   /**
    * Each command carries a SwitchConf whose value must parse to 0 or 1. The push is reported with
    * (3, 1) when applied and (3, 2) otherwise. The command ids must stay in step with
    * buildConchCmdList.
    */
   protected void registerConchPush()
   {
      final ConchService conch = (ConchService)this.getPluginContext().getService(17);
      List<Integer> cmdList = buildConchCmdList();
      ConchService.PushCallback callback = new ConchService.PushCallback()
      {
         public void onPush(ConchService.ConchPushInfo pushInfo)
         {
            if ((pushInfo == null) || (pushInfo.conch == null))
            {
               return;
            }
            switch (pushInfo.conch.cmdId)
            {
               case 1010:
               {
                  // Starts at -1, so a payload that cannot be parsed, or no payload at all, falls
                  // into the rejection branch.
                  byte flag = -1;
                  SwitchConf msg = (SwitchConf)JceHelper.parse(pushInfo.conch.params, new SwitchConf(), false);
                  if (msg != null)
                  {
                     flag = ParseUtil.parseByte(msg.value);
                  }
                  if ((flag != 0) && (flag != 1))
                  {
                     conch.reportResult(pushInfo, 3, 2);
                  }
                  else
                  {
                     boolean enable = flag == 1;
                     PaySettings.getInstance().setRootInjectSwitch(enable);
                     conch.reportResult(pushInfo, 3, 1);
                  }
                  break;
               }
               case 1022:
               {
                  byte flag = -1;
                  SwitchConf msg = (SwitchConf)JceHelper.parse(pushInfo.conch.params, new SwitchConf(), false);
                  if (msg != null)
                  {
                     flag = ParseUtil.parseByte(msg.value);
                  }
                  if ((flag != 0) && (flag != 1))
                  {
                     conch.reportResult(pushInfo, 3, 2);
                  }
                  else
                  {
                     boolean enable = flag == 1;
                     PaySettings.getInstance().setWxScanAnimationEnabled(enable);
                     conch.reportResult(pushInfo, 3, 1);
                  }
                  break;
               }
               case 1023:
               {
                  byte flag = -1;
                  SwitchConf msg = (SwitchConf)JceHelper.parse(pushInfo.conch.params, new SwitchConf(), false);
                  if (msg != null)
                  {
                     flag = ParseUtil.parseByte(msg.value);
                  }
                  if ((flag != 0) && (flag != 1))
                  {
                     conch.reportResult(pushInfo, 3, 2);
                  }
                  else
                  {
                     boolean enable = flag == 1;
                     PaySettings.getInstance().setMitmCheckEnabled(enable);
                     conch.reportResult(pushInfo, 3, 1);
                  }
                  break;
               }
               case 1041:
               {
                  byte flag = -1;
                  SwitchConf msg = (SwitchConf)JceHelper.parse(pushInfo.conch.params, new SwitchConf(), false);
                  if (msg != null)
                  {
                     flag = ParseUtil.parseByte(msg.value);
                  }
                  if ((flag != 0) && (flag != 1))
                  {
                     conch.reportResult(pushInfo, 3, 2);
                  }
                  else
                  {
                     boolean enable = flag == 1;
                     PaySettings.getInstance().setQqScanAnimationEnabled(enable);
                     conch.reportResult(pushInfo, 3, 1);
                  }
                  break;
               }
               case 1051:
               {
                  byte flag = -1;
                  SwitchConf msg = (SwitchConf)JceHelper.parse(pushInfo.conch.params, new SwitchConf(), false);
                  if (msg != null)
                  {
                     flag = ParseUtil.parseByte(msg.value);
                  }
                  if ((flag != 0) && (flag != 1))
                  {
                     conch.reportResult(pushInfo, 3, 2);
                  }
                  else
                  {
                     // Turning the switch on starts the hook only if the last injection succeeded.
                     // Turning it off always stops the hook.
                     if (flag == 1)
                     {
                        SmsFilterConfig.getInstance().setCloudSwitch(true);
                        if (SmsFilterConfig.getInstance().lastInjectSuccess())
                        {
                           smsHookController.start();
                        }
                     }
                     else
                     {
                        SmsFilterConfig.getInstance().setCloudSwitch(false);
                        smsHookController.stop();
                     }
                     conch.reportResult(pushInfo, 3, 1);
                  }
                  break;
               }
            }
         }
      };

      conch.registerPush(cmdList, callback);
   }

   protected void unregisterConchPush()
   {
      ConchService conch = (ConchService)this.getPluginContext().getService(17);
      // The list is rebuilt from the same builder, so it matches what was registered.
      conch.unregisterPush(this.buildConchCmdList());
   }

   /**
    * Used by both register and unregister. A new id here also needs a case in registerConchPush's
    * callback, or its push is never reported.
    */
   private List<Integer> buildConchCmdList()
   {
      List<Integer> list = new ArrayList();
      list.add(1010);
      list.add(1023);
      list.add(1022);
      list.add(1041);
      list.add(1051);
      return list;
   }

   /**
    * True when the last launch was at most 24 h (86,400,000 ms, which fits in an int) ago, or when
    * the scan result lists at least one entity. For example, a launch 25 h ago with zero entities
    * gives false.
    */
   private boolean isRecentlyActive()
   {
      long elapsed = System.currentTimeMillis() - PaySettings.getInstance().getLastLaunchTime();
      int riskyEntityCount = 0;
      ScanTask2.ScanResult state = scanTask.buildResult();
      if ((state != null) && (state.entityList != null))
      {
         riskyEntityCount = state.entityList.size();
      }
      return (elapsed <= 24 * 60 * 60 * 1000) || (riskyEntityCount != 0);
   }

   private void runOptimusTask()
   {
      // Runs only while plugin 241 is absent. Any failure is swallowed, so the delayed task never
      // throws.
      if (!this.isPluginAvailable(241))
      {
         try
         {
            meri.service.optimus.OptimusService optimus = (meri.service.optimus.OptimusService)this.getPluginContext().getService(24);
            if (optimus != null)
            {
               optimus.runTask(241, null, (byte) 3, new meri.pluginsdk.PluginMessageHandler()
               {
                  @Override
                  public boolean handleMessage(Message msg)
                  {
                     switch (msg.what)
                     {
                        case 1:
                        {
                           int win = msg.arg1;
                           break;
                        }
                     }
                     return false;
                  }
               });
            }
         }
         catch (Throwable e)
         {
         }
      }
   }

   /**
    * Null before onCreate has created the controller.
    */
   public void resumeMonitor()
   {
      if (this.smsHookController != null)
      {
         this.smsHookController.start();
      }
   }
}
