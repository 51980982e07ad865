// Stand-in for the host's conversation service (service 16): threads from the system SMS provider, SMS permission state.
package tcs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ConversationService extends PermissionHelper {
    public ConversationService(Context context) {
        super(context);
    }

    /** Null when the thread has no message. */
    public Conversation getConversation(long threadId) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "thread_id = ?",
                new String[] { String.valueOf(threadId) }, "date DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ConversationEntity conversation = new ConversationEntity();
            conversation.setThreadId((int) threadId);
            conversation.setMessageCount(cursor.getCount());
            conversation.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            conversation.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            conversation.setBody(cursor.getString(cursor.getColumnIndexOrThrow("body")));
            conversation.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
            int unread = 0;
            do {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0) {
                    unread++;
                }
            } while (cursor.moveToNext());
            conversation.setUnreadCount(unread);
            conversation.setRead(unread == 0);
            Cursor thread = context.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                    new String[] { "recipient_ids" }, "_id = ?", new String[] { String.valueOf(threadId) }, null);
            if (thread != null) {
                if (thread.moveToFirst()) {
                    conversation.setRecipientIds(thread.getString(0));
                }
                thread.close();
            }
            return conversation;
        } finally {
            cursor.close();
        }
    }
}
