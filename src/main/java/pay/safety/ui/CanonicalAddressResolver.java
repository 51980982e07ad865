package pay.safety.ui;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up space-separated recipient ids in the SMS provider's canonical address table. Ids the
 * provider does not know are left out, so the list can be shorter than the ids.
 */
public class CanonicalAddressResolver implements AddressResolver {

    public static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");

    @Override
    public List<String> parseAddressIds(String recipientIds) {
        List<String> addresses = new ArrayList<String>();
        if (TextUtils.isEmpty(recipientIds)) {
            return addresses;
        }
        for (String id : recipientIds.trim().split("\\s+")) {
            if (!TextUtils.isDigitsOnly(id)) {
                continue;
            }
            Cursor cursor = null;
            try {
                cursor = PluginHolder.contentResolver.query(Uri.withAppendedPath(CANONICAL_ADDRESS_URI, id), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    if (!TextUtils.isEmpty(address)) {
                        addresses.add(address);
                    }
                }
            } catch (Throwable t) {
                // An unknown id or a missing provider leaves the id out.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return addresses;
    }
}
