// Stand-in for the host's item click listener; a list row calls it with the index of the part tapped (0 the row, 1 its button), a list dialog with the item's position.
package uilib.components.item;

import tcs.BaseItemModel;
import tcs.BaseListItem;

public abstract class ItemClickListener {
    public void onItemClick(BaseItemModel item, int position) {
    }

    public void onItemClick(BaseListItem item, int position) {
        onItemClick((BaseItemModel) item, position);
    }
}
