// Stand-in for the app's servers: the JSON and text web APIs (route handler, menu API, SaaS API, SaaS MC, SMS, client-info report).
package stub;

import static stub.StubServer.all;
import static stub.StubServer.find;
import static stub.StubServer.first;
import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.md5;
import static stub.StubServer.obj;
import static stub.StubServer.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

final class Api {

    interface Handler {
        String run(Map<String, String> q) throws Exception;
    }

    static final Map<String, Handler> MENU = new HashMap<>(), SAAS = new HashMap<>(), MC = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    /** What the app sent that has no other visible effect: SMS messages, client-info reports and failed-command reports. */
    static final List<Map<String, String>> sms = new ArrayList<>(), reports = new ArrayList<>(), failedCommands = new ArrayList<>();
    /** Bank-card refunds (Fjz) of the data file the terminal has handled: OutTradeNo -> "success" or "cancel". */
    static final Map<String, String> fjz = new HashMap<>();
    /** Self-service desks of the data file a waiter has confirmed. */
    static final List<String> confirmedDesks = new ArrayList<>();

    static synchronized void reset() {
        tokens.clear();
        sms.clear();
        reports.clear();
        failedCommands.clear();
        fjz.clear();
        confirmedDesks.clear();
    }

    /** Menu API reply (RsltCs): code 1 is success. */
    static String cs(Object val, String error) {
        return json(map("code", error == null ? 1 : 2, "msg", error == null ? "" : error, "val", val));
    }

    /** SaaS reply (Rslt). */
    static String rslt(Object data, String error) {
        return json(map("Success", error == null, "BizCode", error == null ? 200 : 500, "Message", error == null ? "" : error, "Data", data));
    }

    static String tenant() {
        return store("saas").split("-")[0];
    }

    static synchronized String route(Map<String, String> q) {
        String acc = q.getOrDefault("account", "");
        if (!acc.equals(tenant()) && !acc.equals(store("dogNo")) && !acc.equals(store("saas"))) return "";
        switch (q.getOrDefault("biz", "")) {
            case "get-domain-name":
                return store("node");
            case "get-pay-config-domain":
            case "get-saas-pay-config-domain":
                return store("payHost");
            default:
                return "";
        }
    }

    static synchronized String menu(Map<String, String> q) throws Exception {
        if (!store("dogNo").equals(q.get("d"))) return cs(null, "Store " + q.get("d") + " is not registered");
        Handler h = MENU.get(q.getOrDefault("act", ""));
        return h == null ? cs(null, "Unsupported act " + q.get("act")) : h.run(q);
    }

    static synchronized String saas(Map<String, String> q) throws Exception {
        if (!store("saas").equals(q.get("d"))) return rslt(null, "Account " + q.get("d") + " is not registered");
        Handler h = SAAS.get(q.getOrDefault("act", ""));
        return h == null ? rslt(null, "Unsupported act " + q.get("act")) : h.run(q);
    }

    static synchronized String mc(String path, Map<String, String> q) throws Exception {
        Handler h = MC.get(q.getOrDefault("act", ""));
        return h == null ? rslt(null, "Unsupported act " + q.get("act") + " at " + path) : h.run(q);
    }

    static synchronized String sms(Map<String, String> q) {
        if (!"sms-send".equals(q.get("biz"))) return rslt(null, "Unsupported biz " + q.get("biz"));
        if (q.getOrDefault("mobile", "").isEmpty()) return rslt(null, "No mobile number");
        sms.add(q);
        return rslt(null, null);
    }

    static synchronized String clientInfo(Map<String, String> q) {
        reports.add(q);
        return "OK";
    }

    /** The client settings of the data file, for the store the app asked about. */
    static Map<String, Object> setting(String dogNo) {
        Map<String, Object> m = obj(first("setting"));
        m.put("DogNo", dogNo);
        return m;
    }

    /** Refunds still waiting at the terminal. */
    static List<Object> fjzList() {
        List<Object> l = new ArrayList<>();
        for (Element e : all("refund")) if (!fjz.containsKey(e.getAttribute("OutTradeNo"))) l.add(obj(e));
        return l;
    }

    /** Marks a waiting refund handled; returns the error, or null. */
    static String fjzMark(String out, String how) {
        if (find("refund", "OutTradeNo", out) == null) return "No refund " + out;
        if (fjz.containsKey(out)) return "Refund " + out + " was already handled";
        fjz.put(out, how);
        return null;
    }

