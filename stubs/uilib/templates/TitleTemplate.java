// Stand-in for the host's template with a title bar over the page body.
package uilib.templates;

import android.content.Context;

import uilib.frame.PageTemplate;

public class TitleTemplate extends PageTemplate {
    public TitleTemplate(Context context, CharSequence title) {
        super(context);
        buildTitleBar(title);
    }
}
