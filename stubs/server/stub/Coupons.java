// Stand-in for the app's servers: the coupon gateway (Meituan and Douyin coupons) and SaaS coupons, used state in memory.
package stub;

import static stub.Api.SAAS;
import static stub.Api.rslt;
import static stub.StubServer.all;
import static stub.StubServer.find;
import static stub.StubServer.map;
import static stub.StubServer.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

final class Coupons {

    /** Meituan: receipt code -> consumed coupon codes. Douyin: certificate code -> verify id; verify id -> certificate; token -> order code. SaaS: coupon -> used amount. */
    static final Map<String, List<String>> mtUsed = new HashMap<>();
    static final Map<String, String> dyVerified = new HashMap<>(), dyByVerifyId = new HashMap<>(), dyTokens = new HashMap<>();
    static final Map<String, Double> saasUsed = new HashMap<>();
    static int seq;

    static synchronized void reset() {
        mtUsed.clear();
        dyVerified.clear();
        dyByVerifyId.clear();
        dyTokens.clear();
        saasUsed.clear();
        for (Element c : all("saascoupon")) saasUsed.put(c.getAttribute("CpBarcode"), Double.parseDouble(c.getAttribute("CpUsedAmt")));
        seq = 0;
    }

    static int num(Map<String, String> q, String k) {
        try {
            return Integer.parseInt(q.getOrDefault(k, ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- Meituan

    static int mtLeft(Element c) {
        return Integer.parseInt(c.getAttribute("count")) - mtUsed.getOrDefault(c.getAttribute("code"), List.of()).size();
    }

    static Object mtPrepare(Element c) {
        return map("result", 0, "minConsume", Integer.parseInt(c.getAttribute("minConsume")), "dealTitle", c.getAttribute("dealTitle"),
                "dealPrice", Double.parseDouble(c.getAttribute("dealPrice")), "dealValue", Double.parseDouble(c.getAttribute("dealValue")),
                "couponBuyPrice", Double.parseDouble(c.getAttribute("dealPrice")), "thirdProductId", c.getAttribute("thirdProductId"),
                "couponCode", c.getAttribute("code"), "vourcher", Boolean.parseBoolean(c.getAttribute("voucher")), "count", mtLeft(c),
                "dealBeginTime", "2024-01-01", "couponEndTime", "2030-12-31", "message", "");
    }

    /** The receipt a coupon code belongs to: the receipt code itself or one of its consumed coupon codes. */
    static Element mtReceipt(String code) {
        for (Element c : all("mtcoupon"))
            if (c.getAttribute("code").equals(code) || mtUsed.getOrDefault(c.getAttribute("code"), List.of()).contains(code)) return c;
        return null;
    }

    // ---- Douyin

    static Element dyOrder(String code, String url) {
        for (Element c : all("dycoupon"))
            if (!code.isEmpty() && c.getAttribute("code").equals(code) || !url.isEmpty() && c.getAttribute("url").equals(url)) return c;
        return null;
    }

    static List<String> dyCerts(Element c) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= Integer.parseInt(c.getAttribute("certs")); i++) l.add(c.getAttribute("code") + "E" + i);
        return l;
    }

    static Object dyCert(Element c, String code) {
        long original = Long.parseLong(c.getAttribute("original")), pay = Long.parseLong(c.getAttribute("pay"));
        return map("encrypted_code", code, "expire_time", 1924905600L,
                "sku", map("sku_id", "SKU" + c.getAttribute("code"), "third_sku_id", c.getAttribute("third_sku_id"), "title", c.getAttribute("title"),
                        "market_price", original, "groupon_type", Integer.parseInt(c.getAttribute("groupon_type")), "sold_start_time", 1704067200L, "account_id", "DYSTORE"),
                "amount", map("original_amount", original, "pay_amount", pay, "ticket_amount", 0, "coupon_pay_amount", pay,
                        "platform_discount_amount", 0, "payment_discount_amount", 0, "merchant_ticket_amount", 0));
    }

    static Map<String, Object> dyBase() {
        return map("biz_code", 0, "biz_msg", "", "gateway_code", 0, "gateway_msg", "", "logid", UUID.randomUUID().toString());
    }

    // ---- SaaS coupons

    static Map<String, Object> saasCoupon(Element c) {
        Map<String, Object> m = obj(c);
        m.put("CpUsedAmt", saasUsed.get(c.getAttribute("CpBarcode")));
        return m;
    }

    static double saasLeft(Element c) {
        return Pos.r2(Double.parseDouble(c.getAttribute("CpCardAmt")) - saasUsed.get(c.getAttribute("CpBarcode")));
    }

    static {
        SAAS.put("MTCouponPrepare", q -> {
            Element c = find("mtcoupon", "code", q.getOrDefault("couponCode", ""));
            if (c == null) return rslt(null, "Coupon " + q.get("couponCode") + " does not exist");
            if (mtLeft(c) == 0) return rslt(null, "Coupon " + q.get("couponCode") + " has been used");
            return rslt(mtPrepare(c), null);
        });
        SAAS.put("MTCouponConsume", q -> {
            Element c = find("mtcoupon", "code", q.getOrDefault("couponCode", ""));
            if (c == null) return rslt(null, "Coupon " + q.get("couponCode") + " does not exist");
            int n = num(q, "count");
            if (n < Math.max(1, Integer.parseInt(c.getAttribute("minConsume"))) || n > mtLeft(c))
                return rslt(null, "Count must be between " + c.getAttribute("minConsume") + " and " + mtLeft(c));
            List<String> used = mtUsed.computeIfAbsent(c.getAttribute("code"), k -> new ArrayList<>()), codes = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                String code = c.getAttribute("code") + "-" + (++seq);
                used.add(code);
                codes.add(code);
            }
            return rslt(map("result", 0, "poiid", "MTPOI", "couponCodes", codes, "dealTitle", c.getAttribute("dealTitle"),
                    "orderId", q.getOrDefault("eOrderId", ""), "dealValue", Double.parseDouble(c.getAttribute("dealValue"))), null);
        });
        SAAS.put("MTCouponCancel", q -> {
            String code = q.getOrDefault("couponCode", "");
            Element c = mtReceipt(code);
            List<String> used = c == null ? null : mtUsed.get(c.getAttribute("code"));
            if (used == null || used.isEmpty()) return rslt(null, "Coupon " + code + " has not been used");
            if (code.equals(c.getAttribute("code"))) used.clear();
            else used.remove(code);
            return rslt("", null);
        });
        SAAS.put("DYCouponPrepareV2", q -> {
            Element c = dyOrder(q.getOrDefault("couponCode", ""), q.getOrDefault("qrCode", ""));
            if (c == null) return rslt(null, "Coupon " + q.get("couponCode") + q.get("qrCode") + " does not exist");
            List<Object> certs = new ArrayList<>();
            for (String code : dyCerts(c)) if (!dyVerified.containsKey(code)) certs.add(dyCert(c, code));
            if (certs.isEmpty()) return rslt(null, "Coupon " + c.getAttribute("code") + " has been used");
            String token = UUID.randomUUID().toString().replace("-", "");
            dyTokens.put(token, c.getAttribute("code"));
            return rslt(map("base", dyBase(), "data", map("certificates", certs, "verify_token", token)), null);
        });
        SAAS.put("DYCouponConsumeV2", q -> {
            Element c = find("dycoupon", "code", dyTokens.getOrDefault(q.getOrDefault("verifyToken", ""), ""));
            if (c == null) return rslt(null, "Verify token is not valid; scan the coupon again");
            List<Object> results = new ArrayList<>();
            int ok = 0;
            for (String code : q.getOrDefault("encryptedCodeStr", "").split("-")) {
                boolean fresh = dyCerts(c).contains(code) && !dyVerified.containsKey(code);
                String vid = fresh ? "V" + (++seq) : "";
                if (fresh) {
                    dyVerified.put(code, vid);
                    dyByVerifyId.put(vid, code);
                    ok++;
                }
                results.add(map("result", fresh ? 0 : 1, "msg", fresh ? "" : "Certificate " + code + " has been used", "verify_id", vid,
                        "order_id", "DY" + c.getAttribute("code"), "origin_code", code, "code", code, "account_id", "DYSTORE", "certificate_id", "C" + code));
            }
            if (ok == 0) return rslt(null, "Coupon " + c.getAttribute("code") + " has been used");
            return rslt(map("base", dyBase(), "data", map("verify_results", results)), null);
        });
        SAAS.put("DYCouponCancelV2", q -> {
            String code = dyByVerifyId.remove(q.getOrDefault("verifyId", ""));
            if (code == null) return rslt(null, "Verification " + q.get("verifyId") + " does not exist");
            dyVerified.remove(code);
            return rslt("", null);
        });
        SAAS.put("DYCouponBatchCancelV2", q -> {
            List<String> ids = Arrays.asList(q.getOrDefault("verifyIds", "").split("-"));
            for (String id : ids) if (!dyByVerifyId.containsKey(id)) return rslt(null, "Verification " + id + " does not exist");
            for (String id : ids) dyVerified.remove(dyByVerifyId.remove(id));
            return rslt("", null);
        });
        SAAS.put("GetSaaSCouponList", q -> {
            Element c = find("saascoupon", "CpBarcode", q.getOrDefault("couponNo", ""));
            if (c == null) return rslt(null, "Coupon " + q.get("couponNo") + " does not exist");
            if (saasLeft(c) < 0.005) return rslt(null, "Coupon " + q.get("couponNo") + " has been used");
            return rslt(List.of(saasCoupon(c)), null);
        });
        SAAS.put("CheckSaaSCoupon", q -> {
            Element c = find("saascoupon", "CpBarcode", q.getOrDefault("couponNo", ""));
            if (c == null) return rslt(null, "Coupon " + q.get("couponNo") + " does not exist");
            double amt = Double.parseDouble(q.getOrDefault("checkAmt", "0"));
            if (amt <= 0 || amt > saasLeft(c) + 1e-9) return rslt(null, "Coupon balance is " + Pos.money(saasLeft(c)));
            saasUsed.put(c.getAttribute("CpBarcode"), Pos.r2(saasUsed.get(c.getAttribute("CpBarcode")) + amt));
            return rslt("", null);
        });
        SAAS.put("UnCheckSaaSCoupon", q -> {
            Element c = find("saascoupon", "CpBarcode", q.getOrDefault("couponNo", ""));
            if (c == null) return rslt(null, "Coupon " + q.get("couponNo") + " does not exist");
            double amt = Double.parseDouble(q.getOrDefault("checkAmt", "0")), used = saasUsed.get(c.getAttribute("CpBarcode"));
            if (amt <= 0 || amt > used + 1e-9) return rslt(null, "Coupon " + q.get("couponNo") + " has not been used for " + Pos.money(amt));
            saasUsed.put(c.getAttribute("CpBarcode"), Pos.r2(used - amt));
            return rslt("", null);
        });
    }
}
