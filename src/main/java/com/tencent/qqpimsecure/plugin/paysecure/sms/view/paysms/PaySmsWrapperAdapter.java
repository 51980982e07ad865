/*
 * Delegating adapter base: every ListAdapter call here, for count, items, ids, view types, views
 * and enabled state, is forwarded to the wrapped adapter, which getWrappedAdapter returns.
 * Subclasses add behaviour by overriding these methods. Observer registration is forwarded too, so
 * observers listen to the wrapped adapter and see its notifyDataSetChanged calls. A notify on the
 * wrapper itself goes through BaseAdapter's own observable, which holds none of these
 * registrations.
 */
package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public abstract class PaySmsWrapperAdapter extends BaseAdapter
  implements WrapperListAdapter
{
  protected ListAdapter wrappedAdapter;

  public PaySmsWrapperAdapter(ListAdapter paramListAdapter)
  {
    this.wrappedAdapter = paramListAdapter;
  }

  public boolean areAllItemsEnabled()
  {
    return this.wrappedAdapter.areAllItemsEnabled();
  }

  public int getCount()
  {
    return this.wrappedAdapter.getCount();
  }

  public Object getItem(int paramInt)
  {
    return this.wrappedAdapter.getItem(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return this.wrappedAdapter.getItemId(paramInt);
  }

  public int getItemViewType(int paramInt)
  {
    return this.wrappedAdapter.getItemViewType(paramInt);
  }

  /**
   * Rows are the wrapped adapter's own views, passed through unchanged.
   */
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    return this.wrappedAdapter.getView(paramInt, paramView, paramViewGroup);
  }

  public int getViewTypeCount()
  {
    return this.wrappedAdapter.getViewTypeCount();
  }

  public ListAdapter getWrappedAdapter()
  {
    return this.wrappedAdapter;
  }

  public boolean hasStableIds()
  {
    return this.wrappedAdapter.hasStableIds();
  }

  public boolean isEmpty()
  {
    return this.wrappedAdapter.isEmpty();
  }

  public boolean isEnabled(int paramInt)
  {
    return this.wrappedAdapter.isEnabled(paramInt);
  }

  public void registerDataSetObserver(DataSetObserver paramDataSetObserver)
  {
    this.wrappedAdapter.registerDataSetObserver(paramDataSetObserver);
  }

  public void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)
  {
    this.wrappedAdapter.unregisterDataSetObserver(paramDataSetObserver);
  }
}
