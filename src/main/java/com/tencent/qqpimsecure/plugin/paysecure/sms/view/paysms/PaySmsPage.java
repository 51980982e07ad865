package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.ResourceHelper;

/**
 * Page that shows layout pay_sms_protection_page under a title bar labelled with string
 * pay_sms_protection_title. The content view is inflated in the constructor, before onCreate.
 */
public class PaySmsPage extends uilib.frame.BasePage
{
  View contentView;

  public PaySmsPage(Context context){
    super(context);
    contentView = ResourceHelper.getInstance().inflate(getActivity(), R.layout.pay_sms_protection_page, null);
  }

  public uilib.frame.PageTemplate createContentView()
  {
    return new uilib.templates.TitleTemplate(getActivity(), ResourceHelper.getInstance().getString(R.string.pay_sms_protection_title));
  }

  protected View getContentView()
  {
    return contentView;
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
}
