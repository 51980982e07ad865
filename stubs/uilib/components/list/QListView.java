// Stand-in for the host's list view.
package uilib.components.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QListView extends ListView {
    public QListView(Context context) {
        super(context);
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
