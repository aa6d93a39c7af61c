/*
 * Saves held orders as JSON text in database rows through GuaDanDao, and turns them back into
 * orders. saveOrderPack packs the food and taste lists, total price and table number into a
 * GuaDanOrder, serializes it and adds one row. parseGuaDan reverses this and never returns null
 * lists. getAllList reads the rows, and deleteOne removes a row by its gid.
 */
package app.pay;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.model.GuaDan;
import com.telvebex.fwyzl.model.GuaDanOrder;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

import app.db.GuaDanDao;
import app.util2.JsonParser;
import app.util2.StringUtils;

public class GuaDanStore {
    private GuaDanDao store;

    public GuaDanStore(Database db) {
        store = new GuaDanDao(db);
    }

    public void deleteOne(GuaDan guaDan) {
        store.deleteOne(guaDan.gid);
    }

    public List<GuaDan> getAllList() {
        return store.getList();
    }

    public GuaDanOrder parseGuaDan(GuaDan guaDan) {
        GuaDanOrder order = new GuaDanOrder();
        // Both lists start empty, so a failed parse or lists missing from the JSON still leave the
        // caller with non-null lists.
        order.setOrderList(new ArrayList<FoodInfo>());
        order.setTasteList(new ArrayList<TasteInfo>());

        try {
            // Any exception from parsing or copying, including null content, is swallowed, and the
            // order filled so far is returned.
            GuaDanOrder o = JsonParser.defaultInstance().fromJson(guaDan.content, GuaDanOrder.class);

            order.setComputeOrderListTotalPrice(o.getComputeOrderListTotalPrice());
            order.setTableNo(o.getTableNo());

            if (o.getOrderList() != null) { order.setOrderList(o.getOrderList()); }
            if (o.getTasteList() != null) { order.setTasteList(o.getTasteList()); }

        } catch (Exception ex) {
        }

        return order;
    }

    public void saveOrderPack(ArrayList<FoodInfo> orders, ArrayList<TasteInfo> tasteList, String totalPrice, String tableNo) {
        // Nothing is saved when both lists are empty; one non-empty list is enough to save.
        if (tasteList.isEmpty() && orders.isEmpty()) { return; }

        tableNo = StringUtils.notNullString(tableNo);
        totalPrice = StringUtils.notNullString(totalPrice);

        String content = StringUtils.emptyString();

        try {
            GuaDanOrder g = new GuaDanOrder();
            g.setComputeOrderListTotalPrice(totalPrice);
            g.setTableNo(tableNo);
            g.setOrderList(orders);
            g.setTasteList(tasteList);

            content = JsonParser.defaultInstance().toJson(g);
        } catch (Exception ex) {
        }

        // A failed or blank serialization stores nothing.
        if (StringUtils.isNullOrTrimEmpty(content)) { return; }

        GuaDan item = new GuaDan();
        item.content = content;

        // Only content is set on the new row before it is added.
        store.addOne(item);
    }
}
