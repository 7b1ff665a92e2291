/*
 * Stand-in for LitePal (org.litepal), which no reachable registry serves. Only the members that
 * this app calls, written from its callers, over android.database.sqlite: one table per entity
 * class, one column per storable field (String, boolean as 1/0, int, long, float, double) named as
 * the field, and "id" the primary key. The "async" update runs on the calling thread and then
 * tells its listener.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static void initialize(Context context) {
        // The database name and version are fixed here, and a table is made the first time its
        // class is used, unlike LitePal, which takes the name, version and mapped classes from its
        // litepal.xml.
        database = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        tables.clear();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery(null, null, null).find(modelClass);
    }

    public static <T extends LitePalSupport> void saveAll(Collection<T> models) {
        for (T model : models) {
            model.save();
        }
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions[0], copyOfRange(conditions), null);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(null, null, column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = where("id = ?", String.valueOf(id)).find(modelClass);
        return found.isEmpty() ? null : found.get(0);
    }

    public static int delete(Class<?> modelClass, long id) {
        return table(modelClass).delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    public static UpdateOrDeleteExecutor updateAllAsync(Class<?> modelClass, ContentValues values, String... conditions) {
        return new UpdateOrDeleteExecutor(table(modelClass).update(modelClass.getSimpleName(), values, conditions[0], copyOfRange(conditions)));
    }

    private static String[] copyOfRange(String[] conditions) {
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /**
     * The fields stored for a class: its own, not static or transient, of a storable type.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == boolean.class || type == int.class || type == long.class) {
            return "INTEGER";
        }
        return type == float.class || type == double.class ? "REAL" : null;
    }

    /**
     * The database, with the class's table created on first use.
     */
    public static synchronized SQLiteDatabase table(Class<?> modelClass) {
        if (tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) throws ReflectiveOperationException {
        T model = modelClass.getDeclaredConstructor().newInstance();
        for (Field field : columns(modelClass)) {
            int index = cursor.getColumnIndexOrThrow(field.getName());
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == boolean.class) {
                field.setBoolean(model, cursor.getInt(index) != 0);
            } else if (type == int.class) {
                field.setInt(model, cursor.getInt(index));
            } else if (type == long.class) {
                field.setLong(model, cursor.getLong(index));
            } else if (type == float.class) {
                field.setFloat(model, cursor.getFloat(index));
            } else {
                field.setDouble(model, cursor.getDouble(index));
            }
        }
        return model;
    }

    public static class FluentQuery {
        private final String where;
        private final String[] args;
        private final String order;

        FluentQuery(String where, String[] args, String order) {
            this.where = where;
            this.args = args;
            this.order = order;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> models = new ArrayList<>();
            try (Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null, where, args, null, null, order)) {
                while (cursor.moveToNext()) {
                    models.add(read(modelClass, cursor));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return models;
        }

        public int count(Class<?> modelClass) {
            return (int) DatabaseUtils.queryNumEntries(table(modelClass), modelClass.getSimpleName(), where, args);
        }
    }

    public static class UpdateOrDeleteExecutor {
        private final int rowsAffected;

        UpdateOrDeleteExecutor(int rowsAffected) {
            this.rowsAffected = rowsAffected;
        }

        public void listen(UpdateOrDeleteCallback callback) {
            callback.onFinish(rowsAffected);
        }
    }

    public interface UpdateOrDeleteCallback {
        void onFinish(int rowsAffected);
    }
}
