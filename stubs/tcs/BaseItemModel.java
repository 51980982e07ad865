// Stand-in for the host's titled item model with its click listener.
package tcs;

import uilib.components.item.ItemClickListener;

public class BaseItemModel extends ItemModel {
    protected CharSequence mTitle;
    private ItemClickListener mItemClickListener;

    public BaseItemModel(int modelType, CharSequence title) {
        super(modelType);
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public ItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }
}
