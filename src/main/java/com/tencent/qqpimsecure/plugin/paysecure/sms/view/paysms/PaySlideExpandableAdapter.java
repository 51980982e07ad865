/*
 * Slide-expandable list adapter that finds each row's toggle view and expandable content view by
 * view id. The ids come from the three-argument constructor or setViewIds; with the one-argument
 * constructor both stay -1 until setViewIds runs, and getToggleView and getExpandableView look
 * them up on the row with findViewById.
 */
package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.view.View;
import android.widget.ListAdapter;

public class PaySlideExpandableAdapter extends AbstractSlideExpandableListAdapter
{
    private int contentViewId;
    private int toggleViewId;

    public PaySlideExpandableAdapter(ListAdapter paramListAdapter)
    {
        this(paramListAdapter, -1, -1);
    }

    public PaySlideExpandableAdapter(ListAdapter paramListAdapter, int paramInt1, int paramInt2)
    {
        super(paramListAdapter);
        this.toggleViewId = paramInt1;
        this.contentViewId = paramInt2;
    }

    public void setViewIds(int paramInt1, int paramInt2)
    {
        this.toggleViewId = paramInt1;
        this.contentViewId = paramInt2;
    }

    @Override
    public View getToggleView(View paramView)
    {
        return paramView.findViewById(this.toggleViewId);
    }

    @Override
    public View getExpandableView(View paramView)
    {
        return paramView.findViewById(this.contentViewId);
    }
}
