// Stand-in for the host's list model root: a model type and a tag.
package tcs;

public class ItemModel {
    private final int mModelType;
    private Object mTag;

    public ItemModel(int modelType) {
        mModelType = modelType;
    }

    public int getModelType() {
        return mModelType;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
