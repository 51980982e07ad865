/*
 * Shows images in ImageView objects, decoding file paths on a background HandlerThread and caching
 * bitmaps through soft references in a cache shared by every loader. show() either sets an image
 * at once or records the view with its latest path in pendingViews and schedules a load. The main
 * handler then wakes the loader thread. That thread decodes each idle path still wanted, stores
 * results with putLoaded and sends MSG_LOADING_DONE back. processPending applies the cached
 * results and schedules another round while views still wait; pause() holds new rounds back and
 * resume() restarts them.
 */
package pay.safety.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tcs.CommonHandler;

/**
 * Async image loader with caching and dedup logic.
 */
public class ImageLoader implements Handler.Callback {

    // Constants
    private static final int MSG_START_LOADING = 1;
    private static final int MSG_LOADING_DONE = 2;

    /**
     * Static, so all ImageLoader instances see the same entries; keys are file paths or any key
     * given to putBitmap.
     */
    private static final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();

    /**
     * Collapses repeated scheduleLoad calls into one MSG_START_LOADING until that message is
     * handled.
     */
    private boolean loadScheduled;
    private boolean paused;
    private final Handler handler = new CommonHandler(this);
    private LoaderThread loaderThread;
    /**
     * Maps each waiting view to the path it should show; a new show() for the same view replaces
     * the path, so only the most recent path is applied to a recycled view.
     */
    private final ConcurrentHashMap<ImageView, String> pendingViews = new ConcurrentHashMap<ImageView, String>();
    private int defaultImageRes;

    public static ImageLoader create(int defaultImageRes) {
        ImageLoader loader = new ImageLoader();
        loader.init(defaultImageRes);
        return loader;
    }

    private void init(int res) {
        this.defaultImageRes = res;
    }

