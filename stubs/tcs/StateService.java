// Stand-in for the host's network state service (service 11): active while Wi-Fi is connected.
package tcs;

import android.content.Context;

public class StateService extends NetworkService {
    public StateService(Context context, ThreadPoolService threadPool) {
        super(context, threadPool);
    }

    public boolean isActive() {
        return isWifiConnected();
    }
}
