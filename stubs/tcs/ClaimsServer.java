// Stand-in for the claims server behind network request 2003: decodes a ReportRecord, answers a ResultCode.
package tcs;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pay.safety.ui.ReportRecord;
import pay.safety.ui.ResultCode;

public class ClaimsServer {

    public static final int STATUS_ACCEPTED = 0;
    public static final int STATUS_INCOMPLETE = 1;
    public static final int STATUS_UNREADABLE = 2;

    /**
     * The claims accepted so far.
     */
    public static final List<ReportRecord> accepted = new ArrayList<ReportRecord>();

    /**
     * Takes the request bytes and gives the encoded ResultCode. A claim is accepted when it has
     * the date and a positive amount, and the victim's name, a valid id card and phone.
     */
    public static byte[] handle(byte[] request) {
        ResultCode answer = new ResultCode();
        ReportRecord record = (ReportRecord) JceHelper.parse(request, new ReportRecord(), false);
        if (record == null) {
            answer.status = STATUS_UNREADABLE;
        } else if (record.summary == null || TextUtils.isEmpty(record.summary.date) || record.summary.amount <= 0
                || record.victim == null || TextUtils.isEmpty(record.victim.name)
                || !isIdCard(record.victim.victimIdCard) || TextUtils.isEmpty(record.victim.victimPhone)) {
            answer.status = STATUS_INCOMPLETE;
        } else {
            synchronized (accepted) {
                accepted.add(record);
            }
            answer.status = STATUS_ACCEPTED;
        }
        return JceHelper.toBytes(answer);
    }

    /**
     * 15 digits, or 17 digits and the check character their weighted sum gives.
     */
    private static boolean isIdCard(String idCard) {
        if (idCard == null || !idCard.matches("[0-9]{17}[0-9Xx]")) {
            return idCard != null && idCard.matches("[0-9]{15}");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
