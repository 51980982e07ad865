// Stand-in for the host's network state helper.
package tcs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import meri.pluginsdk.PluginApplication;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) PluginApplication.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
