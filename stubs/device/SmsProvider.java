// Stand-in for the device's system SMS provider (authorities "sms" and "mms-sms"), kept in SQLite.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Register it under both authorities; the instances share one database. content://sms and
 * content://sms/inbox take insert, query and delete (an inserted message gets type 1, and the
 * thread of its address when it has none), content://sms/# query and delete one message;
 * content://mms-sms/threadID?recipient=... gives (and makes when new) the thread id of those
 * recipients, content://mms-sms/canonical-address/# the address of a recipient id,
 * content://mms-sms/conversations the threads with their recipient ids.
 */
public class SmsProvider extends ContentProvider {

    private static final int SMS = 1;
    private static final int SMS_INBOX = 2;
    private static final int SMS_ID = 3;
    private static final int THREAD_ID = 4;
    private static final int CANONICAL_ADDRESS = 5;
    private static final int CONVERSATIONS = 6;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI("sms", null, SMS);
        matcher.addURI("sms", "inbox", SMS_INBOX);
        matcher.addURI("sms", "#", SMS_ID);
        matcher.addURI("mms-sms", "threadID", THREAD_ID);
        matcher.addURI("mms-sms", "canonical-address/#", CANONICAL_ADDRESS);
        matcher.addURI("mms-sms", "conversations", CONVERSATIONS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                        + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1, creator TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case SMS:
                return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
            case SMS_INBOX:
                return db.query("sms", projection, where("type = 1", selection), selectionArgs, null, null, sortOrder);
            case SMS_ID:
                return db.query("sms", projection, where("_id = ?", selection), withId(uri, selectionArgs),
                        null, null, sortOrder);
            case THREAD_ID:
                long threadId = getOrCreateThreadId(db, uri.getQueryParameters("recipient"));
                return db.rawQuery("SELECT ? AS _id", new String[] { String.valueOf(threadId) });
            case CANONICAL_ADDRESS:
                return db.query("canonical_addresses", projection, "_id = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, null);
            case CONVERSATIONS:
                return db.query("threads", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match != SMS && match != SMS_INBOX) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match == SMS_INBOX) {
            row.put("type", 1);
        }
        Long threadId = row.getAsLong("thread_id");
        String address = row.getAsString("address");
        if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
            row.put("thread_id", getOrCreateThreadId(db, Collections.singletonList(address)));
        }
        long id = db.insert("sms", null, row);
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (matcher.match(uri)) {
            case SMS:
                count = db.delete("sms", selection, selectionArgs);
                break;
            case SMS_INBOX:
                count = db.delete("sms", where("type = 1", selection), selectionArgs);
                break;
            case SMS_ID:
                count = db.delete("sms", where("_id = ?", selection), withId(uri, selectionArgs));
                break;
            default:
                return 0;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * update changes no row and always returns 0 in this stub, whereas Android's SMS provider
     * updates the matching messages, for example to set their read or seen flag.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any URI, unlike Android's SMS provider, which reports
        // one for its sms URIs.
        return null;
    }

    private static String where(String base, String selection) {
        return TextUtils.isEmpty(selection) ? base : base + " AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(ContentUris.parseId(uri)));
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return args.toArray(new String[0]);
    }

    /**
     * A thread is keyed by the sorted canonical ids of its recipients, space separated.
     */
    private static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<Long>();
        for (String address : recipients) {
            ids.add(getOrCreateId(db, "canonical_addresses", "address", address));
        }
        Collections.sort(ids);
        return getOrCreateId(db, "threads", "recipient_ids", TextUtils.join(" ", ids));
    }

    private static long getOrCreateId(SQLiteDatabase db, String table, String column, String value) {
        Cursor cursor = db.query(table, new String[] { "_id" }, column + " = ?", new String[] { value }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insert(table, null, row);
    }
}
