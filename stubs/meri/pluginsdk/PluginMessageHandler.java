// Stand-in for the host's plug-in message handler: a handler with a data bundle that plug-ins pass to each other.
package meri.pluginsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class PluginMessageHandler implements Handler.Callback {
    private Bundle data;

    public abstract boolean handleMessage(Message msg);

    public void setData(Bundle data) {
        this.data = data;
    }

    public Bundle getBundle() {
        return data;
    }

    /** The handler's type is the todo of its bundle. */
    public int getType() {
        return data == null ? 0 : data.getInt("todo");
    }

    /** Host side: delivers a message to the handler. */
    public boolean deliver(int what, int arg1, Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        if (bundle != null) {
            msg.setData(bundle);
        }
        return handleMessage(msg);
    }
}
