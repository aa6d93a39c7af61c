/*
 * Reads and writes LocateInfo rows in the "posLocateInfo" table through the Database passed in.
 * Writes report with a boolean whether the database call threw. Reads fall back to an empty list,
 * and deleteAll clears the whole table. Calling deleteAll and then addList replaces the stored
 * set.
 */
package app.db;

import com.telvebex.fwyzl.model.DBLocateInfo;
import com.telvebex.fwyzl.model.LocateInfo;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

public class LocateInfoDao {

    private Database database;

    public LocateInfoDao(Database database) {
        this.database = database;
    }

    public void deleteAll() {
        try {
            database.deleteObjects("posLocateInfo");
        } catch (Exception e) {
        }
    }

    public boolean addOne(LocateInfo item) {
        try {
            database.insertObject(item, DBLocateInfo.allFields(), "posLocateInfo");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean addList(List<LocateInfo> items) {
        try {
            // The whole list is inserted through the table bound to the DBLocateInfo binding, and
            // any thrown exception turns into false.
            database.getTable("posLocateInfo", DBLocateInfo.INSTANCE).insertObjects(items);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public List<LocateInfo> getList() {
        try {
            return database.getAllObjects(DBLocateInfo.allFields(), "posLocateInfo");
        } catch (Exception e) {
        }
        return new ArrayList<>(0);
    }

    public List<LocateInfo> getList(int type1, int type2) {
        try {
            // Returns rows whose Type equals either argument, so passing the same value twice
            // selects one type: (2, 2) matches only Type 2.
            return database.getAllObjects(DBLocateInfo.allFields(), "posLocateInfo", DBLocateInfo.Type.eq(type1).or(DBLocateInfo.Type.eq(type2)));
        } catch (Exception e) {
        }
        return new ArrayList<>(0);
    }
}
