/*
 * Reads and writes the chat database through one process-wide instance. Users are saved to and
 * looked up in the user table, and invite messages are appended to the invite table. dbHelper is
 * set only by onInit, which the UserDao and InviteMessgeDao constructors call, so one of them must
 * be created before any save or lookup here. Every method is synchronized on that instance, so
 * calls from different threads run one at a time.
 */
package com.garvito.www.hx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvito.www.hx.helper.DbOpenHelper;

/**
 * 聊天数据库（DbOpenHelper）的读写。数据库在第一个 UserDao 或 InviteMessgeDao 创建时打开。
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();
    /**
     * Null until onInit runs; the save and lookup methods dereference it without a check.
     */
    private DbOpenHelper dbHelper;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * Package-private so only the DAO constructors in this package set the helper; repeat calls
     * ask DbOpenHelper.getInstance again and overwrite the field.
     */
    synchronized void onInit(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存用户，同一 username 的旧记录被替换
     */
    public synchronized void saveContact(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", user.username);
        values.put("userCode", user.userCode);
        values.put("nick", user.nick);
        values.put("avatar", user.avatar);
        values.put("mobilephone", user.mobilePhone);
        // Booleans are stored as 1 or 0; getContact turns only 1 back into true.
        values.put("isdriver", user.isDriver ? 1 : 0);
        values.put("checkstatus", user.checkstatus);
        values.put("city", user.city);
        values.put("address", user.address);
        values.put("officecode", user.officecode);
        values.put("officename", user.officename);
        values.put("cardid", user.cardid);
        values.put("rec", user.rec);
        values.put("longitude", user.longitude);
        values.put("latitude", user.latitude);
        values.put("unreadmsgcount", user.unreadMsgCount);
        // replace deletes any row that conflicts on a unique key before inserting, so one call
        // both adds new users and updates known ones.
        db.replace(UserDao.TABLE_NAME, null, values);
    }

    /**
     * column 等于 value 的第一个用户，没有时返回 null
     */
    synchronized User getContact(String column, String value) {
        if (value == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only value is bound as a parameter; column is placed in the SQL text itself, so it must
        // be a real column name, as the callers in UserDao pass.
        Cursor cursor = db.rawQuery("select * from " + UserDao.TABLE_NAME + " where " + column + " = ?", new String[]{value});
        try {
            // An empty result leaves the cursor before the first row, so null is returned; the
            // finally block still closes the cursor on that path.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.username = cursor.getString(cursor.getColumnIndex("username"));
            user.userCode = cursor.getString(cursor.getColumnIndex("userCode"));
            user.nick = cursor.getString(cursor.getColumnIndex("nick"));
            user.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            user.mobilePhone = cursor.getString(cursor.getColumnIndex("mobilephone"));
            user.isDriver = cursor.getInt(cursor.getColumnIndex("isdriver")) == 1;
            user.checkstatus = cursor.getString(cursor.getColumnIndex("checkstatus"));
            user.city = cursor.getString(cursor.getColumnIndex("city"));
            user.address = cursor.getString(cursor.getColumnIndex("address"));
            user.officecode = cursor.getString(cursor.getColumnIndex("officecode"));
            user.officename = cursor.getString(cursor.getColumnIndex("officename"));
            user.cardid = cursor.getString(cursor.getColumnIndex("cardid"));
            user.rec = cursor.getString(cursor.getColumnIndex("rec"));
            user.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            user.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            user.unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unreadmsgcount"));
            return user;
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存邀请消息
     */
    synchronized void saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", message.from);
        values.put("groupid", message.groupId);
        values.put("groupname", message.groupName);
        values.put("reason", message.reason);
        values.put("time", message.time);
        // The status is stored as its enum ordinal, so reordering InviteMesageStatus would change
        // the meaning of rows already saved.
        values.put("status", message.status.ordinal());
        // insert, unlike the replace used for users, adds a new row on every call.
        db.insert(InviteMessgeDao.TABLE_NAME, null, values);
    }
}
