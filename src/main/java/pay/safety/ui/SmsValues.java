package pay.safety.ui;

import android.content.ContentValues;

import meri.service.aresengine.model.MessageEntity;

/**
 * Columns of the system SMS inbox for one message. A message without a thread id leaves the
 * column out, so the provider picks the thread from the address.
 */
public class SmsValues {

    public static ContentValues toContentValues(MessageEntity sms) {
        ContentValues values = new ContentValues();
        values.put("address", sms.getAddress());
        values.put("body", sms.getBody());
        values.put("date", sms.getDate());
        values.put("read", sms.getReadState());
        values.put("type", 1);
        Long threadId = sms.getThreadId();
        if (threadId != null && threadId.longValue() > 0L) {
            values.put("thread_id", threadId);
        }
        return values;
    }
}
