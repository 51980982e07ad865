/*
 * A clickable text link that draws without the usual underline. It runs the standard URLSpan click
 * handling for its URL and then notifies an optional callback.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class CallURLSpan extends URLSpan {
    private ClickCallback callback;

    public interface ClickCallback {
        void onActionClicked();
    }

    public CallURLSpan(String str, ClickCallback clickCallback) {
        super(str);
        this.callback = clickCallback;
    }

    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }

    public void onClick(View view) {
        // The base URLSpan click runs first, then the callback, which may be null.
        super.onClick(view);
        if (this.callback != null) {
            this.callback.onActionClicked();
        }
    }
}
