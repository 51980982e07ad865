/*
 * Shows the protected apps in a list under a title bar, or, when the network is not ready, under a
 * bar with a button that opens the wireless settings. The page builds the list view. The list view
 * loads apps on a work thread and reports the row count back through onCountChanged. A count of
 * zero covers the content with the background view built in onCreate, which carries the empty-list
 * text. onResume starts each reload, and onDestroy gives back the work thread the list view took.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.software;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;

import pay.safety.ui.ResourceHelper;
import pay.safety.ui.SecureHelper;
import pay.safety.ui.WorkThreadHolder;

import tcs.ButtonModel;

import uilib.components.BackgroundView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.ButtonTemplate;
import uilib.templates.TitleTemplate;

public class ProtectedSoftwareFragment extends BasePage
  implements ProtectedSoftwareListView.AppListCallback
{
  private ResourceHelper resHelper = ResourceHelper.getInstance();
  private ProtectedSoftwareListView listView;
  private ButtonModel networkSettingsButton;
  private BackgroundView backgroundView;
  private TitleTemplate contentView;

  public ProtectedSoftwareFragment(Context paramContext)
  {
    super(paramContext);
  }

  public BaseTemplate createContentView()
  {
    // Both branches store their template in contentView, which onCountChanged needs in order to
    // show or hide the empty overlay. ButtonTemplate is assigned to a TitleTemplate field, so it
    // must extend TitleTemplate.
    if (SecureHelper.isNetworkReady())
    {
      this.contentView = new TitleTemplate(this.mContext, this.resHelper.getString(R.string.protected_apps_title));
      return this.contentView;
    }
    this.networkSettingsButton = new ButtonModel(this.resHelper.getString(R.string.protected_apps_open_network_settings), 19);
    ArrayList buttons = new ArrayList();
    this.networkSettingsButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ProtectedSoftwareFragment.this.openSettings();
      }
    });
    buttons.add(this.networkSettingsButton);
    this.contentView = new ButtonTemplate(this.mContext, this.resHelper.getString(R.string.protected_apps_title), buttons);
    return this.contentView;
  }

  protected View getContentView()
  {
    this.listView = new ProtectedSoftwareListView(this.mContext, getHandler());
    return this.listView;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.backgroundView = new BackgroundView(this.mContext);
    this.backgroundView.setIntroduce1(this.resHelper.getString(R.string.protected_apps_empty));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // reloads on every resume; listView is used without a null check, so getContentView must
    // already have run
    this.listView.refresh(this);
  }

  @Override
  public void onDestroy()
  {
    // gives back the work thread that the list view took
    WorkThreadHolder.getInstance().releaseWorkThread();
    super.onDestroy();
  }

  private void openSettings()
  {
    SecureHelper.openWirelessSettings(PiPaySecure.getInstance());
  }

  /**
   * Called by the list view after each load with the adapter's item count. Zero shows
   * backgroundView over the content, and any other count removes it. Both contentView and
   * backgroundView must already be set when this runs.
   */
  @Override
  public void onCountChanged(int count)
  {
    if (count == 0)
      this.contentView.showOverlay(this.backgroundView);
    else
      this.contentView.hideOverlay();
  }
}
