// Stand-in for the host's text item of a list dialog.
package tcs;

import android.graphics.drawable.Drawable;

public class TextItemModel extends BaseItemModel {
    public TextItemModel(Drawable icon, CharSequence title) {
        super(3, title);
    }
}
