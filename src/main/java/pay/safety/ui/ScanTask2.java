package pay.safety.ui;

import android.os.Parcelable;

import java.util.ArrayList;

import meri.pluginsdk.PluginContext;

/**
 * A scan run through the host's scan engine. Its events reach ScanManager.onScanEvent through the
 * foreground's request 8720390.
 */
public interface ScanTask2 {
    /**
     * The engine's state: the risky entities of the last scan, whether a scan has finished, and
     * whether it found nothing risky.
     */
    public static class ScanResult {
        public ArrayList<Parcelable> entityList;
        public boolean scanned;
        public boolean safe;
    }

    ScanResult buildResult();

    /**
     * Starts a full scan (or joins the running one). False when it cannot be started.
     */
    boolean performScan(PluginContext env, ScanListener listener, int type);

    /**
     * Starts a new scan (or joins the running one); result is the caller's current result.
     */
    void startScan(PluginContext env, ScanListener listener, ScanResult result);

    void startScan(PluginContext env, ScanListener listener, int type);

    void requestCancel();

    void cancleScan();

    boolean isPackageSafe(String packageName);
}
