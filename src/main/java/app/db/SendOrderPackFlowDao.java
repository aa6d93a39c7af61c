/*
 * Stores SendOrderPackFlow rows in the "sendOrderPackFlow" table, where rows are looked up by
 * flowNo and grouped by dogNo. Writes return true or false depending on whether the database call
 * threw. Reads return an empty list on failure instead of passing the exception on.
 */
package app.db;

import com.telvebex.fwyzl.model.DBSendOrderPackFlow;
import com.telvebex.fwyzl.model.SendOrderPackFlow;
import com.tencent.wcdb.core.Database;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.winq.Order;

import java.util.ArrayList;
import java.util.List;

import app.util2.DateUtils;

public class SendOrderPackFlowDao {

    private Database database;

    public SendOrderPackFlowDao(Database database) {
        this.database = database;
    }

    public boolean addOne(SendOrderPackFlow item) {
        try {
            // create_time is stamped here, overwriting any caller value, and getList orders its
            // results on this column.
            item.create_time = DateUtils.getTimestamp();
            database.insertObject(item, DBSendOrderPackFlow.allFields(), "sendOrderPackFlow");

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteOne(String flowNo) {
        try {
            database.deleteObjects(
                "sendOrderPackFlow",
                DBSendOrderPackFlow.flowNo.eq(flowNo));

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<SendOrderPackFlow> getList(String dogno) {
        try {
            // Returns every row for the given dogNo, newest create_time first, with no limit.
            List<SendOrderPackFlow> list = database.getAllObjects(DBSendOrderPackFlow.allFields(),
                    "sendOrderPackFlow", DBSendOrderPackFlow.dogNo.eq(dogno), DBSendOrderPackFlow.create_time.order(Order.Desc));
            return list;
        } catch (Exception e) {
            return new ArrayList<>(0);
        }
    }

    public List<SendOrderPackFlow> getOne(String dogno, String flowno) {
        try {
            // Although this returns a list, a row must match both dogNo and flowNo, so every
            // returned row shares that pair.
            List<SendOrderPackFlow> list = database.getAllObjects(
                DBSendOrderPackFlow.allFields(),
                "sendOrderPackFlow", DBSendOrderPackFlow.dogNo.eq(dogno).and(DBSendOrderPackFlow.flowNo.eq(flowno)));
            return list;
        } catch (Exception e) {
            return new ArrayList<>(0);
        }
    }

    public boolean updateOneClientContent(String flowNo, String clientContent) {
        // Only the clientContent column is written from this template object, and every row with
        // this flowNo is updated, not just one per dogNo.
        SendOrderPackFlow item = new SendOrderPackFlow();
        item.flowNo = flowNo;
        item.clientContent = clientContent;

        try {
            database.updateObject(
                    item,
                    new Field[] {DBSendOrderPackFlow.clientContent},
                    "sendOrderPackFlow",
                    DBSendOrderPackFlow.flowNo.eq(flowNo));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
