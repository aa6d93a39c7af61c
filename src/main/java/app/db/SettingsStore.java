/*
 * Keeps two settings, the guide step and the terminal SN, in a SnappyDB store named
 * "kSnappyDBName". Each public method opens the store, does one read or write, and closes it in
 * finally, so no handle is held between calls. SnappyDB failures are swallowed: reads fall back to
 * 0 or an empty string, and writes are lost.
 */
package app.db;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import app.util2.StringUtils;

public class SettingsStore {

    private static DB openDb(Context context) throws SnappydbException {
        return DBFactory.open(context, "kSnappyDBName");
    }

    private static void writeInt(DB db, String field, int value) {
        try {
            db.putInt(field, value);
        } catch (SnappydbException e) {
        }
    }

    /**
     * defValue is returned whenever getInt throws, so a caller cannot tell an unset key from a
     * stored value equal to the default.
     */
    private static int readInt(DB db, String field, int defValue) {
        try {
            return db.getInt(field);
        } catch (SnappydbException e) {
            return defValue;
        }
    }

    private static void writeString(DB db, String field, String value) {
        try {
            db.put(field, StringUtils.notNullString(value));
        } catch (SnappydbException e) {
        }
    }

    /**
     * Any SnappydbException here, including the one SnappyDB raises for a key that was never
     * written, yields the empty string.
     */
    private static String readString(DB db, String field) {
        try {
            return db.get(field);
        } catch (SnappydbException e) {
            return StringUtils.emptyString();
        }
    }

    // 获取上次使用的向导
    public static int getGuideMark(Context context) {
        DB db = null;
        // The value starts at 0, so a failure to open the store also yields 0, the same default
        // readInt uses.
        int step = 0;

        try {
            db = openDb(context);
            step = readInt(db, "kGuideStep", 0);
        } catch (SnappydbException e) {
        } finally {
            // The close runs even after a failed read. db stays null when openDb threw, which is
            // why the null check is needed.
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SnappydbException e) {
            }
        }
        return step;
    }

    // 写入当前的向导
    public static void setGuideMark(Context context, int step) {
        DB db = null;

        try {
            db = openDb(context);
            writeInt(db, "kGuideStep", step);
        } catch (SnappydbException e) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SnappydbException e) {
            }
        }
    }

    // 获取终端SN
    public static String getTerminalSn(Context context) {
        DB db = null;
        // The value starts empty, so a failure to open the store returns the same empty string as
        // a failed read.
        String sn = StringUtils.emptyString();

        try {
            db = openDb(context);
            sn = readString(db, "kTerminalSn");
        } catch (SnappydbException e) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SnappydbException e) {
            }
        }
        return sn;
    }

    // 写入SN
    public static void setTerminalSn(Context context, String sn) {
        DB db = null;

        try {
            db = openDb(context);
            writeString(db, "kTerminalSn", sn);
        } catch (SnappydbException e) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SnappydbException e) {
            }
        }
    }
}
