package pay.safety.ui;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import meri.service.aresengine.model.SmsEntity;

/**
 * The pay SMS store: rows of the table PoseidonDbHelper creates, reached through
 * PluginHolder.provider. Every pay SMS stored is told to the listener set last.
 */
public class PaySmsDao {

    private static PaySmsDao instance = null;

    private final String[] columns = {"_id", "address", "body", "date", "read", "thread_id"};
    private volatile DoneCallback listener;

    public static synchronized PaySmsDao getInstance() {
        if (instance == null) {
            instance = new PaySmsDao();
        }
        return instance;
    }

    /**
     * Drops the instance and its listener; the next getInstance makes a new one.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(DoneCallback listener) {
        this.listener = listener;
    }

    /**
     * Stores a pay SMS, unread unless its read state says otherwise. Gives the new row id, which
     * is also set on the entity, or -1 when the insert fails.
     */
    public long insert(SmsEntity sms) {
        ContentValues values = new ContentValues();
        values.put("address", sms.getAddress());
        values.put("body", sms.getBody());
        values.put("date", sms.getDate());
        values.put("read", sms.getReadState());
        values.put("thread_id", sms.getThreadId());
        long id = PluginHolder.provider.insert(PoseidonDbHelper.TABLE, values);
        if (id != -1L) {
            sms.id = id;
            notifyChanged();
        }
        return id;
    }

    /**
     * All stored pay SMS, newest first.
     */
    public List<SmsEntity> queryAll() {
        List<SmsEntity> results = new ArrayList<SmsEntity>();
        Cursor cursor = null;
        try {
            cursor = PluginHolder.provider.query(PoseidonDbHelper.TABLE, columns, null, null, "date DESC, _id DESC");
            while (cursor != null && cursor.moveToNext()) {
                SmsEntity sms = new SmsEntity();
                sms.id = cursor.getLong(0);
                sms.address = cursor.getString(1);
                sms.body = cursor.getString(2);
                sms.date = cursor.getLong(3);
                sms.readState = cursor.getInt(4);
                sms.threadId = cursor.getLong(5);
                results.add(sms);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Gives the number of rows removed.
     */
    public int deleteById(long id) {
        return PluginHolder.provider.delete(PoseidonDbHelper.TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int markReadById(long id) {
        return markRead("_id = ? AND read = ?", new String[]{String.valueOf(id), "0"});
    }

    public int markAllRead() {
        return markRead("read = ?", new String[]{"0"});
    }

    public int countUnread() {
        Cursor cursor = null;
        try {
            cursor = PluginHolder.provider.query(PoseidonDbHelper.TABLE, new String[]{"_id"}, "read = ?", new String[]{"0"}, null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private int markRead(String where, String[] whereArgs) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        return PluginHolder.provider.update(PoseidonDbHelper.TABLE, values, where, whereArgs);
    }

    private void notifyChanged() {
        DoneCallback callback = listener;
        if (callback != null) {
            callback.onDone();
        }
    }
}
