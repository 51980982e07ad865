package com.tencent.qqpimsecure.plugin.paysecure.background;

import pay.safety.ui.SmsFilterConfig;

import tcs.SmsHookService;
import tcs.ThreadPoolService;

/**
 * Drives the host's SMS-filter hook. The hook is injected once per SmsFilterConfig version (a
 * request from the SMS page injects again), runs only while the switch and the cloud switch are
 * on, and every change is reported to the state listener as one of the STATE_* values. The
 * failure states are also kept as the close reason.
 */
public class PaySmsHookController {

   public interface StateListener
   {
      void onStateChanged(int state);
   }

   public static final int STATE_RUNNING = 1;

   public static final int STATE_STOPPED = 2;

   public static final int STATE_INJECT_FAILED = 3;

   public static final int STATE_START_FAILED = 4;

   public static final int STATE_REBOOT_NEEDED = 5;

   protected meri.pluginsdk.BasePlugin host;

   private SmsHookService hook;

   private volatile StateListener stateListener;

   public PaySmsHookController(meri.pluginsdk.BasePlugin host)
   {
      this.host = host;
   }

   /**
    * Binds the host's hook; called before any other method.
    */
   public void register()
   {
      hook = SmsHookService.getInstance();
   }

   public void setStateListener(StateListener listener)
   {
      stateListener = listener;
   }

   /**
    * firstTime is true from onCreate, where an earlier try under this version is not repeated: the
    * hook then starts only if that try succeeded.
    */
   public void startInjectSmsAsync(final boolean firstTime)
   {
      ((ThreadPoolService) host.getPluginContext().getService(4)).addTask(new Runnable()
      {
         public void run()
         {
            injectSms(firstTime);
         }
      }, null);
   }

   private void injectSms(boolean firstTime)
   {
      SmsFilterConfig config = SmsFilterConfig.getInstance();
      if ((!config.isSwitchOn()) || (!config.isCloudSwitchOn()))
      {
         reportState(STATE_STOPPED);
         return;
      }
      if (firstTime && config.hadTryInject())
      {
         if (config.lastInjectSuccess())
         {
            start();
         }
         else
         {
            reportState(STATE_INJECT_FAILED);
         }
         return;
      }
      config.setHadTryInject(true);
      int result = hook.inject();
      config.setLastInjectSuccess((result == SmsHookService.INJECT_OK) || (result == SmsHookService.INJECT_NEEDS_REBOOT));
      if (result == SmsHookService.INJECT_OK)
      {
         start();
      }
      else if (result == SmsHookService.INJECT_NEEDS_REBOOT)
      {
         reportState(STATE_REBOOT_NEEDED);
      }
      else
      {
         config.setCloseReason(STATE_INJECT_FAILED);
         reportState(STATE_INJECT_FAILED);
      }
   }

   /**
    * Does nothing while a switch is off or no injection has succeeded.
    */
   public void start()
   {
      SmsFilterConfig config = SmsFilterConfig.getInstance();
      if ((!config.isSwitchOn()) || (!config.isCloudSwitchOn()) || (!config.lastInjectSuccess()))
      {
         return;
      }
      if (hook.start())
      {
         reportState(STATE_RUNNING);
      }
      else
      {
         config.setCloseReason(STATE_START_FAILED);
         reportState(STATE_START_FAILED);
      }
   }

   public void stop()
   {
      hook.stop();
      SmsFilterConfig.getInstance().setCloseReason(STATE_STOPPED);
      reportState(STATE_STOPPED);
   }

   /**
    * Stops the hook without reporting; the listener is dropped first.
    */
   public void onDestroy()
   {
      stateListener = null;
      if (hook != null)
      {
         hook.stop();
      }
   }

   private void reportState(int state)
   {
      StateListener listener = stateListener;
      if (listener != null)
      {
         listener.onStateChanged(state);
      }
   }
}
