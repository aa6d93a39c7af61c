/*
 * Maps SQL query results onto plain objects by reflection. sql2VOList walks the cursor and builds
 * one object per row through toVO, which needs a no-arg constructor and matches each column to a
 * declared field of exactly the same name. sql2VO runs the same query and keeps only the first
 * row.
 */
package com.telvebex.core.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query and fills one object of the given class per row: each column goes into the
 * field of the same name, when the class has one.
 */
public class HappySQL {

    public static List sql2VOList(SQLiteDatabase db, String sql, Class clazz) throws Exception {
        return sql2VOList(db, sql, null, clazz);
    }

    public static List sql2VOList(SQLiteDatabase db, String sql, String[] args, Class clazz) throws Exception {
        List list = new ArrayList();
        // try-with-resources closes the cursor even when toVO throws, and the exception still
        // reaches the caller.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(toVO(c, clazz));
            }
        }
        return list;
    }

    public static Object sql2VO(SQLiteDatabase db, String sql, Class clazz) throws Exception {
        return sql2VO(db, sql, null, clazz);
    }

    public static Object sql2VO(SQLiteDatabase db, String sql, String[] args, Class clazz) throws Exception {
        List list = sql2VOList(db, sql, args, clazz);
        // No rows gives null; rows after the first are still read and then dropped.
        return list.isEmpty() ? null : list.get(0);
    }

    private static Object toVO(Cursor c, Class clazz) throws Exception {
        Object vo = clazz.getDeclaredConstructor().newInstance();
        for (int i = 0; i < c.getColumnCount(); i++) {
            Field f;
            try {
                // getDeclaredField sees only fields declared on clazz itself, not inherited ones;
                // a column with no matching field is skipped.
                f = clazz.getDeclaredField(c.getColumnName(i));
            } catch (NoSuchFieldException e) {
                continue;
            }
            f.setAccessible(true);
            Class t = f.getType();
            // A NULL column clears a boxed or String field, but a primitive field is read through
            // the getters below instead. A field of any type not listed is left at its constructed
            // value.
            if (c.isNull(i) && !t.isPrimitive()) f.set(vo, null);
            else if (t == int.class || t == Integer.class) f.set(vo, c.getInt(i));
            else if (t == long.class || t == Long.class) f.set(vo, c.getLong(i));
            else if (t == double.class || t == Double.class) f.set(vo, c.getDouble(i));
            else if (t == float.class || t == Float.class) f.set(vo, c.getFloat(i));
            else if (t == boolean.class || t == Boolean.class) f.set(vo, c.getInt(i) != 0);
            else if (t == String.class) f.set(vo, c.getString(i));
        }
        return vo;
    }
}
