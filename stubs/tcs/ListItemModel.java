// Stand-in for the host's list row model of a given type, shown by a view the page's factory makes.
package tcs;

public class ListItemModel extends BaseListItem {
    public ListItemModel(short modelType) {
        super(modelType, null);
    }
}
