// Stand-in for the host's network service (service 5): request 2003 goes to the claims server stand-in; Wi-Fi state.
package tcs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkService {
    protected final Context context;
    private final ThreadPoolService threadPool;

    public NetworkService(Context context, ThreadPoolService threadPool) {
        this.context = context;
        this.threadPool = threadPool;
    }

    /**
     * Runs on a pooled thread. A served request answers with msgId 0 and statusCode 10000 + cmd (the
     * reply's command id), the response read back from the server's bytes; an unknown one with msgId -1.
     */
    public void sendRequest(final int cmd, final DataStruct request, final DataStruct response, int flags,
            final RequestCallback callback) {
        threadPool.addTask(new Runnable() {
            public void run() {
                byte[] answer = null;
                if (cmd == 2003) {
                    answer = ClaimsServer.handle(JceHelper.toBytes((gu) request));
                }
                DataStruct content = answer == null ? null : JceHelper.parse(answer, (gu) response, false);
                if (callback != null) {
                    callback.onFinish(cmd, content == null ? 0 : 10000 + cmd, content == null ? -1 : 0, 0, content);
                }
            }
        }, "request " + cmd);
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
