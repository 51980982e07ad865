// Stand-in for the host's list row model.
package tcs;

public class BaseListItem extends BaseItemModel {
    protected boolean mSelectable = true;

    public BaseListItem(int modelType, CharSequence title) {
        super(modelType, title);
    }

    /** The list view draws the dividers of every row. */
    public void setShowDivider(boolean show) {
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isSelectable() {
        return mSelectable;
    }
}
