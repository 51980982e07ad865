/*
 * Shows a dialog with three wheels for year, month and day, and passes the chosen values to an
 * OnDateSetListener on confirm. The dialog keeps the value lists itself and gives the panel only
 * text labels. The panel reports selections as maps of 1-based index strings, which are turned
 * back into list positions to look up the numbers. Years are limited to last year and this year.
 * The day list is rebuilt whenever the year or month wheel moves, so its length matches the chosen
 * month.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.widget.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import pay.safety.ui.ResourceHelper;

import uilib.components.BaseDialog;

public class DatePickerDialog extends BaseDialog
{
    private PickerPanel picker;
    private List<Integer> years;
    private List<Integer> months;
    private List<Integer> days;
    private final int monthCount = 12;
    private final int firstMonth = 1;
    private final int firstDay = 1;
    private ResourceHelper resHelper = ResourceHelper
            .getInstance();
    private DatePickerDialog.OnDateSetListener listener;

    private final String yearSuffix;
    private final String monthSuffix;
    private final String daySuffix;

    public DatePickerDialog(Context context, DatePickerDialog.OnDateSetListener paramOnDateSetListener)
    {
        super(context);
        this.listener = paramOnDateSetListener;
        this.yearSuffix = this.resHelper.getString(R.string.date_picker_year_suffix);
        this.monthSuffix = this.resHelper.getString(R.string.date_picker_month_suffix);
        this.daySuffix = this.resHelper.getString(R.string.date_picker_day_suffix);
        initData();
    }

    /**
     * Each label is the number followed by the year suffix read from resources in the constructor.
     * Month and day labels below are built the same way, so all suffixes must be set before
     * initData runs.
     */
    private List<String> getYearLabels()
    {
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; ; i++)
        {
            if (i >= this.years.size())
                return localArrayList;
            localArrayList.add(Integer.toString(((Integer) this.years.get(i)).intValue()) + this.yearSuffix);
        }
    }

    private List<String> getMonthLabels()
    {
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; ; i++)
        {
            if (i >= this.months.size())
                return localArrayList;
            localArrayList.add(Integer.toString(((Integer) this.months.get(i)).intValue()) + this.monthSuffix);
        }
    }

    private List<String> getDayLabels()
    {
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; ; i++)
        {
            if (i >= this.days.size())
                return localArrayList;
            localArrayList.add(Integer.toString(((Integer) this.days.get(i)).intValue()) + this.daySuffix);
        }
    }

    private void initData()
    {
        this.years = new ArrayList();
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        int i = localCalendar.get(Calendar.YEAR);
        // only last year and the current year are offered
        this.years.add(Integer.valueOf(i - 1));
        this.years.add(Integer.valueOf(i));
        this.months = new ArrayList();
        for (int j = 1; j <= 12; j++)
            this.months.add(Integer.valueOf(j));
        this.days = new ArrayList();
        // The first day list has as many entries as the current month, since the calendar still
        // holds today.
        for (int k = 1; k <= localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++)
            this.days.add(Integer.valueOf(k));
        this.picker = new PickerPanel(this.mContext);
        this.picker.setListener(new PickerPanel.PickerPanelListener()
        {
            public void onConfirm(Map<Integer, Map<String, String>> paramSeletedMap)
            {
                // The dialog is dismissed before the listener hears the date. The month is passed
                // as 1 to 12, not as the calendar's 0-based value.
                DatePickerDialog.this.dismiss();
                if (DatePickerDialog.this.listener != null)
                    DatePickerDialog.this.listener.onDateSet(DatePickerDialog.this.getYear(paramSeletedMap), DatePickerDialog.this.getMonth(paramSeletedMap), DatePickerDialog.this.getDay(paramSeletedMap));
            }

            public void onPickerChanged(int paramPickerIndex, Map<Integer, Map<String, String>> paramSeletedMap)
            {
                // Only the year wheel (0) and the month wheel (1) fall through to the recount
                // below. A move on the day wheel (2) returns at once.
                switch (paramPickerIndex)
                {
                    default:
                        return;
                    case 0:
                    case 1:
                }
                Calendar localCalendar = Calendar.getInstance();
                // Calendar months start at 0, hence the minus one. Setting day 1 keeps the date
                // valid while the month's length is read.
                localCalendar.set(DatePickerDialog.this.getYear(paramSeletedMap), -1 + DatePickerDialog.this.getMonth(paramSeletedMap), 1);
                int i = DatePickerDialog.this.getDay(paramSeletedMap);
                int j = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The days list and the day wheel are rebuilt only when the month length changes.
                // For example, with day 31 selected and a 30-day month chosen, i is 31 and j is
                // 30, so the wheel is set to index 29, the last day. A day that still fits keeps
                // its number.
                if (DatePickerDialog.this.days.size() != j) {
                    DatePickerDialog.this.days.clear();
                    for (int k = 1; k <= j; k++)
                        DatePickerDialog.this.days.add(Integer.valueOf(k));
                    int m;
                    if (i > j)
                        m = DatePickerDialog.this.days.indexOf(Integer.valueOf(j));
                    else
                        m = DatePickerDialog.this.days.indexOf(Integer.valueOf(i));
                    DatePickerDialog.this.picker.refreshDays(DatePickerDialog.this.getDayLabels(), m);
                }
            }
        });
        createView(this.picker.createView(getYearLabels(), getMonthLabels(), getDayLabels()), new LinearLayout.LayoutParams(-2, -2), true);
    }

    /**
     * Reads key_data_index for picker type 0, 1 or 2 and turns the 1-based string into a list
     * position, so "3" gives 2. A null map, a missing entry or an empty string all give 0, the
     * first value.
     */
    private int getFieldIndex(int type, Map<Integer, Map<String, String>> paramSeletedMap)
    {
        int i;
        if (paramSeletedMap == null) {
            i = 0;
            return i;
        }
        Map localMap = paramSeletedMap.get(type);
        if (localMap == null) {
            i = 0;
            return i;
        }
        String str = (String) localMap.get("key_data_index");
        if (TextUtils.isEmpty(str)) {
            i = 0;
            return i;
        }
        i = -1 + Integer.parseInt(str);
        return i;
    }

    private int getYear(Map<Integer, Map<String, String>> paramSeletedMap)
    {
        return this.years.get(getFieldIndex(0, paramSeletedMap)).intValue();
    }

    private int getDay(Map<Integer, Map<String, String>> paramSeletedMap)
    {
        return this.days.get(getFieldIndex(2, paramSeletedMap)).intValue();
    }

    private int getMonth(Map<Integer, Map<String, String>> paramSeletedMap)
    {
        return this.months.get(getFieldIndex(1, paramSeletedMap)).intValue();
    }

    /**
     * Takes values, not positions. It does nothing if any value is missing from its list, such as
     * a year before last year, or a day beyond the length of the month the days list was last
     * built for. The panel must already exist, which initData ensures from the constructor.
     */
    public void setSelection(int year, int month, int day)
    {
        int i = this.years.indexOf(Integer.valueOf(year));
        if (i < 0) {
            return;
        }
        else {
            int j = this.months.indexOf(Integer.valueOf(month));
            if (j < 0) {
                return;
            }
            else
            {
                int k = this.days.indexOf(Integer.valueOf(day));
                if (k < 0) {
                    return;
                }
                else
                {
                    this.picker.setSelection(i, j, k);
                }}}}

    /**
     * Forwards to the panel so each wheel can detach its layout listener.
     */
    protected void onDismiss()
    {
        this.picker.onDismiss();
    }

    public abstract interface OnDateSetListener
    {
        public void onDateSet(int year, int month, int day);
    }
}
