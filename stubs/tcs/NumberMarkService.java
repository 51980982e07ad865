// Stand-in for the host's number-mark service (service 30): keeps the numbers reported to it.
package tcs;

import java.util.ArrayList;
import java.util.List;

public class NumberMarkService {
    /** Each report as "number@time". */
    public final List<String> reports = new ArrayList<String>();

    public synchronized void report(String number, long time) {
        reports.add(number + "@" + time);
    }
}
