// Stand-in for the app's servers: stored items (JiCun): storage records, the items stored under each, taking items out.
package stub;

import static stub.Api.SAAS;
import static stub.Api.rslt;
import static stub.StubServer.all;
import static stub.StubServer.find;
import static stub.StubServer.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

final class Storage {

    /** Record number -> record (JSON fields); its items under "Items". */
    static final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
    static int seq;

    static synchronized void reset() {
        records.clear();
        seq = 0;
        for (Element m : all("jcmaster")) {
            Map<String, Object> r = obj(m);
            List<Object> items = new ArrayList<>();
            if (r.containsKey("jcflow"))
                for (Object f : (List<?>) r.remove("jcflow")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> i = (Map<String, Object>) f;
                    i.put("JcFlowNo", r.get("JcFlowNo"));
                    items.add(i);
                }
            r.put("Items", items);
            records.put((String) r.get("JcFlowNo"), r);
            seq++;
        }
    }

    static double d(Object v) {
        return Double.parseDouble(String.valueOf(v));
    }

    static String arg(Map<String, String> q, String k) {
        return q.getOrDefault(k, "").trim();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> items(Map<String, Object> r) {
        return (List<Map<String, Object>>) r.get("Items");
    }

    static List<Object> page(List<?> l, Map<String, String> q) {
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "30"))), from = Integer.parseInt(q.getOrDefault("pageIndex", "0")) * size;
        return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
    }

    static Map<String, Object> noItems(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>(r);
        m.remove("Items");
        return m;
    }

    static {
        SAAS.put("GetCjWareList", q -> {
            List<Object> l = new ArrayList<>();
            for (Element e : all("jcloc")) l.add(obj(e));
            return rslt(l, null);
        });
        SAAS.put("GetCjList", q -> {
            String key = arg(q, "searchCnt"), state = arg(q, "state"), loc = arg(q, "loc");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> r : records.values()) {
                if (!key.isEmpty() && !key.equals(r.get("JcFlowNo")) && !String.valueOf(r.get("CustName")).contains(key) && !key.equals(r.get("CustTel")))
                    continue;
                if (!state.isEmpty() && !state.equals(String.valueOf(r.get("JcState")))) continue;
                if (!loc.isEmpty() && !loc.equals(r.get("JcLocNo"))) continue;
                l.add(noItems(r));
            }
            return rslt(page(l, q), null);
        });
        SAAS.put("GetCjDetailList", q -> {
            Map<String, Object> r = records.get(arg(q, "flowNo"));
            if (r == null) return rslt(null, "Storage record " + q.get("flowNo") + " does not exist");
            String flag = arg(q, "flag");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> i : items(r)) if (flag.isEmpty() || "0".equals(flag) || flag.equals(String.valueOf(i.get("JcFlag")))) l.add(i);
            return rslt(page(l, q), null);
        });
        SAAS.put("CreateNewCj", q -> {
            if (find("jcloc", "No", arg(q, "locNo")) == null) return rslt(null, "Storage place " + q.get("locNo") + " does not exist");
            if (arg(q, "cusName").isEmpty() && arg(q, "cusTel").isEmpty()) return rslt(null, "Give the customer's name or phone");
            String no = String.format("JC%04d", ++seq);
            Map<String, Object> r = StubServer.map("JcFlowNo", no, "JcState", "1", "JcLocNo", arg(q, "locNo"), "CustName", arg(q, "cusName"),
                    "CustTel", arg(q, "cusTel"), "CustManId", arg(q, "cusManId"), "CustAddr", arg(q, "cusAddr"), "MbNo", arg(q, "mbNo"),
                    "OperId", arg(q, "oper"), "OperDate", Pos.now(), "Remark", arg(q, "remark"), "Items", new ArrayList<>());
            records.put(no, r);
            return StubServer.json(StubServer.map("Success", true, "BizCode", 200, "Message", "Storage record " + no + " created", "Data", no));
        });
        SAAS.put("CjCunRu", q -> {
            Map<String, Object> r = records.get(arg(q, "flowNo"));
            if (r == null) return rslt(null, "Storage record " + q.get("flowNo") + " does not exist");
            if (arg(q, "pluNo").isEmpty()) return rslt(null, "Give the item number");
            double qty = Double.parseDouble(q.getOrDefault("qty", "0")), price = q.getOrDefault("pluSalePrice", "").isEmpty() ? 0 : d(q.get("pluSalePrice"));
            if (qty <= 0) return rslt(null, "Quantity must be above 0");
            List<Map<String, Object>> items = items(r);
            items.add(StubServer.map("JcFlowNo", r.get("JcFlowNo"), "Seq", items.size() + 1, "PluNo", arg(q, "pluNo"), "PluName", arg(q, "pluName"),
                    "UnitName", arg(q, "pluUnit"), "SalePrice", price, "SaleAmt", Pos.r2(price * qty), "JcQty", qty, "JcTkQty", 0, "JcCost", d(q.getOrDefault("amt", "0")),
                    "JcCostReal", 0, "JcValidDay", q.getOrDefault("validDay", "").isEmpty() ? 0 : d(q.get("validDay")), "JcFlag", -1, "JcMark", arg(q, "pluRemark"),
                    "MbNo", r.get("MbNo"), "MbName", r.get("CustName"), "OperId", arg(q, "oper"), "OperDate", Pos.now()));
            r.put("JcState", "1");
            return StubServer.json(StubServer.map("Success", true, "BizCode", 200, "Message", "Stored " + Pos.qty(qty) + " " + arg(q, "pluName"), "Data", ""));
        });
        SAAS.put("CjQuChu", q -> {
            Map<String, Object> r = records.get(arg(q, "flowNo"));
            Map<String, Object> item = null;
            if (r != null) for (Map<String, Object> i : items(r)) if (String.valueOf(i.get("Seq")).equals(arg(q, "seq"))) item = i;
            if (item == null) return rslt(null, "Stored item " + q.get("flowNo") + "/" + q.get("seq") + " does not exist");
            double qty = d(q.getOrDefault("qty", "0")), left = Pos.r2(d(item.get("JcQty")) - d(item.get("JcTkQty")));
            if (qty <= 0 || qty > left + 1e-9) return rslt(null, "Only " + Pos.qty(left) + " left to take out");
            item.put("JcTkQty", Pos.r2(d(item.get("JcTkQty")) + qty));
            item.put("JcCostReal", Pos.r2(d(item.get("JcCostReal")) + d(q.getOrDefault("amt", "0"))));
            if (qty >= left - 1e-9) item.put("JcFlag", 1);
            boolean all = true;
            for (Map<String, Object> i : items(r)) all &= !"-1".equals(String.valueOf(i.get("JcFlag")));
            if (all) r.put("JcState", "2");
            return StubServer.json(StubServer.map("Success", true, "BizCode", 200, "Message", "Took out " + Pos.qty(qty) + " " + item.get("PluName"), "Data", ""));
        });
        SAAS.put("DeleteCjInfo", q -> {
            Map<String, Object> r = records.get(arg(q, "flowNo"));
            if (r == null) return rslt(null, "Storage record " + q.get("flowNo") + " does not exist");
            for (Map<String, Object> i : items(r))
                if ("-1".equals(String.valueOf(i.get("JcFlag")))) return rslt(null, "Storage record " + q.get("flowNo") + " still holds items");
            records.remove(arg(q, "flowNo"));
            return StubServer.json(StubServer.map("Success", true, "BizCode", 200, "Message", "Storage record deleted", "Data", ""));
        });
    }
}
