// Stand-in for the host's title template whose body a status view (loading, empty) can cover.
package uilib.templates;

import android.content.Context;

public class StatusTemplate extends TitleTemplate {
    public StatusTemplate(Context context, CharSequence title) {
        super(context, title);
    }
}
