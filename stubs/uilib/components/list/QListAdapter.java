// Stand-in for the host's list adapter: rows from the factory, else its own rows for icon-title and button rows; ItemView rows are bound to their model.
package uilib.components.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tcs.BaseListItem;
import tcs.ButtonListItemModel;
import tcs.IconTitleItem;
import uilib.components.QButton;
import uilib.components.item.ItemView;

public class QListAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<? extends BaseListItem> mData;
    protected ItemViewFactory mFactory;

    public QListAdapter(Context context, List<? extends BaseListItem> data, ItemViewFactory factory) {
        mContext = context;
        mData = data;
        mFactory = factory;
    }

    public void setData(List<? extends BaseListItem> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListItem item = mData.get(position);
        View view = mFactory != null ? mFactory.createItemView(item) : null;
        if (view == null) {
            view = createRow(item);
        }
        if (view instanceof ItemView) {
            ((ItemView) view).updateView(item);
        }
        return view;
    }

    private View createRow(final BaseListItem item) {
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(mContext);
        row.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(mContext);
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        title.setText(item.getTitle());
        texts.addView(title);
        TextView summary = new TextView(mContext);
        summary.setTextColor(Color.GRAY);
        texts.addView(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        QButton button = new QButton(mContext);
        if (item instanceof IconTitleItem) {
            IconTitleItem model = (IconTitleItem) item;
            icon.setImageDrawable(model.icon);
            summary.setText(model.summary);
            // Style 3 marks news (an unread count) in the title.
            title.setTextColor(model.getStyle() == 3 ? 0xFFD32F2F : Color.BLACK);
            button.setText(model.actionText);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    click(item, 1);
                }
            });
        } else if (item instanceof ButtonListItemModel) {
            ButtonListItemModel model = (ButtonListItemModel) item;
            icon.setImageDrawable(model.icon);
            summary.setText(model.summary);
            button.setModel(model.button);
        } else {
            button.setVisibility(View.GONE);
        }
        if (button.getText().length() == 0) {
            button.setVisibility(View.GONE);
        }
        row.addView(button);
        if (item.isSelectable()) {
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    click(item, 0);
                }
            });
        }
        return row;
    }

    private void click(BaseListItem item, int index) {
        if (item.getOnItemClickListener() != null) {
            item.getOnItemClickListener().onItemClick(item, index);
        }
    }
}
