// Stand-in for ActiveAndroid: a model's table and columns, read from @Table/@Column; the table is
// created on first use.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sCreated = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final Map<String, Field> mColumns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        mName = tableName(type);
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumns.put(column.name().isEmpty() ? field.getName() : column.name(), field);
                }
            }
        }
    }

    static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    static synchronized void clear() {
        sCreated.clear();
    }

    /** The table of this model, created when it is missing. */
    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sCreated.get(type);
        if (info == null) {
            info = new TableInfo(type);
            // Here a model's table is created the first time that model is used. ActiveAndroid
            // itself creates the tables of all its models when it creates its database.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.mName)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> column : info.mColumns.entrySet()) {
                sql.append(", ").append(column.getKey()).append(' ').append(sqlType(column.getValue().getType()));
            }
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            db.execSQL(sql.append(')').toString());
            // A table made inside a transaction is gone again if that transaction rolls back.
            if (!db.inTransaction()) {
                sCreated.put(type, info);
            }
        }
        return info;
    }

    public String getTableName() {
        return mName;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return type == byte[].class ? "BLOB" : "INTEGER";
    }

    /** Inserts the model when it has no id yet, else updates its row; returns the id. */
    Long save(Model model, Long id) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        for (String name : mColumns.keySet()) {
            String separator = names.length() == 0 ? "" : ",";
            names.append(separator).append(name);
            marks.append(separator).append('?');
            sets.append(separator).append(name).append("=?");
        }
        String sql = id == null ? "INSERT INTO " + mName + " (" + names + ") VALUES (" + marks + ")"
                : "UPDATE " + mName + " SET " + sets + " WHERE Id=?";
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            int index = 1;
            for (Field field : mColumns.values()) {
                bind(statement, index++, field.get(model));
            }
            if (id == null) {
                return statement.executeInsert();
            }
            statement.bindLong(index, id);
            statement.executeUpdateDelete();
            return id;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            // Anything else is bound as its toString(), so a related Model is stored as text such
            // as "Table@id" in this stub. ActiveAndroid stores the related model's id instead.
            statement.bindString(index, value.toString());
        }
    }

    /** A new model filled from the cursor's current row. */
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                if (name.equals("Id")) {
                    model.setId(cursor.getLong(i));
                    continue;
                }
                Field field = mColumns.get(name);
                if (field == null || cursor.isNull(i) && field.getType().isPrimitive()) {
                    continue;
                }
                field.set(model, read(cursor, i, field.getType()));
            }
            @SuppressWarnings("unchecked")
            T result = (T) model;
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (cursor.isNull(i)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(i) != 0;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        }
        // Fields of any other type, such as an enum, a Date or another Model, load as null in this
        // stub. ActiveAndroid instead rebuilds enums from their names, dates through its type
        // serializers and related models from their ids.
        return type == byte[].class ? cursor.getBlob(i) : null;
    }
}
