// Stand-in for the host's sync service (service 18): there is no cloud to sync with, so it counts the syncs asked.
package tcs;

public class SyncService {
    private int syncCount;

    public synchronized void sync() {
        syncCount++;
    }

    public synchronized int getSyncCount() {
        return syncCount;
    }
}
