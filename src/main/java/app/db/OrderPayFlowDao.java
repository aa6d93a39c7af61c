/*
 * Manages payment-flow rows in the "OrderPayFlow" table and wraps every outcome in a Rslt. Success
 * carries an empty message, plus data for reads, and a business error carries the exception
 * message. Rows are addressed by TId for deletion and page order, by PayFlowNo for group reads and
 * status changes, and by UniqueFlowNo for single-row reads and updates. Status changes build a
 * fresh OrderPayFlow only to carry the key and new status, and they write just the listed columns,
 * so other stored fields stay untouched. CreateTime holds epoch milliseconds, and deleteMonthAgo
 * compares against it.
 */
package app.db;

import com.telvebex.fwyzl.model.DBOrderPayFlow;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.tencent.wcdb.core.Database;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.winq.Order;

import java.util.Calendar;
import java.util.List;

import telvebex.model.system.Rslt;

import app.util2.DateUtils;
import app.util2.StringUtils;

public class OrderPayFlowDao {

    private Database database;

    public OrderPayFlowDao(Database database) {
        this.database = database;
    }

    public Rslt<String> addOne(OrderPayFlow flow) {
        try {
            // PayTime and CreateTime are stamped here, overwriting whatever the caller set. The
            // CreateTime stamp is what age-based deletion later relies on.
            flow.PayTime = DateUtils.getTimestamp();
            flow.CreateTime = System.currentTimeMillis();
            database.insertObject(flow, DBOrderPayFlow.allFields(), "OrderPayFlow");

            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    // 删除指定月数之前的所有支付流水
    public Rslt<String> deleteMonthAgo(int month) {
        try {
            Calendar c = Calendar.getInstance();
            // Math.abs(...) * -1 always moves the calendar backwards, so month 3 and month -3 both
            // give a cutoff three months before now. Month 0 leaves the cutoff at the current
            // time, so every row created earlier is deleted.
            c.add(Calendar.MONTH, Math.abs(month) * -1);

            long time = c.getTimeInMillis();

            // The comparison is strict less-than, so a row created exactly at the cutoff
            // millisecond is kept.
            database.deleteObjects("OrderPayFlow", DBOrderPayFlow.CreateTime.lt(time));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<String> deleteOneByTId(int tId) {
        try {
            database.deleteObjects("OrderPayFlow", DBOrderPayFlow.TId.eq(tId));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<List<OrderPayFlow>> getList(String payFlowNo) {
        try {
            // Several rows may share one PayFlowNo, so every match is returned.
            List<OrderPayFlow> flows = database.getAllObjects(DBOrderPayFlow.allFields(), "OrderPayFlow", DBOrderPayFlow.PayFlowNo.eq(payFlowNo));
            return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), flows);
        } catch (Exception e) {
            return new Rslt<List<OrderPayFlow>>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<OrderPayFlow> getOneByUniqueFlowNo(String uniqueFlowNo) {
        try {
            OrderPayFlow flow = database.getFirstObject(DBOrderPayFlow.allFields(), "OrderPayFlow", DBOrderPayFlow.UniqueFlowNo.eq(uniqueFlowNo));
            // No matching row is reported as a business error with an empty message, whereas a
            // database failure carries the exception message.
            if (flow == null) {
                return new Rslt<OrderPayFlow>().bizErrorRslt(StringUtils.emptyString());
            } else {
                return new Rslt<OrderPayFlow>().bizSuccessRslt(StringUtils.emptyString(), flow);
            }
        } catch (Exception e) {
            return new Rslt<OrderPayFlow>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<List<OrderPayFlow>> getPagedList(String dogNo, int pageSize, int pageIndex) {
        try {
            // pageIndex is zero-based and the offset is pageIndex * pageSize. With pageSize 20 and
            // pageIndex 2, the query skips 40 rows and returns up to 20, highest TId first.
            List<OrderPayFlow> flows = database.getAllObjects(DBOrderPayFlow.allFields(),
                "OrderPayFlow", DBOrderPayFlow.DogNo.eq(dogNo), DBOrderPayFlow.TId.order(Order.Desc), pageSize, pageIndex * pageSize);
            return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), flows);
        } catch (Exception e) {
            return new Rslt<List<OrderPayFlow>>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<String> updateOneCancelled(String uniqueFlowNo) {
        OrderPayFlow flow = new OrderPayFlow();
        flow.UniqueFlowNo = uniqueFlowNo;
        // The template object only carries the new Status. The rows to change are chosen by the
        // condition below, not by this object's key.
        flow.setCancelled();

        try {
            // Only rows whose Status is 0 or 3 change, and rows in any other status keep it. The
            // result is success whenever no exception occurs, however many rows matched.
            database.updateObject(flow, new Field[] {DBOrderPayFlow.Status}, "OrderPayFlow", DBOrderPayFlow.UniqueFlowNo.eq(uniqueFlowNo).and(DBOrderPayFlow.Status.eq(0).or(DBOrderPayFlow.Status.eq(3))));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<String> updateOneCancelledForced(String uniqueFlowNo) {
        OrderPayFlow flow = new OrderPayFlow();
        flow.UniqueFlowNo = uniqueFlowNo;
        flow.setCancelled();

        try {
            // No Status guard applies here, unlike updateOneCancelled. Every row with this
            // UniqueFlowNo gets the cancelled status whatever its current state.
            database.updateObject(flow, new Field[] {DBOrderPayFlow.Status}, "OrderPayFlow", DBOrderPayFlow.UniqueFlowNo.eq(uniqueFlowNo));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    /**
     * Overwrites the existing row found by flow.UniqueFlowNo with the caller's payment values and
     * never inserts. An unknown UniqueFlowNo changes nothing but still returns success.
     */
    public Rslt<String> updateOneOrderPayFlowByUniqueFlowNo(OrderPayFlow flow, boolean updateStatus) {
        flow.PayTime = DateUtils.getTimestamp();
        flow.CreateTime = System.currentTimeMillis();
        // setAddNew changes the object's status, but that status reaches the database only when
        // updateStatus is true, because Status is listed only in those branches.
        flow.setAddNew();
        try {
            Field[] fields;
            if (updateStatus) {
                // A null PayContent leaves the stored PayContent column as it is instead of
                // clearing it. The four branches differ only in whether PayContent and Status are
                // written.
                if (flow.PayContent == null) {
                    fields = new Field[] {DBOrderPayFlow.PayTime, DBOrderPayFlow.PayAmt, DBOrderPayFlow.PayName, DBOrderPayFlow.DogNo, DBOrderPayFlow.PayFlowNo, DBOrderPayFlow.Status, DBOrderPayFlow.ChangeAmt, DBOrderPayFlow.DiscountAmt, DBOrderPayFlow.CreateTime};
                } else {
                    fields = new Field[] {DBOrderPayFlow.PayContent, DBOrderPayFlow.PayTime, DBOrderPayFlow.PayAmt, DBOrderPayFlow.PayName, DBOrderPayFlow.DogNo, DBOrderPayFlow.PayFlowNo, DBOrderPayFlow.Status, DBOrderPayFlow.ChangeAmt, DBOrderPayFlow.DiscountAmt, DBOrderPayFlow.CreateTime};
                }
            } else {
                if (flow.PayContent == null) {
                    fields = new Field[] {DBOrderPayFlow.PayTime, DBOrderPayFlow.PayAmt, DBOrderPayFlow.PayName, DBOrderPayFlow.DogNo, DBOrderPayFlow.PayFlowNo, DBOrderPayFlow.ChangeAmt, DBOrderPayFlow.DiscountAmt, DBOrderPayFlow.CreateTime};
                } else {
                    fields = new Field[] {DBOrderPayFlow.PayContent, DBOrderPayFlow.PayTime, DBOrderPayFlow.PayAmt, DBOrderPayFlow.PayName, DBOrderPayFlow.DogNo, DBOrderPayFlow.PayFlowNo, DBOrderPayFlow.ChangeAmt, DBOrderPayFlow.DiscountAmt, DBOrderPayFlow.CreateTime};
                }
            }
            database.updateObject(flow, fields, "OrderPayFlow", DBOrderPayFlow.UniqueFlowNo.eq(flow.UniqueFlowNo));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<String> updateSendToClient(String flowNo) {
        OrderPayFlow flow = new OrderPayFlow();
        flow.PayFlowNo = flowNo;
        flow.setSendToClient();
        try {
            // Only rows still at Status 0 with this PayFlowNo take the status set by
            // setSendToClient. The call succeeds even when no row qualifies.
            database.updateObject(flow, new Field[] {DBOrderPayFlow.Status}, "OrderPayFlow", DBOrderPayFlow.PayFlowNo.eq(flowNo).and(DBOrderPayFlow.Status.eq(0)));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }

    public Rslt<String> updateSetDelete(String flowNo) {
        OrderPayFlow flow = new OrderPayFlow();
        flow.PayFlowNo = flowNo;
        flow.setDeleted();

        try {
            // This uses the same Status 0 guard as updateSendToClient. The row is only marked and
            // stays in the table, unlike with deleteOneByTId.
            database.updateObject(flow, new Field[] {DBOrderPayFlow.Status}, "OrderPayFlow", DBOrderPayFlow.PayFlowNo.eq(flowNo).and(DBOrderPayFlow.Status.eq(0)));
            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }
}
