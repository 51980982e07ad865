package pay.safety.ui;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Names for message addresses: the contact's name for a phone number that belongs to a contact.
 */
public class NameLookup {

    /**
     * True when the address is a phone number that a contact owns. A non-null contact is taken as
     * the one already found for the address.
     */
    public static boolean canResolve(String address, tcs.Contact contact) {
        if (TextUtils.isEmpty(address) || !PhoneNumberUtils.isWellFormedSmsAddress(address)) {
            return false;
        }
        return contact != null || ContactLookup.findContact(address) != null;
    }

    /**
     * The contact's display name, or null when no contact owns the address.
     */
    public static String resolve(String address) {
        tcs.Contact contact = ContactLookup.findContact(address);
        return contact == null ? null : ContactLookup.getDisplayName(contact);
    }
}
