package pay.safety.ui;

import android.content.Context;
import android.net.Uri;

/**
 * Tells observers of the system message store (the messaging app's unread indicator among them)
 * that read states or messages changed.
 */
public class MmsNotifier {

    public static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");

    public static void refreshIndicator(Context context) {
        context.getContentResolver().notifyChange(MMS_SMS_URI, null);
    }
}
