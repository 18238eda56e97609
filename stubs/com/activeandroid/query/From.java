// Stand-in for ActiveAndroid: the FROM part of a select or delete, with where, orderBy, execute.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArguments = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** The clause's "?" are bound to the arguments in order. */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArguments = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows as models; a delete removes them and returns null. */
    public <T extends Model> List<T> execute() {
        return run(null);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        // The limit is dropped for deletes, so a delete's executeSingle removes every matching row
        // in this stub. ActiveAndroid's executeSingle deletes only the first match.
        List<T> rows = run(" LIMIT 1");
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> run(String limit) {
        TableInfo info = TableInfo.of(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String sql = (mDelete ? "DELETE FROM " : "SELECT * FROM ") + info.getTableName()
                + (mWhere != null ? " WHERE " + mWhere : "")
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
                + (limit != null && !mDelete ? limit : "");
        if (mDelete) {
            db.execSQL(sql, mArguments);
            return null;
        }
        String[] args = new String[mArguments.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArguments[i];
            args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                rows.add(info.load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
