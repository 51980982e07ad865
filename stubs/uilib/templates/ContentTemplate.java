// Stand-in for the host's bare template: the page body alone.
package uilib.templates;

import android.content.Context;

import uilib.frame.PageTemplate;

public class ContentTemplate extends PageTemplate {
    public ContentTemplate(Context context) {
        super(context);
    }
}
