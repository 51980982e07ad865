package pay.safety.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats message times for the SMS list, e.g. 1700000000000L gives "2023-11-14 22:13" in UTC.
 */
public class TimeFormatter {

    public static String formatDate(long date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(date));
    }
}
