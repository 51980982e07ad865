// Stand-in for the host's batch template: a title bar with a settings button and a batch bar (select-all box and operation buttons) under the page body.
package uilib.templates;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tcs.OperationButton;
import uilib.components.QBatchOperationBar;
import uilib.components.QCheckBox;
import uilib.components.QOperationBar;

public class BatchTemplate extends ContentTemplate {
    private final QBatchOperationBar mOperationBar;

    public BatchTemplate(Context context, CharSequence title, String rightButtonName, View.OnClickListener rightListener,
                         List<OperationButton> buttons, View.OnClickListener selectAllListener) {
        super(context);
        buildTitleBar(title);
        TextView right = new TextView(context);
        right.setText("Settings");
        right.setContentDescription(rightButtonName);
        right.setTextColor(Color.WHITE);
        right.setOnClickListener(rightListener);
        mBar.addView(right);
        mOperationBar = new QBatchOperationBar(context, buttons, selectAllListener);
        addFooter(mOperationBar);
    }

    public QOperationBar getOperationBar() {
        return mOperationBar;
    }

    public QCheckBox getCheckBox() {
        return mOperationBar.getCheckBox();
    }

    public void setAllChecked(boolean checked) {
        mOperationBar.getCheckBox().setChecked(checked);
    }
}
