/*
 * Builds signed form POST requests for a set of server actions and sends them asynchronously
 * through one shared HttpHelper, passing every result back through a ResponseCallback. Most public
 * methods put the action name under "act", the device string under "d", their own fields and "ver"
 * into an HttpParams. They compute a signature over a sorted TreeMap of selected fields, add it as
 * "sign", and then call dispatchRequest with a function that turns a domain into the final URL.
 * dispatchRequest first tries TimedCache for cacheable reads, then either asks DomainRouter for
 * the tenant's node domain or skips the lookup. doAsyncPost sends the request and writes accepted
 * responses back to the cache. cancelRequest uses the same caller object as a tag to cancel both
 * the domain lookup and the HTTP call.
 */
package app.pay;

import app.cache.TimedCache;
import app.net.HttpCallback;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.node.DomainCallback;
import app.node.DomainRouter;
import app.util2.AndroidUtils;
import app.util2.Logger;
import app.util2.Md5Util;
import app.util2.SaasAccount;
import app.util2.StringUtils;

import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpParams;
import com.telvebex.fwyzl.config.DebugConfig;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import telvebex.model.system.FuncWith;

public class SaasApi {
    /**
     * Both test-mode flags are copied from DebugConfig once, when the class initializes, so
     * changing DebugConfig afterwards does not change which URL form buildApiUrl or buildMcTkUrl
     * returns.
     */
    private static final boolean useTestUrl = DebugConfig.SaaSApiServiceUseTestUrl;
    private static final boolean useTest7021Url = DebugConfig.SaaSApiServiceUseTest7021Url;
    /**
     * One helper instance serves every request and every cancellation in this class, so
     * cancelRequest only reaches calls that were started through it.
     */
    private static final HttpHelper okHttpHelper = HttpHelper.getApiServiceOKHttpHelperInstance();

    /**
     * Appended to every signature input as "&skey=" followed by this value; changing it changes
     * every sign value this class produces.
     */
    private static final String SKEY = "YOUR_SIGN_KEY";
    /**
     * Parameter key for the action name; every request puts it first, and it is part of every
     * signed set except the two requests that carry no sign.
     */
    private static final String KEY_FUNC = "act";
    private static final String KEY_DEV = "d";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_VER = "ver";

    /**
     * Fixed host for the coupon actions, which skip DomainRouter entirely; buildApiUrl also
     * compares against it to choose a URL form that ignores the 7021 test flag.
     */
    private static final String SAAS_MC_WAIMAI_DOMAIN = "coupon-gateway.example";

    /**
     * Read from inside the doAsyncPost callback to decide whether a response may be cached while a
     * test URL is in use.
     */
    static boolean isUseTestUrl() {
        return useTestUrl;
    }

