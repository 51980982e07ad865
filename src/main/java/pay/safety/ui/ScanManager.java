/*
 * Wraps one PluginScanTask behind a static instance. Scans start through startScan or
 * registerListener, which add the listener first and then hand it to the scanner, and onScanEvent
 * turns event Bundles into listener calls. The listener list is shared state guarded by lock,
 * while scanResult and the two flags are plain fields. canScan combines the cached result's safe
 * flag with a gate that only applies when the root-inject switch is on.
 */
package pay.safety.ui;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton that runs scans through a ScanTask2 and keeps the latest ScanResult.
 * Scan events received in onScanEvent() are forwarded to the registered ScanListeners.
 */

public class ScanManager {
    protected static ScanManager instance = null;

    protected PaySettings config;
    protected ScanTask2 scanner;
    protected boolean scanAllowed;
    protected boolean enabledFlag;
    protected ArrayList<ScanListener> listeners = new ArrayList<ScanListener>();
    protected ScanTask2.ScanResult scanResult;
    protected byte[] lock = new byte[0];

    protected ScanManager(Context context) {
	this.config = PaySettings.getInstance();
	// Read once here; later changes to the setting take effect only after refreshConfig.
	this.enabledFlag = this.config.getRootInjectSwitch();
	this.scanner = new PluginScanTask(PiPaySecure.getInstance());
    }

    public static ScanManager getInstance() {
	synchronized (ScanManager.class) {
	    if (instance == null) {
		instance = new ScanManager(PiPaySecure.getInstance().getHostContext());
	    }
	}
	return instance;
    }

    public void refreshConfig() {
	this.enabledFlag = this.config.getRootInjectSwitch();
    }

    public void refreshState() {
	updateScanAllowed();
	fetchScanResult();
    }

    public boolean canScan() {
	// Uses the cached result without refreshing it, and a null cache counts as OK; refreshState
	// updates both inputs.
	boolean resultOk = this.scanResult == null ? true : isResultOk(this.scanResult);
	boolean allowed = isScanAllowed();
	return resultOk && allowed;
    }

    public int getResultCount() {
	this.scanResult = fetchScanResult();
	if ((this.scanResult != null) && (this.scanResult.entityList != null)) {
	    return this.scanResult.entityList.size();
	}
	return 0;
    }

    public boolean isScanAllowed() {
	// With the switch off, scans are always allowed; otherwise scanAllowed stays false until
	// updateScanAllowed runs.
	if (!isEnabled()) {
	    return true;
	}

	return scanAllowed;
    }

    public boolean isEnabled() {
	return this.enabledFlag;
    }

    protected void updateScanAllowed() {
	// When the first SecureHelper check is true, the second one decides; otherwise scanning is
	// allowed.
	if (SecureHelper.isQQInstalled()) {
	    this.scanAllowed = SecureHelper.isKingRootInstalled();
	} else {
	    this.scanAllowed = true;
	}
    }

    public boolean addListener(ScanListener listener) {
	if (listener == null) {
	    return false;
	}

	synchronized (this.lock) {
	    // Duplicates are not checked, so a listener added twice is called twice per event and must
	    // be removed twice.
	    return this.listeners.add(listener);
	}
    }

    public boolean removeListener(ScanListener listener) {
	if (listener == null) {
	    return false;
	}

	synchronized (this.lock) {
	    return this.listeners.remove(listener);
	}
    }

    /**
     * Convenience wrapper: adds a listener and immediately starts a full scan with it.
     * The listener is removed again if the scan cannot be started.
     */
    public boolean registerListener(ScanListener listener) {
	// Added before performScan, so any event delivered during the call already reaches it.
	addListener(listener);
	boolean started = this.scanner.performScan(PiPaySecure.getInstance().getPluginContext(), listener, -1);
	if (!started) {
	    removeListener(listener);
	    return false;
	} else {
	    return true;
	}
    }

