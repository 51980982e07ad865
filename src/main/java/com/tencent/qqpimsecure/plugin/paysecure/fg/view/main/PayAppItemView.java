/*
 * Shows one pay-app list row inflated from pay_app_item: a main icon, a title, up to four small
 * mark icons, a badge and an action button. The constructor inflates the layout and caches its
 * child views once. updateView then binds a ListItem into them and can be called again to reuse
 * the row for another item. Both click targets report back through that item's own listener.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.ListItem;
import pay.safety.ui.ResourceHelper;

import uilib.components.QButton;
import uilib.components.QTextView;
import uilib.components.item.ItemView;

public class PayAppItemView extends RelativeLayout implements ItemView<ListItem> {

    /**
     * Row type passed to the constructor. Only TYPE_BUTTON changes the layout, by showing the
     * action button; TYPE_ARROW keeps the visibility set in the layout file.
     */
    public static final int TYPE_BUTTON = 1;
    public static final int TYPE_ARROW = 2;

    private View rootView;
    private ImageView iconView;
    private QTextView titleView;
    private ImageView markView1;
    private ImageView markView2;
    private ImageView markView3;
    private ImageView markView4;
    private ImageView newBadgeView;
    private QButton actionButton;
    private Context mContext;
    private int itemType;

    private View.OnClickListener rootClickListener;
    private View.OnClickListener actionClickListener;

    public PayAppItemView(Context context, int type) {
        super(context);
        mContext = context;
        itemType = type;
        initViews(type);
    }

    private void initViews(int type) {
        rootView = ResourceHelper.getInstance().inflate(mContext, R.layout.pay_app_item, PayAppItemView.this, true);
        iconView = ResourceHelper.findView(rootView, R.id.pay_app_item_icon);
        titleView = ResourceHelper.findView(rootView, R.id.pay_app_item_title);
        markView1 = ResourceHelper.findView(rootView, R.id.pay_app_item_app_icon_1);
        markView2 = ResourceHelper.findView(rootView, R.id.pay_app_item_app_icon_2);
        markView3 = ResourceHelper.findView(rootView, R.id.pay_app_item_app_icon_3);
        markView4 = ResourceHelper.findView(rootView, R.id.pay_app_item_app_icon_4);
        newBadgeView = ResourceHelper.findView(rootView, R.id.pay_app_item_badge);
        actionButton = ResourceHelper.findView(rootView, R.id.pay_app_item_action_button);
        setBackgroundResource(R.drawable.bg_pay_app_item);

        switch (itemType) {
            case TYPE_BUTTON: {
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Null hides the image with GONE, so it takes no space. A drawable shows it again, which
     * matters when a reused row moves from an item without that icon to one with it.
     */
    private void bindImage(ImageView imageView, Drawable drawable) {
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void updateView(final ListItem item) {
        iconView.setImageDrawable(item.icon);
        // The four marks take, in order, the item's left, top, right and bottom icons.
        bindImage(markView1, item.leftIcon);
        bindImage(markView2, item.topIcon);
        bindImage(markView3, item.rightIcon);
        bindImage(markView4, item.bottomIcon);


        if (item.selected) {
            newBadgeView.setVisibility(View.VISIBLE);
        } else {
            newBadgeView.setVisibility(View.GONE);
        }

        titleView.setText(item.primaryText);

        // A null secondaryText keeps the button's current text, which for a reused row is the
        // previous item's.
        if (item.secondaryText != null) {
            actionButton.setText(item.secondaryText);
        }

        // The listeners are rebuilt on each bind so they capture this item. The second argument
        // tells the receiver which target was hit: 1 for the button, 0 for the row.
        actionClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                item.getOnItemClickListener().onItemClick(item, 1);
            }
        };
        rootClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                item.getOnItemClickListener().onItemClick(item, 0);
            }
        };
        rootView.setOnClickListener(rootClickListener);
        actionButton.setOnClickListener(actionClickListener);
    }
}
