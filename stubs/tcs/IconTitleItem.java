// Stand-in for the host's row of an icon, a title, a summary and an action text; style 3 marks the title as news.
package tcs;

import android.graphics.drawable.Drawable;

public class IconTitleItem extends ListItemModel {
    public Drawable icon;
    public CharSequence summary;
    public CharSequence actionText;
    private int mStyle;

    public IconTitleItem(Drawable icon, CharSequence title, CharSequence summary, int style, CharSequence actionText) {
        super((short) 1);
        this.icon = icon;
        this.mTitle = title;
        this.summary = summary;
        this.mStyle = style;
        this.actionText = actionText;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }
}