    public ScanTask2.ScanResult fetchScanResult() {
	this.scanResult = this.scanner.buildResult();
	return this.scanResult;
    }

    public ScanTask2.ScanResult getScanResult() {
	if (this.scanResult == null) {
	    fetchScanResult();
	}
	return this.scanResult;
    }

    public void startScan(ScanListener listener, ScanTask2.ScanResult result) {
	// The listener stays registered after the scan; callers remove it with removeListener.
	addListener(listener);
	this.scanner.startScan(PiPaySecure.getInstance().getPluginContext(), listener, result);
    }

    public void stopAll() {
	this.scanner.requestCancel();
    }

    public void cancleScan() {
	this.scanner.cancleScan();
    }

    public boolean isResultOk(ScanTask2.ScanResult result) {
	if (result == null) {
	    return true;
	} else {
	    return result.safe;
	}
    }

    public boolean hasRisk(ScanTask2.ScanResult result) {
	return !result.scanned;
    }

    /**
     * Receives raw scan events and converts them to listener callbacks.
     * Event codes: 1=onScanStart(prog0), 2=onScanFinish(prog100), 3=onScanCancelled, 4=onProgress(percent).
     */
    public void onScanEvent(Bundle data) {
	// 事件类型
	int eventType = data.getInt("FxRu5g", -1);
	switch (eventType) {
	// 开始
	case 1:
	    // 开始事件，onScanStart应该最先回调
	    synchronized (this.lock) {
		// Callbacks run while holding lock, and every listener gets onScanStart before any
		// listener gets onProgress(0).
		Iterator<ScanListener> it = this.listeners.iterator();
		while (it.hasNext()) {
		    ScanListener listener = it.next();
		    listener.onScanStart();
		}
		it = this.listeners.iterator();
		while (it.hasNext()) {
		    ScanListener listener = it.next();
		    listener.onProgress(0);
		}
	    }
	    break;
	// 结束
	case 2:
	    // 完成
	    int code = data.getInt("554M5g");
	    // The result is rebuilt before any callback, so listeners calling getScanResult see the
	    // final one.
	    this.scanResult = this.scanner.buildResult();
	    // Listeners are copied under lock and called outside it, so a listener may remove itself
	    // from onScanFinish.
	    ArrayList<ScanListener> copyListener = new ArrayList<ScanListener>();
	    synchronized (this.lock) {
		copyListener.addAll(this.listeners);
	    }
	    for (ScanListener listener : copyListener) {
		// 如果已经到完成了，就认为它满进度了
		listener.onProgress(100);
	    }
	    for (ScanListener listener : copyListener) {
		listener.onScanFinish(code);
	    }
	    break;
	// 被取消
	case 3:
	    // 取消，创建result
	    this.scanResult = this.scanner.buildResult();
	    ArrayList<ScanListener> copyListeners = new ArrayList<ScanListener>();
	    synchronized (lock) {
		copyListeners.addAll(listeners);
	    }
	    for (ScanListener cb : copyListeners) {
		cb.onScanCancelled();
	    }
	    break;
	// 进度
	case 4:
	    // 进度
	    int stage = data.getInt("OwrzlQ", -1);
	    // Missing keys read as -1. Stage -1 with percent -1 gives -30 / 100 = 0, plus 70, so progress
	    // is 70.
	    int stagePercent = data.getInt("bbUnlw", -1);
	    // For stage 0 and percent 50: 50 * 58 / 100 = 29, plus 12, gives 41; stage 3 with percent
	    // 50 gives 6.
	    int progress = ProgressCalculator.calculateProgress(stage,
		    stagePercent);
	    synchronized (this.lock) {
		Iterator<ScanListener> it = this.listeners.iterator();
		while (it.hasNext()) {
		    ScanListener listener = it.next();
		    // 回调扫描进度
		    listener.onProgress(progress);
		}
	    }
	// Case 4 falls through to here, which only breaks.
	default:
	    //unknow
	    break;
	}
    }
}
