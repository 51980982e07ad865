// Stand-in for the host's button with styles by type: 1 light, 17 grey, 19 green, 21 red.
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import tcs.ButtonModel;

public class QButton extends Button {
    public QButton(Context context) {
        super(context);
        setButtonByType(19);
    }

    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonByType(19);
    }

    public void setModel(ButtonModel model) {
        setText(model.getText());
        setButtonByType(model.getStyle());
        setTag(model.getTag());
        setOnClickListener(model.getOnClickListener());
    }

    public void setButtonByType(int type) {
        switch (type) {
            case 1:
                setBackgroundColor(0xFFE8F5E9);
                setTextColor(0xFF2E7D32);
                break;
            case 17:
                setBackgroundColor(0xFFBDBDBD);
                setTextColor(Color.WHITE);
                break;
            case 21:
                setBackgroundColor(0xFFD32F2F);
                setTextColor(Color.WHITE);
                break;
            default:
                setBackgroundColor(0xFF43A047);
                setTextColor(Color.WHITE);
                break;
        }
    }
}
