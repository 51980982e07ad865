// Stand-in for the host's title template with buttons in the title bar; refreshButtons shows the models' current text and style.
package uilib.templates;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tcs.TitleButtonModel;
import uilib.components.QButton;

public class TitleBarTemplate extends TitleTemplate {
    private final List<TitleButtonModel> mModels;
    private final List<QButton> mButtons = new ArrayList<QButton>();

    public TitleBarTemplate(Context context, CharSequence title, List<TitleButtonModel> models) {
        super(context, title);
        mModels = models;
        for (TitleButtonModel model : models) {
            QButton button = new QButton(context);
            mBar.addView(button, mBar.getChildCount() - 1, new LinearLayout.LayoutParams(-2, -2));
            mButtons.add(button);
        }
        refreshButtons();
    }

    public void refreshButtons() {
        for (int i = 0; i < mModels.size(); i++) {
            TitleButtonModel model = mModels.get(i);
            QButton button = mButtons.get(i);
            button.setText(model.getText());
            button.setButtonByType(model.getStyle());
            button.setOnClickListener(model.getOnClickListener());
        }
    }
}
