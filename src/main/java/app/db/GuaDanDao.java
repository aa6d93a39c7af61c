/*
 * Wraps a WCDB Database for the "guadan" table. addOne stamps createTime and then inserts,
 * deleteOne removes rows by gid, and getList reads every row. Any exception is discarded, so
 * callers see a failure only as no change or an empty list.
 */
package app.db;

import com.telvebex.fwyzl.model.DBGuaDan;
import com.telvebex.fwyzl.model.GuaDan;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

import app.util2.DateUtils;

public class GuaDanDao {

    private Database database;

    public GuaDanDao(Database database) {
        this.database = database;
    }

    public void addOne(GuaDan item) {
        try {
            item.createTime = DateUtils.getTimestamp();
            database.insertObject(item, DBGuaDan.allFields(), "guadan");
        } catch (Exception e) {
        }
    }

    public void deleteOne(int id) {
        try {
            database.deleteObjects("guadan", DBGuaDan.gid.eq(id));
        } catch (Exception e) {
        }
    }

    public List<GuaDan> getList() {
        try {
            return database.getAllObjects(DBGuaDan.allFields(), "guadan");
        } catch (Exception e) {
        }
        // This line is reached only when the query threw, and it returns an empty list rather than
        // null.
        return new ArrayList<>(0);
    }
}
