// Stand-in for the host's system helper (running tasks, reflection).
package tcs;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {

    /**
     * Null when there is no running task.
     */
    public static ActivityManager.RunningTaskInfo getTopTask(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return (tasks == null || tasks.isEmpty()) ? null : tasks.get(0);
    }

    /**
     * The value of a public static field, null when the class or field is missing.
     */
    public static Object getStaticField(String className, String fieldName) {
        try {
            return Class.forName(className).getField(fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
