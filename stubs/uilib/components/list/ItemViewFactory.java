// Stand-in for the host's row view factory; a null view gives the adapter's own row for the model.
package uilib.components.list;

import android.view.View;

import tcs.BaseListItem;
import tcs.ItemModel;

public abstract class ItemViewFactory {
    public int getItemCount() {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public View createItemView(ItemModel model) {
        return null;
    }

    public View createItemView(BaseListItem item) {
        return createItemView((ItemModel) item);
    }
}
