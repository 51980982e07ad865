// Stand-in for the host's plug-in database: one SQLite file whose tables the sub plug-ins create.
package meri.pluginsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class PluginProvider extends SQLiteOpenHelper {
    private final List<SubPlugin> subPlugins;

    public PluginProvider(Context context, String name, List<SubPlugin> subPlugins) {
        super(context, name, null, 1);
        this.subPlugins = subPlugins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (SubPlugin subPlugin : subPlugins) {
            subPlugin.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (SubPlugin subPlugin : subPlugins) {
            subPlugin.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }
}
