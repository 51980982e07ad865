// Stand-in for the host's thread-pool service (service 4): runs tasks on pooled threads, makes handler threads.
package tcs;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolService {
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public void addTask(Runnable task, String name) {
        pool.execute(task);
    }

    public void addUrgentTask(Runnable task, String name) {
        Thread thread = new Thread(task, name == null ? "urgent" : name);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public HandlerThread createHandlerThread(String name, int priority) {
        return new HandlerThread(name, priority);
    }
}
