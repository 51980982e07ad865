/*
 * Builds the three-wheel date panel from a layout resource and wires it to a single
 * PickerPanelListener. Each wheel gets its labels and an offset of two blank rows per side. Any
 * wheel change, or a tap on the confirm button, sends the listener a fresh snapshot of all three
 * selections. createView must run before setSelection, onDismiss or getSelectedData, since it is
 * what sets the wheel fields.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.widget.timepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pay.safety.ui.ResourceHelper;

@SuppressLint("UseSparseArrays")
public class PickerPanel
{
    private TimePickerView yearPicker;
    private TimePickerView monthPicker;
    private TimePickerView dayPicker;
    private Context mContext;
    private PickerPanel.PickerPanelListener listener;

    public PickerPanel(Context context)
    {
        this.mContext = context;
    }

    public View createView(List<String> yearLabels, List<String> monthLabels, List<String> dayLabels)
    {
        LinearLayout layout = (LinearLayout) ResourceHelper.getInstance().inflate(mContext, R.layout.date_picker_panel, null);
        // The panel's own view consumes every touch that reaches it, so taps on its empty areas do
        // not pass to views beneath.
        layout.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        ResourceHelper.getInstance();
        this.yearPicker = ResourceHelper.findView(layout, R.id.date_picker_year);
        // An offset of 2 pads the labels with two blank rows above and below, so five rows show
        // and the middle one is the selection.
        this.yearPicker.setOffset(2);
        this.yearPicker.setItems(yearLabels);
        this.yearPicker.setOnTimePickerViewListener(new TimePickerView.OnItemSelectedListener()
        {
            public void onItemSelected(int index, String text)
            {
                // Wheel events are reported with index 0 for year, 1 for month and 2 for day. The
                // index and text from the wheel are ignored, and a full snapshot is sent instead.
                if (PickerPanel.this.listener != null)
                    PickerPanel.this.listener.onPickerChanged(0, PickerPanel.this.getSelectedData());
            }
        });
        ResourceHelper.getInstance();
        this.monthPicker = ResourceHelper.findView(layout, R.id.date_picker_month);
        this.monthPicker.setOffset(2);
        this.monthPicker.setItems(monthLabels);
        this.monthPicker.setOnTimePickerViewListener(new TimePickerView.OnItemSelectedListener()
        {
            public void onItemSelected(int index, String text)
            {
                if (PickerPanel.this.listener != null)
                    PickerPanel.this.listener.onPickerChanged(1, PickerPanel.this.getSelectedData());
            }
        });
        ResourceHelper.getInstance();
        this.dayPicker = ResourceHelper.findView(layout, R.id.date_picker_day);
        this.dayPicker.setOffset(2);
        this.dayPicker.setItems(dayLabels);
        this.dayPicker.setOnTimePickerViewListener(new TimePickerView.OnItemSelectedListener()
        {
            public void onItemSelected(int index, String text)
            {
                if (PickerPanel.this.listener != null)
                    PickerPanel.this.listener.onPickerChanged(2, PickerPanel.this.getSelectedData());
            }
        });
        ResourceHelper.getInstance();
        Button confirmButton = ResourceHelper.findView(layout, R.id.date_picker_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (PickerPanel.this.listener != null)
                    PickerPanel.this.listener.onConfirm(PickerPanel.this.getSelectedData());
            }
        });

        ResourceHelper.getInstance();
        View dividerView = ResourceHelper.findView(layout, R.id.date_picker_divider);
        dividerView.setBackgroundDrawable(ResourceHelper.getInstance().getDrawable(R.drawable.bg_date_picker_divider));
        return layout;
    }

    /**
     * Builds a map keyed 0, 1 and 2 for year, month and day. Each inner map holds key_data_index,
     * the wheel's 0-based selection plus one as a string, and key_data_item, the selected label.
     * For example, a month wheel on its fourth label gives index "4".
     */
    private Map<Integer, Map<String, String>> getSelectedData()
    {
        HashMap localHashMap = new HashMap();
        Map localMap1 = new HashMap();
        localMap1.put("key_data_index", "" + (1 + this.yearPicker.getSeletedIndex()));
        localMap1.put("key_data_item", this.yearPicker.getSeletedItem());
        localHashMap.put(Integer.valueOf(0), localMap1);
        Map localMap2 = new HashMap();
        localMap2.put("key_data_index", "" + (1 + this.monthPicker.getSeletedIndex()));
        localMap2.put("key_data_item", this.monthPicker.getSeletedItem());
        localHashMap.put(Integer.valueOf(1), localMap2);
        Map localMap3 = new HashMap();
        localMap3.put("key_data_index", "" + (1 + this.dayPicker.getSeletedIndex()));
        localMap3.put("key_data_item", this.dayPicker.getSeletedItem());
        localHashMap.put(Integer.valueOf(2), localMap3);
        return localHashMap;
    }

    /**
     * The arguments are positions in each wheel's label list, not values. Each wheel applies its
     * position after its next layout pass.
     */
    public void setSelection(int yearIndex, int monthIndex, int dayIndex)
    {
        this.yearPicker.setSeletion(yearIndex);
        this.monthPicker.setSeletion(monthIndex);
        this.dayPicker.setSeletion(dayIndex);
    }

    public void setListener(PickerPanel.PickerPanelListener listener)
    {
        this.listener = listener;
    }

    protected void onDismiss()
    {
        this.yearPicker.onDismiss();
        this.monthPicker.onDismiss();
        this.dayPicker.onDismiss();
    }

    /**
     * Replaces the day labels and selects dayIndex. The null check makes a call before createView
     * do nothing.
     */
    public void refreshDays(List<String> dayLabels, int dayIndex)
    {
        if (this.dayPicker != null)
        {
            this.dayPicker.setItems(dayLabels);
            this.dayPicker.setSeletion(dayIndex);
        }
    }

    /**
     * onPickerChanged gets the wheel index, 0 to 2, and the snapshot from getSelectedData.
     * onConfirm gets the same snapshot when the confirm button is tapped.
     */
    public static abstract interface PickerPanelListener
    {
        public abstract void onConfirm(Map<Integer, Map<String, String>> paramSeletedMap);

        public abstract void onPickerChanged(int paramInt, Map<Integer, Map<String, String>> paramSeletedMap);
    }
}
