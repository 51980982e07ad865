// Stand-in for the host's button model: text, style (see QButton.setButtonByType) and click listener.
package tcs;

import android.view.View;

public class ButtonModel extends BaseItemModel {
    private int mStyle;
    private View.OnClickListener mClickListener;

    public ButtonModel(CharSequence text, int style) {
        super(4, text);
        mStyle = style;
    }

    public CharSequence getText() {
        return mTitle;
    }

    public void setText(CharSequence text) {
        mTitle = text;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public View.OnClickListener getOnClickListener() {
        return mClickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }
}
