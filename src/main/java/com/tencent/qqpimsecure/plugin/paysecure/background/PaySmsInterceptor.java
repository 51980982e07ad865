package com.tencent.qqpimsecure.plugin.paysecure.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import meri.service.aresengine.model.SmsEntity;

import pay.safety.ui.PaySmsDao;
import pay.safety.ui.SmsFilterConfig;
import pay.safety.ui.SmsNumberParser;

import tcs.ThreadPoolService;

/**
 * Keeps incoming pay SMS in the pay SMS store. An SMS is a pay SMS when the SMS filter switch and
 * the cloud switch (SmsFilterConfig) are both on and SmsNumberParser finds a code in its body
 * (extractNumbersAfterCode, else extractNumbers, as the SMS page highlights it). Pay SMS are held
 * back until a thread-pool task or flushPendingSms writes them; the store tells its listener.
 */
public class PaySmsInterceptor {

   protected meri.pluginsdk.BasePlugin host;

   private final List<SmsEntity> pendingSms = new ArrayList<SmsEntity>();

   private BroadcastReceiver receiver;

   /**
    * Built in PiPaySecureUD.onCreate, after its instance is set.
    */
   public PaySmsInterceptor()
   {
      this.host = PiPaySecureUD.getInstance();
   }

   public synchronized void startListening()
   {
      if (receiver != null)
      {
         return;
      }
      receiver = new BroadcastReceiver()
      {
         public void onReceive(Context context, Intent intent)
         {
            onSmsReceived(intent);
         }
      };
      IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
      Context context = host.getHostContext();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
         context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
      }
      else
      {
         context.registerReceiver(receiver, filter);
      }
   }

   public synchronized void stopListening()
   {
      if (receiver != null)
      {
         host.getHostContext().unregisterReceiver(receiver);
         receiver = null;
      }
   }

   /**
    * Joins the parts of each sender's message and holds back those that are pay SMS.
    */
   private void onSmsReceived(Intent intent)
   {
      SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
      if (parts == null)
      {
         return;
      }
      Map<String, SmsEntity> messages = new LinkedHashMap<String, SmsEntity>();
      for (SmsMessage part : parts)
      {
         if (part == null)
         {
            continue;
         }
         String address = part.getDisplayOriginatingAddress();
         SmsEntity sms = messages.get(address);
         if (sms == null)
         {
            sms = new SmsEntity();
            sms.setAddress(address);
            sms.setBody("");
            sms.setDate(part.getTimestampMillis());
            messages.put(address, sms);
         }
         sms.setBody(sms.getBody() + part.getDisplayMessageBody());
      }
      boolean held = false;
      synchronized (pendingSms)
      {
         for (SmsEntity sms : messages.values())
         {
            if (isPaySms(sms.getBody()))
            {
               pendingSms.add(sms);
               held = true;
            }
         }
      }
      if (held)
      {
         ((ThreadPoolService) host.getPluginContext().getService(4)).addTask(new Runnable()
         {
            public void run()
            {
               flushPendingSms();
            }
         }, null);
      }
   }

   private boolean isPaySms(String body)
   {
      SmsFilterConfig config = SmsFilterConfig.getInstance();
      if ((TextUtils.isEmpty(body)) || (!config.isSwitchOn()) || (!config.isCloudSwitchOn()))
      {
         return false;
      }
      return (!SmsNumberParser.extractNumbersAfterCode(body).isEmpty()) || (!SmsNumberParser.extractNumbers(body).isEmpty());
   }

   /**
    * Writes every held-back pay SMS to the store.
    */
   public void flushPendingSms()
   {
      List<SmsEntity> toWrite;
      synchronized (pendingSms)
      {
         if (pendingSms.isEmpty())
         {
            return;
         }
         toWrite = new ArrayList<SmsEntity>(pendingSms);
         pendingSms.clear();
      }
      for (SmsEntity sms : toWrite)
      {
         PaySmsDao.getInstance().insert(sms);
      }
   }
}
