// Stand-in for the host's text view with named text styles ("<size letter>_<colour>[_translucent]").
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class QTextView extends TextView {
    public QTextView(Context context) {
        super(context);
    }

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** e.g. "e_white_translucent": the letter picks the size (a largest), the word the colour. */
    public void setTextStyleByName(String name) {
        String[] parts = name.split("_");
        setTextSize(24 - 2 * (parts[0].charAt(0) - 'a'));
        int color;
        switch (parts.length > 1 ? parts[1] : "") {
            case "white":
                color = Color.WHITE;
                break;
            case "gray":
                color = Color.GRAY;
                break;
            case "green":
                color = 0xFF2E7D32;
                break;
            case "blue":
                color = 0xFF1565C0;
                break;
            default:
                color = Color.BLACK;
                break;
        }
        if (name.endsWith("_translucent")) {
            color = (color & 0x00FFFFFF) | 0x99000000;
        }
        setTextColor(color);
    }
}
