/*
 * Holds one eager singleton with generic ActiveAndroid query helpers, each of which builds a
 * Select on a Model class. getList and getListByOrder copy the results into a fresh ArrayList, and
 * an empty condition returns every row. isExist and isExistInParent report whether any row matches
 * one or two equality conditions.
 */
package com.garvito.www.utils;

import android.support.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public final class DBUtils {
    private static DBUtils instance = new DBUtils();

    private DBUtils() {
    }

    public static DBUtils getInstance() {
        return instance;
    }

    /**
     * The ? placeholders in condition bind to obj in order; executeSingle yields one matching row,
     * or null when none match.
     */
    public <T extends Model> T getSingle(Class<T> tClass, String condition, Object... obj) {
        return new Select().from(tClass).where(condition, obj).executeSingle();
    }

    /**
     * @return 返回满足条件的列表数据，条件为空时返回全部
     */
    public <T extends Model> ArrayList<T> getList(Class<T> tClass, String condition, @Nullable Object... obj) {
        ArrayList<T> list = new ArrayList<T>();
        List<T> execute;
        // condition must not be null, or equals throws. With an empty condition obj is ignored.
        if (condition.equals("")) {
            execute = new Select().from(tClass).execute();
        } else {
            execute = new Select().from(tClass).where(condition, obj).execute();
        }
        for (T temp : execute) {
            list.add(temp);
        }
        return list;
    }

    /**
     * @return 返回满足条件并排序的列表数据，条件为空时返回全部（不排序）
     */
    public <T extends Model> ArrayList<T> getListByOrder(Class<T> tClass, String condition, String order, Object... obj) {
        ArrayList<T> list = new ArrayList<T>();
        List<T> execute;
        // With an empty condition the order is ignored too, so the rows come back unsorted.
        if (condition.equals("")) {
            execute = new Select().from(tClass).execute();
        } else {
            execute = new Select().from(tClass).where(condition, obj).orderBy(order).execute();
        }
        for (T temp : execute) {
            list.add(temp);
        }
        return list;
    }

    public <T extends Model> boolean isExist(Class<T> type, String code, Object... values) {
        // code is a column name; for code "Code" the clause becomes "Code= ?", bound to values.
        List<T> execute = new Select().from(type).where(code + "= ?", values).execute();
        return execute.size() > 0;
    }

    public <T extends Model> boolean isExistInParent(Class<T> type, String code, String parentCode, String... values) {
        // Needs at least two values: values[0] binds to code and values[1] to parentCode. Fewer
        // values throw ArrayIndexOutOfBoundsException.
        List<T> execute = new Select().from(type).where(code + "=? and " + parentCode + "=?", values[0], values[1]).execute();
        return execute.size() > 0;
    }


}
