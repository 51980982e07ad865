/*
 * Binds a list of ScanItem rows and tracks which rows are expanded, checked or being removed. Each
 * row has a sender title, a summary line, an expandable body, an avatar and an optional checkbox.
 * getView records each bound holder by position in holders, and toggleExpanded, selectItem and
 * removeItemAnimated use that record to reach row views. Contact names and avatars arrive either
 * at once in getView or later through contactListener into applyResolvedContact, which posts its
 * view updates to a main-looper handler. Scroll state and the animating flag decide when refresh
 * may rebind rows.
 */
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

public class PaySmsListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
  /**
   * Position last passed to toggleExpanded; -1 means none, and selectItem resets it to -1.
   */
  protected int expandedPosition = -1;
  /**
   * When true, getView shows each row's checkbox; selectItem turns it on.
   */
  protected boolean checkable = false;
  /**
   * True from the start to the end of a removal animation; refresh does nothing meanwhile.
   */
  protected boolean animating = false;
  /**
   * Last state from onScrollStateChanged; applyResolvedContact drops its view updates while this
   * is 2 (fling).
   */
  protected int scrollState = 0;
  /**
   * Gates contact lookup and avatar loading in getView and icon decoding in applyResolvedContact.
   */
  protected boolean iconsEnabled = true;
  /**
   * View-to-address maps that applyResolvedContact scans to find the title and avatar views for a
   * resolved address.
   */
  protected HashMap<TextView, String> textAddresses = null;
  protected HashMap<ImageView, String> imageAddresses = null;

  /**
   * Built on the context's main looper; applyResolvedContact posts its view updates here.
   */
  protected CommonHandler handler = null;

  protected Callbacks.ActionCallback selectionCallback;
  protected ResultCallback mExpandableTextAnimListener;

  protected ImageLoader iconLoader;
  protected ContactResolver.Callback contactListener;
  protected List<ScanItem> items;

  protected Context context;
  /**
   * Expanded flag per position; cleared after a removal because later positions shift.
   */
  protected SparseBooleanArray expandedFlags;
  /**
   * Holder last bound at each position by getView.
   */
  protected SparseArray<PaySmsViewHolder> holders;
  protected SparseBooleanArray textStates;
  /**
   * The caller's map of checked items keyed by position, changed in place by selectItem and
   * CheckChangeListener.
   */
  protected HashMap<Integer, ScanItem> selectedItems;

  public PaySmsListAdapter(Context context, List<ScanItem> items, HashMap<Integer, ScanItem> selectedItems, Callbacks.ActionCallback selectionCallback, ResultCallback textAnimListener)
  {
    this.items = items;
    this.context = context;
    this.textStates = new SparseBooleanArray();
    this.expandedFlags = new SparseBooleanArray();
    this.holders = new SparseArray();
    this.selectedItems = selectedItems;
    this.selectionCallback = selectionCallback;
    this.mExpandableTextAnimListener = textAnimListener;
    this.textAddresses = new HashMap();
    this.imageAddresses = new HashMap();
    // Avatars load through this loader, with ic_pay_sms_default_avatar as its default drawable.
    this.iconLoader = ImageLoader.create(R.drawable.ic_pay_sms_default_avatar);
    // Results of the resolveAsync call made in getView arrive here.
    this.contactListener = new ContactResolver.Callback()
    {
      public void onResolved(final String[] result)
      {
        PaySmsListAdapter.this.applyResolvedContact(result);
      }
    };
    this.handler = new CommonHandler(context.getMainLooper())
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
    // Ids are positions, so an item's id changes when an earlier item is removed.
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
      holder.rowView = ResourceHelper.findView(convertView, R.id.pay_sms_item_root);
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
        holder.rowView = ResourceHelper.findView(convertView, R.id.pay_sms_item_root);
        convertView.setTag(holder);
      }
    }
    final ScanItem item = (ScanItem)this.items.get(position);
    String title = item.title;
    // Titles over 10 characters are cut: a 14-character title shows its first 10 characters plus
    // "...", 13 in all.
    if (item.title.length() > 10)
      title = item.title.substring(0, 10) + "...";
    holder.titleView.setText(title);
    holder.expandableText.setText(item.richText, this.textStates, position);
    holder.expandableText.setAnimListener(this.mExpandableTextAnimListener);
    if (this.checkable)
    {
      holder.checkBox.setVisibility(0);
      // The listener is set before setChecked. When a recycled checkbox changes state,
      // onCheckedChanged runs for this position with item.checked, writes back the same value,
      // syncs selectedItems and calls selectionCallback.
      holder.checkBox.setOnCheckedChangeListener(
              new CheckChangeListener(position));
      holder.checkBox.setChecked(item.checked);
    }else{
      holder.checkBox.setVisibility(8);
    }
    holder.subtitleView.setText(item.summary);
    if (this.iconsEnabled)
    {
      ContactResolver resolver = ContactResolver.getInstance();
      // A non-null result is used at once. On a miss, the result arrives later through
      // contactListener into applyResolvedContact.
      final String[] resolved = resolver.resolve(item.scanResult.getAddress(), false);
      if (resolved != null)
      {
        // The resolved display name replaces the truncated title and is shown uncut.
        holder.titleView.setText(resolved[1]);
      }
      else{
        resolver.resolveAsync(item.scanResult.getAddress(), true, false, this.contactListener);
      }
      this.iconLoader.loadImage(holder.iconView, (item).scanResult.getAddress(), 0L);
    }
    // Lets toggleExpanded, selectItem and removeItemAnimated reach this row later by position.
    this.holders.put(position, holder);
    return convertView;
  }

  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  public void onScrollStateChanged(AbsListView view, int newState)
  {
    this.scrollState = newState;
    // Avatar loading pauses during a fling and resumes in any other state; reaching idle also
    // rebinds the rows.
    if (newState == SCROLL_STATE_FLING)
      this.iconLoader.pause();
    else
      this.iconLoader.resume();
    if (newState == SCROLL_STATE_IDLE)
      refresh();
  }

  public void refresh()
  {
    // Rebinds rows through notifyDataSetChanged except while a removal animation runs; the end of
    // that animation notifies on its own.
    if (!this.animating)
      notifyDataSetChanged();
  }

  public void removeItemAnimated(int position)
  {
    // Expects position to have been bound by getView, since holders.get returns null for an
    // unbound position.
    removeWithAnimation(this.holders.get(position).rowView, position);
  }

  /**
   * Enters check mode and checks the item at position. It collapses the last expanded row and the
   * target row if expanded, clears expandedPosition, records the item in selectedItems and fires
   * selectionCallback. Checkboxes appear only when rows are next bound by getView.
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

  public void setCheckable(boolean checkable)
  {
    this.checkable = checkable;
  }

  public boolean isCheckable()
  {
    return this.checkable;
  }

  /**
   * Expands or collapses the row at position, first collapsing another expanded row. Example: with
   * row 3 expanded, toggling 5 collapses 3, expands 5 and sets expandedPosition to 5. Toggling 5
   * again collapses it, leaving expandedPosition at 5 with its flag false. Nothing happens when
   * position has no bound holder.
   */
  public void toggleExpanded(int position, boolean paramBoolean)
  {
    PaySmsViewHolder holder = this.holders.get(position);
    if (holder != null)
    {
      if ((this.expandedPosition != -1) && (position != this.expandedPosition) && (this.expandedFlags.get(this.expandedPosition)))
      {
        ((PaySmsViewHolder)this.holders.get(this.expandedPosition)).expandableText.collapseView();
        this.expandedFlags.put(this.expandedPosition, false);
      }
      if (this.expandedFlags.get(position, false))
      {
        holder.expandableText.collapseView();
        this.expandedFlags.put(position, false);
      }
      else
      {
        holder.expandableText.expandView();
        this.expandedFlags.put(position, true);
      }
      this.expandedPosition = position;
    }
  }

  // result: [0] address key, [1] display name, [2] icon source
  private void applyResolvedContact(final String[] result)
  {
    // Null results are ignored. The icon is decoded only when a third element holds a non-empty
    // path and icons are enabled, and a decoded bitmap is cached in iconLoader under result[0].
    if (result == null)
      return;
    final String address = result[0];
    Bitmap bitmap = null;
    if (result.length > 2)
    {
      String iconPath = result[2];
      if (!TextUtils.isEmpty(iconPath) && this.iconsEnabled)
      {
        bitmap = this.iconLoader.decodeFile(iconPath);
        if (bitmap != null)
          this.iconLoader.putBitmap(result[0], bitmap);
      }
    }
    // During a fling (state 2) the view updates are dropped, though a decoded bitmap stays cached
    // in iconLoader.
    if (this.scrollState != 2)
    {
      final Bitmap bmp = bitmap;
      // On the main looper, the first mapped TextView for this address gets a non-empty name and
      // the first mapped ImageView gets the bitmap. Then refresh rebinds the rows.
      this.handler.post(new Runnable()
      {
        public void run()
        {
          for (TextView view : PaySmsListAdapter.this.textAddresses.keySet())
          {
            if (!PaySmsListAdapter.this.textAddresses.get(view).equals(address))
              continue;
            if (!TextUtils.isEmpty(result[1]))
              view.setText(result[1]);
            break;
          }
          if (PaySmsListAdapter.this.iconsEnabled)
          {
            for (ImageView image : PaySmsListAdapter.this.imageAddresses.keySet())
            {
              if (PaySmsListAdapter.this.imageAddresses.get(image).equals(address) && bmp != null)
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

  /**
   * Shrinks the view's height linearly over 370 ms, then hides it. Example: a measured height of
   * 120 at interpolatedTime 0.25 gives 120 - 30 = 90. At 1.0 the view is set GONE rather than
   * given height 0.
   */
  private void animateCollapse(final View view, Animation.AnimationListener listener)
  {
    final int origMeasuredHeight = view.getMeasuredHeight();
    Animation animation = new Animation()
    {
      protected void applyTransformation(float interpolatedTime, Transformation t)
      {
        if (interpolatedTime == 1.0F)
        {
          view.setVisibility(View.GONE);
          return;
        }
        view.getLayoutParams().height = (origMeasuredHeight - (int)(origMeasuredHeight * interpolatedTime));
        view.requestLayout();
      }

      public boolean willChangeBounds()
      {
        return true;
      }
    };
    if (listener != null)
      animation.setAnimationListener(listener);
    animation.setDuration(370L);
    view.startAnimation(animation);
  }

  /**
   * Collapses the row first and removes the item only when the animation ends; animating stays
   * true for the whole run, so refresh cannot rebind rows meanwhile.
   */
  private void removeWithAnimation(View rowView, final int position)
  {
    animateCollapse(rowView, new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation){
        PaySmsListAdapter.this.items.remove(position);
        PaySmsListAdapter.this.animating = false;
        // Positions after the removed item shift down, so the per-position expand and text states
        // are reset.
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
        PaySmsListAdapter.this.animating = true;
      }
    });
  }

  /**
   * Listener for one row position fixed at bind time; getView attaches a new one on each bind.
   */
  public class CheckChangeListener
          implements CompoundButton.OnCheckedChangeListener
  {
    public int position;

    public CheckChangeListener(int position)
    {
      this.position = position;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      PaySmsListAdapter.this.items.get(this.position).checked = isChecked;
      // A checked item is added to selectedItems under its position and an unchecked one removed;
      // selectionCallback fires either way.
      if (isChecked)
        PaySmsListAdapter.this.selectedItems.put(Integer.valueOf(this.position), PaySmsListAdapter.this.items.get(this.position));
      else
        PaySmsListAdapter.this.selectedItems.remove(Integer.valueOf(this.position));
      PaySmsListAdapter.this.selectionCallback.onAction();
    }
  }
}
