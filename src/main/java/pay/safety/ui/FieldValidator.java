package pay.safety.ui;

import android.text.TextUtils;

/**
 * Checks form input.
 */
public class FieldValidator {
    /**
     * True for an identity card number: 15 digits, or 17 digits followed by a digit or X.
     */
    public static boolean isIdCardNumber(String text) {
        return !TextUtils.isEmpty(text) && text.trim().matches("[0-9]{15}|[0-9]{17}[0-9Xx]");
    }
}
