package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps a row adapter so that a click on a row's toggle view shows or hides the row's expandable
 * view. At most one row is open; opening another closes the open one. Open rows are kept by
 * position, so rebound rows keep their state.
 */
public abstract class AbstractSlideExpandableListAdapter extends PaySmsWrapperAdapter
{
  private SparseBooleanArray openItems = new SparseBooleanArray();
  private View lastOpenView = null;
  private int lastOpenPosition = -1;

  public AbstractSlideExpandableListAdapter(ListAdapter adapter)
  {
    super(adapter);
  }

  public abstract View getToggleView(View row);

  public abstract View getExpandableView(View row);

  public View getExpandToggleButton(View row)
  {
    return getToggleView(row);
  }

  /**
   * Forgets which rows are open. Views already shown keep their visibility until rebound.
   */
  public void resetExpandState()
  {
    this.openItems.clear();
    this.lastOpenView = null;
    this.lastOpenPosition = -1;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = super.getView(position, convertView, parent);
    enableFor(view, position);
    return view;
  }

  private void enableFor(View row, final int position)
  {
    View toggle = getToggleView(row);
    final View target = getExpandableView(row);
    if ((toggle == null) || (target == null))
      return;
    boolean open = this.openItems.get(position, false);
    target.setVisibility(open ? View.VISIBLE : View.GONE);
    if (open)
      this.lastOpenView = target;
    toggle.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (target.getVisibility() == View.VISIBLE)
        {
          target.setVisibility(View.GONE);
          AbstractSlideExpandableListAdapter.this.openItems.put(position, false);
          return;
        }
        if ((AbstractSlideExpandableListAdapter.this.lastOpenPosition != -1) && (AbstractSlideExpandableListAdapter.this.lastOpenPosition != position))
        {
          AbstractSlideExpandableListAdapter.this.openItems.put(AbstractSlideExpandableListAdapter.this.lastOpenPosition, false);
          if (AbstractSlideExpandableListAdapter.this.lastOpenView != null)
            AbstractSlideExpandableListAdapter.this.lastOpenView.setVisibility(View.GONE);
        }
        target.setVisibility(View.VISIBLE);
        AbstractSlideExpandableListAdapter.this.openItems.put(position, true);
        AbstractSlideExpandableListAdapter.this.lastOpenView = target;
        AbstractSlideExpandableListAdapter.this.lastOpenPosition = position;
      }
    });
  }
}
