// Stand-in for the host's bottom bar of operation buttons.
package uilib.components;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import tcs.ButtonModel;

public class QOperationBar extends LinearLayout {
    private final HashMap<ButtonModel, QButton> mButtons = new HashMap<ButtonModel, QButton>();

    public QOperationBar(Context context, List<? extends ButtonModel> models) {
        super(context);
        setOrientation(HORIZONTAL);
        for (ButtonModel model : models) {
            QButton button = new QButton(context);
            button.setModel(model);
            addView(button, new LayoutParams(0, -2, 1f));
            mButtons.put(model, button);
        }
    }

    public QButton getButton(ButtonModel model) {
        return mButtons.get(model);
    }
}
