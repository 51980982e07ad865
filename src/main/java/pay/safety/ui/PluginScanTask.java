package pay.safety.ui;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginContext;
import meri.service.scan.ScanEngine;

/**
 * ScanTask2 of a plug-in half, on the host's scan engine. Listeners are not kept here:
 * ScanManager keeps them and gets the engine's events.
 */
public class PluginScanTask implements ScanTask2 {
    protected BasePlugin plugin;

    public PluginScanTask(BasePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public ScanResult buildResult() {
        ScanResult result = new ScanResult();
        result.scanned = ScanEngine.getInstance().isScanned();
        result.entityList = ScanEngine.getInstance().getRiskyEntities();
        result.safe = result.entityList.isEmpty();
        return result;
    }

    @Override
    public boolean performScan(PluginContext env, ScanListener listener, int type) {
        return ScanEngine.getInstance().start(env);
    }

    @Override
    public void startScan(PluginContext env, ScanListener listener, ScanResult result) {
        ScanEngine.getInstance().start(env);
    }

    @Override
    public void startScan(PluginContext env, ScanListener listener, int type) {
        ScanEngine.getInstance().start(env);
    }

    @Override
    public void requestCancel() {
        ScanEngine.getInstance().cancel();
    }

    @Override
    public void cancleScan() {
        ScanEngine.getInstance().cancel();
    }

    /**
     * True only for a package the last finished scan covered and found clean.
     */
    @Override
    public boolean isPackageSafe(String packageName) {
        return ScanEngine.getInstance().isSafe(packageName);
    }
}
