// Stand-in for the host's list dialog: one row per item; a tap calls the item's click listener with its position.
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tcs.BaseItemModel;

public class ListDialog extends QDialog {
    public ListDialog(Context context) {
        super(context);
    }

    public void setShowButtons(boolean show) {
        mButtons.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setItems(List<? extends BaseItemModel> items) {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final BaseItemModel item = items.get(i);
            final int position = i;
            TextView row = new TextView(mContext);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setPadding(0, pad, 0, pad);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (item.getOnItemClickListener() != null) {
                        item.getOnItemClickListener().onItemClick(item, position);
                    }
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }
}