    /**
     * Resolve the given key to a photo path and show it on an ImageView.
     * Always returns false.
     */
    public boolean loadImage(ImageView imageView, String address, long delayMs) {
        try {
            if (address == null) {
                return false;
            }
            String[] resolved = ContactResolver.getInstance().resolve(address, false);
            // The third element of the resolved array is used as the photo path; any other shape
            // of result shows the default image.
            if (resolved != null && resolved.length == 3 && resolved[2] != null) {
                show(imageView, resolved[2], 0, null);
            } else {
                show(imageView, null, 0, null);
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Decode a file path into a Bitmap.
     */
    public Bitmap decodeFile(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (file == null) {
            return null;
        }
        try {
            if (!file.exists()) {
                return null;
            }
            // Returns null when the file is missing, cannot be decoded, or any exception occurs.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getCanonicalPath());
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Display an image on a view. Handles resource IDs, drawables, and file paths.
     * Pass 0 (res=0) and null drawable for path-based loading.
     */
    public void show(ImageView imageView, String path, int resId, Drawable drawable) {
        // Precedence is resId, then drawable, then path; the first two and a null path finish at
        // once and drop the view from pendingViews, so a load still in progress will not overwrite
        // them.
        if (resId != 0) {
            imageView.setImageResource(resId);
            pendingViews.remove(imageView);
        } else if (drawable != null) {
            imageView.setImageDrawable(drawable);
            pendingViews.remove(imageView);
        } else {
            if (path == null) {
                imageView.setImageResource(defaultImageRes);
                pendingViews.remove(imageView);
            } else if (checkCache(imageView, path)) {
                pendingViews.remove(imageView);
            } else {
                pendingViews.put(imageView, path);
                if (!paused) {
                    scheduleLoad();
                }
            }
        }
    }

    /**
     * Returns true when the view's wait is over, having shown either the cached bitmap or, for a
     * failed entry, the default image. Otherwise it shows the default image, creates the entry if
     * needed and sets its state to 0 so the loader thread claims it. For example, a first show of
     * path p creates p at state 0 and returns false; after decoding, the next check finds state 2
     * and sets the bitmap.
     */
    private boolean checkCache(ImageView imageView, String path) {
        CacheEntry entry = cache.get(path);
        if (entry == null) {
            entry = new CacheEntry();
            cache.put(path, entry);
        } else if (entry.state == 2) {
            if (entry.bitmapRef != null && !entry.failed) {
                Bitmap bmp = entry.bitmapRef.get();
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                    return true;
                }
                // The bitmap was collected, so the entry falls through to state 0 and is decoded
                // again.
                entry.bitmapRef = null;
            } else {
                // A failed load or an entry with no bitmap: the default image stays, state goes
                // back to 0 and true ends the wait, so the path is decoded again only if another
                // show asks for it.
                imageView.setImageResource(defaultImageRes);
                entry.state = 0;
                return true;
            }
        }
        imageView.setImageResource(defaultImageRes);
        entry.state = 0;
        return false;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Quits the loader thread; a later load starts a new one.
     */
    public void release() {
        if (loaderThread != null) {
            loaderThread.quit();
            loaderThread = null;
        }
    }

    public void resume() {
        paused = false;
        if (!pendingViews.isEmpty()) {
            scheduleLoad();
        }
    }

    private void scheduleLoad() {
        if (!loadScheduled) {
            loadScheduled = true;
            handler.sendEmptyMessage(MSG_START_LOADING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_LOADING: {
                // Cleared before dispatch so that a show() during loading can schedule another
                // round.
                loadScheduled = false;
                if (!paused) {
                    if (loaderThread == null) {
                        loaderThread = new LoaderThread();
                        loaderThread.start();
                    }
                    // One loader-thread message covers every pending path, so a burst of requests
                    // shares a single pass.
                    loaderThread.schedule();
                }
                return true;
            }
            case MSG_LOADING_DONE: {
                // While paused, results stay in the cache; resume() schedules a round whose
                // MSG_LOADING_DONE applies them.
                if (!paused) {
                    processPending();
                }
                return true;
            }
            default:
                return false;
        }
    }

    private void processPending() {
        // ConcurrentHashMap iterators allow removal during iteration without throwing
        // ConcurrentModificationException.
        Iterator<ImageView> it = ((AbstractMap<ImageView, String>) pendingViews).keySet().iterator();
        while (it.hasNext()) {
            ImageView view = it.next();
            String path = pendingViews.get(view);
            if (checkCache(view, path)) {
                it.remove();
            }
        }
        // Views whose entries were only reset to state 0 keep the cycle going with another load
        // round.
        if (!pendingViews.isEmpty()) {
            scheduleLoad();
        }
    }

    private void putLoaded(String path, Bitmap bitmap) {
        // A result decoded while paused is dropped; the entry stays at state 1 until checkCache
        // resets it to 0 after resume, and it is then decoded again.
        if (!paused) {
            CacheEntry entry = new CacheEntry();
            entry.state = 2;
            if (bitmap != null) {
                entry.bitmapRef = new SoftReference<Bitmap>(bitmap);
            } else {
                entry.failed = true;
            }
            // Builds a new entry and publishes it with a single put rather than changing fields of
            // the shared one.
            cache.put(path, entry);
        }
    }

    /**
     * Manually insert a bitmap into the cache.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        // Same as a finished load, but applied even while paused; a null bitmap stores a failed
        // entry that shows the default image.
        CacheEntry entry = new CacheEntry();
        entry.state = 2;
        if (bitmap != null) {
            entry.bitmapRef = new SoftReference<Bitmap>(bitmap);
        } else {
            entry.failed = true;
        }
        cache.put(key, entry);
    }

    /**
     * Background thread that loads images.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private Handler handler;
        private List<String> pendingKeys = new ArrayList<String>();

        public LoaderThread() {
            super("YellowPagePhotoLoader");
        }

        public void schedule() {
            // Called on the main thread; getLooper() waits until the thread's looper exists, and
            // the handler is created once and reused.
            if (handler == null) {
                handler = new CommonHandler(getLooper(), this);
            }
            handler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // pendingKeys is used only on this thread and is emptied at the start of each round.
            pendingKeys.clear();
            loadPending();
            ImageLoader.this.handler.sendEmptyMessage(MSG_LOADING_DONE);
            return true;
        }

        private void loadPending() {
            Iterator<String> it = pendingViews.values().iterator();
            while (it.hasNext()) {
                String path = it.next();
                CacheEntry entry = cache.get(path);
                // Only idle entries are claimed; marking them 1 keeps one path from being queued
                // twice when several views wait for it.
                if (entry != null && entry.state == 0) {
                    entry.state = 1;
                    pendingKeys.add(path);
                }
            }
            Iterator<String> it2 = pendingKeys.iterator();
            while (it2.hasNext()) {
                String path = it2.next();
                // A null bitmap marks the entry failed, so the view stops waiting for it.
                ImageLoader.this.putLoaded(path, decodeFile(path));
            }
        }
    }

    /**
     * Cache entry holding loading state and optional bitmap reference.
     */
    private static class CacheEntry {
        int state; // 0=idle (not loaded), 1=pending/loading, 2=done
        SoftReference<Bitmap> bitmapRef;
        boolean failed = false;
    }
}
