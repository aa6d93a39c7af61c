// Stand-in for the app's servers: the online pay gateway (pay/<Channel>.ashx): QR and barcode trades, query, close and refund, kept in memory.
package stub;

import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.md5;
import static stub.StubServer.store;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Keeps online-pay trades in memory, keyed by the app's out trade no. gateway takes the channel
 * from the path's file name. It rejects an ActionCmd not in SIGNED, a dogNo other than the
 * store's, or an MD5 sign that does not match the command's fields sorted by name. It then creates
 * a QR or barcode trade, or queries, closes or refunds an existing trade of the same channel. scan
 * marks a QR trade paid. reply builds every JSON answer, with money giving two decimals. reset,
 * gateway and scan are synchronized on the class.
 */
final class Pay {

    static final class Trade {
        String channel, out, tradeNo, code, payUrl;
        double total, refunded;
        boolean paid, closed;
    }

    /** Trades by the app's out trade no. */
    static final Map<String, Trade> trades = new LinkedHashMap<>();
    private static int seq;

    /** The fields PayClient signs for each ActionCmd; the key is the placeholder the app's code carries. */
    private static final Map<String, String[]> SIGNED = Map.of(
            "QRCODE", new String[]{"body", "cuid", "dogNo", "member", "subject", "total"},
            "BarCode", new String[]{"body", "cuid", "dogNo", "dynamicId", "member", "subject", "total"},
            "Query2", new String[]{"cuid", "cuidold", "dogNo", "out"},
            "Query2-Face", new String[]{"cuid", "cuidold", "dogNo", "out"},
            "close", new String[]{"cuid", "cuidold", "dogNo", "out"},
            "refund2", new String[]{"amount", "cuid", "cuidold", "dogNo", "out", "reason"});
    private static final String SIGN_KEY = "&key=<SIGN_KEY>";

    static synchronized void reset() {
        trades.clear();
    }

    static String reply(boolean ok, String msg, Trade t, Object... extra) {
        Map<String, Object> val = new LinkedHashMap<>();
        if (t != null) {
            val.putAll(map("OutTradeNo", t.out, "TradeNo", t.tradeNo, "TotalFee", money(t.total),
                    "ReceiptAmount", money(t.total - t.refunded), "IsPaySuccess", t.paid, "IsClosed", t.closed,
                    "IsPayProcessing", !t.paid && !t.closed));
        }
        val.putAll(map(extra));
        return json(map("ResultCode", ok ? "1" : "0", "ResultMsg", msg, "ResultVal", val));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static synchronized String gateway(String host, String path, Map<String, String> q) throws Exception {
        String channel = path.substring(path.lastIndexOf('/') + 1).replace(".ashx", "");
        String cmd = q.getOrDefault("ActionCmd", "");
        String[] signed = SIGNED.get(cmd);
        if (signed == null) return reply(false, "Unsupported ActionCmd " + cmd, null);
        String dogNo = q.getOrDefault("dogNo", "");
        if (!dogNo.equals(store("dogNo")) && !dogNo.equals(store("saas"))) return reply(false, "Merchant " + dogNo + " is not registered", null);
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String k : signed) sorted.put(k, q.getOrDefault(k, ""));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        if (!md5(s.toString().toLowerCase() + SIGN_KEY).equalsIgnoreCase(q.getOrDefault("sign", ""))) return reply(false, "Bad signature", null);

        if (cmd.equals("QRCODE") || cmd.equals("BarCode")) {
            String out = q.getOrDefault("outTradeNo", "");
            double total = parse(q.get("total"));
            if (out.isEmpty()) return reply(false, "No out trade no", null);
            if (trades.containsKey(out)) return reply(false, "Trade " + out + " already exists", trades.get(out));
            if (!(total > 0)) return reply(false, "Invalid amount " + q.get("total"), null);
            Trade t = new Trade();
            t.channel = channel;
            t.out = out;
            t.tradeNo = "GW" + (++seq);
            t.total = total;
            trades.put(out, t);
            if (cmd.equals("QRCODE")) {
                t.payUrl = "https://" + host + "/pay/scan?out=" + URLEncoder.encode(out, StandardCharsets.UTF_8);
                return reply(true, "Scan the code to pay " + money(total), t, "ClientTradeNo", q.get("cuid"),
                        "QrCode", URLEncoder.encode(t.payUrl, StandardCharsets.UTF_8), "PicUrl", qrPng(t.payUrl));
            }
            t.code = q.getOrDefault("dynamicId", "");
            if (!codeFits(channel, t.code)) {
                t.closed = true;
                return reply(false, "Payment code " + t.code + " is not valid for " + channel, t);
            }
            t.paid = true;
            return reply(true, "Paid " + money(total), t, "ClientTradeNo", q.get("cuid"));
        }

        Trade t = trades.get(q.getOrDefault("out", ""));
        if (t == null || !t.channel.equals(channel)) return reply(false, "Trade " + q.get("out") + " not found", null);
        switch (cmd) {
            case "close":
                if (t.paid) return reply(true, "Trade is paid and cannot be closed", t);
                t.closed = true;
                return reply(true, "Trade closed", t);
            case "refund2":
                double amount = parse(q.get("amount"));
                if (!t.paid) return reply(false, "Trade is not paid", t);
                if (!(amount > 0) || amount > t.total - t.refunded + 0.001) return reply(false, "Refund amount " + q.get("amount") + " exceeds what is left", t);
                t.refunded += amount;
                return reply(true, "Refunded " + money(amount), t, "FundChange", money(amount));
            default:
                return reply(true, t.paid ? (t.refunded > 0 ? "Refunded" : "Paid") : t.closed ? "Trade closed" : "Waiting for the customer to pay", t);
        }
    }

    /** A customer paying the QR trade: the URL its code carries. */
    static synchronized String scan(Map<String, String> q) {
        Trade t = trades.get(q.getOrDefault("out", ""));
        if (t == null || t.payUrl == null) return "Trade not found";
        if (t.closed) return "Trade closed";
        if (t.paid) return "Already paid";
        t.paid = true;
        return "Paid " + money(t.total);
    }

    /** Official channels take only their own wallet's codes; the others take both. */
    static boolean codeFits(String channel, String code) {
        boolean wx = code.matches("1\\d{17,18}"), ali = code.matches("(2[5-9]|30)\\d{14,22}");
        if (channel.equals("Alipay")) return ali;
        if (channel.equals("WxNativePay")) return wx;
        return wx || ali;
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(b.toByteArray());
    }
}
