/*
 * Callback with one method, onAnimDone, for signalling that an animation has ended.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

public interface AnimDoneListener {
    void onAnimDone();
}
