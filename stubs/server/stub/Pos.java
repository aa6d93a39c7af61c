// Stand-in for the app's servers: the POS command server (ClientCommand XML in, ServerResult XML out), tables and bills in memory.
package stub;

import static stub.StubServer.esc;
import static stub.StubServer.find;
import static stub.StubServer.store;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs POS commands against in-memory tables. command parses the XML, picks the handler by its
 * Command and checks the store number. Except for CheckServerStatus, it also checks the cashier,
 * and it turns a handler's exception into a failing ServerResult. reset rebuilds a Desk for each
 * desk element, and each Desk holds at most one open Bill of Items. onBill wraps the handlers that
 * need an open table. sums gives subtotal, discount, member discount, service, small change, total
 * and amount still to pay, and payment replies, table rows, receipts and the dashboard all read
 * it. Ordering gives items bill-local sequence numbers, with set members pointing at their set
 * through suitOf. PayDesk closes the bill into the takings unless it is a step payment, which
 * EndStepDesk closes later.
 */
final class Pos {

    interface Handler {
        String run(Cmd c) throws Exception;
    }

    static final class Cmd {
        final Element x;

        Cmd(Element x) {
            this.x = x;
        }

        String get(String tag) {
            NodeList n = x.getElementsByTagName(tag);
            return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
        }

        boolean yes(String tag) {
            return "Y".equals(get(tag));
        }

        List<Element> rows(String parent) {
            List<Element> l = new ArrayList<>();
            NodeList n = x.getElementsByTagName(parent);
            for (int i = 0; i < n.getLength(); i++)
                for (Node c = n.item(i).getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element) l.add((Element) c);
            return l;
        }
    }

    static final class Item {
        int seq, suitOf;
        Element food;
        String no, name, size, type, prt, tastes;
        double qty, price;
        int hurried;
        /** Settled by a step payment: still in the bill's amounts, no longer on its open list. */
        boolean stepPaid;
    }

    static final class Bill {
        String flow, cust, waiter, openTime, prePrint = "", stepFlow = "", quickFlow = "";
        double disc, paid;
        int seq;
        final List<Item> items = new ArrayList<>();
        final List<String> pays = new ArrayList<>();
    }

    static final class Desk {
        Element def, room;
        String no;
        Bill bill;
    }

    interface BillHandler {
        String run(Cmd c, Desk d) throws Exception;
    }

    /** A command on an open table named by DeskNo. */
    static void onBill(String name, BillHandler h) {
        HANDLERS.put(name, c -> {
            Desk d = desk(c, "DeskNo");
            String err = closedDesk(d, c.get("DeskNo"));
            return err != null ? err : h.run(c, d);
        });
    }

    static final Map<String, Handler> HANDLERS = new HashMap<>();
    static final Map<String, Desk> desks = new LinkedHashMap<>();
    static final Map<String, String> paidFlows = new HashMap<>();
    static int flowSeq, billsPaid;
    static double takings;

    static synchronized void reset() {
        desks.clear();
        paidFlows.clear();
        flowSeq = billsPaid = 0;
        takings = 0;
        for (Element t : StubServer.all("desk")) {
            Desk d = new Desk();
            d.def = t;
            d.room = (Element) t.getParentNode();
            d.no = t.getAttribute("no");
            desks.put(d.no, d);
        }
    }

    static synchronized String command(String xml, String formDogNo) {
        Element x;
        try {
            x = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return fail("Bad command XML: " + e.getMessage());
        }
        Cmd c = new Cmd(x);
        String name = c.get("Command");
        Handler h = HANDLERS.get(name);
        if (h == null) return fail("Unknown command " + name);
        String dog = c.get("DogNo").isEmpty() ? String.valueOf(formDogNo) : c.get("DogNo");
        if (!dog.equals(store("dogNo")) && !dog.equals(store("saas"))) return fail("Store " + dog + " is not on this server");
        if (!name.equals("CheckServerStatus") && user(c.get("UserID"), c.get("UserPass")) == null)
            return fail("Wrong user name or password");
        try {
            return h.run(c);
        } catch (NumberFormatException e) {
            return fail("Bad number: " + e.getMessage());
        } catch (Exception e) {
            return fail(String.valueOf(e));
        }
    }

