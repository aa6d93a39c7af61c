/*
 * Maps a payment route to a new PayChannel adapter. There are three lookups: by
 * OnlinePaywayChannel plus a Wx flag, by a short channel code string, and by a Payway value;
 * useWxQrcode separately tells whether a Payway's QR flow is the Wx kind. Each call builds a fresh
 * adapter, and the overloads that take no PayClient argument create a new PayClient as well.
 * Unmatched input, including null, yields null, so callers must check the result.
 */
package app.pay2;

import com.telvebex.core.enums.OnlinePaywayChannel;
import com.telvebex.core.enums.Payway;

import pay.adapter.AlipayChannel;
import pay.adapter.CsrcBankpayChannel;
import pay.adapter.DuolabaoChannel;
import pay.adapter.LakalaChannel;
import pay.adapter.LeshuaChannel;
import pay.adapter.PangdingChannel;
import pay.adapter.SaobeiChannel;
import pay.adapter.TianqueChannel;
import pay.adapter.WxpayChannel;
import pay.adapter.YsepayPayAdapter;
import pay.adapter.YufengpayPayAdapter;
import pay.api.PayChannel;

public class PayServiceFactory {
    /**
     * Convenience overload: the same mapping as the three-argument version, with a new PayClient.
     */
    public static PayChannel GetPayServiceByOnlinePaywayChannel(OnlinePaywayChannel onlinePaywayChannel, boolean isWxWay) {
        return GetPayServiceByOnlinePaywayChannel(onlinePaywayChannel, isWxWay, new PayClient());
    }

    /**
     * Matches exact, case-sensitive codes, e.g. "SXF" gives TianqueChannel while "sxf" or null
     * gives null. Each branch creates its own PayClient rather than accepting one.
     */
    public static PayChannel getPayServiceByPayNo(String payChannelType) {
        // The first match wins; the codes are all distinct, so branch order does not change the
        // result.
        if ("LS".equals(payChannelType)) {
            return new LeshuaChannel(new PayClient());
        } else if ("LcSb".equals(payChannelType)) {
            return new SaobeiChannel(new PayClient());
        } else if ("SXF".equals(payChannelType)) {
            return new TianqueChannel(new PayClient());
        } else if ("ALI".equals(payChannelType)) {
            return new AlipayChannel(new PayClient());
        } else if ("WX".equals(payChannelType)) {
            return new WxpayChannel(new PayClient());
        } else if ("DLB".equals(payChannelType)) {
            return new DuolabaoChannel(new PayClient());
        } else if ("PD".equals(payChannelType)) {
            return new PangdingChannel(new PayClient());
        } else if ("CSRC".equals(payChannelType)) {
            return new CsrcBankpayChannel(new PayClient());
        } else if ("LAKALA".equals(payChannelType)) {
            return new LakalaChannel(new PayClient());
        } else if ("YSE".equals(payChannelType)) {
            // The YSE and YUFENG codes map to classes named as adapters rather than channels; both
            // are still returned as PayChannel.
            return new YsepayPayAdapter(new PayClient());
        } else if ("YUFENG".equals(payChannelType)) {
            return new YufengpayPayAdapter(new PayClient());
        }
        return null;
    }

    /**
     * Convenience overload that supplies a new PayClient to the two-argument lookup.
     */
    public static PayChannel getPayServiceByPayway(Payway payway) {
        return getPayServiceByPayway(payway, new PayClient());
    }

    /**
     * True for the Wx QR payways and for DlbQrcode, PdQrcode and CSRCBankQrcode; false for the Ali
     * ones. Any Payway not listed, such as WxBarcode, a refund value or null, falls through to the
     * final false.
     */
    public static boolean useWxQrcode(Payway payway) {
        if (payway == Payway.AliQrcode) {
            return false;
        } else if (payway == Payway.WxQrcode) {
            return true;
        } else if (payway == Payway.DlbQrcode) {
            return true;
        } else if (payway == Payway.LeshuaAliQrcode) {
            return false;
        } else if (payway == Payway.LeshuaWxQrcode) {
            return true;
        } else if (payway == Payway.LCSBAliQrcode) {
            return false;
        } else if (payway == Payway.LCSBWxQrcode) {
            return true;
        } else if (payway == Payway.SxfAliQrcode) {
            return false;
        } else if (payway == Payway.SxfWxQrcode) {
            return true;
        } else if (payway == Payway.PdQrcode) {
            return true;
        } else if (payway == Payway.CSRCBankQrcode) {
            return true;
        } else if (payway == Payway.LakalaWxQrcode) {
            return true;
        } else if (payway == Payway.LakalaAliQrcode) {
            return false;
        } else if (payway == Payway.YseWxQrcode) {
            return true;
        } else if (payway == Payway.YseAliQrcode) {
            return false;
        } else if (payway == Payway.YufengWxQrcode) {
            return true;
        } else if (payway == Payway.AliBarcode) {
            return false;
        }
        return false;
    }

