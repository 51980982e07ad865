// Stand-in for the host's broadcast center (service 8): hands host broadcasts to the listeners registered for their id.
package tcs;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BroadcastCenter {
    public interface Listener {
        void onReceive(int id, Intent intent);
    }

    private final List<Object[]> registrations = new ArrayList<Object[]>();

    public synchronized void register(int id, Listener listener) {
        registrations.add(new Object[] { id, listener });
    }

    public synchronized void unregister(Listener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i)[1] == listener) {
                registrations.remove(i);
            }
        }
    }

    /** Host side: sends broadcast id to its listeners. */
    public void broadcast(int id, Intent intent) {
        List<Listener> listeners = new ArrayList<Listener>();
        synchronized (this) {
            for (Object[] registration : registrations) {
                if ((Integer) registration[0] == id) {
                    listeners.add((Listener) registration[1]);
                }
            }
        }
        for (Listener listener : listeners) {
            listener.onReceive(id, intent);
        }
    }
}
