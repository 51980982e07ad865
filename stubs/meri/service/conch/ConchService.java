// Stand-in for the host's cloud push service (service 17): hands pushes to their callbacks, keeps reported results.
package meri.service.conch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConchService {
    public interface PushCallback {
        void onPush(ConchPushInfo pushInfo);
    }

    public static class Conch {
        public int cmdId;
        public byte[] params;
    }

    public static class ConchPushInfo {
        public Conch conch;
    }

    private final Map<Integer, PushCallback> callbacks = new HashMap<Integer, PushCallback>();
    /** Each report as {cmdId, phase, result}. */
    public final List<int[]> reports = new ArrayList<int[]>();

    public synchronized void registerPush(List<Integer> cmdIds, PushCallback callback) {
        for (Integer cmdId : cmdIds) {
            callbacks.put(cmdId, callback);
        }
    }

    public synchronized void unregisterPush(List<Integer> cmdIds) {
        for (Integer cmdId : cmdIds) {
            callbacks.remove(cmdId);
        }
    }

    public synchronized void reportResult(ConchPushInfo pushInfo, int phase, int result) {
        reports.add(new int[] { pushInfo.conch.cmdId, phase, result });
    }

    /** Host side: pushes a command; false when nothing is registered for it. */
    public boolean push(int cmdId, byte[] params) {
        PushCallback callback;
        synchronized (this) {
            callback = callbacks.get(cmdId);
        }
        if (callback == null) {
            return false;
        }
        ConchPushInfo pushInfo = new ConchPushInfo();
        pushInfo.conch = new Conch();
        pushInfo.conch.cmdId = cmdId;
        pushInfo.conch.params = params;
        callback.onPush(pushInfo);
        return true;
    }
}
