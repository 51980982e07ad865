package pay.safety.ui;

/**
 * Receives the scan events that ScanManager forwards.
 */
public interface ScanListener {
    void onScanStart();

    void onProgress(int progress);

    void onScanFinish(int code);

    void onScanCancelled();
}
