package pay.safety.ui;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sub plug-in of the background half that creates the pay SMS table in the plug-in's database.
 * PaySmsDao reads and writes it through PluginHolder.provider.
 */
public class PoseidonDbHelper extends meri.pluginsdk.SubPlugin {

    public static final String TABLE = "pay_sms";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0, thread_id INTEGER DEFAULT 0)");
    }
}
