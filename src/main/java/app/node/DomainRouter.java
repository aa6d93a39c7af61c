/*
 * Looks up service hosts from a route handler over HTTPS POST and delivers them to a
 * DomainCallback. Each lookup builds the handler URL and its biz parameters, then calls
 * requestWithCache. That method answers from TimedCache when a non-blank body is cached, and
 * otherwise posts through the shared HttpHelper and caches the raw body. Each lookup's
 * ResponseCallback turns that body into a host and reports failure when the result is blank. The
 * short overloads use a fixed default host, caching on, and an expiry of 300 * 1000.
 */
package app.node;

import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpParams;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import app.cache.TimedCache;
import app.net.HttpCallback;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.util2.StringUtils;

public class DomainRouter {

    /**
     * One HttpHelper is shared by all lookups. cancelRequest cancels by the same tag that was
     * passed to a lookup.
     */
    private static HttpHelper httpHelper = HttpHelper.getApiServiceOKHttpHelperInstance();

    public static void cancelRequest(Object tag) {
        httpHelper.cancel(tag);
    }

    /**
     * 查询 CS 支付域名
     * @url: handler/RouteHandler.ashx;
     * @argument:
     *      biz="get-pay-config-domain";
     *      account=客户号;
     *      ver=2;
     */
    public static void getCSPayHost(Object tag, String account, DomainCallback callback) {
        // The cache key holds only the account and lookup name, not the host. Results fetched from
        // the default host and from a custom host therefore share one cache entry.
        getCSPayHost(tag, "route.example", account, callback, true, 300 * 1000);
    }

    /**
     * 查询节点域名
     * @url: handler/RouteHandler.ashx
     * @argument:
     *      biz="get-domain-name";
     *      account=客户号;
     */
    public static void getNodeDomain(Object tag, int account, DomainCallback callback) {
        getNodeDomain(tag, "route.example", account, callback, true, 300 * 1000);
    }

    /**
     * 查询 SAAS 支付域名
     * @url: handler/RouteHandler.ashx
     * @argument:
     *      biz="get-saas-pay-config-domain";
     *      account=客户号;
     */
    public static void getSaaSPayHost(Object tag, int account, DomainCallback callback) {
        getSaaSPayHost(tag, "route.example", account, callback, true, 300 * 1000);
    }

    /**
     * 按 "-" 拆分，取第一段解析为账号；没有 "-" 时返回 0
     */
    public static int parseTAccountFromSaasDogNo(String dogno) {
        // "123-abc" splits into two parts and yields 123. "123" alone has one part and yields 0,
        // and a non-numeric first part also yields 0 through parseToInt's default.
        String[] vv = dogno.split("-");
        int t_account = 0;
        if (vv.length > 1) {
            t_account = StringUtils.parseToInt(vv[0], 0);
        }
        return t_account;
    }

    /**
     * 查询 CS 支付域名
     * @url: handler/RouteHandler.ashx;
     * @argument:
     *      biz="get-pay-config-domain";
     *      account=客户号;
     *      ver=2;
     */
    public static void getCSPayHost(Object tag, String host, final String account, final DomainCallback callback, boolean useCache, long expires) {
        // requestWithCache later prefixes this key with the class name, so each lookup type and
        // account pair gets its own entry.
        final String key = account + "getCSPayHost";

        String url = String.format("https://%s/%s", host, "handler/RouteHandler.ashx");
        HttpParams param = HttpParams.genParams("biz", "get-pay-config-domain", "account", account, "ver", "2");

        requestWithCache(tag, url, param, new ResponseCallback() {

            @Override
            public boolean onSuccess(String data, ResponseInfo ri) {
                String[] ss = data.split("\t");
                if (ss.length == 2) {
                    data = ss[1];
                    data = StringUtils.trimStart(data, "http://");
                    data = StringUtils.trimStart(data, "https://");
                }
                if (!StringUtils.isNullOrTrimEmpty(data)) {
                    callback.onSuccess(data);
                } else {
                    // The code passed to onFailure is the ResponseInfo body, which holds the
                    // parsed response tag or the fixed cache-hit marker.
                    callback.onFailure(ri.body, String.format(Locale.CHINA, "%s(%s %s)", "未能获取路由信息", account, ri.body));
                }
                return false;
            }

            @Override
            public void onFailure(String data, Exception e, ResponseInfo ri) {
                callback.onFailure(ri.body, String.format(Locale.CHINA, "%s(%s %s):%s", "获取路由信息失败", account, ri.body, data));
            }

        }, useCache, key, expires);
    }

