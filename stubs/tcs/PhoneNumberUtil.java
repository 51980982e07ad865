// Stand-in for the host's phone number helper.
package tcs;

public class PhoneNumberUtil {

    /**
     * Keeps the digits only and drops the country prefix: "+86 138-0013-8000" gives "13800138000".
     */
    public static String normalize(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() > 11) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
