/*
 * Shows a list of text labels in a vertical scroll view that snaps so one row sits in the middle.
 * It highlights the middle row and reports each settled selection to an OnItemSelectedListener.
 * setItems pads the list with offset blank strings on each side, so selectedIndex counts those
 * blanks, and every index given out has offset subtracted while every index taken in has it added.
 * After a touch ends, a delayed check waits until the scroll position stops changing, then scrolls
 * to the nearest row boundary. A selection set in code waits for the next global layout, and the
 * background draws divider lines around the middle row.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.widget.timepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pay.safety.ui.ResourceHelper;

import tcs.DimenUtil;

import uilib.components.QTextView;

public class TimePickerView extends ScrollView
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    public static final String TAG = "TimePickerView";
    List<String> items;
    private Runnable scrollChecker;
    private int itemHeight = 0;
    private Paint mPaint;
    private int[] dividerPositions;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout itemContainer;
    private Context mContext;
    private OnItemSelectedListener listener;
    private int offset = 1; // display item number of single side
    public static final int OFF_SET_DEFAULT = 1;
    /**
     * An index into the padded items list, so with the default offset of 1 the value 1 points at
     * the first real label.
     */
    private int selectedIndex = 1;
    private ViewTreeObserver globalLayoutObserver;
    /**
     * Set by setSeletion and cleared by onGlobalLayout, so only the first layout after a selection
     * scrolls the view.
     */
    private boolean selectionPending;
    private int visibleItemCount;

    /**
     * Milliseconds between scroll position checks after a touch ends.
     */
    private int scrollCheckDelay = 50;
    private int lastScrollY;

    public TimePickerView(Context context)
    {
        super(context);
        initViews(context);
    }

    public TimePickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Copies the list, then adds offset empty strings at both ends, so with offset 2 and 12 month
     * labels the wheel holds 16 rows. setOffset must be called first, as PickerPanel does, because
     * the padding and the row count use the offset in effect here.
     */
    public void setItems(List<String> list)
    {
        if (this.items == null)
            this.items = new ArrayList<String>();
        this.items.clear();
        this.items.addAll(list);
        for (int i = 0; i < this.offset; i++)
        {
            this.items.add(0, "");
            this.items.add("");
        }
        rebuildItems();
    }

    public int getOffset()
    {
        return this.offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    @SuppressLint({"NewApi"})
    private void initViews(Context context)
    {
        mContext = context;
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalFadingEdgeEnabled(false);
        // setOverScrollMode exists from API level 9. Mode 2 turns overscroll off, so the wheel
        // cannot be pulled past its ends.
        if (Build.VERSION.SDK_INT >= 9)
            this.setOverScrollMode(2);
        this.itemContainer = new LinearLayout(context);
        this.itemContainer.setOrientation(1); // vertical
        this.addView(this.itemContainer);
        // waits until scrolling stops, then snaps to the nearest item
        this.scrollChecker = new Runnable()
        {
            public void run()
            {
                // Runs every scrollCheckDelay ms. If the position has not moved since the last
                // check, scrolling has stopped and the view snaps; otherwise it records the new
                // position and checks again.
                int scrollY = TimePickerView.this.getScrollY();
                if (TimePickerView.this.lastScrollY - scrollY == 0)
                {
                    // Snaps by the row remainder. With itemHeight 150 and lastScrollY 400, row is
                    // 2 and remainder is 100, which is over half a row, so the view scrolls to 450
                    // and selectedIndex becomes 5, reported as index 3 with offset 2. A remainder
                    // of half a row or less scrolls back to the row start.
                    final int remainder = TimePickerView.this.lastScrollY % TimePickerView.this.itemHeight;
                    final int row = TimePickerView.this.lastScrollY / TimePickerView.this.itemHeight;
                    if (remainder == 0)
                    {
                        TimePickerView.this.selectedIndex = TimePickerView.this.offset + row;
                        TimePickerView.this.notifySelected();
                    } else if (remainder > TimePickerView.this.itemHeight / 2)
                        TimePickerView.this.post(new Runnable()
                        {
                            public void run()
                            {
                                TimePickerView.this.smoothScrollTo(0,
                                        TimePickerView.this.lastScrollY - remainder + TimePickerView.this.itemHeight);
                                // The selection is set and reported at once, while the smooth
                                // scroll is still running.
                                TimePickerView.this.selectedIndex = row + TimePickerView.this.offset + 1;
                                TimePickerView.this.notifySelected();
                            }
                        });
                    else
                        TimePickerView.this.post(new Runnable()
                        {
                            public void run()
                            {
                                TimePickerView.this.smoothScrollTo(0, TimePickerView.this.lastScrollY - remainder);
                                TimePickerView.this.selectedIndex = TimePickerView.this.offset + row;
                                TimePickerView.this.notifySelected();
                            }
                        });
                } else
                {
                    TimePickerView.this.lastScrollY = TimePickerView.this.getScrollY();
                    TimePickerView.this.postDelayed(TimePickerView.this.scrollChecker, TimePickerView.this.scrollCheckDelay);
                }
            }
        };
    }

    /**
     * Starts the settle check from the current position. It is called on each touch release.
     */
    public void startScrollerTask()
    {
        this.lastScrollY = this.getScrollY();
        this.postDelayed(this.scrollChecker, this.scrollCheckDelay);
    }

    private void rebuildItems()
    {
        // Resets the scroll to the top, so the first real label sits in the middle row after new
        // items are set.
        scrollTo(0, 0);
        // The window shows offset rows on each side of the middle one, so offset 2 gives 5 rows.
        // This must be set before the item views are made, because the first one sizes the view
        // from it.
        this.visibleItemCount = (1 + this.offset * 2);
        this.itemContainer.removeAllViews();
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
            this.itemContainer.addView(createItemView((String) iterator.next()));
        // highlightItem divides by itemHeight, which the first createItemView sets, so at least
        // one item must have been added. The padding ensures this whenever offset is at least 1.
        this.highlightItem(0);
    }

    private QTextView createItemView(String text)
    {
        QTextView itemView = new QTextView(mContext);
        // Every row is 50 dp high, the same height stored in itemHeight.
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(mContext, 50f)));
        itemView.setSingleLine(true);
        itemView.setTextStyleByName("c_gray");
        itemView.setText(text);
        itemView.setGravity(Gravity.CENTER);
        // The first row built fixes itemHeight and sizes both the inner container and this view to
        // visibleItemCount rows. This view's layout params must already be LinearLayout params for
        // the cast to work.
        if (this.itemHeight == 0)
        {
            this.itemHeight = DimenUtil.dipToPx(mContext, 50f);
            this.itemContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    itemHeight * this.visibleItemCount));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width, itemHeight * visibleItemCount));
        }

        return itemView;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Keeps the highlight on whichever row is nearest the middle while scrolling.
        this.highlightItem(t);
    }

    private void highlightItem(int scrollY)
    {
        // The highlighted child is the top row in the window plus offset, rounded down unless more
        // than half a row has scrolled past. For example, with itemHeight 150 and scrollY 230, row
        // is 1 and remainder is 80, which gives index 4 for offset 2.
        int index = scrollY / this.itemHeight + this.offset;
        int remainder = scrollY % this.itemHeight;
        int row = scrollY / this.itemHeight;
        if (remainder == 0)
            index = row + this.offset;
        else if (remainder > this.itemHeight / 2)
            index = row + 1 + this.offset;
        int childCount = this.itemContainer.getChildCount();

        for (int i = 0; i < childCount; ++i)
        {
            QTextView child = (QTextView) this.itemContainer.getChildAt(i);
            if (child == null)
                break;

            if (index == i)
                child.setTextStyleByName("b_blue");
            else
                child.setTextStyleByName("c_gray");
        }

    }

    /**
     * The top and bottom of the middle row: itemHeight times offset, and one row lower. They are
     * computed once and cached, so they keep the itemHeight and offset of the first draw.
     */
    private int[] getDividerPositions()
    {
        if (this.dividerPositions == null)
        {
            this.dividerPositions = new int[2];
            this.dividerPositions[0] = this.itemHeight * this.offset;
            this.dividerPositions[1] = this.itemHeight * (this.offset + 1);
        }

        return this.dividerPositions;
    }

    /**
     * Whatever drawable is passed is ignored and replaced by one that draws the two middle-row
     * dividers and a border along the edges at screenWidth and screenHeight. The Activity cast
     * runs only while screenWidth is 0, so until then the context must be an Activity.
     */
    public void setBackgroundDrawable(Drawable drawable)
    {
        if (this.screenWidth == 0)
        {
            this.screenWidth = ((Activity) this.mContext)
                    .getWindowManager().getDefaultDisplay().getWidth();
            this.screenHeight = ((Activity) this.mContext)
                    .getWindowManager().getDefaultDisplay().getHeight();
        }

        if (this.mPaint == null)
        {
            this.mPaint = new Paint();
            this.mPaint.setColor(ResourceHelper.getInstance().getColor(R.color.date_picker_divider));
            this.mPaint.setStrokeWidth(DimenUtil.dipToPx(this.mContext, 1f));
        }

        super.setBackgroundDrawable(new Drawable()
        {
            public int getOpacity()
            {
                return 0;
            }

            public void draw(Canvas canvas)
            {
                canvas.drawLine(0.0F, (float) TimePickerView.this.getDividerPositions()[0],
                        (float) TimePickerView.this.screenWidth, (float) TimePickerView.this.getDividerPositions()[0],
                        TimePickerView.this.mPaint);
                canvas.drawLine(0.0F, (float) TimePickerView.this.getDividerPositions()[1],
                        (float) TimePickerView.this.screenWidth, (float) TimePickerView.this.getDividerPositions()[1],
                        TimePickerView.this.mPaint);
                canvas.drawLine(0.0F, 0.0F, (float) TimePickerView.this.screenWidth, 0.0F, TimePickerView.this.mPaint);
                canvas.drawLine(0.0F, (float) TimePickerView.this.screenHeight, (float) TimePickerView.this.screenWidth,
                        (float) TimePickerView.this.screenHeight, TimePickerView.this.mPaint);
                canvas.drawLine((float) TimePickerView.this.screenWidth, 0.0F, (float) TimePickerView.this.screenWidth,
                        (float) TimePickerView.this.screenHeight, TimePickerView.this.mPaint);
                canvas.drawLine(0.0F, 0.0F, 0.0F, (float) TimePickerView.this.screenHeight, TimePickerView.this.mPaint);
            }

            public void setAlpha(int alpha)
            {
            }

            public void setColorFilter(ColorFilter colorFilter)
            {
            }
        });
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view's own size replaces the screen size, so the border fits this view. Passing null
        // simply reinstalls the drawing background with the new size.
        this.screenWidth = w;
        this.screenHeight = h;
        this.setBackgroundDrawable((Drawable) null);
    }

    /**
     * Reports selectedIndex minus offset, which is the position in the label list passed to
     * setItems, along with the selected text.
     */
    private void notifySelected()
    {
        if (this.listener != null)
            this.listener.onItemSelected(this.selectedIndex - this.offset, this.items.get(this.selectedIndex));
    }

    public void setSeletion(int index)
    {
        // The scroll is not done here, because the view may not be laid out yet; onGlobalLayout
        // applies it. The layout listener is added only when no observer is held, but the observer
        // is fetched again on every call.
        this.selectedIndex = this.offset + index;
        this.selectionPending = true;
        boolean needsListener;
        if (this.globalLayoutObserver == null)
            needsListener = true;
        else
            needsListener = false;

        this.globalLayoutObserver = this.getViewTreeObserver();
        if (needsListener)
            this.globalLayoutObserver.addOnGlobalLayoutListener(this);

    }

    public String getSeletedItem()
    {
        return this.items.get(this.selectedIndex);
    }

    public int getSeletedIndex()
    {
        return this.selectedIndex - this.offset;
    }

    /**
     * Divides the fling velocity by 3, so a flick moves the wheel a third as fast.
     */
    public void fling(int velocityY)
    {
        super.fling(velocityY / 3);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Action 1 is ACTION_UP, so the settle check starts when the finger lifts.
        if (event.getAction() == 1)
            this.startScrollerTask();

        return super.onTouchEvent(event);
    }

    public OnItemSelectedListener getOnTimePickerViewListener()
    {
        return this.listener;
    }

    public void setOnTimePickerViewListener(OnItemSelectedListener listener)
    {
        this.listener = listener;
    }

    public void onGlobalLayout()
    {
        if (this.selectionPending)
        {
            this.selectionPending = false;
            int index = this.selectedIndex - this.offset;
            // The scroll target is index rows from the top. If the view is already there, no
            // scroll event will follow, so the highlight is applied directly.
            if (this.getScrollY() == this.itemHeight * index)
                this.highlightItem(this.getScrollY());
            else
                this.scrollTo(0, index * this.itemHeight);
        }

    }

    public interface OnItemSelectedListener
    {
        void onItemSelected(int index, String item);
    }

    protected void onDismiss()
    {
        // Removes the layout listener. A ViewTreeObserver that is no longer alive throws when
        // used, so a fresh one is fetched from the view first. Clearing the field lets the next
        // setSeletion add the listener again.
        if (this.globalLayoutObserver != null)
        {
            if (!this.globalLayoutObserver.isAlive())
                this.globalLayoutObserver = this.getViewTreeObserver();

            this.globalLayoutObserver.removeGlobalOnLayoutListener(this);
            this.globalLayoutObserver = null;
        }

    }
}
