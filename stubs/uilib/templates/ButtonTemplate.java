// Stand-in for the host's title template with a row of buttons under the page body.
package uilib.templates;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

import tcs.ButtonModel;
import uilib.components.QButton;

public class ButtonTemplate extends TitleTemplate {
    protected final LinearLayout mButtonBar;

    public ButtonTemplate(Context context, CharSequence title, List<? extends ButtonModel> models) {
        super(context, title);
        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        mButtonBar.setPadding(pad, pad, pad, pad);
        for (ButtonModel model : models) {
            QButton button = new QButton(context);
            button.setModel(model);
            mButtonBar.addView(button, new LinearLayout.LayoutParams(-1, -2));
        }
        addFooter(mButtonBar);
    }
}
