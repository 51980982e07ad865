package pay.safety.ui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import tcs.Contact;

/**
 * Finds the contact that owns a phone number in the contacts provider.
 */
public class ContactLookup {

    private static final String[] PROJECTION = {ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.NUMBER};

    /**
     * Null when the address is empty, belongs to no contact or the provider can't be read.
     */
    public static Contact findContact(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor cursor = null;
        try {
            cursor = PluginHolder.contentResolver.query(uri, PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Contact contact = new Contact();
                contact.name = cursor.getString(0);
                contact.number = cursor.getString(1);
                return contact;
            }
        } catch (Throwable t) {
            // No contacts provider or no permission: no contact.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The contact's name, or its number when it has none.
     */
    public static String getDisplayName(Contact contact) {
        return TextUtils.isEmpty(contact.name) ? contact.number : contact.name;
    }
}
