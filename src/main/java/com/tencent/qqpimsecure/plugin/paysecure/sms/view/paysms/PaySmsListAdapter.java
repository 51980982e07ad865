package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import java.util.HashMap;
import java.util.List;

import pay.safety.ui.Callbacks;
import pay.safety.ui.ContactResolver;
import pay.safety.ui.ImageLoader;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.ResultCallback;
import pay.safety.ui.ScanItem;

import tcs.CommonHandler;

import uilib.components.QCheckBox;
import uilib.components.QTextView;

/**
 * Row adapter for ScanItem entries. Bound holders, expanded flags and selection are all keyed by
 * list position, so a removal invalidates them (see removeWithAnimation).
 */
public class PaySmsListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
  /**
   * -1 means no row has been toggled since the last selection; otherwise this is the last row
   * passed to toggleExpanded.
   */
  protected int expandedPosition = -1;
  protected boolean checkable = false;
  protected boolean animating = false;
  protected int scrollState = 0;
  protected boolean iconsEnabled = true;
  protected HashMap<TextView, String> textUrls = null;
  protected HashMap<ImageView, String> imageUrls = null;

  protected CommonHandler handler = null;

  protected Callbacks.ActionCallback selectionCallback;
  protected ResultCallback mExpandableTextAnimListener;

  protected ImageLoader iconLoader;
  protected ContactResolver.Callback iconLoadListener;
  protected List<ScanItem> items;

  protected Context context;
  protected SparseBooleanArray expandedFlags;
  protected SparseArray<PaySmsViewHolder> holders;
  protected SparseBooleanArray textStates;
  /**
   * This is the caller's map, updated in place and keyed by position at the time of checking.
   */
  protected HashMap<Integer, ScanItem> selectedItems;

  public PaySmsListAdapter(Context paramContext, List<ScanItem> paramList, HashMap<Integer, ScanItem> paramHashMap, Callbacks.ActionCallback paramActionCallback, ResultCallback paramResultCallback)
  {
    this.items = paramList;
    this.context = paramContext;
    this.textStates = new SparseBooleanArray();
    this.expandedFlags = new SparseBooleanArray();
    this.holders = new SparseArray();
    this.selectedItems = paramHashMap;
    this.selectionCallback = paramActionCallback;
    this.mExpandableTextAnimListener = paramResultCallback;
    this.textUrls = new HashMap();
    this.imageUrls = new HashMap();
    this.iconLoader = ImageLoader.create(R.drawable.ic_pay_sms_default_avatar);
    this.iconLoadListener = new ContactResolver.Callback()
    {
      public void onResolved(final String[] paramAnonymousArrayOfString)
      {
        PaySmsListAdapter.this.applyLoadedIcon(paramAnonymousArrayOfString);
      }
    };
    // Bound to the main looper so runnables posted from icon resolution touch views on the UI
    // thread.
    this.handler = new CommonHandler(paramContext.getMainLooper())
    {
      public void handleMessage(Message paramAnonymousMessage)
      {
        super.handleMessage(paramAnonymousMessage);
      }
    };
  }

  public int getCount()
  {
    return this.items.size();
  }

  public ImageLoader getIconLoader()
  {
    return this.iconLoader;
  }

  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    // The id is the position, so ids shift after a removal.
    return paramInt;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    PaySmsViewHolder holder;
    if (convertView == null)
    {
      holder = new PaySmsViewHolder();
      convertView = ResourceHelper.getInstance().inflate(this.context, R.layout.pay_sms_item, null);
      holder.iconView = ((ImageView)ResourceHelper.findView(convertView, R.id.pay_sms_item_avatar));
      holder.titleView = ((QTextView)ResourceHelper.findView(convertView, R.id.pay_sms_item_sender));
      holder.subtitleView = ((QTextView)ResourceHelper.findView(convertView, R.id.pay_sms_item_date));
      holder.expandableText = ((ExpandableTextView)ResourceHelper.findView(convertView, R.id.pay_sms_item_body));
      holder.checkBox = ((QCheckBox)ResourceHelper.findView(convertView, R.id.pay_sms_item_check));
      holder.actionView = ResourceHelper.findView(convertView, R.id.pay_sms_item_root);
      convertView.setTag(holder);
    }
    else
    {
      holder = (PaySmsViewHolder)convertView.getTag();
      // a row view that was collapsed away on removal is not reused
      if (holder.removed)
      {
        holder = new PaySmsViewHolder();
        convertView = ResourceHelper.getInstance().inflate(this.context, R.layout.pay_sms_item, null);
        holder.iconView = ((ImageView)ResourceHelper.findView(convertView, R.id.pay_sms_item_avatar));
        holder.titleView = ((QTextView)ResourceHelper.findView(convertView, R.id.pay_sms_item_sender));
        holder.subtitleView = ((QTextView)ResourceHelper.findView(convertView, R.id.pay_sms_item_date));
        holder.expandableText = ((ExpandableTextView)ResourceHelper.findView(convertView, R.id.pay_sms_item_body));
        holder.checkBox = ((QCheckBox)ResourceHelper.findView(convertView, R.id.pay_sms_item_check));
        holder.actionView = ResourceHelper.findView(convertView, R.id.pay_sms_item_root);
        convertView.setTag(holder);
      }
    }
    final ScanItem item = (ScanItem)this.items.get(position);
    String title = item.title;
    // A 14-character title shows as its first 10 characters plus "...". A synchronously resolved
    // name below replaces it untruncated.
    if (item.title.length() > 10)
      title = item.title.substring(0, 10) + "...";
    holder.titleView.setText(title);
    holder.expandableText.setText(item.richText, this.textStates, position);
    holder.expandableText.setAnimListener(this.mExpandableTextAnimListener);
    if (this.checkable)
    {
      holder.checkBox.setVisibility(0);
      // The new listener is attached before setChecked. A recycled box whose state differs
      // therefore fires it for this position with the item's own value, which leaves item and
      // selectedItems consistent but calls onAction.
      holder.checkBox.setOnCheckedChangeListener(
              new CheckChangeListener(position));
      holder.checkBox.setChecked(item.checked);
    }else{
      holder.checkBox.setVisibility(8);
    }
    holder.subtitleView.setText(item.summary);
    if (this.iconsEnabled)
    {
      ContactResolver loader = ContactResolver.getInstance();
      // A non-null result is used at once. On a miss, the result arrives later through
      // iconLoadListener into applyLoadedIcon.
      final String[] arrayOfString = loader.resolve((item).scanResult.getAddress(), false);
      if (arrayOfString != null)
      {
        holder.titleView.setText(arrayOfString[1]);
      }
      else{
        loader.resolveAsync((item).scanResult.getAddress(), true, false, this.iconLoadListener);
      }
      this.iconLoader.loadImage(holder.iconView, (item).scanResult.getAddress(), 0L);
    }
    // Keeps only the latest holder per position. A recycled holder can still sit under the
    // position it showed before.
    this.holders.put(position, holder);
    return convertView;
  }

  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
  }

  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    this.scrollState = paramInt;
    // 2 is AbsListView.SCROLL_STATE_FLING and 0 is idle. Icon loading pauses during a fling and
    // the list rebinds once scrolling stops.
    if (paramInt == 2)
      this.iconLoader.pause();
    else
      this.iconLoader.resume();
    if (paramInt == 0)
      refresh();
  }

  public void refresh()
  {
    // Skipped while a removal collapse runs, so rows are not rebound mid-animation.
    if (!this.animating)
      notifyDataSetChanged();
  }

  public void removeItemAnimated(int paramInt)
  {
    // Needs a holder bound for this position, otherwise get returns null.
    removeWithAnimation(this.holders.get(paramInt).actionView, paramInt);
  }

  /**
   * Switches to check mode and collapses any expanded row first. The item then ends up checked, in
   * selectedItems, and the callback is notified.
   */
  public void selectItem(final int position)
  {
    setCheckable(true);
    if ((this.expandedPosition != -1) && (this.expandedFlags.get(this.expandedPosition)))
    {
      ((PaySmsViewHolder)this.holders.get(this.expandedPosition)).expandableText.collapseView();
      this.expandedFlags.put(this.expandedPosition, false);
    }
    if ((this.expandedPosition != position) && (this.expandedFlags.get(position)))
    {
      ((PaySmsViewHolder)this.holders.get(position)).expandableText.collapseView();
      this.expandedFlags.put(position, false);
    }
    this.expandedPosition = -1;
    ((ScanItem)this.items.get(position)).checked = true;
    this.selectedItems.put(position, (ScanItem)this.items.get(position));
    this.selectionCallback.onAction();
  }

  public void setCheckable(boolean paramBoolean)
  {
    this.checkable = paramBoolean;
  }

  public boolean isCheckable()
  {
    return this.checkable;
  }

  /**
   * Keeps at most one row expanded. A position with no bound holder is ignored.
   */
  public void toggleExpanded(int paramInt, boolean paramBoolean)
  {
    PaySmsViewHolder localPaySmsViewHolder = (PaySmsViewHolder)this.holders.get(paramInt);
    if (localPaySmsViewHolder != null)
    {
      if ((this.expandedPosition != -1) && (paramInt != this.expandedPosition) && (this.expandedFlags.get(this.expandedPosition)))
      {
        ((PaySmsViewHolder)this.holders.get(this.expandedPosition)).expandableText.collapseView();
        this.expandedFlags.put(this.expandedPosition, false);
      }
      if (this.expandedFlags.get(paramInt, false))
      {
        localPaySmsViewHolder.expandableText.collapseView();
        this.expandedFlags.put(paramInt, false);
      }
      else
      {
        localPaySmsViewHolder.expandableText.expandView();
        this.expandedFlags.put(paramInt, true);
      }
      this.expandedPosition = paramInt;
    }
  }

  // result: [0] address key, [1] display name, [2] icon source
  private void applyLoadedIcon(final String[] paramArrayOfString)
  {
    // A null result is ignored. An icon is decoded and cached under the address key only when
    // index 2 is present, non-empty and icons are enabled.
    if (paramArrayOfString == null)
      return;
    final String str1 = paramArrayOfString[0];
    Bitmap bitmap = null;
    if (paramArrayOfString.length > 2)
    {
      String str3 = paramArrayOfString[2];
      if (!TextUtils.isEmpty(str3) && this.iconsEnabled)
      {
        bitmap = this.iconLoader.decodeFile(str3);
        if (bitmap != null)
          this.iconLoader.putBitmap(paramArrayOfString[0], bitmap);
      }
    }
    // During a fling the view update is dropped, though any decoded bitmap is already cached.
    if (this.scrollState != 2)
    {
      final Bitmap bmp = bitmap;
      this.handler.post(new Runnable()
      {
        public void run()
        {
          // Only the first view mapped to this address gets the name or bitmap.
          for (TextView view : PaySmsListAdapter.this.textUrls.keySet())
          {
            if (!PaySmsListAdapter.this.textUrls.get(view).equals(str1))
              continue;
            if (!TextUtils.isEmpty(paramArrayOfString[1]))
              view.setText(paramArrayOfString[1]);
            break;
          }
          if (PaySmsListAdapter.this.iconsEnabled)
          {
            for (ImageView image : PaySmsListAdapter.this.imageUrls.keySet())
            {
              if (PaySmsListAdapter.this.imageUrls.get(image).equals(str1) && bmp != null)
              {
                image.setImageBitmap(bmp);
                break;
              }
            }
          }
          PaySmsListAdapter.this.refresh();
        }
      });
    }
  }

  private void animateCollapse(final View paramView, Animation.AnimationListener paramAnimationListener)
  {
    // Height shrinks linearly from the measured height to 0 over 370 ms. For example, 120 px at
    // time 0.5 becomes 120 - 60 = 60 px. At time 1 the view is hidden instead.
    final int origMeasuredHeight = paramView.getMeasuredHeight();
    Animation localAnimation = new Animation()
    {
      protected void applyTransformation(float interpolatedTime, Transformation t)
      {
        if (interpolatedTime == 1.0F)
        {
          paramView.setVisibility(8);
          return;
        }
        paramView.getLayoutParams().height = (origMeasuredHeight - (int)(origMeasuredHeight * interpolatedTime));
        paramView.requestLayout();
      }

      public boolean willChangeBounds()
      {
        return true;
      }
    };
    if (paramAnimationListener != null)
      localAnimation.setAnimationListener(paramAnimationListener);
    localAnimation.setDuration(370L);
    paramView.startAnimation(localAnimation);
  }

  private void removeWithAnimation(View paramView, final int position)
  {
    animateCollapse(paramView, new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation){
        // Positions after the removed one shift down, so all per-position expand and text state is
        // cleared. The holder is flagged removed so getView inflates a fresh row rather than
        // reusing the collapsed one. SparseArray.remove does not renumber later keys; those
        // holders stay stale until rebound.
        PaySmsListAdapter.this.items.remove(position);
        PaySmsListAdapter.this.animating = false;
        PaySmsListAdapter.this.expandedFlags.clear();
        PaySmsListAdapter.this.textStates.clear();
        ((PaySmsViewHolder)PaySmsListAdapter.this.holders.get(position)).removed = true;
        PaySmsListAdapter.this.holders.remove(position);
        PaySmsListAdapter.this.notifyDataSetChanged();
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
        // Blocks refresh until onAnimationEnd clears the flag.
        PaySmsListAdapter.this.animating = true;
      }
    });
  }

  /**
   * Mirrors the checkbox into the item and selectedItems, using the position captured when the row
   * was bound.
   */
  public class CheckChangeListener
          implements CompoundButton.OnCheckedChangeListener
  {
    public int position;

    public CheckChangeListener(int position)
    {
      this.position = position;
    }

    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
    {
      PaySmsListAdapter.this.items.get(this.position).checked = paramBoolean;
      if (paramBoolean)
        PaySmsListAdapter.this.selectedItems.put(Integer.valueOf(this.position), PaySmsListAdapter.this.items.get(this.position));
      else
        PaySmsListAdapter.this.selectedItems.remove(Integer.valueOf(this.position));
      PaySmsListAdapter.this.selectionCallback.onAction();
    }
  }
}
