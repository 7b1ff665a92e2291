/*
 * Stand-in for LitePal's LitePalSupport (see org.litepal.LitePal): an entity saves itself into its
 * class's table and deletes itself by its "id" field, which save() fills in.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    public boolean save() {
        try {
            SQLiteDatabase database = LitePal.table(getClass());
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : LitePal.columns(getClass())) {
                if (field.getName().equals("id")) {
                    idField = field;
                } else {
                    Object value = field.get(this);
                    if (value instanceof Boolean) {
                        values.put(field.getName(), (Boolean) value ? 1 : 0);
                    } else {
                        values.put(field.getName(), value == null ? null : value.toString());
                    }
                }
            }
            long id = idField == null ? 0 : idField.getLong(this);
            if (id > 0 && database.update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = database.insert(getClass().getSimpleName(), null, values);
            if (idField != null && id > 0) {
                idField.setLong(this, id);
            }
            return id > 0;
        } catch (IllegalAccessException e) {
            // LitePal's own save() catches a failure and returns false, while here a field that
            // cannot be read throws instead.
            throw new IllegalStateException(e);
        }
    }

    public int delete() {
        try {
            for (Field field : LitePal.columns(getClass())) {
                if (field.getName().equals("id") && field.getLong(this) > 0) {
                    int rows = LitePal.delete(getClass(), field.getLong(this));
                    field.setLong(this, 0);
                    return rows;
                }
            }
            return 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