    /**
     * Only act and d are signed.
     */
    public static void addFailedCommand(Object caller, String ver, String dev, String content, String memo, String flow, final ResponseCallback handler) {
        // The tenantId parsed from dev picks the node domain through DomainRouter; dev itself is
        // sent unchanged as "d".
        SaasAccount account = SaasAccount.parse(dev);
        String func = "AddFailedCommand";
        final int tenantId = account.tenantId;
        // A null key combined with useCache false below means dispatchRequest neither reads nor
        // writes TimedCache for this call.
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("content", content);
        paraMap.put("memo", memo);
        paraMap.put("flow", flow);
        paraMap.put(KEY_VER, ver);

        // A TreeMap orders keys by natural string order, so the signature input is the same
        // whatever the insertion order; here "act" sorts before "d".
        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        // The signature must be computed after every signed field is in signMap and added to
        // paraMap before dispatch, because paraMap is the only map that is posted; content, memo
        // and flow are sent but are not in the signed set.
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        // Because useNodeDomain is true, dispatchRequest passes the tenant's node domain from
        // DomainRouter into this function, which turns it into the full URL.
        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Read by doAsyncPost next to isUseTestUrl; when either flag is set, responses are cached only
     * if DebugConfig allows caching in test mode.
     */
    static boolean isUseTest7021Url() {
        return useTest7021Url;
    }

    /**
     * Called from the DomainRouter success callback inside dispatchRequest; despite its name,
     * domain here already holds the full URL returned by the domain function.
     */
    static void postToDomain(Object caller, String domain, HttpParams paraMap, boolean useCache, String cacheKey, ResponseCallback callback) {
        doAsyncPost(caller, domain, paraMap, useCache, cacheKey, callback);
    }

    /**
     * The "out" value is both posted and signed, so the signed set is act, d and out, in that
     * sorted order.
     */
    public static void cancelLakalaFjz(Object caller, String ver, String dev, String out, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2SetLakalaFjzCancel";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("out", out);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        // Adding out to signMap ties the signature to this value as well, unlike the card and
        // order actions, where only act and d are signed.
        signMap.put("out", out);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Both cancellations are keyed by the caller object, so callers must pass the same object they
     * gave to the request methods; only the domain lookup and the HTTP call are cancelled, not
     * cache hits, which are answered at once.
     */
    public static void cancelRequest(Object caller) {
        DomainRouter.cancelRequest(caller);
        okHttpHelper.cancel(caller);
    }

    /**
     * The total argument is posted under the key "totalFee"; amounts and flow numbers are sent as
     * strings exactly as given and are not signed.
     */
    public static void cardConsume(Object caller, String ver, String dev, String cardId, String total, String clientFlowNo, String remark, String operId, String posFlowNo, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2CardS";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cardId", cardId);
        paraMap.put("totalFee", total);
        paraMap.put("clientFlowNo", clientFlowNo);
        paraMap.put("remark", remark);
        paraMap.put("operId", operId);
        paraMap.put("posFlowNo", posFlowNo);
        // voucherNo is computed from posFlowNo by substringFromStart with the marker "wx" and an
        // empty fallback, so it follows any change to posFlowNo; it is not part of the signature.
        paraMap.put("voucherNo", StringUtils.substringFromStart(posFlowNo, "wx", StringUtils.emptyString()));
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * orderPayList and foodList are posted as the strings given, with foodList going out under
     * "foodInfoList"; only act and d are signed.
     */
    public static void cardInfoSAndSubmitOrderPack(Object caller, String ver, String dev, String cardId, String totalFee, String clientFlowNo, String remark, String orderPayList, String foodList, String flowNo, String saleMan, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "CardSAndSubmitOrderPackV2";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cardId", cardId);
        paraMap.put("totalFee", totalFee);
        paraMap.put("clientFlowNo", clientFlowNo);
        paraMap.put("orderPayList", orderPayList);
        paraMap.put("foodInfoList", foodList);
        paraMap.put("flowNo", flowNo);
        paraMap.put("saleMan", saleMan);
        paraMap.put("remark", remark);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Uses the same voucherNo derivation from posFlowNo as cardConsume, so both calls send
     * matching voucher values for the same posFlowNo.
     */
    public static void cardInfoSEnd(Object caller, String ver, String dev, String cardId, String outTradeNo, String posFlowNo, String posEndFlowNo, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2CardSEnd";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cardId", cardId);
        paraMap.put("outTradeNo", outTradeNo);
        paraMap.put("posFlowNo", posFlowNo);
        paraMap.put("posEndFlowNo", posEndFlowNo);
        paraMap.put("voucherNo", StringUtils.substringFromStart(posFlowNo, "wx", StringUtils.emptyString()));
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * orgClientFlowNo and clientFlowNo are both posted as given; only act and d are signed, and
     * the response is not cached.
     */
    public static void cardRefund(Object caller, String ver, String dev, String cardId, String clientFlowNo, String orgClientFlowNo, String remark, String operId, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2CardRefund";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cardId", cardId);
        paraMap.put("orgClientFlowNo", orgClientFlowNo);
        paraMap.put("clientFlowNo", clientFlowNo);
        paraMap.put("remark", remark);
        paraMap.put("operId", operId);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Unlike most methods, tenantId comes from the caller rather than from SaasAccount.parse(dev),
     * so the node domain is picked by that argument even if dev names another tenant.
     */
    public static void checkSaaSCoupon(Object caller, String ver, String dev, int tenantId, String certWarehouseId, String checkWarehouseId, String couponNo, String flow, String tranAmtN, String tranAmtG, String checkAmt, final ResponseCallback handler) {
        String func = "CheckSaaSCoupon";
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("certWarehouseId", certWarehouseId);
        paraMap.put("checkWarehouseId", checkWarehouseId);
        paraMap.put("couponNo", StringUtils.notNullString(couponNo));
        // mbNo is always empty here; only couponNo carries a value, and a null couponNo is sent
        // as empty via notNullString.
        paraMap.put("mbNo", StringUtils.emptyString());
        paraMap.put("flow", flow);
        paraMap.put("tranAmtN", tranAmtN);
        paraMap.put("tranAmtG", tranAmtG);
        paraMap.put("checkAmt", checkAmt);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * All twelve business fields are posted as strings; none of them is signed, and the cache is
     * not used.
     */
    public static void cjQuchu(Object caller, String ver, String dev, String posNo, String flowNo, String pluNo, String seq, String qty, String amt, String oper, String sms, String locName, String pluName, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "CjQuChu";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("posNo", posNo);
        paraMap.put("flowNo", flowNo);
        paraMap.put("pluNo", pluNo);
        paraMap.put("seq", seq);
        paraMap.put("qty", qty);
        paraMap.put("amt", amt);
        paraMap.put("oper", oper);
        paraMap.put("sms", sms);
        paraMap.put("locName", locName);
        paraMap.put("pluName", pluName);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * The customer and location fields are posted as given; a null argument is passed to
     * HttpParams unchanged, with no notNullString conversion.
     */
    public static void createNewCj(Object caller, String ver, String dev, String locNo, String cusName, String cusTel, String cusManId, String cusAddr, String mbNo, String oper, String remark, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "CreateNewCj";
        final int tenantId = account.tenantId;
        final String cacheKey = null;
        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("locNo", locNo);
        paraMap.put("cusName", cusName);
        paraMap.put("cusTel", cusTel);
        paraMap.put("cusManId", cusManId);
        paraMap.put("cusAddr", cusAddr);
        paraMap.put("mbNo", mbNo);
        paraMap.put("oper", oper);
        paraMap.put("remark", remark);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * The action string sent is "CjCunRu"; the twelve item and flow fields that follow are posted
     * unsigned.
     */
    public static void createNewCjFlow(Object caller, String ver, String dev, String posNo, String flowNo, String pluNo, String pluName, String pluUnit, String pluSalePrice, String pluRemark, String qty, String amt, String locName, String validDay, String oper, String sms, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "CjCunRu";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("posNo", posNo);
        paraMap.put("flowNo", flowNo);
        paraMap.put("pluNo", pluNo);
        paraMap.put("pluName", pluName);
        paraMap.put("pluUnit", pluUnit);
        paraMap.put("pluSalePrice", pluSalePrice);
        paraMap.put("pluRemark", pluRemark);
        paraMap.put("qty", qty);
        paraMap.put("amt", amt);
        paraMap.put("locName", locName);
        paraMap.put("validDay", validDay);
        paraMap.put("oper", oper);
        paraMap.put("sms", sms);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Every domain function in this class that targets the main API goes through this wrapper; the
     * coupon methods call it with the fixed coupon domain instead of the routed one.
     */
    static String resolveApiUrl(String domain) {
        return buildApiUrl(domain);
    }

    /**
     * Posts only the flow number beside the common fields; like the other write actions here, its
     * result is not cached.
     */
    public static void deleteCjInfo(Object caller, String ver, String dev, String flowNo, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "DeleteCjInfo";
        final int tenantId = account.tenantId;
        final String cacheKey = null;
        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("flowNo", flowNo);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * useNodeDomain is false, so dispatchRequest skips DomainRouter and calls the domain function
     * with an empty string, which it ignores; tenantId is only consulted on the routed path.
     */
    public static void dyCouponBatchCancelV2(Object caller, String ver, String dev, String orderId, List<String> verifyIds, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "DYCouponBatchCancelV2";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        String strVerifyIds = StringUtils.emptyString();
        if (verifyIds != null) {
            // The ids are joined with "-": ["7", "9"] gives "7-9". A null list and an empty list
            // both end up as an empty string.
            strVerifyIds = String.join("-", verifyIds);
        }

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("orderId", orderId);
        paraMap.put("verifyIds", strVerifyIds);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                // Ignores the domain argument and resolves the fixed coupon domain, which
                // buildApiUrl formats without the 7021 port.
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * certId is posted under the key "certificateId"; neither it nor verifyId is signed.
     */
    public static void dyCouponCancelV2(Object caller, String ver, String dev, String verifyId, String certId, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "DYCouponCancelV2";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("verifyId", verifyId);
        paraMap.put("certificateId", certId);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * The two lists are joined separately with "-", for example encryptedCodes ["a", "b"] gives
     * encryptedCodeStr "a-b"; a null list sends an empty string rather than omitting the key.
     */
    public static void dyCouponConsumeV2(Object caller, String ver, String dev, List<String> encryptedCodes, List<String> cpCodes, String verifyToken, String poiId, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "DYCouponConsumeV2";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        String strEncryptedCodes = StringUtils.emptyString();
        if (encryptedCodes != null) {
            strEncryptedCodes = String.join("-", encryptedCodes);
        }
        String strCpCodes = StringUtils.emptyString();
        if (cpCodes != null) {
            strCpCodes = String.join("-", cpCodes);
        }

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("encryptedCodeStr", strEncryptedCodes);
        paraMap.put("cpCodeStr", strCpCodes);
        paraMap.put("verifyToken", verifyToken);
        paraMap.put("poiId", poiId);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * Posts couponCode and qrCode to the fixed coupon domain without node routing or caching.
     */
    public static void dyCouponPrepareV2(Object caller, String ver, String dev, String couponCode, String qrCode, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "DYCouponPrepareV2";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("couponCode", couponCode);
        paraMap.put("qrCode", qrCode);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * Package-private entry used by the waiter domain functions; the action and both path segments
     * are placed into the URL path by buildMcTkUrl.
     */
    static String buildMcUrl(String domain, String action, String pathSegment1, String pathSegment2) {
        return buildMcTkUrl(domain, action, pathSegment1, pathSegment2);
    }

    /**
     * Called only from the debug logging branch in doAsyncPost to show the posted form fields.
     */
    static String getRequestBodyString(okhttp3.Request request) {
        return formatRequestBody(request);
    }

    /**
     * Posts paraMap to the URL given as domain and adapts the HttpCallback results to the
     * ResponseCallback, adding the parsed response tag as ResponseInfo.body.
     */
    private static void doAsyncPost(Object caller, final String domain, final HttpParams paraMap, final boolean useCache, final String extraKey, final ResponseCallback callback) {
        // Uses the same key format as tryLoadFromCache, the class name followed by extraKey, so a
        // value written here is found there on the next cacheable call.
        final String cacheKey = String.format("%s%s", SaasApi.class.getName(), extraKey);
        SaasApi.okHttpHelper.startAsyncPostRequest(caller, domain, paraMap, new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String msg, Exception e) {
                ResponseInfo ri = new ResponseInfo();
                // On failure the handler still receives whatever parseApTag extracts from the
                // response, together with the message and exception from the helper.
                ri.body = HttpHelper.parseApTag(response);
                callback.onFailure(msg, e, ri);
            }

            @Override
            public void onSuccess(Call call, final Response response, final boolean isCache, final String responseString) {
                final ResponseInfo ri = new ResponseInfo();
                ri.body = HttpHelper.parseApTag(response);
                // When response printing is enabled, logs the tag, URL, form body (with pwd masked
                // by formatRequestBody) and the raw response string.
                if (DebugConfig.PrintApiServiceResponse) {
                    Logger.LogD("test", String.format("%s url: %s  params:%s  resp: %s", ri.body, call.request().url(), SaasApi.getRequestBodyString(call.request()), responseString));
                }
                // callback.onSuccess is the first operand, so it runs on every success; the
                // response is cached only if the handler returns true and useCache is set.
                if (callback.onSuccess(responseString, ri) && useCache && !StringUtils.isNullOrTrimEmpty(cacheKey)) {
                    // Outside both test modes, accepted responses are cached; in either test mode
                    // they are cached only when DebugConfig.CacheApiServiceResponseWhenTest is
                    // set.
                    if (!SaasApi.isUseTestUrl() && !SaasApi.isUseTest7021Url()) {
                        // The response string is stored with a lifetime value of 30000, after
                        // which TimedCache no longer serves it to tryLoadFromCache.
                        TimedCache.put(cacheKey, responseString, 30000L);
                    } else if (DebugConfig.CacheApiServiceResponseWhenTest) {
                        TimedCache.put(cacheKey, responseString, 30000L);
                    }
                }
            }
        });
    }

    /**
     * A cacheable read: useCache is true and the key is built from the action and device, so a
     * second call within the cache lifetime is answered from TimedCache without any network
     * request.
     */
    public static void getAllTasteCateAndInfo(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "V2GetAllTasteCateAndInfo";
        // For func "V2GetAllTasteCateAndInfo" and dev "abc", joinCacheKey gives
        // "V2GetAllTasteCateAndInfo_abc_", so each device string has its own cached copy.
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Card lookups are not cached, so every call reaches the server and returns the current card
     * state.
     */
    public static void getCardInfo(Object caller, String ver, String dev, String cardId, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2CardInfo";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cardId", cardId);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * The tenant id, cas and catid are combined into an MD5 value; catid itself is not posted,
     * only its effect on casp.
     */
    public static void getCashierInfo(Object caller, String ver, String dev, String cas, String catid, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2GetCashierInfo";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        // int plus String concatenates: tenantId 12, cas "c1" and catid "7" give the MD5 of
        // "12c17".
        String casp = Md5Util.getMD5Code(account.tenantId + cas + catid);

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cas", cas);
        paraMap.put("casp", casp);
        paraMap.put(KEY_VER, ver);

        // Sorted, the signed set is act, cas, casp, d, so the signature covers both the cashier
        // value and its derived hash.
        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        signMap.put("cas", cas);
        signMap.put("casp", casp);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Cached per action and device like the other parameterless reads, so changes on the server
     * appear only after the cached entry has expired.
     */
    public static void getCashiersForOpenDesk(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "GetCashiersForOpenDesk";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Same caching pattern: the key is built from "V2CateAndFoodInfo" and dev, and a hit skips
     * DomainRouter and the HTTP call.
     */
    public static void getCateAndFoodInfo(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "V2CateAndFoodInfo";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * orderNo is posted under "flowNo"; flag, pageIndex and pageSize are put as ints, and none of
     * the paging values is signed or cached.
     */
    public static void getCjFlowList(Object caller, String ver, String dev, String orderNo, int flag, int pageIndex, int pageSize, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "GetCjDetailList";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);

        paraMap.put("flowNo", orderNo);
        paraMap.put("flag", flag);
        paraMap.put("pageIndex", pageIndex);
        paraMap.put("pageSize", pageSize);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * searchCnt, state and loc filter the list and pageIndex and pageSize page it; each page is
     * fetched fresh because cacheKey is null.
     */
    public static void getCjList(Object caller, String ver, String dev, String searchCnt, String state, String loc, int pageIndex, int pageSize, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "GetCjList";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);

        paraMap.put("searchCnt", searchCnt);
        paraMap.put("state", state);
        paraMap.put("loc", loc);
        paraMap.put("pageIndex", pageIndex);
        paraMap.put("pageSize", pageSize);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Cached per device under a key built from "GetCjWareList" and dev.
     */
    public static void getCjWareList(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "GetCjWareList";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * The barcode is part of the cache key, so each barcode is cached on its own; joinCacheKey
     * skips a null or blank barcode, which makes that call share the key built from func and dev
     * alone.
     */
    public static void getFoodDetailInfo(Object caller, String ver, String dev, String barcode, final ResponseCallback handler) {
        String func = "V2GetFoodDetail";
        final String cacheKey = joinCacheKey(func, dev, barcode);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        // The barcode goes out as "f" and is also signed; the fixed "v" value below is posted but
        // is not in the signed set.
        paraMap.put("f", barcode);
        paraMap.put("v", "20240924");
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        signMap.put("f", barcode);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Cached per device under a key built from "V2GetFoodDisableList" and dev.
     */
    public static void getFoodDisableList(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "V2GetFoodDisableList";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Not cached, unlike the other parameterless list reads, so every call asks the server.
     */
    public static void getLakalaFjzList(Object caller, String ver, String dev, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2GetLakalaFjz";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * The action string sent is "GetFwyzlPayment"; the result is cached per device.
     */
    public static void getPaymentList(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "GetFwyzlPayment";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Cached per device under a key built from "GetPosLocateInfo" and dev.
     */
    public static void getPosLocateInfo(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "GetPosLocateInfo";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Cached per device under a key built from "GetProductGiftSolu" and dev.
     */
    public static void getProductGiftSolu(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "GetProductGiftSolu";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Cached per device under a key built from "V2GetReason" and dev.
     */
    public static void getReasonList(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "V2GetReason";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * tenantId comes from the caller and picks the node domain. Null couponNo or mbNo values are
     * sent as empty strings.
     */
    public static void getSaaSCouponListByMbNoOrCouponNo(Object caller, String ver, String dev, int tenantId, String certWarehouseId, String checkWarehouseId, String couponNo, String mbNo, final ResponseCallback handler) {
        // The action is "GetSaaSCouponList"; certWarehouseId and checkWarehouseId are posted
        // unsigned, and the list is not cached.
        String func = "GetSaaSCouponList";
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("certWarehouseId", certWarehouseId);
        paraMap.put("checkWarehouseId", checkWarehouseId);
        paraMap.put("couponNo", StringUtils.notNullString(couponNo));
        paraMap.put("mbNo", StringUtils.notNullString(mbNo));
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Cached per device under a key built from "V2GetSetting" and dev.
     */
    public static void getSetting(Object caller, String ver, String dev, final ResponseCallback handler) {
        String func = "V2GetSetting";
        final String cacheKey = joinCacheKey(func, dev);
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, true, cacheKey, true, handler);
    }

    /**
     * Returns true only after it has already called onSuccess with the cached string; a missing or
     * blank cached value counts as a miss and returns false.
     */
    private static boolean tryLoadFromCache(String extraKey, ResponseCallback callback) {
        String responseString = (String) TimedCache.get(String.format("%s%s", SaasApi.class.getName(), extraKey));
        if (!StringUtils.isNullOrTrimEmpty(responseString)) {
            ResponseInfo ri = new ResponseInfo();
            // The literal "LC" replaces the parsed response tag, which lets a handler tell a cache
            // hit from a network response; the boolean that onSuccess returns is ignored here.
            ri.body = "LC";
            callback.onSuccess(responseString, ri);
            return true;
        }
        return false;
    }

    /**
     * Appends each non-blank key followed by "_": ("A", null, " ", "B") gives "A_B_"; if every key
     * is blank the result is empty, and dispatchRequest then skips the cache read.
     */
    private static String joinCacheKey(String... extraKeys) {
        StringBuilder sb = new StringBuilder();
        for (String key : extraKeys) {
            if (!StringUtils.isNullOrTrimEmpty(key)) {
                sb.append(key);
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * Picks one of four URL forms; the fixed coupon domain is checked first, so the 7021 flag only
     * affects routed node domains, and on those it takes precedence over useTestUrl.
     */
    private static String buildApiUrl(String domain) {
        if (SAAS_MC_WAIMAI_DOMAIN.equals(domain)) {
            if (useTestUrl) {
                // Both trailing path segments are MD5 values of the current Date string, the
                // second with "userId" appended, so the URL changes from one second to the next.
                return String.format("http://%s/testapi/api/Fwyzl/FwyzlSaaSApp/%s/%s", domain, Md5Util.getMD5Code(new Date().toString()), Md5Util.getMD5Code(new Date() + "userId"));
            } else {
                return String.format("https://%s/api/api/Fwyzl/FwyzlSaaSApp/%s/%s", domain, Md5Util.getMD5Code(new Date().toString()), Md5Util.getMD5Code(new Date() + "userId"));
            }
        } else if (useTest7021Url) {
            // Uses plain http with port 7021 and the testapi path for routed domains when the 7021
            // flag is set.
            return String.format("http://%s:7021/testapi/api/Fwyzl/FwyzlSaaSApp/%s/%s", domain, Md5Util.getMD5Code(new Date().toString()), Md5Util.getMD5Code(new Date() + "userId"));
        } else if (useTestUrl) {
            return String.format("http://%s/testapi/api/Fwyzl/FwyzlSaaSApp/%s/%s", domain, Md5Util.getMD5Code(new Date().toString()), Md5Util.getMD5Code(new Date() + "userId"));
        } else {
            // Default form for routed domains: https with the api path segment.
            return String.format("https://%s/api/api/Fwyzl/FwyzlSaaSApp/%s/%s", domain, Md5Util.getMD5Code(new Date().toString()), Md5Util.getMD5Code(new Date() + "userId"));
        }
    }

    /**
     * When the 7021 flag is set, returns early with an http URL on port 7021; otherwise it uses
     * https with either the testapi or the api path.
     */
    private static String buildMcTkUrl(String domain, String action, String pathSegment1, String pathSegment2) {
        if (useTest7021Url) {
            return String.format("http://%s:7021/testapi/api/SaasMc/", domain) + action + "/tk/" + pathSegment1 + "/" + pathSegment2;
        }

        String url;
        if (useTestUrl) {
            url = String.format("https://%s/testapi/api/SaasMc/", domain) + action;
        } else {
            url = String.format("https://%s/api/api/SaasMc/", domain) + action;
        }
        // Both https branches share this tail; with action "Login" and segments "0" and "0" the
        // path ends in "Login/tk/0/0".
        url += "/tk/" + pathSegment1 + "/" + pathSegment2;
        return url;
    }

    // Only used for debug logging; the password value is masked.
    private static String formatRequestBody(okhttp3.Request request) {
        // A missing request or body gives an empty string instead of a null, so the log format
        // never receives null from here.
        if (request == null || request.body() == null) {
            return StringUtils.emptyString();
        }

        StringBuilder reqParams = new StringBuilder();
        if (request.body() instanceof okhttp3.FormBody) {
            okhttp3.FormBody body = (okhttp3.FormBody) request.body();
            // Each field is appended as name=value&, with any field named "pwd" printed as "***",
            // so act and pwd give "act=x&pwd=***&" before trimming.
            for (int i = 0; i < body.size(); i++) {
                String encodedName = body.name(i);
                String encodedValue = "pwd".equals(encodedName) ? "***" : body.value(i);
                reqParams.append(encodedName).append("=").append(encodedValue).append('&');
            }
        } else if (request.body() instanceof okhttp3.MultipartBody) {
            okhttp3.MultipartBody multi = (okhttp3.MultipartBody) request.body();
            for (okhttp3.MultipartBody.Part part : multi.parts()) {
                if (part.body() instanceof okhttp3.FormBody) {
                    okhttp3.FormBody body = (okhttp3.FormBody) part.body();
                    for (int i = 0; i < body.size(); i++) {
                        String encodedName = body.name(i);
                        String encodedValue = "pwd".equals(encodedName) ? "***" : body.value(i);
                        reqParams.append(encodedName).append("=").append(encodedValue).append('&');
                    }
                }
            }
        }

        // Removes the trailing "&" left by the loops, so "act=x&" becomes "act=x".
        return StringUtils.trimEnd(reqParams.toString(), "&");
    }

    /**
     * Central path for every public request: optional cache read, optional node-domain lookup,
     * then doAsyncPost; the caller object is threaded through as the cancellation tag.
     */
    private static void dispatchRequest(Object caller, final FuncWith<String, String> domainFunc, final HttpParams paraMap, int tenantId, final boolean useCache, final String extraKey, boolean useNodeDomain, final ResponseCallback callback) {
        // A cache read is attempted only when useCache is true and the key is non-blank; the
        // write-side check in doAsyncPost repeats the useCache test.
        if (useCache && !StringUtils.isNullOrTrimEmpty(extraKey)) {
            if (tryLoadFromCache(extraKey, callback)) {
                // On a hit, the callback has already received the cached response, so returning
                // here sends no request and starts no domain lookup.
                return;
            }
        }

        if (useNodeDomain) {
            // The lookup is asynchronous and tagged with caller, so cancelRequest can stop it
            // before any URL is built.
            DomainRouter.getNodeDomain(caller, tenantId, new DomainCallback() {
                @Override
                public void onSuccess(String domain) {
                    // The domain function runs only after DomainRouter answers, turning the node
                    // domain into the full URL that postToDomain sends to.
                    SaasApi.postToDomain(caller, domainFunc.doFunc(domain), paraMap, useCache, extraKey, callback);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // A routing failure puts the error code into ResponseInfo.body and reaches the
                    // handler with a null exception, just like an HTTP failure.
                    ResponseInfo ri = new ResponseInfo();
                    ri.body = errorCode;
                    callback.onFailure(errorMessage, null, ri);
                }
            });
        } else {
            // Every method that passes useNodeDomain false is a coupon action whose domain
            // function ignores this empty argument and uses the fixed coupon domain.
            doAsyncPost(caller, domainFunc.doFunc(StringUtils.emptyString()), paraMap, useCache, extraKey, callback);
        }
    }

    /**
     * eId and eName are posted with the coupon code to the fixed coupon domain, with no routing
     * and no caching.
     */
    public static void mtCouponCancel(Object caller, String ver, String dev, String couponCode, String eId, String eName, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "MTCouponCancel";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("couponCode", couponCode);
        paraMap.put("eId", eId);
        paraMap.put("eName", eName);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * The orderId argument is posted under "eOrderId" and count is sent as a string; only act and
     * d are signed.
     */
    public static void mtCouponConsume(Object caller, String ver, String dev, String couponCode, String count, String eId, String eName, String orderId, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "MTCouponConsume";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("couponCode", couponCode);
        paraMap.put("count", count);
        paraMap.put("eId", eId);
        paraMap.put("eName", eName);
        paraMap.put("eOrderId", orderId);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * Posts only the coupon code beside the common fields, to the fixed coupon domain.
     */
    public static void mtCouponPrepare(Object caller, String ver, String dev, String couponCode, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "MTCouponPrepare";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("couponCode", couponCode);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(SAAS_MC_WAIMAI_DOMAIN);
            }
        }, paraMap, tenantId, false, cacheKey, false, handler);
    }

    /**
     * The cardInfo value is posted unsigned, and every search reaches the server because the
     * result is not cached.
     */
    public static void searchCardInfo(Object caller, String ver, String dev, String cardInfo, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "SearchCardInfo";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("cardInfo", cardInfo);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Signs out together with act and d, matching cancelLakalaFjz, so both calls need the same out
     * value to refer to the same record.
     */
    public static void setLakalaFjzSuccess(Object caller, String ver, String dev, String out, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "V2SetLakalaFjzSuccess";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put(KEY_DEV, dev);
        paraMap.put("out", out);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        signMap.put("out", out);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * The boolean isWx is posted as "y" or "n", and paywayChannel is put as an int; only act and d
     * are signed.
     */
    public static void submitOrderPack(Object caller, String ver, String dev, String saleMan, String cardNo, String mbNo, String payAmt, String orderPayList, String foodInfoList, String flowNo, int paywayChannel, boolean isWx, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        String func = "SubmitOrderPackV2";
        final int tenantId = account.tenantId;
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("saleMan", saleMan);
        paraMap.put("cardNo", cardNo);
        paraMap.put("mbNo", mbNo);
        paraMap.put("payAmt", payAmt);
        paraMap.put("orderPayList", orderPayList);
        paraMap.put("foodInfoList", foodInfoList);
        paraMap.put("flowNo", flowNo);
        paraMap.put("paywayChannel", paywayChannel);
        paraMap.put("isWx", isWx ? "y" : "n");
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Mirrors checkSaaSCoupon without the transaction amounts: tenantId comes from the caller,
     * mbNo is sent empty and a null couponNo becomes empty.
     */
    public static void uncheckSaaSCoupon(Object caller, String ver, String dev, int tenantId, String certWarehouseId, String checkWarehouseId, String couponNo, String flow, String checkAmt, final ResponseCallback handler) {
        String func = "UnCheckSaaSCoupon";
        final String cacheKey = null;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, func);
        paraMap.put("certWarehouseId", certWarehouseId);
        paraMap.put("checkWarehouseId", checkWarehouseId);
        paraMap.put("couponNo", StringUtils.notNullString(couponNo));
        paraMap.put("mbNo", StringUtils.emptyString());
        paraMap.put("flow", flow);
        paraMap.put("checkAmt", checkAmt);
        paraMap.put(KEY_DEV, dev);
        paraMap.put(KEY_VER, ver);

        TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put(KEY_FUNC, func);
        signMap.put(KEY_DEV, dev);
        String sign = AndroidUtils.genSign(signMap, "&" + "skey" + "=" + SKEY);
        paraMap.put(KEY_SIGN, sign);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                return resolveApiUrl(domain);
            }
        }, paraMap, tenantId, false, cacheKey, true, handler);
    }

    /**
     * Sends no sign and no "ver": only the action name, credentials and account fields are posted,
     * to the URL that buildMcUrl builds with action "Login" and segments "0" and "0".
     */
    public static void waiterLoginSaasMc(Object caller, String ver, String dev, String uid, String pwd, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;
        // The warehouse id posted here is the accountName parsed from dev, while the tenant id is
        // sent separately as "account".
        final String warehouseId = account.accountName;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, "waiter-login-app");
        paraMap.put("uid", uid);
        paraMap.put("pwd", pwd);
        // Concatenation with "" turns the int into its decimal string, so tenant 12 is posted as
        // "12".
        paraMap.put("account", tenantId + "");
        paraMap.put("warehouseId", warehouseId);

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                // The routed node domain is used here too, but the URL comes from buildMcTkUrl
                // rather than buildApiUrl, so the 7021 flag applies even though no MD5 segments
                // are added.
                return buildMcUrl(domain, "Login", "0", "0");
            }
        }, paraMap, tenantId, false, null, true, handler);
    }

    /**
     * The token is sent only in the request body, as tk. Nothing is signed.
     */
    public static void waitingConfirmDeskList(Object caller, String ver, String dev, String certInfo, String tk, final ResponseCallback handler) {
        SaasAccount account = SaasAccount.parse(dev);
        final int tenantId = account.tenantId;

        final HttpParams paraMap = new HttpParams();
        paraMap.put(KEY_FUNC, "waiting-desk-list-client");
        paraMap.put("tk", tk);
        paraMap.put("app", "1");

        dispatchRequest(caller, new FuncWith<String, String>() {
            @Override
            public String doFunc(String domain) {
                // The tenant id and certInfo become the two path segments, so tenant 12 gives a
                // path ending in "MCWaiter/tk/12/" followed by certInfo exactly as given.
                return buildMcUrl(domain, "MCWaiter", tenantId + "", certInfo);
            }
        }, paraMap, tenantId, false, null, true, handler);
    }

}
