// Stand-in for SnappyDB's com.snappydb.DBFactory (native, cannot load under Robolectric).
package com.snappydb;

import android.content.Context;

public class DBFactory {
    public static DB open(Context ctx, String dbName) throws SnappydbException {
        return new DB(ctx.getSharedPreferences("snappydb_" + dbName, Context.MODE_PRIVATE));
    }
}
