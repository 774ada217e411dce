/*
 * Opens the "UsersManager" SQLite database at version 1 and creates the users table, one row per
 * chat partner with profile and last message. UserChatStore adds per-partner message tables to
 * this same database.
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    Context ctx;

    public DatabaseHelper(Context context) {
        super(context, "UsersManager", null, 1);
        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_1 = "CREATE TABLE IF NOT EXISTS users(id INTEGER PRIMARY KEY,fuuid TEXT,fname TEXT,fgender TEXT,fcountry TEXT,time TEXT,message TEXT)";
        db.execSQL(CREATE_TABLE_1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
