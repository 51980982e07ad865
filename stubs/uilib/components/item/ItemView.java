// Stand-in for the host's list row view that binds a model.
package uilib.components.item;

public interface ItemView<T> {
    void updateView(T model);
}
