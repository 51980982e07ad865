/*
 * Renders one claim-record row. The constructor inflates claim_record_item into this layout and
 * keeps its icon view and three text views, and updateView copies an IconTextMessage's icon,
 * title, summary and actionText into them.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.IconTextMessage;
import pay.safety.ui.ResourceHelper;

import uilib.components.QTextView;
import uilib.components.item.ItemView;

/**
 * 理赔记录的列表item
 */
public class PayIndemntyProofRecordItemView extends RelativeLayout implements
        ItemView<IconTextMessage> {
    private Context mContext;

    private View rootView;
    private ImageView iconView;
    private QTextView titleView;
    private QTextView subtitleView;
    private QTextView detailView;

    public PayIndemntyProofRecordItemView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflating into this layout (the attach flag is true) happens once in the constructor, so
        // the child views are found once and reused on every updateView.
        rootView = ResourceHelper.getInstance().inflate(mContext,
                R.layout.claim_record_item, this, true);
        iconView = ResourceHelper.findView(rootView, R.id.claim_record_icon);
        titleView = ResourceHelper.findView(rootView, R.id.claim_record_title);
        subtitleView = ResourceHelper.findView(rootView, R.id.claim_record_date);
        detailView = ResourceHelper.findView(rootView, R.id.claim_record_amount);
    }

    @Override
    public void updateView(IconTextMessage itemData) {
        // summary goes to the date view and actionText goes to the amount view; null fields are
        // passed through to the views unchanged.
        iconView.setImageDrawable(itemData.icon);
        titleView.setText(itemData.title);
        subtitleView.setText(itemData.summary);
        detailView.setText(itemData.actionText);
    }
}