    /**
     * 查询节点域名
     * @url: handler/RouteHandler.ashx
     * @argument:
     *      biz="get-domain-name";
     *      account=客户号;
     */
    public static void getNodeDomain(Object tag, String host, final int account, final DomainCallback callback, boolean useCache, long expires) {
        final String key = account + "getNodeDomain";

        String url = String.format("https://%s/%s", host, "handler/RouteHandler.ashx");
        HttpParams param = HttpParams.genParams("biz", "get-domain-name", "account", "" + account);

        requestWithCache(tag, url, param, new ResponseCallback() {

            @Override
            public boolean onSuccess(String message, ResponseInfo responseInfo) {
                // The body is used as the domain as it is, with no scheme stripping and no tab
                // split, unlike the two pay-host lookups.
                String domain = message;
                if (!StringUtils.isNullOrTrimEmpty(domain)) {
                    callback.onSuccess(domain);
                } else {
                    callback.onFailure(responseInfo.body, String.format(Locale.CHINA, "%s(%d %s)", "域名为空", account, responseInfo.body));
                }
                return false;
            }

            @Override
            public void onFailure(String data, Exception e, ResponseInfo responseInfo) {
                callback.onFailure(responseInfo.body, String.format(Locale.CHINA, "%s(%d %s):%s", "获取路由信息失败", account, responseInfo.body, data));
            }

        }, useCache, key, expires);
    }

    /**
     * 查询 SAAS 支付域名
     * @url: handler/RouteHandler.ashx
     * @argument:
     *      biz="get-saas-pay-config-domain";
     *      account=客户号;
     */
    public static void getSaaSPayHost(Object tag, String host, final int account, final DomainCallback callback, boolean useCache, long expires) {
        final String key = account + "getSaaSPayHost";

        String url = String.format("https://%s/%s", host, "handler/RouteHandler.ashx");
        HttpParams param = HttpParams.genParams("biz", "get-saas-pay-config-domain", "account", "" + account);

        requestWithCache(tag, url, param, new ResponseCallback() {

            @Override
            public boolean onSuccess(String message, ResponseInfo responseInfo) {
                String domain = message;
                domain = StringUtils.trimStart(domain, "http://");
                domain = StringUtils.trimStart(domain, "https://");
                if (!StringUtils.isNullOrTrimEmpty(domain)) {
                    callback.onSuccess(domain);
                } else {
                    callback.onFailure(responseInfo.body, String.format(Locale.CHINA, "%s(%d %s)", "未能获取路由信息", account, responseInfo.body));
                }
                return false;
            }

            @Override
            public void onFailure(String data, Exception e, ResponseInfo responseInfo) {
                callback.onFailure(responseInfo.body, String.format(Locale.CHINA, "%s(%d %s):%s", "获取路由信息失败", account, responseInfo.body, data));
            }

        }, useCache, key, expires);
    }

    private static void requestWithCache(final Object tag, String url, HttpParams params, final ResponseCallback callback, boolean useCache, final String cacheKey, final long cacheExpires) {
        // Prefixing the class name namespaces these keys within TimedCache.
        String key = String.format("%s%s", DomainRouter.class.getName(), cacheKey);
        if (useCache) {
            String response = (String) TimedCache.get(key);
            // A blank cached value counts as a miss. On a hit, onSuccess runs synchronously on the
            // caller's thread with the body set to "RLC" instead of a response tag, and no request
            // is sent.
            if (!StringUtils.isNullOrTrimEmpty(response)) {
                if (callback != null) {
                    ResponseInfo responseInfo = new ResponseInfo();
                    responseInfo.body = "RLC";
                    callback.onSuccess(response, responseInfo);
                }
                return;
            }
        }

        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onSuccess(Call call, Response response, boolean fromCache, final String data) {
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.body = HttpHelper.parseApTag(response);

                //Cache
                if (useCache) {
                    // The raw body is stored before any parsing, so a cache hit re-parses the same
                    // text in the lookup's onSuccess. A blank body is stored too, but it counts as
                    // a miss on the next read.
                    TimedCache.put(key, data, cacheExpires);
                }

                if (callback != null) {
                    callback.onSuccess(data, responseInfo);
                }
            }

            @Override
            public void onFailure(Call call, Response response, final String errMsg, final Exception e) {
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.body = HttpHelper.parseApTag(response);

                if (callback != null) {
                    callback.onFailure(errMsg, e, responseInfo);
                }
            }

        };
        // The post is asynchronous, so this method returns before the response arrives. Results
        // reach the caller later through httpCallback.
        httpHelper.startAsyncPostRequest(tag, url, params, httpCallback);
    }
}
