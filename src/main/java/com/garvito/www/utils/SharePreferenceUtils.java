/*
 * Wraps Android SharedPreferences in a stateless singleton. Each call opens the named file in
 * private mode and writes or reads one key, or a parallel array of string keys. Writes commit
 * synchronously. Reads fall back to fixed defaults when a key is missing: false, null, 0 or -1,
 * depending on the type. clearSP empties the user_path and office_path files.
 */
package com.garvito.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference工具类
 */
public final class SharePreferenceUtils {

    /**
     * Created eagerly when the class loads; it holds no fields, so the instance only groups the
     * methods.
     */
    private static SharePreferenceUtils util = new SharePreferenceUtils();

    private SharePreferenceUtils() {
    }

    public static SharePreferenceUtils getInstance() {
        return util;
    }

    /**
     * 以缓存键值对的方式缓存一组字符串
     *
     * @param path 缓存文件的键
     * @param args 缓存对象键值对的键
     */
    public void saveStringPreference(Context context, String path, String args[],
                                     String values[]) {
        // args and values are parallel arrays, and values must be at least as long as args or
        // indexing throws. One Editor takes all the puts, so the group is committed together.
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < args.length; i++) {
            editor.putString(args[i], values[i]);
        }
        // commit writes synchronously on the calling thread and returns whether it succeeded; the
        // result is ignored here.
        editor.commit();
    }

    public void saveBooleanPreference(Context context, String path, String arg,
                                      boolean value) {
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(arg, value);
        editor.commit();
    }

    public void saveStringPreference(Context context, String path, String arg,
                                     String value) {
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(arg, value);
        editor.commit();
    }

    public void saveLongPreference(Context context, String path, String arg,
                                   long value) {
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(arg, value);
        editor.commit();
    }

    public void saveIntegerPreference(Context context, String path, String arg,
                                      int value) {
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(arg, value);
        editor.commit();
    }

    /**
     * 根据key获得相应布尔值
     *
     * @param path
     * @param arg
     * @return
     */
    public boolean readBooleanPreference(Context context, String path,
                                         String arg) {
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        // A missing key reads as false; the overload below takes another default.
        return sp.getBoolean(arg, false);
    }

    public boolean readBooleanPreference(Context context, String path,
                                         String arg, boolean defalut) {
        SharedPreferences sp = context.getSharedPreferences(path,
                Context.MODE_PRIVATE);
        return sp.getBoolean(arg, defalut);
    }

    /**
     * 读取一个配置信息
     *
     * @param context
     * @param key     对应配置key
     */
    public String readStringPreference(Context context, String tableName,
                                       String key) {
        // A missing key returns null, so callers must check for null.
        return context.getSharedPreferences(tableName, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public long readLongPreference(Context context, String path, String arg) {
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return context.getSharedPreferences(path, Context.MODE_PRIVATE)
                .getLong(arg, 0);
    }

    public int readIntegerPreference(Context context, String path, String arg) {
        // A missing key reads as -1, so a stored -1 looks the same as no value.
        return context.getSharedPreferences(path, Context.MODE_PRIVATE)
                .getInt(arg, -1);
    }

    /**
     * 清空用户的数据
     */
    public void clearSP(Context context) {
        // The file names match the USER_PATH and OFFICE_PATH values. clear removes every key in
        // each file, and each file gets its own Editor and commit.
        SharedPreferences sp = context
                .getSharedPreferences("user_path",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

        SharedPreferences officeSp = context
                .getSharedPreferences("office_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor officeEditor = officeSp.edit();
        officeEditor.clear();
        officeEditor.commit();
    }

}