    /**
     * Official is the only channel split by isWxWay: true gives WxpayChannel and false gives
     * AlipayChannel. For every other channel the flag is ignored, e.g. (Leshua, true) and (Leshua,
     * false) both yield LeshuaChannel. The given PayClient is handed to the adapter, so several
     * adapters can share one client.
     */
    public static PayChannel GetPayServiceByOnlinePaywayChannel(OnlinePaywayChannel onlinePaywayChannel, boolean isWxWay, PayClient payClient) {
        // Enum values are compared by identity, so a null channel matches no branch.
        if (onlinePaywayChannel == OnlinePaywayChannel.Official) {
            if (isWxWay) {
                return new WxpayChannel(payClient);
            }
            return new AlipayChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Duolabao) {
            return new DuolabaoChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Leshua) {
            return new LeshuaChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Saobei) {
            return new SaobeiChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Suixingfu) {
            return new TianqueChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Pangding) {
            return new PangdingChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.CSRCBank) {
            return new CsrcBankpayChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Lakala) {
            return new LakalaChannel(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Yse) {
            return new YsepayPayAdapter(payClient);
        } else if (onlinePaywayChannel == OnlinePaywayChannel.Yufeng) {
            return new YufengpayPayAdapter(payClient);
        } else {
            // Reached for null or for any channel value not listed above.
            return null;
        }
    }

    /**
     * Groups each provider's QR, barcode and refund payways onto one adapter, e.g. LeshuaWxQrcode
     * and LeshuaRefund both give LeshuaChannel. Only the listed values are mapped: refund entries
     * exist just for Ali, Wx, Dlb, Leshua and LCSB, and PdQrcode is the only Pangding value.
     */
    public static PayChannel getPayServiceByPayway(Payway payway, PayClient payClient) {
        if (payway == Payway.AliQrcode || payway == Payway.AliBarcode || payway == Payway.AliRefund) {
            return new AlipayChannel(payClient);
        } else if (payway == Payway.WxQrcode || payway == Payway.WxBarcode || payway == Payway.WxRefund) {
            return new WxpayChannel(payClient);
        } else if (payway == Payway.DlbQrcode || payway == Payway.DlbBarcode || payway == Payway.DlbRefund) {
            return new DuolabaoChannel(payClient);
        } else if (payway == Payway.LeshuaAliQrcode || payway == Payway.LeshuaWxQrcode || payway == Payway.LeshuaBarcode || payway == Payway.LeshuaRefund) {
            return new LeshuaChannel(payClient);
        } else if (payway == Payway.LCSBAliQrcode || payway == Payway.LCSBWxQrcode || payway == Payway.LCSBBarcode || payway == Payway.LCSBRefund) {
            return new SaobeiChannel(payClient);
        } else if (payway == Payway.SxfAliQrcode || payway == Payway.SxfWxQrcode || payway == Payway.SxfBarcode) {
            return new TianqueChannel(payClient);
        } else if (payway == Payway.PdQrcode) {
            return new PangdingChannel(payClient);
        } else if (payway == Payway.CSRCBankQrcode || payway == Payway.CSRCBankBarcode) {
            return new CsrcBankpayChannel(payClient);
        } else if (payway == Payway.LakalaAliQrcode || payway == Payway.LakalaWxQrcode || payway == Payway.LakalaBarcode) {
            return new LakalaChannel(payClient);
        } else if (payway == Payway.YseAliQrcode || payway == Payway.YseWxQrcode || payway == Payway.YseBarcode) {
            return new YsepayPayAdapter(payClient);
        } else if (payway == Payway.YufengAliQrcode || payway == Payway.YufengWxQrcode || payway == Payway.YufengBarcode) {
            return new YufengpayPayAdapter(payClient);
        }
        // Any other Payway, or null, gets no adapter.
        return null;
    }
}
