package pay.safety.ui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Resolves a message address to [key, name, photo path] from the contacts provider and caches
 * the result by address. An address no contact owns resolves to [address, address, null], so it
 * is looked up only once. The photo is copied to a file so ImageLoader can decode it by path.
 */
public class ContactResolver {

    public interface Callback {
        void onResolved(String[] result);
    }

    private static ContactResolver instance = null;

    private static final String[] PROJECTION = {ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI};

    private final ConcurrentHashMap<String, String[]> cache = new ConcurrentHashMap<String, String[]>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "contact_resolver");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized ContactResolver getInstance() {
        if (instance == null) {
            instance = new ContactResolver();
        }
        return instance;
    }

    /**
     * The cached result; with lookup true a miss is looked up in the provider at once. Null for an
     * empty address or an uncached one without lookup.
     */
    public String[] resolve(String address, boolean lookup) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String[] result = cache.get(address);
        if (result == null && lookup) {
            result = query(address);
            cache.put(address, result);
        }
        return result;
    }

    /**
     * Resolves on a worker thread and hands the result to the callback there. refresh drops the
     * cached result first.
     */
    public void resolveAsync(final String address, final boolean lookup, final boolean refresh, final Callback callback) {
        worker.execute(new Runnable() {
            public void run() {
                if (refresh && address != null) {
                    cache.remove(address);
                }
                String[] result = resolve(address, lookup);
                if (callback != null) {
                    callback.onResolved(result);
                }
            }
        });
    }

    private String[] query(String address) {
        String[] result = {address, address, null};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor cursor = null;
        try {
            cursor = PluginHolder.contentResolver.query(uri, PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    result[1] = cursor.getString(1);
                }
                String photo = cursor.getString(2);
                if (photo != null) {
                    result[2] = copyPhoto(cursor.getLong(0), Uri.parse(photo));
                }
            }
        } catch (Throwable t) {
            // No contacts provider or no permission: the address stands for itself.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies the contact's photo into the cache folder; null when it can't be read.
     */
    private String copyPhoto(long contactId, Uri photoUri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = PluginHolder.contentResolver.openInputStream(photoUri);
            if (in == null) {
                return null;
            }
            File dir = new File(PluginHolder.pluginEnv.getApplicationContext().getCacheDir(), "contact_photo");
            dir.mkdirs();
            File file = new File(dir, "contact_" + contactId);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Throwable t) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable t) {
            }
        }
    }
}
