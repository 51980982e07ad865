// Stand-in for the host's page template without a bar.
package uilib.frame;

import android.content.Context;

public class PageTemplate extends BaseTemplate {
    public PageTemplate(Context context) {
        super(context);
    }
}
