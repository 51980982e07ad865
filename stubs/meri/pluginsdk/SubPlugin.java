// Stand-in for the host's sub plug-in: a part of a plug-in that builds its tables in the plug-in's database.
package meri.pluginsdk;

import android.database.sqlite.SQLiteDatabase;

public abstract class SubPlugin {
    public abstract void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
