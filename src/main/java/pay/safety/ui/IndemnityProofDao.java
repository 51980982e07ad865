/*
 * Stores fraud records in the plugin provider's pay_indemnity_proof table and reads a summary of
 * them back. insert writes every field of a FraudRecord, while queryAll fetches only id, date,
 * loss type and amount, highest id first, so the other fields of returned records keep their
 * defaults.
 */
package pay.safety.ui;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class IndemnityProofDao {

    private final String[] columns = {"_id", "date", "loss_type", "amount"};

    /**
     * Insert a fraud record into the indemnity proof table.
     */
    public void insert(FraudRecord record) {
        if (record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("date", record.date);
        // The boxed Float and Integer values select the matching ContentValues.put overloads.
        values.put("amount", Float.valueOf(record.amount));
        values.put("loss_type", Integer.valueOf(record.victimType));
        values.put("cheat_type", Integer.valueOf(record.fraudType));
        values.put("cheat_content", record.fraudInfo);
        values.put("hacker_name", record.criminalName);
        values.put("bank_name", record.bankName);
        values.put("account", record.criminalAccount);
        values.put("hacker_phone_num", record.criminalPhone);
        values.put("hacker_more_info", record.criminalExtra);
        values.put("victims_name", record.victimName);
        values.put("national_id", record.victimIdCard);
        values.put("victims_phone_num", record.victimPhone);
        values.put("qq", record.victimQq);
        values.put("more_info", record.extraInfo);

        PluginHolder.provider.insert("pay_indemnity_proof", values);
    }

    /**
     * Query all fraud records from the indemnity proof table.
     */
    public List<FraudRecord> queryAll() {
        Cursor cursor = null;
        List<FraudRecord> results = null;
        try {
            cursor = PluginHolder.provider.query("pay_indemnity_proof", columns, null, null, "_id DESC");
            // A null cursor leaves results null; an exception before the list is created also
            // returns null, and one after it returns the records read so far.
            if (cursor != null) {
                results = new ArrayList<FraudRecord>(cursor.getColumnCount());
                // On an empty table moveToFirst fails, isAfterLast is true at once and an empty
                // list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FraudRecord record = new FraudRecord();
                    // The row id is stored in the record's status field.
                    record.status = cursor.getInt(cursor.getColumnIndex("_id"));
                    record.date = cursor.getString(cursor.getColumnIndex("date"));
                    record.amount = cursor.getFloat(cursor.getColumnIndex("amount"));
                    record.victimType = cursor.getInt(cursor.getColumnIndex("loss_type"));
                    results.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The cursor is closed on every path, including when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
}
