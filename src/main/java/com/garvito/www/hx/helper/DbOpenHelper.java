/*
 * Creates and opens a single SQLite file, stone_chat.db, with three tables: contacts keyed by
 * username, friend and group invitation messages with an autoincrement id, and a pref table of
 * disabled group and id lists. Callers get the shared helper from getInstance. closeDB closes the
 * database and drops the shared instance, so the next getInstance builds a fresh helper.
 */
package com.garvito.www.hx.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天数据库
 *
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper; onUpgrade is called only when this number rises
     * above the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;
    private static DbOpenHelper instance;

    /**
     * Contact rows; username is the primary key, so a second row with the same username violates
     * the constraint unless the caller replaces on conflict.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers ("
            + "nick TEXT, isfriend INTEGER, "
            + "unreadmsgcount INTEGER, "
            + "avatar TEXT, "
            + "userCode TEXT, "
            + "address TEXT, "
            + "city TEXT, "
            + "mobilephone TEXT, "
            + "officecode TEXT, "
            + "officename TEXT, "
            + "cardid TEXT, "
            + "isdriver INTEGER, "
            + "rec TEXT, "
            + "longitude REAL, "
            + "latitude REAL, "
            + "checkstatus TEXT, "
            + "username TEXT PRIMARY KEY);";

    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, "
            + "fromName TEXT, "
            + "imgUrl TEXT, "
            + "groupid TEXT, "
            + "groupname TEXT, "
            + "reason TEXT, "
            + "status INTEGER, "
            + "isInviteFromMe INTEGER, "
            + "unreadMsgCount INTEGER, "
            + "time TEXT); ";


    private static final String CREATE_PREF_TABLE = "CREATE TABLE "
            + "pref (disabled_groups TEXT, "
            + "disabled_ids TEXT);";

    private DbOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * Lazily builds the one helper from the application context, so the shared helper never keeps
     * an Activity alive.
     */
    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());

        }
        return instance;
    }

    /**
     * 获取用户数据库文件名
     */
    private static String getUserDatabaseName() {
    	return "stone_chat.db";

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when stone_chat.db does not exist yet, creating all three tables in one pass.
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * getWritableDatabase opens the file if it is not open yet, then close releases it; instance
     * is cleared even when this throws.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            instance = null;
        }
    }


}