    /** Self-service desks still waiting for a waiter. */
    static List<Object> waiting() {
        List<Object> l = new ArrayList<>();
        for (Element e : all("waiting")) if (!confirmedDesks.contains(e.getAttribute("DeskNo"))) l.add(obj(e));
        return l;
    }

    static Element cashier(String id, String hashed, String prefix) throws Exception {
        Element u = find("cashier", "CashierId", id);
        return u != null && md5(prefix + id + u.getAttribute("pass")).equalsIgnoreCase(hashed == null ? "" : hashed) ? u : null;
    }

    static {
        MENU.put("GetCashierInfo", q -> {
            Element u = find("cashier", "CashierId", q.get("cas"));
            boolean ok = u != null && md5(u.getAttribute("pass")).equalsIgnoreCase(q.getOrDefault("casp", ""));
            return ok ? cs(obj(u), null) : cs(null, "Wrong user name or password");
        });
        SAAS.put("V2GetCashierInfo", q -> {
            Element u = cashier(q.get("cas"), q.get("casp"), tenant());
            return u != null ? rslt(obj(u), null) : rslt(null, "Wrong user name or password");
        });
        MENU.put("GetSetting", q -> cs(setting(q.get("d")), null));
        SAAS.put("V2GetSetting", q -> rslt(setting(q.get("d")), null));
        SAAS.put("GetPosLocateInfo", q -> {
            List<Object> l = new ArrayList<>();
            for (Element e : all("locate")) l.add(obj(e));
            return rslt(map("LocateList", l), null);
        });
        SAAS.put("GetCashiersForOpenDesk", q -> {
            List<Object> l = new ArrayList<>();
            for (Element u : all("cashier")) {
                // The chooser hands the password on: the open-table command signs in as the chosen cashier.
                Map<String, Object> m = obj(u);
                m.put("CashierPass", u.getAttribute("pass"));
                l.add(m);
            }
            return rslt(l, null);
        });
        SAAS.put("GetFwyzlPayment", q -> rslt(all("payway"), null));
        // A keypad sale: one payment for one line, counted once per flow number.
        SAAS.put("SubmitOrderPackV2", q -> {
            synchronized (Pos.class) {
                if (Pos.paidFlows.putIfAbsent(q.get("flowNo"), q.get("payAmt")) == null) {
                    Pos.takings = Pos.r2(Pos.takings + Double.parseDouble(q.get("payAmt")));
                    Pos.billsPaid++;
                }
            }
            return rslt(map("AddScore", 0, "NewFlowNo", q.get("flowNo")), null);
        });
        SAAS.put("AddFailedCommand", q -> {
            failedCommands.add(q);
            return rslt(null, null);
        });
        MENU.put("GetReason", q -> cs(all("reason"), null));
        SAAS.put("V2GetReason", q -> rslt(all("reason"), null));
        MENU.put("GetLakalaFjz", q -> cs(fjzList(), null));
        SAAS.put("V2GetLakalaFjz", q -> rslt(fjzList(), null));
        MENU.put("SetLakalaFjzSuccess", q -> cs(null, fjzMark(q.get("out"), "success")));
        SAAS.put("V2SetLakalaFjzSuccess", q -> rslt(null, fjzMark(q.get("out"), "success")));
        MENU.put("SetLakalaFjzCancel", q -> cs(null, fjzMark(q.get("out"), "cancel")));
        SAAS.put("V2SetLakalaFjzCancel", q -> rslt(null, fjzMark(q.get("out"), "cancel")));
        MC.put("waiter-login-app", q -> {
            if (!store("saas").equals(q.get("account") + "-" + q.get("warehouseId"))) return rslt(null, "Account is not registered");
            if (Pos.user(q.get("uid"), q.get("pwd")) == null) return rslt(null, "Wrong user name or password");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, q.get("uid"));
            return rslt(map("Token", token, "TokenTime", System.currentTimeMillis() + 8 * 3600_000L), null);
        });
        MC.put("waiting-desk-list-client", q -> tokens.containsKey(q.get("tk")) ? rslt(waiting(), null)
                : json(map("Success", false, "BizCode", 401, "Message", "Please log in again", "Data", null)));
        // What the waiters' dashboard page sends when a waiter confirms a self-service desk.
        MC.put("waiting-desk-confirm", q -> {
            if (!tokens.containsKey(q.get("tk"))) return rslt(null, "Please log in again");
            if (find("waiting", "DeskNo", q.get("deskNo")) == null || confirmedDesks.contains(q.get("deskNo")))
                return rslt(null, "Desk " + q.get("deskNo") + " is not waiting");
            confirmedDesks.add(q.get("deskNo"));
            return rslt(null, null);
        });
    }
}
