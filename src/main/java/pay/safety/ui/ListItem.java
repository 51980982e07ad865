package pay.safety.ui;

import android.graphics.drawable.Drawable;

import tcs.ListItemModel;

public class ListItem extends ListItemModel {
    public CharSequence primaryText;
    public CharSequence secondaryText;
    public Drawable leftIcon;
    public Drawable rightIcon;
    public Drawable topIcon;
    public Drawable bottomIcon;
    public boolean selected;
    public Drawable icon;

    /**
     * Icon arguments come in left, top, right, bottom order, unlike the fields; the short is
     * passed to ListItemModel unchanged.
     */
    public ListItem(Drawable drawable, CharSequence text1, CharSequence text2,
                    Drawable leftIcon, Drawable topIcon, Drawable rightIcon,
                    Drawable bottomIcon) {
        super((short) 257);
        this.icon = drawable;
        this.primaryText = text1;
        this.secondaryText = text2;
        this.leftIcon = leftIcon;
        this.topIcon = topIcon;
        this.rightIcon = rightIcon;
        this.bottomIcon = bottomIcon;
    }
}
