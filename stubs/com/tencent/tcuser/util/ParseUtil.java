// Stand-in for the host's parse helper.
package com.tencent.tcuser.util;

public class ParseUtil {

    /**
     * -1 when the text is null or not a byte number.
     */
    public static byte parseByte(String text) {
        try {
            return Byte.parseByte(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
