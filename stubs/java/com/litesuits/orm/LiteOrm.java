// Stand-in for LiteOrm (com.litesuits.orm, not served): only the members this app calls.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Objects in an SQLite database file of the app. A class is stored in the table its @Table names
 * (created on first use), one column per declared non-static field of a simple type (text, integer,
 * real; @NotNull gives NOT NULL) plus "id INTEGER PRIMARY KEY AUTOINCREMENT" (a field named id reads
 * it). Each call opens the database and closes it again.
 */
public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final Context context;
    private final String dbName;
    private volatile boolean debugged;

    private LiteOrm(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.getApplicationContext(), dbName);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public long insert(Object entity) {
        Class<?> type = entity.getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                if (!field.getName().equals("id")) {
                    Object value = field.get(entity);
                    if (value == null) {
                        values.putNull(field.getName());
                    } else if (value instanceof Boolean) {
                        values.put(field.getName(), (Boolean) value ? 1 : 0);
                    } else if (value instanceof byte[]) {
                        values.put(field.getName(), (byte[]) value);
                    } else {
                        values.put(field.getName(), value.toString());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = open(type);
        try {
            debug("insert into " + tableName(type) + " " + values);
            // The new row id is only returned here and the entity's id field is left unset, while
            // LiteOrm writes an auto-increment key back into the inserted object.
            return db.insert(tableName(type), null, values);
        } finally {
            db.close();
        }
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> type = builder.getQueryClass();
        ArrayList<T> list = new ArrayList<>();
        SQLiteDatabase db = open(type);
        try (Cursor cursor = db.query(tableName(type), null, builder.getWhere(), builder.getWhereArgs(),
                null, null, builder.getOrderBy())) {
            debug("query " + tableName(type) + " where " + builder.getWhere() + " "
                    + Arrays.toString(builder.getWhereArgs()) + " order by " + builder.getOrderBy());
            while (cursor.moveToNext()) {
                list.add(read(type, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
        return list;
    }

    public int delete(WhereBuilder where) {
        Class<?> type = where.getTableClass();
        SQLiteDatabase db = open(type);
        try {
            debug("delete from " + tableName(type) + " where " + where.getWhere() + " "
                    + Arrays.toString(where.getWhereArgs()));
            return db.delete(tableName(type), where.getWhere(), where.getWhereArgs());
        } finally {
            db.close();
        }
    }

    private SQLiteDatabase open(Class<?> type) {
        File file = context.getDatabasePath(dbName);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so a field added to the
        // class later gets no column in this stub, while LiteOrm adds new columns to a table that
        // already exists.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            if (!field.getName().equals("id")) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (field.isAnnotationPresent(NotNull.class)) {
                    sql.append(" NOT NULL");
                }
            }
        }
        sql.append(')');
        debug(sql.toString());
        db.execSQL(sql.toString());
        return db;
    }

    private <T> T read(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        Constructor<?> constructor;
        try {
            constructor = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            constructor = type.getDeclaredConstructors()[0];
        }
        constructor.setAccessible(true);
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] args = new Object[parameterTypes.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameterTypes[i].isPrimitive() ? Array.get(Array.newInstance(parameterTypes[i], 1), 0) : null;
        }
        T entity = type.cast(constructor.newInstance(args));
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index >= 0 && !(cursor.isNull(index) && field.getType().isPrimitive())) {
                field.set(entity, cursor.isNull(index) ? null : value(cursor, index, field.getType()));
            }
        }
        return entity;
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            return cursor.getString(index).charAt(0);
        }
        return cursor.getBlob(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type.isPrimitive() || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    /** The declared non-static, non-transient fields of a storable type. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.value() : type.getSimpleName();
    }

    private void debug(String message) {
        if (debugged) {
            Log.d(TAG, message);
        }
    }
}
