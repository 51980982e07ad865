/*
 * Lazily created holder for one shared BitmapDrawable, which the plugin clears on create and drops
 * on destroy.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg;

import android.graphics.drawable.BitmapDrawable;

public class SecureState {
    private static SecureState instance;
    public BitmapDrawable drawable;

    private SecureState() {
    }

    public static SecureState getInstance() {
        if (instance == null) {
            instance = new SecureState();
        }
        return instance;
    }

    /**
     * Clears the static reference, so the next getInstance builds a new, empty state.
     */
    public void release() {
        instance = null;
        this.drawable = null;
    }
}
