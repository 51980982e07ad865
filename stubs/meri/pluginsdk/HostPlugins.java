// Stand-in for the host's other plug-ins (147, 181, 183, 241, 267, 325): each answers plainly from its own state.
package meri.pluginsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.tencent.qqpimsecure.account.AccountInfo;
import com.tencent.qqpimsecure.account.MainAccountInfo;
import com.tencent.qqpimsecure.model.RunningProcessEntity;

public class HostPlugins {
    static void install(Map<Integer, BasePlugin> plugins) {
        plugins.put(147, new Cleaner());
        plugins.put(181, new Registry());
        plugins.put(183, new WifiSecurity());
        plugins.put(241, new Registry());
        plugins.put(267, new Account());
        plugins.put(325, new Backup());
    }

    /** Keeps the handlers given with 65537 until 65538; an answer reaches a handler still kept. */
    public static class Registry extends BasePlugin {
        private final List<PluginMessageHandler> handlers = new ArrayList<PluginMessageHandler>();

        @Override
        public int handleEvent(int fromPluginId, int event, PluginMessageHandler handler) {
            synchronized (handlers) {
                if (event == 65537) {
                    handlers.add(handler);
                } else if (event == 65538) {
                    handlers.remove(handler);
                }
            }
            if (event == 65537) {
                onRegistered(handler);
            }
            return 0;
        }

        protected void onRegistered(PluginMessageHandler handler) {
        }

        /** Posts the answer on the main looper, as the host's messages arrive. */
        protected void answer(final PluginMessageHandler handler, final int what, final Bundle data) {
            PluginContext.sHost.post(new Runnable() {
                public void run() {
                    synchronized (handlers) {
                        if (!handlers.contains(handler)) {
                            return;
                        }
                    }
                    handler.deliver(what, 0, data);
                }
            });
        }
    }

    /** 147: lists the running processes (todo 9633799) and kills the background processes handed to it (9633815). */
    public static class Cleaner extends Registry {
        private ActivityManager activityManager() {
            return (ActivityManager) PluginContext.sHost.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        }

        @Override
        public int dispatch(int action, Bundle request, Bundle response) {
            if (request.getInt("todo") != 9633799) {
                return -4;
            }
            ArrayList<RunningProcessEntity> list = new ArrayList<RunningProcessEntity>();
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    String pkg = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                    list.add(new RunningProcessEntity(pkg));
                }
            }
            response.putParcelableArrayList("4cs/Qw", list);
            return 0;
        }

        @Override
        protected void onRegistered(PluginMessageHandler handler) {
            Bundle request = handler.getBundle();
            if (request == null || request.getInt("todo") != 9633815) {
                return;
            }
            ArrayList<RunningProcessEntity> list = request.getParcelableArrayList("PFUjNg");
            int count = 0;
            if (list != null) {
                for (RunningProcessEntity entity : list) {
                    activityManager().killBackgroundProcesses(entity.packageName);
                    count++;
                }
            }
            Bundle data = new Bundle();
            data.putInt("key_clean_pkg_count", count);
            data.putLong("key_can_release_ram_size", 0L);
            answer(handler, 9633793, data);
        }
    }

    /** 183: its check result (key_scan_result, 3 = attacked) and the pay-skip flag, as a test sets them. */
    public static class WifiSecurity extends Registry {
        public int scanResult;
        public boolean skipPay;

        @Override
        public int dispatch(int action, Bundle request, Bundle response) {
            if (request.getInt("todo") != 11993098) {
                return -4;
            }
            response.putBoolean("Z3SaCQ", skipPay);
            return 0;
        }

        @Override
        protected void onRegistered(PluginMessageHandler handler) {
            Bundle request = handler.getBundle();
            if (request != null && request.getInt("todo") == 11993108) {
                Bundle data = new Bundle();
                data.putInt("key_scan_result", scanResult);
                answer(handler, 11993108, data);
            }
        }
    }

    /** 267: the signed-in account and the outcome of an authorisation; none until a test's own call sets them. */
    public static class Account extends Registry {
        private MainAccountInfo mainAccount;
        private AccountInfo authAccount;
        private int authResult = 2;

        public void setState(MainAccountInfo mainAccount, AccountInfo authAccount, int authResult) {
            this.mainAccount = mainAccount;
            this.authAccount = authAccount;
            this.authResult = authResult;
        }

        @Override
        public int dispatch(int action, Bundle request, Bundle response) {
            if (request.getInt("todo") != 17498418) {
                return -4;
            }
            if (mainAccount == null) {
                return -1;
            }
            response.putParcelable("main_account_info", mainAccount);
            return 0;
        }

        @Override
        protected void onRegistered(PluginMessageHandler handler) {
            Bundle request = handler.getBundle();
            if (request != null && request.getInt("todo") == 17498414) {
                Bundle data = new Bundle();
                data.putInt("result", authResult);
                data.putParcelable("account_info", authAccount);
                answer(handler, 17498414, data);
            }
        }
    }

    /** 325: whether a backup runs (todo 21299201), as a test sets it. */
    public static class Backup extends BasePlugin {
        public boolean backupRunning;

        @Override
        public int dispatch(int action, Bundle request, Bundle response) {
            if (request.getInt("todo") != 21299201) {
                return -4;
            }
            response.putBoolean("JAKvBA", backupRunning);
            return 0;
        }
    }
}
