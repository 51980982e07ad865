// Stand-in for the host's statistics reporter: records each report and logs it.
package tcs;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatReporter {

    /**
     * Every report so far, as "id" or "id:value".
     */
    public static final List<String> reports = new ArrayList<String>();

    private static void record(int id, Object value) {
        String entry = value == null ? String.valueOf(id) : id + ":" + value;
        synchronized (reports) {
            reports.add(entry);
        }
        Log.d("StatReporter", entry);
    }

    public static void report(Object env, int id, int flag) {
        record(id, null);
    }

    public static void reportAction(Object env, int id, int value, int flag) {
        record(id, value);
    }

    public static void reportString(Object env, int id, String value, int flag) {
        record(id, value);
    }

    public static void reportStringList(Object env, int id, List<String> values, int flag) {
        record(id, values);
    }
}
