/*
 * Keeps the message history with one chat partner in its own table, named user followed by the
 * partner id and quoted as an identifier, in the same database as the users table. The table
 * exists only after createTable and is removed by dropTable. Rows are read back in insertion order
 * by id, and isread (0 or 1) tracks unread messages, which countUnread counts and markAllRead
 * clears. Each instance opens a writable database and must be released with close().
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quamelio.randomvideocall.livetalk.messageservice.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public final class UserChatStore {

    DatabaseHelper helper;
    Context ctx;
    public SQLiteDatabase db;
    public String tableName;

    public UserChatStore(Context context, String userId) {
        this.ctx = context;
        // String.valueOf turns a null id into the name "usernull".
        this.tableName = "user".concat(String.valueOf(userId));
        helper = new DatabaseHelper(ctx);
        db = helper.getWritableDatabase();
    }

    public void createTable() {
        // isread defaults to 0, so new rows count as unread unless a value is given.
        String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " (id INTEGER PRIMARY KEY,type INTEGER,message TEXT,time TEXT,delivery INTEGER,isread INTEGER DEFAULT 0)";
        db.execSQL(sql);
    }

    public void addMessage(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put("type", chatMessage.type);
        values.put("message", chatMessage.message);
        values.put("time", chatMessage.time);
        values.put("delivery", chatMessage.delivery);
        values.put("isread", chatMessage.isRead);
        db.insert(quoteIdentifier(tableName), null, values);
    }

    public void dropTable() {
        String sql = "DROP TABLE IF EXISTS " + quoteIdentifier(tableName);
        db.execSQL(sql);
    }

    public List<ChatMessage> getMessages() {

        List<ChatMessage> dataList = new ArrayList<ChatMessage>();

        // id is assigned automatically, so ascending id is insertion order.
        String SELECT_QUERY = "Select * from " + quoteIdentifier(tableName) + " ORDER BY " + "id" + " ASC ";

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        int typeIndex = cursor.getColumnIndex("type");
        int messageIndex = cursor.getColumnIndex("message");
        int timeIndex = cursor.getColumnIndex("time");
        int deliveryIndex = cursor.getColumnIndex("delivery");
        int readIndex = cursor.getColumnIndex("isread");

        if (cursor.moveToFirst()) {
            do {
                ChatMessage data = new ChatMessage();
                data.type = cursor.getString(typeIndex);
                data.message = cursor.getString(messageIndex);
                data.time = cursor.getString(timeIndex);
                data.delivery = cursor.getInt(deliveryIndex);
                data.isRead = cursor.getInt(readIndex);

                dataList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dataList;
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("isread", "1");
        // INTEGER column affinity converts the text "1" to 1, both when stored and when compared
        // in the where clause.
        db.update(quoteIdentifier(tableName), values, "isread != ?", new String[]{"1"});


    }

    /**
     * Counts rows in the table for the given userId, not this instance's tableName. Any failure,
     * such as a missing table, returns 0.
     */
    public long countUnread(String userId) {
        long count = 0;
        try {
            String tableName = "user" + userId;
            count = DatabaseUtils.queryNumEntries(db, quoteIdentifier(tableName), "isread = ?", new String[]{"0"});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    public void close() {
        db.close();
        helper.close();
    }

    private static String quoteIdentifier(String name) {
        // Doubling embedded quotes keeps any id a single identifier: a"b becomes "usera""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
