// Stand-in for the host's installed-app info, as its package service gives it.
package tcs;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String name;
    public Drawable icon;
    public String signature;

    public String getAppName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSignature() {
        return signature;
    }
}
