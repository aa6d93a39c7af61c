// Stand-in for the app's servers: member cards (SaaS card API and the cloud WeChat card trade page), balances in memory.
package stub;

import static stub.Api.SAAS;
import static stub.Api.rslt;
import static stub.StubServer.all;
import static stub.StubServer.esc;
import static stub.StubServer.find;
import static stub.StubServer.map;
import static stub.StubServer.obj;
import static stub.StubServer.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public final class Cards {

    /** Card -> balance; charge flow number -> {card, amount}. */
    static final Map<String, Double> balances = new HashMap<>();
    static final Map<String, Object[]> charges = new HashMap<>();
    static int seq;

    static synchronized void reset() {
        balances.clear();
        charges.clear();
        seq = 0;
        for (Element c : all("card")) balances.put(c.getAttribute("CardID"), Double.parseDouble(c.getAttribute("CardCurrAmt")));
    }

    /** The text of the last SMS the app had sent to this mobile number (a test reads the verification code from it). */
    public static String lastSms(String mobile) {
        synchronized (Api.class) {
            for (int i = Api.sms.size() - 1; i >= 0; i--) if (mobile.equals(Api.sms.get(i).get("mobile"))) return Api.sms.get(i).get("content");
        }
        return null;
    }

    static Map<String, Object> card(Element c) {
        Map<String, Object> m = obj(c);
        m.put("CardCurrAmt", balances.get(c.getAttribute("CardID")));
        return m;
    }

    /** Charges a card once per flow number; returns the error, or null. */
    static String charge(Element c, String flow, String amount) {
        if (charges.containsKey(flow)) return null;
        double amt = Double.parseDouble(amount), left = balances.get(c.getAttribute("CardID"));
        if (amt <= 0) return "Amount must be above 0";
        if (amt > left + 1e-9) return "Balance is not enough: " + Pos.money(left);
        balances.put(c.getAttribute("CardID"), Pos.r2(left - amt));
        charges.put(flow, new Object[]{c.getAttribute("CardID"), amt});
        return null;
    }

    static String refund(String flow) {
        Object[] ch = charges.remove(flow);
        if (ch == null) return "Payment " + flow + " does not exist";
        balances.put((String) ch[0], Pos.r2(balances.get(ch[0]) + (Double) ch[1]));
        return null;
    }

    /** The cloud WeChat card trade page (cmd cardPayS pays, cardPayR refunds); answers Pospay XML, ResultCode 1 is success. */
    static String trade(Map<String, String> q) {
        synchronized (Api.class) {
            return tradeLocked(q);
        }
    }

    private static String tradeLocked(Map<String, String> q) {
        String err;
        String val = "";
        Element c = find("card", "wx", q.getOrDefault("card", ""));
        if (!store("dogNo").equals(q.get("partner"))) err = "Unknown partner " + q.get("partner");
        else if (c == null || q.get("card").isEmpty()) err = "Card " + q.get("card") + " does not exist";
        else if ("cardPayS".equals(q.get("cmd"))) {
            String cuid = "CU" + (++seq);
            err = charge(c, cuid, q.getOrDefault("total", "0"));
            val = cuid + "|" + Pos.money(balances.get(c.getAttribute("CardID")));
        } else if ("cardPayR".equals(q.get("cmd"))) {
            err = refund(q.getOrDefault("cuid", ""));
        } else err = "Unsupported cmd " + q.get("cmd");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Pospay><ResultCode>" + (err == null ? 1 : 0) + "</ResultCode><ResultMsg>"
                + esc(err == null ? "Paid" : err) + "</ResultMsg><ResultVal>" + esc(val) + "</ResultVal></Pospay>";
    }

    static {
        SAAS.put("SearchCardInfo", q -> {
            String key = q.getOrDefault("cardInfo", "");
            List<Object> l = new ArrayList<>();
            for (Element c : all("card"))
                if (!key.isEmpty() && (key.equals(c.getAttribute("CardID")) || key.equals(c.getAttribute("MbNo")) || key.equals(c.getAttribute("MbMobile"))))
                    l.add(map("MbNo", c.getAttribute("MbNo"), "MbName", c.getAttribute("MbName"), "CardID", c.getAttribute("CardID"),
                            "CardType", c.getAttribute("CardType"), "Mobile", c.getAttribute("MbMobile"), "SellWay", c.getAttribute("SellWay")));
            return l.isEmpty() ? rslt(null, "No card found for " + key) : rslt(l, null);
        });
        SAAS.put("V2CardInfo", q -> {
            Element c = find("card", "CardID", q.getOrDefault("cardId", ""));
            return c == null ? rslt(null, "Card " + q.get("cardId") + " does not exist") : rslt(card(c), null);
        });
        SAAS.put("V2CardS", q -> {
            Element c = find("card", "CardID", q.getOrDefault("cardId", ""));
            if (c == null) return rslt(null, "Card " + q.get("cardId") + " does not exist");
            String err = charge(c, q.getOrDefault("clientFlowNo", ""), q.getOrDefault("totalFee", "0"));
            if (err != null) return rslt(null, err);
            return StubServer.json(map("Success", true, "BizCode", 200, "Message", "Paid " + Pos.money(Double.parseDouble(q.get("totalFee"))), "Data", card(c)));
        });
        SAAS.put("V2CardRefund", q -> {
            Element c = find("card", "CardID", q.getOrDefault("cardId", ""));
            if (c == null) return rslt(null, "Card " + q.get("cardId") + " does not exist");
            String err = refund(q.getOrDefault("orgClientFlowNo", ""));
            return err != null ? rslt(null, err) : rslt(card(c), null);
        });
    }
}