    static Element user(String id, String pass) {
        Element u = find("cashier", "CashierId", id);
        return u != null && u.getAttribute("pass").equals(pass) ? u : null;
    }

    // ---- replies

    static String reply(int code, String msg, String value, String extra, String rows) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ServerResult><ReturnCode>" + code + "</ReturnCode>"
                + (value == null ? "<ReturnValue/>" : value) + "<ReturnMsg>" + esc(msg) + "</ReturnMsg><ReturnMsgExt/>"
                + "<HkSvrUpDate>" + store("hkSvrUpDate") + "</HkSvrUpDate>" + extra
                + (rows == null ? "<ReturnList/>" : "<ReturnList><Data>" + rows + "</Data></ReturnList>") + "</ServerResult>";
    }

    static String ok(String msg, String value, String rows) {
        return reply(0, msg, value, "", rows);
    }

    static String fail(String msg) {
        return reply(-1, msg, null, "", null);
    }

    static String text(String v) {
        return "<ReturnValue>" + esc(v) + "</ReturnValue>";
    }

    static String attrs(String tag, Object... kv) {
        StringBuilder b = new StringBuilder("<").append(tag);
        for (int i = 0; i < kv.length; i += 2) b.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
        return b.append("/>").toString();
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String qty(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- tables and bills

    static Desk desk(Cmd c, String tag) {
        String no = c.get(tag);
        Desk d = desks.get(no);
        // A quick-service bill is asked for by the order's flow number, without a table number.
        if (d == null && c.yes("QuickMode") && no.isEmpty() && !c.get("uniqueFlowNo").isEmpty())
            for (Desk q : desks.values()) if (q.bill != null && q.bill.quickFlow.equals(c.get("uniqueFlowNo"))) d = q;
        if (d == null && c.yes("QuickMode") && !no.isEmpty()) {
            d = new Desk();
            d.no = no;
            desks.put(no, d);
        }
        return d;
    }

    static String closedDesk(Desk d, String no) {
        if (d == null) return fail("Table " + no + " does not exist");
        if (d.def != null && "1".equals(d.def.getAttribute("disabled"))) return fail("Table " + no + " is disabled");
        return d.bill == null ? fail("Table " + no + " is not open") : null;
    }

    static Bill open(Desk d, String cust, String waiter) {
        Bill b = new Bill();
        b.flow = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++flowSeq);
        b.cust = cust;
        b.waiter = waiter;
        b.openTime = now();
        d.bill = b;
        return b;
    }

    static void close(Desk d) {
        takings = r2(takings + d.bill.paid);
        billsPaid++;
        d.bill = null;
    }

    /** The SaaS MC web pages: the open tables and today's takings. */
    static synchronized String dashboard(String page) {
        StringBuilder t = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(page))
                .append("</title></head><body><h1>").append(esc(store("name"))).append("</h1><table>");
        int open = 0;
        for (Desk d : desks.values())
            if (d.bill != null) {
                open++;
                t.append("<tr><td>").append(esc(d.def == null ? d.no : d.def.getAttribute("name"))).append("</td><td>").append(esc(d.bill.cust))
                        .append("</td><td>").append(money(sums(d.bill, false)[5])).append("</td></tr>");
            }
        return t.append("</table><p>Open tables: ").append(open).append(". Bills paid: ").append(billsPaid).append(", takings ")
                .append(money(takings)).append(".</p></body></html>").toString();
    }

    static double sub(Bill b) {
        double s = 0;
        for (Item i : b.items) s += i.qty * i.price;
        return r2(s);
    }

    /** {sub, disc, member disc, service, small change, total, still to pay} */
    static double[] sums(Bill b, boolean member) {
        double sub = sub(b), mb = 0;
        if (member)
            for (Item i : b.items)
                if (i.food != null && !"M".equals(i.type) && !i.food.getAttribute("MemberPrice").isEmpty())
                    mb += i.qty * Math.max(0, i.price - Double.parseDouble(i.food.getAttribute("MemberPrice")));
        double svc = r2(sub * Double.parseDouble(store("serviceRate")) / 100);
        double raw = r2(sub - b.disc - mb + svc), unit = Double.parseDouble(store("smallUnit"));
        double small = unit > 0 ? r2(raw - Math.floor(raw / unit + 1e-9) * unit) : 0;
        double total = r2(raw - small);
        return new double[]{sub, b.disc, r2(mb), svc, small, total, r2(Math.max(0, total - b.paid))};
    }

    static String amounts(Bill b, boolean member, String endFlow) {
        double[] s = sums(b, member);
        return attrs("ReturnValue", "subamt", money(s[0]), "discamt", money(s[1]), "svsamt", money(s[3]), "salesamt", money(s[0]),
                "ShouldAmt", money(s[6]), "SmallAmt", money(s[4]), "ClientCheckPay", "0", "IsCheckPrint", b.prePrint.isEmpty() ? "0" : "1",
                "PosFlowNo", b.flow, "HavePaidAmt", money(b.paid), "MbDiscAmt", money(s[2]), "ServiceAmt", money(s[3]),
                "StepPayFlowNo", b.stepFlow, "PrePayAmt", b.stepFlow.isEmpty() ? "" : money(b.paid), "PosEndFlowNo", endFlow);
    }

    static String tableRow(Desk d, int order) {
        Bill b = d.bill;
        Element u = b == null ? null : find("cashier", "CashierId", b.waiter);
        double foods = 0, fired = 0;
        if (b != null)
            for (Item i : b.items)
                if (!"M".equals(i.type)) {
                    foods += i.qty;
                    if ("0".equals(i.prt)) fired += i.qty;
                }
        return attrs("Row", "roomno", d.room.getAttribute("no"), "deskNo", d.no, "deskName", d.def.getAttribute("name"),
                "deskCatno", d.def.getAttribute("cat"), "tranFlowno", b == null ? "" : b.flow, "useIndex", b == null ? "0" : "1",
                "CustNumber", b == null ? "" : b.cust, "CustMan", "", "CustWoMan", "", "CustChild", "",
                "PrePrintTime", b == null ? "" : b.prePrint, "PrintTime", "", "disableFlag", "1".equals(d.def.getAttribute("disabled")) ? "1" : "0",
                "salesID", b == null ? "" : b.waiter, "salesName", u == null ? "" : u.getAttribute("CashierName"),
                "OpenDeskTime", b == null ? "" : b.openTime, "foodCount", qty(foods), "OKfoodCount", qty(fired),
                "TotalAmt", b == null ? "0" : money(sums(b, false)[5]), "PrePayAmt", b == null || b.paid == 0 ? "" : money(b.paid),
                "LinkFlowNo", "", "DeskRemark", "", "CustType", "", "LinkSvsAmt", "", "orderNo", order,
                "stepPayFlowNo", b == null ? "" : b.stepFlow, "stepPayAmt", b == null || b.stepFlow.isEmpty() ? "" : money(b.paid));
    }

    static String saleRow(Item i) {
        Element scat = i.food == null ? null : (Element) i.food.getParentNode(), bcat = scat == null ? null : (Element) scat.getParentNode();
        return attrs("Row", "itemseq", i.seq, "pluno", i.no, "pluName", i.name, "unitName", i.food == null ? "" : i.food.getAttribute("UnitName"),
                "itemsize", i.size, "saleQty", qty(i.qty), "SalePrice", money(i.price), "sellWay", i.food == null ? "" : i.food.getAttribute("SellWay"),
                "havePrtFlag", i.prt, "FoodType", i.type, "FlagGroup", i.food == null ? "NNN" : i.food.getAttribute("FlagGroup"),
                "bcatno", bcat == null ? "" : bcat.getAttribute("no"), "bcatname", bcat == null ? "" : bcat.getAttribute("name"),
                "scatno", scat == null ? "" : scat.getAttribute("no"), "scatName", scat == null ? "" : scat.getAttribute("name"),
                "discFlag", i.food == null ? "N" : i.food.getAttribute("DiscFlag"));
    }

    static String receipt(Desk d, String title, boolean member) {
        Bill b = d.bill;
        double[] s = sums(b, member);
        StringBuilder t = new StringBuilder(store("name")).append('\n').append(title).append('\n')
                .append("Table: ").append(d.def == null ? d.no : d.def.getAttribute("name")).append("  Bill: ").append(b.flow).append('\n')
                .append("Opened: ").append(b.openTime).append('\n');
        for (Item i : b.items)
            t.append("M".equals(i.type) ? "  - " : "").append(i.name).append(i.size.isEmpty() ? "" : "(" + i.size + ")").append(i.tastes.isEmpty() ? "" : " [" + i.tastes + "]")
                    .append(" x").append(qty(i.qty)).append("  ").append(money(i.qty * i.price)).append('\n');
        t.append("Subtotal: ").append(money(s[0])).append('\n');
        if (s[1] + s[2] > 0) t.append("Discount: ").append(money(s[1] + s[2])).append('\n');
        t.append("Total: ").append(money(s[5])).append('\n');
        for (String p : b.pays) t.append(p).append('\n');
        return t.append("Paid: ").append(money(b.paid)).append('\n').toString();
    }

    static Item item(Bill b, String seq) {
        for (Item i : b.items) if (String.valueOf(i.seq).equals(seq)) return i;
        return null;
    }

    /** Hurries (wake false) or calls up (wake true) the dishes of a table, or of one food or category on it. */
    static String kitchen(Desk d, String food, String cat, boolean wake) {
        int n = 0;
        for (Item i : d.bill.items) {
            Element scat = i.food == null ? null : (Element) i.food.getParentNode();
            if (food != null && !food.equals(i.no)) continue;
            if (cat != null && (scat == null || !cat.equals(scat.getAttribute("no")) && !cat.equals(((Element) scat.getParentNode()).getAttribute("no"))))
                continue;
            if (wake && "1".equals(i.prt)) {
                i.prt = "0";
                n++;
            } else if (!wake && "0".equals(i.prt)) {
                i.hurried++;
                n++;
            }
        }
        if (n == 0) return fail(wake ? "No dishes are waiting to be called" : "No dishes to hurry");
        return ok((wake ? "Called up " : "Hurried ") + n + " dish(es)", null, null);
    }

    static {
        HANDLERS.put("CheckServerStatus", c -> {
            if (!c.get("DogPass").equals(store("dogPass"))) return fail("Wrong store password");
            return reply(0, "", text(store("dbVer")), attrs("ParaList", "ServerDogNo", c.get("DogNo"), "ServerVer", store("serverVer"),
                    "AppSerialId", store("appSerialId")), null);
        });
        Handler login = c -> {
            if (!c.get("DogPass").equals(store("dogPass"))) return fail("Wrong store password");
            return ok("Logged in", text(user(c.get("UserID"), c.get("UserPass")).getAttribute("CashierName")), null);
        };
        HANDLERS.put("wxFwzlUserLogIn", login);
        HANDLERS.put("Login", login);
        HANDLERS.put("GetRoomInfo", c -> {
            StringBuilder rows = new StringBuilder();
            for (Element r : StubServer.all("room")) rows.append(attrs("Row", "roomno", r.getAttribute("no"), "roomName", r.getAttribute("name")));
            return ok("", null, rows.toString());
        });
        HANDLERS.put("GetDeskStateInfo", c -> {
            StringBuilder rows = new StringBuilder();
            int order = 0;
            for (Desk d : desks.values()) {
                if (d.def == null) continue;
                order++;
                String room = c.get("RoomNo"), no = c.get("DeskNo");
                if (!room.isEmpty() && !room.equals(d.room.getAttribute("no")) && !room.equals(d.no)) continue;
                if (!no.isEmpty() && !no.equals(d.no) && !no.equals(d.def.getAttribute("cat"))) continue;
                rows.append(tableRow(d, order));
            }
            return ok("", null, rows.toString());
        });
        HANDLERS.put("KaiTai", c -> {
            Desk d = desk(c, "DeskNo");
            String err = closedDesk(d, c.get("DeskNo"));
            if (err == null) return fail("Table " + c.get("DeskNo") + " is already open");
            if (d == null || d.def != null && "1".equals(d.def.getAttribute("disabled"))) return err;
            if (c.get("CustCount").isEmpty() || Double.parseDouble(c.get("CustCount")) < 1) return fail("Give the number of guests");
            Bill b = open(d, c.get("CustCount"), c.get("WaiterMan"));
            return ok("Table " + d.no + " opened", text(b.flow), null);
        });
        onBill("EditDesk", (c, d) -> {
            if (!c.get("CustCount").isEmpty()) d.bill.cust = c.get("CustCount");
            if (!c.get("WaiterMan").isEmpty()) d.bill.waiter = c.get("WaiterMan");
            return ok("Table " + d.no + " changed", null, null);
        });
        HANDLERS.put("ChangeDesk", c -> {
            Desk s = desk(c, "SourceDeskNo"), t = desks.get(c.get("DestDeskNo"));
            String err = closedDesk(s, c.get("SourceDeskNo"));
            if (err != null) return err;
            if (t == null || t.def == null || "1".equals(t.def.getAttribute("disabled"))) return fail("Table " + c.get("DestDeskNo") + " cannot be used");
            if (t.bill != null) return fail("Table " + t.no + " is already open");
            t.bill = s.bill;
            s.bill = null;
            return ok("Moved table " + s.no + " to " + t.no, null, null);
        });
        HANDLERS.put("MergeDesk", c -> {
            Desk s = desk(c, "SourceDeskNo"), t = desks.get(c.get("DestDeskNo"));
            String err = closedDesk(s, c.get("SourceDeskNo"));
            if (err == null) err = closedDesk(t, c.get("DestDeskNo"));
            if (err != null) return err;
            if (s == t) return fail("Cannot merge a table into itself");
            Map<Integer, Integer> seqs = new HashMap<>();
            for (Item i : s.bill.items) {
                seqs.put(i.seq, ++t.bill.seq);
                i.seq = t.bill.seq;
                if (i.suitOf > 0) i.suitOf = seqs.get(i.suitOf);
                t.bill.items.add(i);
            }
            t.bill.paid = r2(t.bill.paid + s.bill.paid);
            t.bill.pays.addAll(s.bill.pays);
            t.bill.disc = r2(t.bill.disc + s.bill.disc);
            s.bill = null;
            return ok("Merged table " + s.no + " into " + t.no, null, null);
        });
        onBill("CancelDesk", (c, d) -> {
            if (!d.bill.items.isEmpty()) return fail("Table " + d.no + " has dishes; return them first");
            if (d.bill.paid > 0) return fail("Table " + d.no + " has payments");
            d.bill = null;
            return ok("Table " + d.no + " cancelled", null, null);
        });
        for (boolean wake : new boolean[]{false, true}) {
            String w = wake ? "WakeUp" : "Hurry";
            onBill("Desk" + w, (c, d) -> kitchen(d, null, null, wake));
            onBill("Food" + w, (c, d) -> kitchen(d, c.get("FoodNo"), null, wake));
            onBill("Cat" + w, (c, d) -> kitchen(d, null, c.get("CatNo"), wake));
        }
        onBill("ConfirmQty", (c, d) -> {
            Item i = item(d.bill, c.get("ItemSeq"));
            if (i == null || !c.get("FoodNo").isEmpty() && !c.get("FoodNo").equals(i.no)) return fail("Dish " + c.get("ItemSeq") + " is not on the bill");
            double q = Double.parseDouble(c.get("FoodQty"));
            if (q <= 0) return fail("Quantity must be above 0");
            i.qty = q;
            return ok(i.name + " quantity set to " + qty(q), null, null);
        });
        onBill("ReturnFood", (c, d) -> {
            Item i = item(d.bill, c.get("ItemSeq"));
            if (i == null || "M".equals(i.type) || !c.get("FoodNo").isEmpty() && !c.get("FoodNo").equals(i.no))
                return fail("Dish " + c.get("ItemSeq") + " is not on the bill");
            double q = Double.parseDouble(c.get("FoodQty"));
            if (q <= 0 || q > i.qty + 1e-9) return fail("Return quantity must be between 0 and " + qty(i.qty));
            if (c.get("ReturnReason").isEmpty()) return fail("Give a reason for the return");
            double left = r2(i.qty - q);
            for (Item m : new ArrayList<>(d.bill.items))
                if (m.suitOf == i.seq) {
                    m.qty = r2(m.qty * left / i.qty);
                    if (left == 0) d.bill.items.remove(m);
                }
            i.qty = left;
            if (left == 0) d.bill.items.remove(i);
            return ok("Returned " + qty(q) + " " + i.name, null, null);
        });
        onBill("GetDeskSaleList", (c, d) -> {
            StringBuilder rows = new StringBuilder();
            for (Item i : d.bill.items) if (!i.stepPaid) rows.append(saleRow(i));
            return ok("", null, rows.toString());
        });
        onBill("GetDeskPaymentInfo", (c, d) -> ok("", amounts(d.bill, c.yes("UseMemberPrice"), ""), null));
        onBill("DeskDiscount", (c, d) -> {
            Element od = (Element) c.x.getElementsByTagName("OrderDisc").item(0);
            if (od == null) return fail("No discount given");
            Element auth = find("cashier", "CashierId", od.getAttribute("AuthId"));
            if (auth == null) return fail("Unknown authoriser " + od.getAttribute("AuthId"));
            double sub = sub(d.bill), able = 0, v = Double.parseDouble(od.getAttribute("DiscValue")), disc;
            for (Item i : d.bill.items) if (i.food != null && "Y".equals(i.food.getAttribute("DiscFlag"))) able += i.qty * i.price;
            if ("P".equals(od.getAttribute("DiscType"))) {
                if (v < 0 || v > 100) return fail("Discount percent must be 0 to 100");
                disc = r2(able * (100 - v) / 100);
            } else {
                if (v < 0 || v > sub) return fail("Amount to pay must be 0 to " + money(sub));
                disc = r2(sub - v);
            }
            if (sub > 0 && (sub - disc) * 100 / sub < Double.parseDouble(auth.getAttribute("DiscAmt")) - 1e-9)
                return fail("Discount is beyond what " + auth.getAttribute("CashierName") + " may give");
            d.bill.disc = disc;
            return ok("Discount " + money(disc), amounts(d.bill, false, ""), null);
        });
        onBill("PrintDeskBill", (c, d) -> {
            d.bill.prePrint = now();
            String text = receipt(d, "Pre-bill", false);
            return ok("NeedResultDataList".equals(c.get("PrintDriverName")) ? text : "Sent to printer " + c.get("PrintDriverName"), null, null);
        });
        HANDLERS.put("PayDesk", c -> {
            String uf = c.get("uniqueFlowNo");
            if (!uf.isEmpty() && paidFlows.containsKey(uf)) return ok("Paid", paidFlows.get(uf), null);
            Desk d = desk(c, "DeskNo");
            String err = closedDesk(d, c.get("DeskNo"));
            if (err != null) return err;
            Bill b = d.bill;
            boolean member = c.yes("UseMemberPrice"), step = "StepPay".equals(c.get("CommandExt"));
            double sum = 0;
            List<String> lines = new ArrayList<>();
            for (Element p : c.rows("OrderPay")) {
                // The app's own codes (app="...") or "SC" and the store's pay number, e.g. SC01.
                Element way = find("payway", "app", p.getAttribute("PayNo"));
                if (way == null) way = find("payway", "PayNo", p.getAttribute("PayNo").replaceFirst("^SC", ""));
                if (way == null) way = find("apppay", "app", p.getAttribute("PayNo"));
                if (way == null) return fail("Unknown payment method " + p.getAttribute("PayNo"));
                // PayAmt is what the payment covers; ChangeAmt is only the change handed back.
                double amt = Double.parseDouble(p.getAttribute("PayAmt"));
                sum += amt;
                lines.add(way.getAttribute("PayName") + ": " + money(amt));
            }
            // A check (before the app takes a payment) only asks whether the table can be paid this way.
            if (c.yes("CheckOnly")) return ok("", amounts(b, member, ""), null);
            double due = sums(b, member)[6];
            if (!step && sum < due - 0.001) return fail("Payment is short by " + money(due - sum));
            b.paid = r2(b.paid + sum);
            if (step && sum >= due - 0.001) for (Item i : b.items) i.stepPaid = true;
            b.pays.addAll(lines);
            if (step && b.stepFlow.isEmpty()) b.stepFlow = b.flow + "S";
            String text = receipt(d, "Receipt", member);
            String value = amounts(b, member, step ? "" : b.flow);
            if (!step) close(d);
            if (!uf.isEmpty()) paidFlows.put(uf, value);
            return ok("NeedResultDataList".equals(c.get("PrintDriverName")) ? text : "Paid", value, null);
        });
        onBill("EndStepDesk", (c, d) -> {
            double due = sums(d.bill, false)[6];
            if (due > 0.001) return fail("Still to pay: " + money(due));
            close(d);
            return ok("Bill finished", null, null);
        });
        HANDLERS.put("wxOrderPack", c -> {
            Desk d = desk(c, "DeskNo");
            String err = closedDesk(d, c.get("DeskNo"));
            if (d == null || d.def != null && "1".equals(d.def.getAttribute("disabled"))) return err;
            List<Item> add = new ArrayList<>();
            Map<String, Item> bySeq = new HashMap<>();
            StringBuilder soldOut = new StringBuilder();
            for (Element r : c.rows("OrderDetail")) {
                Element f = find("food", "FoodNo", r.getAttribute("foodNo"));
                boolean temp = "Y".equals(r.getAttribute("TempFoodFlag"));
                if (f == null && !temp) return fail("Dish " + r.getAttribute("foodNo") + " is not on the menu");
                Item owner = bySeq.get(r.getAttribute("SuitIndex"));
                if (!"0".equals(r.getAttribute("SuitIndex")) && !r.getAttribute("SuitIndex").isEmpty() && owner == null) continue;
                if (f != null && "Y".equals(f.getAttribute("sellout"))) {
                    soldOut.append(soldOut.length() == 0 ? "" : ",").append(f.getAttribute("FoodName"));
                    continue;
                }
                Item i = new Item();
                i.food = f;
                i.no = r.getAttribute("foodNo");
                i.name = f == null ? r.getAttribute("foodName") : f.getAttribute("FoodName");
                i.size = r.getAttribute("ItemSize");
                i.type = f != null && "S".equals(f.getAttribute("FoodType")) && owner == null ? "S" : owner != null ? "M" : "";
                i.qty = Double.parseDouble(r.getAttribute("SaleQty"));
                if (i.qty <= 0) return fail(i.name + ": quantity must be above 0");
                i.prt = r.getAttribute("PrintState").isEmpty() ? "0" : r.getAttribute("PrintState");
                i.tastes = (r.getAttribute("TasteDef") + " " + r.getAttribute("TasteManual")).trim();
                Element size = f == null ? null : size(f, i.size);
                if (owner != null || temp || "Y".equals(f.getAttribute("CurrPriceFlag")))
                    i.price = r.getAttribute("SalePrice").isEmpty() ? 0 : Double.parseDouble(r.getAttribute("SalePrice"));
                else i.price = Double.parseDouble(size != null ? size.getAttribute("SalePrice") : f.getAttribute("SalePrice1"));
                i.suitOf = owner == null ? 0 : owner.seq;
                if (owner == null) bySeq.put(r.getAttribute("ItemSeq"), i);
                i.seq = -add.size() - 1;
                add.add(i);
            }
            if (add.isEmpty() && soldOut.length() == 0) return fail("No dishes in the order");
            String msg = soldOut.length() > 0 ? "因沽清未成功品项: " + soldOut : "Order sent";
            if (c.yes("CheckOnly") || add.isEmpty()) return ok(msg, null, null);
            Bill b = d.bill != null ? d.bill : open(d, c.get("CustCount"), c.get("WaiterMan"));
            if (c.yes("QuickMode")) b.quickFlow = c.get("UniqueFlowNo");
            Map<Integer, Integer> seqs = new HashMap<>();
            for (Item i : add) {
                seqs.put(i.seq, ++b.seq);
                i.seq = b.seq;
                if (i.suitOf != 0) i.suitOf = seqs.get(i.suitOf);
                b.items.add(i);
            }
            // A device that prints itself gets the order ticket back.
            return ok(msg, text("NeedResultDataList".equals(c.get("PrintDriverName")) ? receipt(d, "Order", false) : b.flow), null);
        });
    }

    private static Element size(Element food, String size) {
        for (Node n = food.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "size".equals(n.getNodeName()) && size.equals(((Element) n).getAttribute("ItemSize"))) return (Element) n;
        return null;
    }
}
