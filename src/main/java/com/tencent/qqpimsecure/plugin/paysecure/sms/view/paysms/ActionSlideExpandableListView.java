package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import pay.safety.ui.Callbacks;

/**
 * List whose rows open an action area. setAdapter wraps the row adapter in a
 * PaySlideExpandableAdapter; a row tap asks the item click callback and, when it returns true,
 * clicks the row's toggle view. Clicks on the action views reach the ItemActionListener with the
 * row, the clicked view and the row's position.
 */
public class ActionSlideExpandableListView extends ListView
{
  private ItemActionListener itemActionListener;
  private int[] actionIds;
  private Callbacks.BoolIntCallback itemClickListener;

  public ActionSlideExpandableListView(Context context)
  {
    super(context);
  }

  public ActionSlideExpandableListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setItemActionListener(ItemActionListener listener, int[] ids)
  {
    this.itemActionListener = listener;
    this.actionIds = ids;
  }

  public void setItemClickCallback(Callbacks.BoolIntCallback listener)
  {
    this.itemClickListener = listener;
    setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (ActionSlideExpandableListView.this.itemClickListener.onCheck(position))
        {
          View toggle = ((PaySlideExpandableAdapter)getAdapter()).getExpandToggleButton(view);
          if (toggle != null)
            toggle.performClick();
        }
      }
    });
  }

  /**
   * Ids of the toggle view and of the view it opens, looked up in each row.
   */
  public void setExpandInfo(int toggleId, int expandId)
  {
    ((PaySlideExpandableAdapter)getAdapter()).setViewIds(toggleId, expandId);
  }

  public void setAdapter(ListAdapter adapter)
  {
    if (adapter instanceof AbsListView.OnScrollListener)
      setOnScrollListener((AbsListView.OnScrollListener)adapter);
    super.setAdapter(new PaySlideExpandableAdapter(adapter)
    {
      public View getView(int position, View convertView, ViewGroup parent)
      {
        final View row = super.getView(position, convertView, parent);
        if ((ActionSlideExpandableListView.this.actionIds != null) && (row != null))
        {
          for (int actionId : ActionSlideExpandableListView.this.actionIds)
          {
            View action = row.findViewById(actionId);
            if (action == null)
              continue;
            action.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View view)
              {
                if (ActionSlideExpandableListView.this.itemActionListener != null)
                  ActionSlideExpandableListView.this.itemActionListener.onItemAction(row, view, getPositionForView(row));
              }
            });
          }
        }
        return row;
      }
    });
  }

  public interface ItemActionListener
  {
    void onItemAction(View itemView, View actionView, int position);
  }
}
