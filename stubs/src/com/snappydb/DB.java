// Stand-in for SnappyDB's com.snappydb.DB: a key-value store kept in SharedPreferences.
package com.snappydb;

import android.content.SharedPreferences;

public class DB {
    /**
     * Values live in one SharedPreferences file per database name instead of SnappyDB's native
     * LevelDB store, so only the string, int and boolean types these methods write can be kept.
     */
    private final SharedPreferences prefs;
    private boolean open = true;

    DB(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private SharedPreferences store() throws SnappydbException {
        if (!open) {
            throw new SnappydbException("Database is closed");
        }
        return prefs;
    }

    private <V> V read(String key, Class<V> type) throws SnappydbException {
        Object value = store().getAll().get(key);
        if (value == null) {
            throw new SnappydbException("Failed to get " + key + ": NotFound");
        }
        if (!type.isInstance(value)) {
            throw new SnappydbException("Failed to get " + key + ": not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    private void write(SharedPreferences.Editor editor) throws SnappydbException {
        if (!editor.commit()) {
            throw new SnappydbException("Failed to write");
        }
    }

    public void put(String key, String value) throws SnappydbException {
        write(store().edit().putString(key, value));
    }

    public void putInt(String key, int value) throws SnappydbException {
        write(store().edit().putInt(key, value));
    }

    public void putBoolean(String key, boolean value) throws SnappydbException {
        write(store().edit().putBoolean(key, value));
    }

    public String get(String key) throws SnappydbException {
        return read(key, String.class);
    }

    public int getInt(String key) throws SnappydbException {
        return read(key, Integer.class);
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return read(key, Boolean.class);
    }

    public boolean exists(String key) throws SnappydbException {
        return store().contains(key);
    }

    public void del(String key) throws SnappydbException {
        write(store().edit().remove(key));
    }

    public void close() throws SnappydbException {
        open = false;
    }
}
