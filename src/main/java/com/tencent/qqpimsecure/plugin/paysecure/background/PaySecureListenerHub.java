package com.tencent.qqpimsecure.plugin.paysecure.background;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginMessageHandler;

/**
 * Hands the SMS hook state (PaySmsHookController.STATE_*, sent as Message.what) to every handler
 * added through onMessageEvent(65537, handler with todo 11862025). A handler added after a state
 * was reported receives that last state at once.
 */
public class PaySecureListenerHub implements PaySmsHookController.StateListener {

   private final List<PluginMessageHandler> listeners = new ArrayList<PluginMessageHandler>();

   /**
    * 0 until the controller reports a state.
    */
   private int lastState = 0;

   /**
    * The host is not kept; states arrive through onStateChanged.
    */
   public PaySecureListenerHub(meri.pluginsdk.BasePlugin host)
   {
   }

   public void addListener(PluginMessageHandler listener)
   {
      int state;
      synchronized (listeners)
      {
         if ((listener == null) || (listeners.contains(listener)))
         {
            return;
         }
         listeners.add(listener);
         state = lastState;
      }
      if (state != 0)
      {
         deliver(listener, state);
      }
   }

   public void removeListener(PluginMessageHandler listener)
   {
      synchronized (listeners)
      {
         listeners.remove(listener);
      }
   }

   public void onStateChanged(int state)
   {
      List<PluginMessageHandler> copy;
      synchronized (listeners)
      {
         lastState = state;
         copy = new ArrayList<PluginMessageHandler>(listeners);
      }
      for (PluginMessageHandler listener : copy)
      {
         deliver(listener, state);
      }
   }

   private void deliver(PluginMessageHandler listener, int state)
   {
      Message msg = Message.obtain();
      msg.what = state;
      listener.handleMessage(msg);
   }
}
