package pay.safety.ui;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recipient address checks used before asking the SMS provider for a thread id.
 */
public class AddressUtils {

    /**
     * "Name <addr>" form; group 2 is the address part.
     */
    private static final Pattern NAME_ADDR = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Gives the address part of "Name <a@b.com>", or the text itself when it has no such form.
     */
    public static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR.matcher(address);
        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }

    public static boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(extractAddrSpec(address)).matches();
    }
}
