/*
 * SQLiteOpenHelper for the payment retry database: one "info" table holding an auto-assigned _id
 * plus the order number, retry count and client ID, each required.
 */
package com.talvalio.sdk.ysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "jiuwanysdkpay.db";
    public static final String DB_TABLE_NAME = "info";

    private static final int DB_VERSION = 1;

    public PayDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet; a schema change reaches existing
     * installs only through a higher DB_VERSION handled in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ordernum TEXT NOT NULL, times INTEGER NOT NULL, clientid STRING NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
