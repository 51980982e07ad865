// Stand-in for the host's batch bar: a select-all box before the operation buttons; a tap on the box runs the select-all listener.
package uilib.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tcs.ButtonModel;

public class QBatchOperationBar extends QOperationBar {
    private final LinearLayout mCheckBoxContainer;
    private final QCheckBox mCheckBox;

    public QBatchOperationBar(Context context, List<? extends ButtonModel> models, View.OnClickListener selectAllListener) {
        super(context, models);
        mCheckBoxContainer = new LinearLayout(context);
        mCheckBoxContainer.setGravity(Gravity.CENTER_VERTICAL);
        mCheckBox = new QCheckBox(context);
        mCheckBox.setClickable(false);
        mCheckBoxContainer.addView(mCheckBox);
        TextView label = new TextView(context);
        label.setText("All");
        mCheckBoxContainer.addView(label);
        mCheckBoxContainer.setOnClickListener(selectAllListener);
        addView(mCheckBoxContainer, 0, new LayoutParams(-2, -1));
    }

    public View getCheckBoxContainer() {
        return mCheckBoxContainer;
    }

    public QCheckBox getCheckBox() {
        return mCheckBox;
    }
}
