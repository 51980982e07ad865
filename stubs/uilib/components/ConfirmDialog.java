// Stand-in for the host's confirmation dialog.
package uilib.components;

import android.content.Context;

public class ConfirmDialog extends QDialog {
    public ConfirmDialog(Context context) {
        super(context);
    }
}
