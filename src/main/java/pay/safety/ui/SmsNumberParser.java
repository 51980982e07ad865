package pay.safety.ui;

import java.util.ArrayList;
import java.util.List;

public class SmsNumberParser {

    /**
     * Extract short numeric codes from SMS content, scanning from the first "码"
     * left after stripping 手机号码 and 密码. Numbers may end with a dot.
     */
    public static List<String> extractNumbersAfterCode(String content) {
        // Remove keywords that indicate phone number context
        String cleaned = stripKeywords(content);
        // A null content throws NullPointerException inside stripKeywords.
        List<String> results = new ArrayList<String>();
        // A closing space ends a run that reaches the end of the text.
        char[] chars = (cleaned + " ").toCharArray();
        int len = chars.length;
        // idx is a position in cleaned, which matches chars because the added space only extends
        // the end; digits before it are never examined.
        int idx = cleaned.indexOf("\u7801"); // find "码"
        if (idx < 0) {
            return results;
        }
        // Parse starting at the keyword
        for (int i = idx; i < len; i++) {
            char c = chars[i];
            if (c >= '0' && c <= '9') {
                StringBuilder numBuf = new StringBuilder();
                int j = i;
                // A run grows over digits and . : * - and ends only at another character, such as
                // the closing space.
                while (j < len) {
                    char ch = chars[j];
                    String chStr = String.valueOf(ch);
                    if ("0123456789.:*-".indexOf(chStr) != -1) {
                        numBuf.append(chars[j]);
                        j++;
                    } else {
                        String prevChar;
                        // prevChar is the character just before the run's first digit, read before
                        // i moves; a run at index 0 has none.
                        if (i > 0) {
                            prevChar = String.valueOf(chars[i - 1]);
                        } else {
                            prevChar = "";
                        }
                        // i jumps to the run's last character, so the for loop resumes right after
                        // the run and each run is judged once; for 码 1234. the run 1234. ends at
                        // the closing space and i moves to the dot.
                        i = j - 1;
                        String curChar = String.valueOf(chars[j]);
                        String curAndNext;
                        // curAndNext holds the terminator and the character after it for the
                        // two-character check below; at the appended space there is no next
                        // character.
                        if (len > j + 1) {
                            curAndNext = String.valueOf(chars[j]) + String.valueOf(chars[j + 1]);
                        } else {
                            curAndNext = curChar;
                        }
                        String numStr = numBuf.toString();

                        boolean valid = curChar.equals("\u5143") ? "\u5143".indexOf(curChar) == -1 : true;
                        if (numStr.contains(":")) valid = false;
                        // Length counts every kept mark, so 123. has length 4 and passes, ending
                        // up as 123, while 12345678 is too long.
                        if (numStr.length() >= 8 || numStr.length() <= 3) valid = false;
                        if (curAndNext.contains("\u5206\u949f")) valid = false;
                        if (curChar.equals("\u6708") || curChar.equals("\u65e5")) valid = false;
                        if (numStr.contains("*")) valid = false;
                        if (numStr.equals("95188")) valid = false;
                        if (prevChar.contains("\u53f7")) valid = false;

                        boolean hasInnerDot = false;
                        // A dot is allowed only as the last character: 1234. gives 1234, but 12.34
                        // is rejected.
                        if (numStr.contains(".")) {
                            hasInnerDot = !numStr.endsWith(".");
                        }
                        if (!hasInnerDot && valid) {
                            boolean followedBySecond = curChar.contains("\u79d2");
                            if (!followedBySecond && !numStr.contains("-")) {
                                String cleanNum = numStr.replace(".", "");
                                results.add(cleanNum);
                            }
                        }
                        // Only the first terminator is judged; the break leaves the inner loop and
                        // the outer loop continues from i + 1.
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Extract short numeric codes from the whole SMS content, provided it still
     * contains "码" after stripping 手机号码 and 密码. Numbers with dots are rejected.
     */
    public static List<String> extractNumbers(String content) {
        // Remove keywords that indicate phone number context
        String cleaned = stripKeywords(content);
        List<String> results = new ArrayList<String>();
        char[] chars = (cleaned + " ").toCharArray();
        int len = chars.length;
        // Only a gate: once it passes, runs anywhere in the text are collected, even before the
        // first 码.
        if (!cleaned.contains("\u7801")) { // "码"
            return results;
        }
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            if (c >= '0' && c <= '9') {
                StringBuilder numBuf = new StringBuilder();
                int j = i;
                while (j < len) {
                    char ch = chars[j];
                    String chStr = String.valueOf(ch);
                    if ("0123456789.:*-".indexOf(chStr) != -1) {
                        numBuf.append(chars[j]);
                        j++;
                    } else {
                        String prevChar;
                        if (i > 0) {
                            prevChar = String.valueOf(chars[i - 1]);
                        } else {
                            prevChar = "";
                        }
                        i = j - 1;
                        String curChar = String.valueOf(chars[j]);
                        String curAndNext;
                        if (len > j + 1) {
                            curAndNext = String.valueOf(chars[j]) + String.valueOf(chars[j + 1]);
                        } else {
                            curAndNext = curChar;
                        }
                        String numStr = numBuf.toString();

                        boolean valid = curChar.equals("\u5143") ? "\u5143".indexOf(curChar) == -1 : true;
                        if (numStr.contains(":")) valid = false;
                        if (numStr.length() >= 8 || numStr.length() <= 3) valid = false;
                        if (curAndNext.contains("\u5206\u949f")) valid = false;
                        if (curChar.equals("\u6708") || curChar.equals("\u65e5")) valid = false;
                        if (numStr.contains("*")) valid = false;
                        if (numStr.equals("95188")) valid = false;
                        if (prevChar.contains("\u53f7")) valid = false;
                        // Unlike extractNumbersAfterCode, any dot rejects the run, so the replace
                        // below never changes a kept number.
                        if (numStr.contains(".")) valid = false;
                        if (curChar.contains("\u79d2")) valid = false;
                        if (numStr.contains("-")) valid = false;
                        if (valid) {
                            String cleanNum = numStr.replace(".", "");
                            results.add(cleanNum);
                        }
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Removal joins the neighbouring characters, which changes what later appears as prevChar and
     * curAndNext.
     */
    private static String stripKeywords(String content) {
        // Strip "手机号码" and "密码" keywords
        String result = content.replaceAll("\u624b\u673a\u53f7\u7801", "");
        // The patterns hold no regex metacharacters, so replaceAll removes them as plain text.
        result = result.replaceAll("\u5bc6\u7801", "");
        return result;
    }
}
