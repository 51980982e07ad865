// Stand-in for the host's data page: message -1 on the page handler loads getData() off the main thread and hands the result to onDataLoaded on the main thread.
package uilib.frame;

import android.content.Context;
import android.os.Message;

public class BasePage extends BaseFrame {
    public BasePage(Context context) {
        super(context);
    }

    public BasePage(Context context, int layoutId) {
        super(context, layoutId);
    }

    public Object getData() {
        return null;
    }

    public void onDataLoaded(Object data) {
    }

    @Override
    void onFrameMessage(Message msg) {
        if (msg.what == -1) {
            new Thread(new Runnable() {
                public void run() {
                    final Object data = getData();
                    getHandler().post(new Runnable() {
                        public void run() {
                            onDataLoaded(data);
                        }
                    });
                }
            }, "page_data").start();
        }
    }
}
