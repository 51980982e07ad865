package pay.safety.ui;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginContext;
import meri.service.scan.ScanEngine;

/**
 * ScanTask2 of a plug-in half, on the scan engine of the host the plug-in runs in (the one
 * PluginHolder keeps, so a task kept across a restart reaches the current host). Listeners are not
 * kept here: ScanManager keeps them and gets the engine's events.
 */
public class PluginScanTask implements ScanTask2 {

    public PluginScanTask(BasePlugin plugin) {
    }

    protected ScanEngine engine() {
        return ScanEngine.get(PluginHolder.pluginEnv);
    }

    @Override
    public ScanResult buildResult() {
        ScanResult result = new ScanResult();
        result.scanned = engine().isScanned();
        result.entityList = engine().getRiskyEntities();
        result.safe = result.entityList.isEmpty();
        return result;
    }

    /**
     * Starts a full scan, or joins the running one.
     */
    @Override
    public boolean performScan(PluginContext env, ScanListener listener, int type) {
        engine().start();
        return true;
    }

    /**
     * Starts a new scan, or joins the running one.
     */
    @Override
    public void startScan(PluginContext env, ScanListener listener, ScanResult result) {
        engine().start();
    }

    @Override
    public void startScan(PluginContext env, ScanListener listener, int type) {
        engine().start();
    }

    @Override
    public void requestCancel() {
        engine().cancel();
    }

    @Override
    public void cancleScan() {
        engine().cancel();
    }

    /**
     * True only for a package the last finished scan covered and found clean.
     */
    @Override
    public boolean isPackageSafe(String packageName) {
        return engine().isSafe(packageName);
    }
}
