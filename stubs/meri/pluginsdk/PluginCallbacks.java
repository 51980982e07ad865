// Stand-in for the host's plug-in callback types: the answer to a command and to a request sent through the host.
package meri.pluginsdk;

import android.os.Bundle;

public interface PluginCallbacks {
    interface ResultCallback {
        void onResult(Bundle response);
    }

    interface BundleCallback {
        void onResult(Bundle request, Bundle response);

        void onError(int resultCode, String message, Bundle request);
    }
}
