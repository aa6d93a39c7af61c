/*
 * Builds signed form posts for a payment gateway and sends them asynchronously through one shared
 * HTTP helper, reporting each outcome to a PayBaseHandler as a parsed PayResponse. The public
 * start methods pick an endpoint template and, for QR codes, a wallet type, then hand off to
 * private builders. Each builder fills HttpParams with an ActionCmd and order fields, then adds a
 * sign computed over a sorted subset of those fields. Commands that start a payment go through
 * sendWithHost, which uses the fixed SaaS or CS host from the constructor or else asks
 * DomainRouter for one keyed by dogNo. Close, query and refund commands go through postToHost,
 * where the caller supplies the host name. The request tag is passed to both the lookup and the
 * post, so cancelRequest can stop either stage.
 */
package app.pay2;

import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpParams;

import java.util.Locale;
import java.util.TreeMap;

import app.net.HttpCallback;
import app.node.DomainCallback;
import app.node.DomainRouter;
import app.util2.AndroidUtils;
import app.util2.StringUtils;

import okhttp3.Call;
import okhttp3.Response;

public class PayClient {
    /**
     * A single HttpHelper is taken once for the class and shared by every PayClient instance, so
     * cancelRequest can reach requests from any instance by tag without needing an instance.
     */
    private static HttpHelper httpClient = HttpHelper.getPayClientOKHttpHelperInstance();

    /**
     * Package-level accessor for the same static helper; the DomainCallback bodies in sendWithHost
     * post through it, while the other paths read httpClient directly, and both refer to one
     * object.
     */
    static HttpHelper getHttpClient() {
        return httpClient;
    }

    /*固定主机，为空时按dogNo动态获取*/
    private String saasHost;
    /**
     * Both fixed hosts are set only by the two-argument constructor and never reassigned; with the
     * no-argument constructor both stay null, so sendWithHost looks up a host for every
     * payment-starting request.
     */
    private String csHost;

    /**
     * Builds the barcode payment post: dynamicId carries the scanned code and out is sent as
     * outTradeNo. No host name is taken here because sendWithHost resolves it from isSaas and
     * dogNo.
     */
    private void postBarcode(Object tag, boolean isSaas, String templateUrl, String dynamicId, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        HttpParams params = new HttpParams();
        // ActionCmd selects the operation, since one endpoint template serves barcode, QR, close,
        // query and refund alike and is told apart only by this field.
        params.put("ActionCmd", "BarCode");
        params.put("dynamicId", dynamicId);
        params.put("subject", subject);
        params.put("total", total);
        params.put("body", body);
        params.put("member", member);
        params.put("cuid", cuid);
        params.put("biz_no", bizNo);
        params.put("dogNo", dogNo);
        params.put("outTradeNo", out);
        // The report field is present either way: isContainMct2Wx true sends report=y, false sends
        // report with an empty value.
        params.put("report", isContainMct2Wx ? "y" : "");

        // The signature covers only these seven fields, so biz_no, outTradeNo, report and
        // ActionCmd are sent unsigned. TreeMap iterates keys in ascending order, so genSign sees
        // body, cuid, dogNo, dynamicId, member, subject, total in that order whatever the
        // insertion order here.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("dynamicId", dynamicId);
        treeMap.put("subject", subject);
        treeMap.put("total", total);
        treeMap.put("body", body);
        treeMap.put("member", member);
        treeMap.put("cuid", cuid);
        // The sign depends on the values copied into treeMap, so any field that should be signed
        // has to be added both to params and to treeMap for the two to stay consistent.
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        // Returns before any network result; the handler is called later from the HttpCallback
        // built in sendWithHost.
        sendWithHost(tag, isSaas, templateUrl, dogNo, params, payHandler);
    }

