/*
 * Reaches the phone's SMS data through the plugin's conversation service and content resolver. It
 * wraps a stored conversation for a thread id, inserts a message into the inbox provider and looks
 * up the thread id for a set of recipients.
 */
package pay.safety.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qqpimsecure.plugin.paysecure.common.object.QQConversation;

import java.util.List;

import meri.service.aresengine.model.MessageEntity;
import tcs.Conversation;
import tcs.ConversationEntity;
import tcs.ConversationService;

public class SmsDao {

    public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    public static final Uri MMS_SMS_THREAD_URI = Uri.parse("content://mms-sms/threadID");

    private ConversationService conversationService;

    public SmsDao() {
        conversationService = (ConversationService) PluginHolder.pluginEnv.getService(16);
    }

    /**
     * Get conversation by thread id.
     */
    public Conversation getConversation(long threadId) {
        Conversation conv = conversationService.getConversation(threadId);
        // Returns null when the service has no conversation; otherwise the result is cast to
        // ConversationEntity and wrapped in a QQConversation.
        if (conv != null) {
            return new QQConversation((ConversationEntity) conv);
        }
        return null;
    }

    /**
     * Insert an SMS into the system provider.
     */
    public Uri insertSms(MessageEntity smsInfo) {
        ContentValues values = SmsValues.toContentValues(smsInfo);
        try {
            // Any Throwable from the provider yields null instead of reaching the caller.
            Uri result = PluginHolder.contentResolver.insert(SMS_INBOX_URI, values);
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Get the thread ID for a conversation with the given phone numbers.
     * Returns -1 if no thread found.
     */
    public long getThreadId(List<String> phoneNumbers) {
        Uri.Builder builder = MMS_SMS_THREAD_URI.buildUpon();
        // Each number becomes its own recipient query parameter, with e-mail addresses first
        // reduced to their address part; numbers [a, b] give threadID?recipient=a&recipient=b.
        for (String number : phoneNumbers) {
            String normalized = number;
            if (AddressUtils.isEmailAddress(number)) {
                normalized = AddressUtils.extractAddrSpec(number);
            }
            builder.appendQueryParameter("recipient", normalized);
        }
        Uri uri = builder.build();
        Cursor cursor = null;
        try {
            // The first column of the first row holds the thread id; a null or empty cursor yields
            // -1, while query exceptions reach the caller with the cursor still closed.
            cursor = PluginHolder.contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long threadId = cursor.getLong(0);
                return threadId;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1L;
    }
}
