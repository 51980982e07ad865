// Stand-in for the host's scan engine: scans the installed packages and reports its events to the foreground plug-in.
package meri.service.scan;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginContext;

/**
 * One engine per host. Events go to the foreground's request 8720390 on the main looper: "FxRu5g"
 * 1 start, 4 progress ("OwrzlQ" stage, "bbUnlw" percent of the stage), 2 finish ("554M5g" risky
 * count), 3 cancelled. Only packages marked through markRisky are found risky.
 */
public class ScanEngine {
    private static final Map<PluginContext, ScanEngine> engines = new WeakHashMap<PluginContext, ScanEngine>();

    private final PluginContext host;

    private final Set<String> marked = new HashSet<String>();
    private final Set<String> scannedPackages = new HashSet<String>();
    private ArrayList<Parcelable> risky = new ArrayList<Parcelable>();
    private boolean scanned;
    private volatile Thread running;

    private ScanEngine(PluginContext host) {
        this.host = host;
    }

    public static synchronized ScanEngine get(PluginContext host) {
        ScanEngine engine = engines.get(host);
        if (engine == null) {
            engine = new ScanEngine(host);
            engines.put(host, engine);
        }
        return engine;
    }

    /** A test's own call: the next scans find this package risky. */
    public synchronized void markRisky(String packageName) {
        marked.add(packageName);
    }

    public synchronized boolean isScanned() {
        return scanned;
    }

    public synchronized ArrayList<Parcelable> getRiskyEntities() {
        return new ArrayList<Parcelable>(risky);
    }

    /** True when the last finished scan covered the package and did not find it risky. */
    public synchronized boolean isSafe(String packageName) {
        if (!scannedPackages.contains(packageName)) {
            return false;
        }
        for (Parcelable entity : risky) {
            if (((PackageInfo) entity).packageName.equals(packageName)) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean isScanning() {
        return running != null;
    }

    /** Starts a scan unless one runs. */
    public synchronized void start() {
        if (running != null) {
            return;
        }
        running = new Thread(new Runnable() {
            public void run() {
                scan(Thread.currentThread());
            }
        }, "scan engine");
        running.start();
    }

    /** The running scan stops and reports event 3. */
    public synchronized void cancel() {
        Thread thread = running;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void scan(Thread self) {
        send(event(1));
        List<PackageInfo> packages = host.getApplicationContext().getPackageManager().getInstalledPackages(0);
        ArrayList<Parcelable> found = new ArrayList<Parcelable>();
        Set<String> seen = new HashSet<String>();
        progress(3, 100);
        int n = packages.size();
        for (int i = 0; i < n; i++) {
            if (self.isInterrupted()) {
                synchronized (this) {
                    running = null;
                }
                send(event(3));
                return;
            }
            PackageInfo pkg = packages.get(i);
            seen.add(pkg.packageName);
            synchronized (this) {
                if (marked.contains(pkg.packageName)) {
                    found.add(pkg);
                }
            }
            progress(0, (i + 1) * 100 / n);
        }
        progress(1, 100);
        synchronized (this) {
            risky = found;
            scannedPackages.clear();
            scannedPackages.addAll(seen);
            scanned = true;
            running = null;
        }
        Bundle finish = event(2);
        finish.putInt("554M5g", found.size());
        send(finish);
    }

    private void progress(int stage, int percent) {
        Bundle bundle = event(4);
        bundle.putInt("OwrzlQ", stage);
        bundle.putInt("bbUnlw", percent);
        send(bundle);
    }

    private static Bundle event(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("todo", 8720390);
        bundle.putInt("FxRu5g", type);
        return bundle;
    }

    private void send(final Bundle bundle) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                BasePlugin foreground = host.getForeground();
                if (foreground != null) {
                    foreground.handleRequest(8720390, bundle, null);
                }
            }
        });
    }
}
