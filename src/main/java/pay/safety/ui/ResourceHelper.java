/*
 * Singleton wrapper around the plug-in application's Resources. init must run on the instance
 * before the string, colour and drawable getters are used, because until then they dereference a
 * null field. release discards the instance, so getInstance then returns a fresh, uninitialised
 * one. Inflation uses the caller's Context, not the stored Resources. The findView helpers cast
 * the found view to whatever type the caller assigns it to.
 */
package pay.safety.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meri.pluginsdk.PluginContext;

import uilib.frame.BaseFrame;

/**
 * The plug-in's resources: strings, colours, drawables and layouts, and view lookup.
 */
public class ResourceHelper {
    protected static ResourceHelper instance;
    protected Resources mResources;

    public static synchronized ResourceHelper getInstance() {
        if (instance == null) {
            instance = new ResourceHelper();
        }
        return instance;
    }

    public static ResourceHelper get() {
        return getInstance();
    }

    public void init(PluginContext pluginContext) {
        mResources = pluginContext.getApplicationContext().getResources();
    }

    /**
     * The next getInstance builds a new, uninitialised helper.
     */
    public static synchronized void release() {
        instance = null;
    }

    public Resources getResources() {
        return mResources;
    }

    public String getString(int id) {
        return mResources.getString(id);
    }

    public int getColor(int id) {
        return mResources.getColor(id);
    }

    public Drawable getDrawable(int id) {
        return mResources.getDrawable(id);
    }

    public View inflate(Context context, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent);
    }

    public View inflate(Context context, int layoutId, ViewGroup parent, boolean attachToParent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToParent);
    }

    /**
     * Null when parent is null or holds no view with the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /**
     * Looks the id up in a page's views.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(BaseFrame frame, int id) {
        // Unlike the View overload, a null frame throws here.
        return (T) frame.findViewById(id);
    }
}