    /**
     * Close acts on an order that already exists, so it takes an explicit hostName instead of
     * isSaas. It sends no report field and signs all four order fields, which genSign sees in key
     * order: cuid, cuidold, dogNo, out.
     */
    private void postClose(Object tag, String hostName, String templateUrl, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "close");
        params.put("dogNo", dogNo);
        // Close sends the order number as out, whereas the barcode builder sends its order number
        // as outTradeNo.
        params.put("out", out);
        params.put("cuidold", cuidold);
        params.put("cuid", cuid);

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("out", out);
        treeMap.put("cuidold", cuidold);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        postToHost(tag, hostName, templateUrl, params, payHandler);
    }

    /**
     * Cancels by tag in both the HTTP helper and DomainRouter. A request still waiting in
     * sendWithHost for its host lookup is stopped, and so is one already posted, provided the
     * caller passed the same tag to the start method.
     */
    public static void cancelRequest(Object tag) {
        httpClient.cancel(tag);
        DomainRouter.cancelRequest(tag);
    }

    /**
     * Same fields and signed subset as postQuery, but with ActionCmd Query2-Face. The host comes
     * from the caller, and a blank one ends in the immediate host lost failure from postToHost.
     */
    private void postFaceQuery(Object tag, String hostName, String templateUrl, String dogNo, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "Query2-Face");
        params.put("dogNo", dogNo);
        params.put("out", out);
        params.put("cuidold", cuidold);
        params.put("cuid", cuid);
        params.put("report", isContainMct2Wx ? "y" : "");

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("out", out);
        treeMap.put("cuidold", cuidold);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        postToHost(tag, hostName, templateUrl, params, payHandler);
    }

    /**
     * Builds the face-code payment post. openId and ouid are sent but left out of the signature,
     * which covers dogNo, facecode and the order fields; routing is by isSaas and dogNo through
     * sendWithHost.
     */
    private void postFaceCode(Object tag, boolean isSaas, String templateUrl, String faceCode, String dogNo, String subject, String total, String body, String openId, String member, String cuid, String bizNo, boolean isContainMct2Wx, String ouid, final PayBaseHandler<PayResponse> payHandler) {
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "FaceCode");
        params.put("facecode", faceCode);
        params.put("subject", subject);
        params.put("total", total);
        params.put("body", body);
        params.put("openId", openId);
        params.put("member", member);
        params.put("cuid", cuid);
        params.put("ouid", ouid);
        params.put("biz_no", bizNo);
        params.put("dogNo", dogNo);
        params.put("report", isContainMct2Wx ? "y" : "");

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("facecode", faceCode);
        treeMap.put("subject", subject);
        treeMap.put("total", total);
        treeMap.put("body", body);
        treeMap.put("member", member);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        sendWithHost(tag, isSaas, templateUrl, dogNo, params, payHandler);
    }

    /**
     * QR-code payment shared by every endpoint.
     */
    private void postQrcode(Object tag, boolean isSaas, String templateUrl, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String walletType, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        // A QR payment carries no scanned code and no report flag; outTradeNo is sent as given
        // and, together with type and foods, stays outside the signature.
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "QRCODE");
        params.put("subject", subject);
        params.put("total", total);
        params.put("body", body);
        params.put("member", member);
        params.put("cuid", cuid);
        params.put("biz_no", bizNo);
        params.put("dogNo", dogNo);
        // Callers pass "alipay" or "wxpay" for endpoints that serve both wallets, and an empty
        // string otherwise.
        params.put("type", walletType);
        params.put("outTradeNo", outTradeNo);

        // foods is passed through StringUtils.notNullString, unlike the other fields, which are
        // put exactly as the caller passed them.
        params.put("foods", StringUtils.notNullString(foods));

        // The signed keys in TreeMap order are body, cuid, dogNo, member, subject, total. Two
        // requests that differ only in type, foods, biz_no or outTradeNo therefore get the same
        // sign.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("subject", subject);
        treeMap.put("total", total);
        treeMap.put("body", body);
        treeMap.put("member", member);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        sendWithHost(tag, isSaas, templateUrl, dogNo, params, payHandler);
    }

    /**
     * Query2 lookup on a caller-supplied host. out, cuidold and cuid are sent and signed alongside
     * dogNo, and report is sent unsigned.
     */
    private void postQuery(Object tag, String hostName, String templateUrl, String dogNo, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "Query2");
        params.put("dogNo", dogNo);
        params.put("out", out);
        params.put("cuidold", cuidold);
        params.put("cuid", cuid);
        params.put("report", isContainMct2Wx ? "y" : "");

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("out", out);
        treeMap.put("cuidold", cuidold);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        postToHost(tag, hostName, templateUrl, params, payHandler);
    }

    /**
     * Refund adds amount and reason to the query fields and signs both, so genSign sees amount,
     * cuid, cuidold, dogNo, out, reason in that order. Both values are strings passed through
     * untouched, and this method neither parses nor checks the amount.
     */
    private void postRefund(Object tag, String hostName, String templateUrl, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "refund2");
        params.put("dogNo", dogNo);
        params.put("out", out);
        params.put("cuidold", cuidold);
        params.put("cuid", cuid);
        params.put("amount", amount);
        params.put("reason", reason);
        params.put("report", isContainMct2Wx ? "y" : "");

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("out", out);
        treeMap.put("cuidold", cuidold);
        treeMap.put("cuid", cuid);
        treeMap.put("amount", amount);
        treeMap.put("reason", reason);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        postToHost(tag, hostName, templateUrl, params, payHandler);
    }

    //未指定固定主机时，先动态获取支付主机再提交
    private void sendWithHost(final Object tag, boolean isSaas, final String templateUrl, String dogNo, final HttpParams params, final PayBaseHandler<PayResponse> payHandler) {
        // One callback serves all three routes below (looked-up host, fixed SaaS host, fixed CS
        // host). Parsing on success and reporting on failure are therefore the same whichever way
        // the host was found.
        final HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, boolean readFromCache, String content) {
                // With a null handler the request is still sent, and its outcome is simply
                // dropped.
                if (payHandler != null) {
                    // The body text is parsed into a PayResponse, and its result message is also
                    // handed over separately as the second argument.
                    PayResponse payResponse = PayResponse.parseJsonResponse(content);
                    // The first argument is the host the request actually reached, read from the
                    // OkHttp request URL. This tells callers which host a dynamically routed
                    // payment used, and it is the bare host form that postToHost expects as
                    // hostName.
                    payHandler.onSuccess(call.request().url().host(), payResponse.getResultMsg(), payResponse);
                }
            }

            @Override
            public void onFailure(Call call, Response response, String msg, Exception ex) {
                if (payHandler != null) {
                    //获取主机失败时call为空
                    String host = call != null ? call.request().url().host() : StringUtils.emptyString();
                    // A host lookup failure arrives here with a null call, null response and null
                    // exception. The handler then sees an empty host, the formatted message and no
                    // exception.
                    payHandler.onFailure(host, msg, ex);
                }
            }
        };
        // isSaas chooses between the fixed SaaS host or SaaS lookup and the fixed CS host or CS
        // lookup. SaaS lookups are keyed by a number parsed from dogNo, and CS lookups by dogNo
        // itself.
        if (isSaas) {
            if (StringUtils.isNullOrTrimEmpty(this.saasHost)) {
                // The parsed int goes straight to the lookup; this class does nothing else with
                // it.
                int tAccount = DomainRouter.parseTAccountFromSaasDogNo(dogNo);
                // The same tag goes to the lookup and later to the post, so cancelRequest(tag)
                // reaches either stage. The post starts only inside onSuccess, once the domain is
                // known.
                DomainRouter.getSaaSPayHost(tag, tAccount, new DomainCallback() {
                    @Override
                    public void onSuccess(String domain) {
                        // templateUrl holds one %s for the host, so the looked-up domain replaces
                        // %s and the endpoint path after it stays as is.
                        String url = String.format(templateUrl, domain);
                        getHttpClient().startAsyncPostRequest(tag, url, params, httpCallback);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Turns a lookup failure into the HTTP callback's failure path so the
                        // handler has only one way to fail. Message and code are joined as
                        // msg(code); for example msg timeout with code 504 becomes timeout(504).
                        // Locale.CHINA is given explicitly, and with only %s conversions it does
                        // not change the text.
                        httpCallback.onFailure(null, null, String.format(Locale.CHINA, "%s(%s)", msg, code), null);
                    }
                });
            } else {
                // A non-blank fixed SaaS host skips the lookup entirely, so dogNo plays no part in
                // routing on this path.
                String url = String.format(templateUrl, this.saasHost);
                httpClient.startAsyncPostRequest(tag, url, params, httpCallback);
            }
        } else {
            // CS branch, mirroring the SaaS one: fixed host if present, otherwise a lookup.
            if (StringUtils.isNullOrTrimEmpty(this.csHost)) {
                // Unlike the SaaS lookup, the CS lookup receives dogNo unchanged rather than a
                // number parsed from it.
                DomainRouter.getCSPayHost(tag, dogNo, new DomainCallback() {
                    @Override
                    public void onSuccess(String domain) {
                        String url = String.format(templateUrl, domain);
                        getHttpClient().startAsyncPostRequest(tag, url, params, httpCallback);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        httpCallback.onFailure(null, null, String.format(Locale.CHINA, "%s(%s)", msg, code), null);
                    }
                });
            } else {
                // Fixed CS host, posted directly as in the fixed SaaS case.
                String url = String.format(templateUrl, this.csHost);
                httpClient.startAsyncPostRequest(tag, url, params, httpCallback);
            }
        }
    }

    /**
     * Posts to a host the caller already has, with no lookup step. Close, query, face query and
     * refund all use this path and take hostName as a parameter.
     */
    private void postToHost(Object tag, String hostName, String templateUrl, HttpParams params, final PayBaseHandler<PayResponse> payHandler) {
        // A null or blank host fails synchronously: the handler, if any, gets an empty host, the
        // message host lost and an Exception with the same text, and nothing is sent. The handler
        // may therefore run before this method returns.
        if (StringUtils.isNullOrTrimEmpty(hostName)) {
            if (payHandler != null) {
                payHandler.onFailure(StringUtils.emptyString(), "host lost", new Exception("host lost"));
            }
            return;
        }
        // The URL is formatted only after the check, so String.format never receives a missing
        // host.
        String url = String.format(templateUrl, hostName);
        // Handles results the same way as the callback in sendWithHost; the reported host comes
        // from the request URL.
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, boolean readFromCache, String content) {
                if (payHandler != null) {
                    PayResponse payResponse = PayResponse.parseJsonResponse(content);
                    payHandler.onSuccess(call.request().url().host(), payResponse.getResultMsg(), payResponse);
                }
            }

            @Override
            public void onFailure(Call call, Response response, String msg, Exception ex) {
                if (payHandler != null) {
                    payHandler.onFailure(call.request().url().host(), msg, ex);
                }
            }
        };
        // The post is asynchronous: the handler runs later from the callback, and cancelRequest
        // with the same tag can stop it.
        httpClient.startAsyncPostRequest(tag, url, params, httpCallback);
    }

    /*以下为支付宝交易接口*/
    //支付宝条码付款
    public void startAlipayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        // Payment start with no hostName parameter, because the host is found from isSaas and
        // dogNo. The caller's out is sent as outTradeNo.
        postBarcode(tag, isSaas, "https://%s/pay/Alipay.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //支付宝关闭订单
    public void startAlipayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        // Close takes hostName rather than isSaas and posts straight to that host through
        // postToHost.
        postClose(tag, hostName, "https://%s/pay/Alipay.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //支付宝二维码付款
    public void startAlipayQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        // Sends an empty type, as every endpoint here with a single QR method does; endpoints with
        // separate Ali and Wx QR methods pass alipay or wxpay.
        postQrcode(tag, isSaas, "https://%s/pay/Alipay.ashx", dogNo, subject, total, body, member, cuid, bizNo, StringUtils.emptyString(), foods, outTradeNo, payHandler);
    }

    //支付宝查询
    public void startAlipayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/Alipay.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //支付宝退款
    public void startAlipayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        // Refund goes to the caller-given host; an empty hostName ends in the host lost failure,
        // and no request is made.
        postRefund(tag, hostName, "https://%s/pay/Alipay.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    /*以下为CSRCBank交易接口*/
    //CSRCBank条码付款
    public void startCSRCBankpayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/CSRCBank.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //CSRCBank二维码付款
    public void startCSRCBankpayQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/CSRCBank.ashx", dogNo, subject, total, body, member, cuid, bizNo, "", foods, outTradeNo, payHandler);
    }

    //CSRCBank查询
    public void startCSRCBankpayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/CSRCBank.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    /*以下为Duolabao交易接口*/
    //Duolabao条码付款
    public void startDuolabaopayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/DuolabaoPay.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //Duolabao关闭订单
    public void startDuolabaopayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/DuolabaoPay.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //Duolabao二维码付款
    public void startDuolabaopayQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/DuolabaoPay.ashx", dogNo, subject, total, body, member, cuid, bizNo, StringUtils.emptyString(), foods, outTradeNo, payHandler);
    }

    //Duolabao查询
    public void startDuolabaopayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/DuolabaoPay.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //Duolabao退款
    public void startDuolabaopayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/DuolabaoPay.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //拉卡拉支付宝二维码付款
    public void startLakalapayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        // Uses the same template as the wxpay variant of this endpoint; only the type field,
        // alipay here, tells the two apart, and type is not signed.
        postQrcode(tag, isSaas, "https://%s/pay/Lakala.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //拉卡拉条码付款
    public void startLakalapayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/Lakala.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    ///拉卡拉关闭订单
    public void startLakalapayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/Lakala.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //拉卡拉查询
    public void startLakalapayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/Lakala.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //拉卡拉退款
    public void startLakalapayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/Lakala.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //拉卡拉微信二维码付款
    public void startLakalapayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Lakala.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    //乐刷支付宝二维码付款
    public void startLeshuapayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Leshua.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //乐刷条码付款
    public void startLeshuapayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/Leshua.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //乐刷关闭订单
    public void startLeshuapayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/Leshua.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //乐刷查询
    public void startLeshuapayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/Leshua.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //乐刷退款
    public void startLeshuapayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/Leshua.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //乐刷微信二维码付款
    public void startLeshuapayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Leshua.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    /*以下为PangDing交易接口*/
    //PangDing支付宝二维码付款
    public void startPangdingpayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/PangDing.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //PangDing查询
    public void startPangdingpayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/PangDing.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //PangDing退款
    public void startPangdingpayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/PangDing.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //PangDing微信二维码付款
    public void startPangdingpayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/PangDing.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    /*以下为扫呗交易接口*/
    //扫呗支付宝二维码付款
    public void startSaobeipayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Saobei.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //扫呗条码付款
    public void startSaobeipayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/Saobei.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //扫呗关闭订单
    public void startSaobeipayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/Saobei.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //扫呗查询
    public void startSaobeipayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/Saobei.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //扫呗退款
    public void startSaobeipayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/Saobei.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //扫呗微信二维码付款
    public void startSaobeipayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Saobei.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    /*以下为Sxf交易接口*/
    //Sxf获取人脸支付授权信息
    public void startSxfpayFaceAutInfo(Object tag, boolean isSaas, String rawData, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        // Builds the face-pay authorization post inline rather than through a shared builder.
        // rawData goes out as rawdata, alongside the order fields and biz_no, and no report field
        // is sent.
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "sxffacepay-auth");
        params.put("rawdata", rawData);
        params.put("subject", subject);
        params.put("total", total);
        params.put("body", body);
        params.put("member", member);
        params.put("cuid", cuid);
        params.put("biz_no", bizNo);
        params.put("dogNo", dogNo);

        // Only dogNo, rawdata and cuid are signed, seen by genSign as cuid, dogNo, rawdata. Unlike
        // in the payment builders, subject, total, body and member travel unsigned here.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("rawdata", rawData);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        // Uses the same face-pay template and host routing as the other face authorization method;
        // the two differ only in ActionCmd, sxffacepay-auth here and wxfacepay-auth there.
        sendWithHost(tag, isSaas, "https://%s/pay/WxFacePay.ashx", dogNo, params, payHandler);
    }

    /*以下为天阙交易接口*/
    //天阙支付宝二维码付款
    public void startTianquepayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/TianQue.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //天阙条码付款
    public void startTianquepayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/TianQue.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //天阙关闭订单
    public void startTianquepayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/TianQue.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //天阙人脸扫码付款
    public void startTianquepayFacecode(Object tag, boolean isSaas, String faceCode, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String ouid, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        // Builds the same FaceCode post as postFaceCode, without openId, and sends it to this
        // method's own template through sendWithHost.
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "FaceCode");
        params.put("facecode", faceCode);
        params.put("subject", subject);
        params.put("total", total);
        params.put("body", body);
        params.put("member", member);
        params.put("cuid", cuid);
        params.put("biz_no", bizNo);
        params.put("dogNo", dogNo);
        params.put("ouid", ouid);
        params.put("report", isContainMct2Wx ? "y" : "");

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("facecode", faceCode);
        treeMap.put("subject", subject);
        treeMap.put("total", total);
        treeMap.put("body", body);
        treeMap.put("member", member);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        sendWithHost(tag, isSaas, "https://%s/pay/TianQue.ashx", dogNo, params, payHandler);
    }

    //天阙查询
    public void startTianquepayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/TianQue.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //天阙退款
    public void startTianquepayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/TianQue.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //天阙微信二维码付款
    public void startTianquepayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/TianQue.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    /*以下为微信交易接口*/
    //微信条码付款
    public void startWxpayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/WxNativePay.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //微信关闭订单
    public void startWxpayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/WxNativePay.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //微信获取人脸支付授权信息
    public void startWxpayFaceAutInfo(Object tag, boolean isSaas, String rawData, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        // ActionCmd wxfacepay-auth; the fields and signed subset are the same as in the other face
        // authorization method, cuid, dogNo and rawdata only.
        HttpParams params = new HttpParams();
        params.put("ActionCmd", "wxfacepay-auth");
        params.put("rawdata", rawData);
        params.put("subject", subject);
        params.put("total", total);
        params.put("body", body);
        params.put("member", member);
        params.put("cuid", cuid);
        params.put("biz_no", bizNo);
        params.put("dogNo", dogNo);

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("dogNo", dogNo);
        treeMap.put("rawdata", rawData);
        treeMap.put("cuid", cuid);
        params.put("sign", AndroidUtils.genSign(treeMap, "&key=<SIGN_KEY>"));

        sendWithHost(tag, isSaas, "https://%s/pay/WxFacePay.ashx", dogNo, params, payHandler);
    }

    //微信人脸查询
    public void startWxpayFaceQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        // Face payment queries use Query2-Face on the same template where ordinary queries use
        // Query2, so the endpoint tells them apart only by ActionCmd.
        postFaceQuery(tag, hostName, "https://%s/pay/WxNativePay.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //微信人脸扫码付款
    public void startWxpayFacecode(Object tag, boolean isSaas, String faceCode, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String openId, String member, String cuid, String bizNo, String ouid, final PayBaseHandler<PayResponse> payHandler) {
        // Face-code payment through the shared postFaceCode builder, which sends both openId and
        // ouid and routes by isSaas and dogNo.
        postFaceCode(tag, isSaas, "https://%s/pay/WxNativePay.ashx", faceCode, dogNo, subject, total, body, openId, member, cuid, bizNo, isContainMct2Wx, ouid, payHandler);
    }

    //微信二维码付款
    public void startWxpayQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        // An empty wallet type is passed here, so the template alone selects the endpoint.
        postQrcode(tag, isSaas, "https://%s/pay/WxNativePay.ashx", dogNo, subject, total, body, member, cuid, bizNo, StringUtils.emptyString(), foods, outTradeNo, payHandler);
    }

    //微信查询
    public void startWxpayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/WxNativePay.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //微信退款
    public void startWxpayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/WxNativePay.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    /*以下为YsePay交易接口*/
    //YsePay支付宝二维码付款
    public void startYsepayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/YsePay.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //YsePay条码付款
    public void startYsepayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/YsePay.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //YsePay关闭订单
    public void startYsepayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/YsePay.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //YsePay查询
    public void startYsepayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/YsePay.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //YsePay退款
    public void startYsepayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/YsePay.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //YsePay微信二维码付款
    public void startYsepayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/YsePay.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    /*以下为Yufeng交易接口*/
    //Yufeng支付宝二维码付款
    public void startYufengpayAliQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Yufeng.ashx", dogNo, subject, total, body, member, cuid, bizNo, "alipay", foods, outTradeNo, payHandler);
    }

    //Yufeng条码付款
    public void startYufengpayBarcode(Object tag, boolean isSaas, String dynamicId, boolean isContainMct2Wx, String dogNo, String subject, String total, String body, String member, String out, String cuid, String bizNo, final PayBaseHandler<PayResponse> payHandler) {
        postBarcode(tag, isSaas, "https://%s/pay/Yufeng.ashx", dynamicId, dogNo, subject, total, body, member, out, cuid, bizNo, isContainMct2Wx, payHandler);
    }

    //Yufeng关闭订单
    public void startYufengpayClose(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postClose(tag, hostName, "https://%s/pay/Yufeng.ashx", dogNo, out, cuidold, cuid, payHandler);
    }

    //Yufeng查询
    public void startYufengpayQuery2(Object tag, String hostName, boolean isContainMct2Wx, String dogNo, String out, String cuidold, String cuid, final PayBaseHandler<PayResponse> payHandler) {
        postQuery(tag, hostName, "https://%s/pay/Yufeng.ashx", dogNo, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //Yufeng退款
    public void startYufengpayRefund2(Object tag, String hostName, String dogNo, String amount, String reason, String out, String cuidold, String cuid, boolean isContainMct2Wx, final PayBaseHandler<PayResponse> payHandler) {
        postRefund(tag, hostName, "https://%s/pay/Yufeng.ashx", dogNo, amount, reason, out, cuidold, cuid, isContainMct2Wx, payHandler);
    }

    //Yufeng微信二维码付款
    public void startYufengpayWxQrcode(Object tag, boolean isSaas, String dogNo, String subject, String total, String body, String member, String cuid, String bizNo, String foods, String outTradeNo, final PayBaseHandler<PayResponse> payHandler) {
        postQrcode(tag, isSaas, "https://%s/pay/Yufeng.ashx", dogNo, subject, total, body, member, cuid, bizNo, "wxpay", foods, outTradeNo, payHandler);
    }

    /**
     * Leaves both fixed hosts null, so every payment-starting request looks up its host through
     * DomainRouter.
     */
    public PayClient() {

    }

    /**
     * A fixed host given here replaces the lookup for its kind of request. A blank value keeps
     * that kind dynamic; for example a SaaS host with a null CS host pins SaaS requests to that
     * host while CS requests are still looked up.
     */
    public PayClient(String hostSaas, String hostCS) {
        this.saasHost = hostSaas;
        this.csHost = hostCS;
    }
}
