// Stand-in for the host's title template with a given view under the page body.
package uilib.templates;

import android.content.Context;
import android.view.View;

public class ContentViewTemplate extends TitleTemplate {
    public ContentViewTemplate(Context context, CharSequence title, View view) {
        super(context, title);
        addFooter(view);
    }
}
