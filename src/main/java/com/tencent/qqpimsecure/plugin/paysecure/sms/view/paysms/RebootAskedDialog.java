package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.ResourceHelper;

import uilib.components.QDesktopDialogView;

/**
 * Desktop view 11863021: asks for a reboot, which the pay SMS hook needs to take effect. Both
 * buttons close the desktop activity; the positive one also asks the system to reboot, which
 * fails quietly without the reboot permission.
 */
public class RebootAskedDialog
  extends QDesktopDialogView
{
  public RebootAskedDialog(final Activity activity)
  {
    super(null, activity);
    setTitle(ResourceHelper.getInstance().getString(R.string.reboot_title));
    setMessage(ResourceHelper.getInstance().getString(R.string.reboot_message));
    setPositiveButton(ResourceHelper.getInstance().getString(R.string.reboot_now), new View.OnClickListener()
    {
      public void onClick(View view)
      {
        activity.finish();
        try
        {
          ((PowerManager)activity.getSystemService(Context.POWER_SERVICE)).reboot(null);
        }
        catch (Throwable th)
        {
        }
      }
    });
    setNegativeButton(ResourceHelper.getInstance().getString(R.string.reboot_later), new View.OnClickListener()
    {
      public void onClick(View view)
      {
        activity.finish();
      }
    });
  }
}
