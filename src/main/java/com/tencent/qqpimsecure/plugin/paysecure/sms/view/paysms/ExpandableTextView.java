package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import pay.safety.ui.ResultCallback;

/**
 * Text that shows COLLAPSED_LINES lines until expanded. The expanded state of each row is kept in
 * the caller's array under the row's position, so a rebound row shows its own state. The anim
 * listener hears onResult(true, 1) after an expand and onResult(true, 0) after a collapse.
 */
public class ExpandableTextView extends TextView
{
  private static final int COLLAPSED_LINES = 2;

  private SparseBooleanArray states;
  private int position;
  private ResultCallback animListener;

  public ExpandableTextView(Context context)
  {
    super(context);
  }

  public ExpandableTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setText(CharSequence text, SparseBooleanArray states, int position)
  {
    this.states = states;
    this.position = position;
    setText(text);
    setMaxLines(states.get(position, false) ? Integer.MAX_VALUE : COLLAPSED_LINES);
  }

  public void setAnimListener(ResultCallback listener)
  {
    this.animListener = listener;
  }

  public void expandView()
  {
    setExpanded(true);
  }

  public void collapseView()
  {
    setExpanded(false);
  }

  private void setExpanded(boolean expanded)
  {
    if (this.states != null)
      this.states.put(this.position, expanded);
    setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    if (this.animListener != null)
      this.animListener.onResult(true, expanded ? 1 : 0);
  }
}
