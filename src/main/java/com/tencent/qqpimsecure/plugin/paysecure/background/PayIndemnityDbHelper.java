/*
 * Creates the pay_indemnity_proof table in the sub plug-in's database: an autoincrement id, then
 * columns for a claim's date, amount, loss and cheat types and the details of both parties.
 */
package com.tencent.qqpimsecure.plugin.paysecure.background;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sub plug-in that creates the claim-proof table IndemnityProofDao writes and reads through
 * PluginHolder.provider.
 */
public class PayIndemnityDbHelper extends meri.pluginsdk.SubPlugin {

   @Override
   public void onCreate(SQLiteDatabase db)
   {
      // IF NOT EXISTS lets this run again on a database that already holds the table without
      // failing.
      db.execSQL("CREATE TABLE IF NOT EXISTS pay_indemnity_proof (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " date TEXT, amount REAL, loss_type INTEGER, cheat_type INTEGER, cheat_content TEXT,"
            + " hacker_name TEXT, bank_name TEXT, account TEXT, hacker_phone_num TEXT, hacker_more_info TEXT,"
            + " victims_name TEXT, national_id TEXT, victims_phone_num TEXT, qq TEXT, more_info TEXT)");
   }
}
