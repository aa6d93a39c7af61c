/*
 * Opens the app's database file named "fwy" under the context's database directory and registers
 * the four tables the app stores. getNewDatabaseInstance returns the handle, optionally with full
 * SQL tracing to the debug log. createAllTables then takes that handle and creates each table from
 * its model binding.
 */
package app.db;

import android.content.Context;
import android.util.Log;

import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.model.DBGuaDan;
import com.telvebex.fwyzl.model.DBLocateInfo;
import com.telvebex.fwyzl.model.DBOrderPayFlow;
import com.telvebex.fwyzl.model.DBSendOrderPackFlow;
import com.tencent.wcdb.core.Database;

import java.io.File;

import app.util2.StringUtils;

public class DatabaseFactory {
    public static Database getNewDatabaseInstance(Context context) {
        File dbFolder = context.getDatabasePath("fwy");
        Database db = new Database(dbFolder.getPath());
        // When the debug flag is on, every executed statement is logged under tag "test", with the
        // trace info appended only when it is not blank.
        if (DebugConfig.PrintSql) {
            db.setFullSQLTraceEnable(true);
            db.traceSQL(new Database.SQLTracer() {
                @Override
                public void onTrace(long tag, String path, long id, String sql, String info) {
                    if (StringUtils.isNullOrTrimEmpty(info)) {
                        Log.d("test", "executed sql:" + sql);
                    } else {
                        Log.d("test", "executed sql:" + sql + " || info:" + info);
                    }
                }
            });
        }
        return db;
    }

    public static void createAllTables(Database database) {
        database.createTable("guadan", DBGuaDan.INSTANCE);
        database.createTable("posLocateInfo", DBLocateInfo.INSTANCE);
        database.createTable("sendOrderPackFlow", DBSendOrderPackFlow.INSTANCE);
        database.createTable("OrderPayFlow", DBOrderPayFlow.INSTANCE);
    }
}
