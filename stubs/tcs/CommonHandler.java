// Stand-in for the host's common Handler (a plain android.os.Handler).
package tcs;

import android.os.Handler;
import android.os.Looper;

public class CommonHandler extends Handler {

    public CommonHandler(Looper looper) {
        super(looper);
    }

    public CommonHandler(Handler.Callback callback) {
        super(callback);
    }

    public CommonHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
