// Stand-in for the host's view stub: inflate() puts the layout named by android:layout in its place.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class QViewStub extends View {
    private final int mLayoutId;

    public QViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout", 0);
        setVisibility(GONE);
    }

    public View inflate() {
        ViewGroup parent = (ViewGroup) getParent();
        View view = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        int index = parent.indexOfChild(this);
        parent.removeViewAt(index);
        parent.addView(view, index, getLayoutParams());
        return view;
    }
}
