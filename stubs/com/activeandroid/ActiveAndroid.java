// Stand-in for ActiveAndroid (the com.activeandroid ORM), only what this app calls: models are
// stored in a SQLite database file of their own ("activeandroid.db"); a model's table is made the
// first time the model is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "activeandroid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        TableInfo.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
