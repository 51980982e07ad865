// Stand-in for the host's row of an icon, a title, a summary and a button.
package tcs;

import android.graphics.drawable.Drawable;

public class ButtonListItemModel extends ListItemModel {
    public ButtonModel button;
    public Drawable icon;
    public CharSequence summary;

    public ButtonListItemModel(ButtonModel button, Drawable icon, CharSequence title, CharSequence summary, CharSequence detail) {
        super((short) 2);
        this.button = button;
        this.icon = icon;
        this.mTitle = title;
        this.summary = summary;
    }
}
