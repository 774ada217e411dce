/*
 * Keeps the list of chat partners in the users table, keyed by fuuid. saveUser replaces any
 * existing row for a uuid, and updateLastMessage rewrites the message and time of that row.
 * getUsers returns all rows with the largest time first. Each instance opens its own writable
 * database in the constructor and must be released with close(); Messages_Service creates one for
 * each incoming chat message and closes it straight after.
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamelio.randomvideocall.livetalk.messageservice.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

public final class FriendsStore {

    Context ctx;
    DatabaseHelper helper;
    SQLiteDatabase db;

    public FriendsStore(Context context) {
        this.ctx = context;
        helper = new DatabaseHelper(ctx);
        db = helper.getWritableDatabase();
    }

    public void saveUser(MessageItem userdata) {
        ContentValues values = new ContentValues();
        values.put("fuuid", userdata.uuid);
        values.put("fname", userdata.name);
        values.put("fgender", userdata.gender);
        values.put("fcountry", userdata.country);
        values.put("time", userdata.time);
        values.put("message", userdata.message);

        // Deleting first and then inserting keeps one row per uuid, because fuuid has no unique
        // constraint; id is assigned automatically as an INTEGER PRIMARY KEY.
        deleteUser(userdata.uuid);
        db.insert("users", null, values);
    }

    public int deleteUser(String uuid) {
        return db.delete("users", "fuuid = ?", new String[]{uuid});
    }

    /**
     * Changes nothing if the uuid was never saved; no row is inserted here.
     */
    public void updateLastMessage(String uuid, String message, String time) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("time", time);
        db.update("users", values, "fuuid = ?", new String[]{uuid});
    }

    public List<MessageItem> getUsers() {

        // time is a TEXT column, so ordering is by string comparison, which matches numeric order
        // only for epoch strings with the same number of digits.
        String SELECT_QUERY = "Select * from users ORDER BY " + "time" + " DESC";

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{});

        List<MessageItem> dataList = new ArrayList<MessageItem>();

        int fuuidIndex = cursor.getColumnIndex("fuuid");
        int fnameIndex = cursor.getColumnIndex("fname");
        int fgenderIndex = cursor.getColumnIndex("fgender");
        int fcountryIndex = cursor.getColumnIndex("fcountry");
        int timeIndex = cursor.getColumnIndex("time");
        int messageIndex = cursor.getColumnIndex("message");
        if (cursor.moveToFirst()) {
            do {
                MessageItem data = new MessageItem(cursor.getString(fuuidIndex), cursor.getString(fnameIndex), cursor.getString(fgenderIndex), cursor.getString(fcountryIndex), cursor.getString(timeIndex), cursor.getString(messageIndex));
                dataList.add(data);
            } while (cursor.moveToNext());
        }

        // The list is fully built before the cursor is closed, so the returned items do not depend
        // on it.
        cursor.close();

        return dataList;
    }


    public void close() {
        db.close();
        helper.close();
    }

}
