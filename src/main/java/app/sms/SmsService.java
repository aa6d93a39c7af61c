/*
 * Sends SMS messages by posting form parameters to a fixed handler on either a test or a
 * production server. sendSmsVerifyCode builds the message text and a JSON template payload, and
 * sendSmsMessage assembles the form parameters. postWithCache then either answers from TimedCache
 * or issues an async POST through the one shared HttpHelper, relaying the outcome to the
 * ResponseCallback. Requests carry a caller-supplied tag, and cancelRequest cancels through the
 * same helper by that tag.
 */
package app.sms;

import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpParams;

import java.util.Locale;

import app.cache.TimedCache;
import app.net.HttpCallback;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.node.DomainRouter;
import app.util2.StringUtils;

import okhttp3.Call;
import okhttp3.Response;

public class SmsService {
    /**
     * A single helper is shared by every request and by cancelRequest, so a tag passed to a send
     * call can later be cancelled here.
     */
    private static HttpHelper httpHelper = HttpHelper.getApiServiceOKHttpHelperInstance();


    /**
     * The test server uses plain HTTP on port 8039; production uses HTTPS on the default port,
     * with the same handler path.
     */
    private static String buildServerUrl(boolean useTestServer) {
        if (useTestServer) {
            return String.format("http://%s:8039/handler/SaasClientHandler.ashx", "mastertest.example");
        }
        return String.format("https://%s/handler/SaasClientHandler.ashx", "master.example");
    }

    private static void postWithCache(Object tag,
                                      final String requestUrl,
                                      final HttpParams httpParams,
                                      final ResponseCallback callback,
                                      boolean readCache,
                                      String key,
                                      long cacheTimeoutSec
    ) {
        // Cache entries are namespaced by prefixing the DomainRouter class name to the caller's
        // key.
        String mockKey = String.format("%s%s", DomainRouter.class.getName(), key);
        // readCache governs both reading here and storing in onSuccess; a blank stored value
        // counts as a miss and falls through to the network.
        if (readCache) {
            String storedResult = (String) TimedCache.get(mockKey);
            if (!StringUtils.isNullOrTrimEmpty(storedResult)) {
                if (callback != null) {
                    ResponseInfo info = new ResponseInfo();
                    // A cache hit skips the request entirely, and info.body carries a fixed marker
                    // instead of a value parsed from a response.
                    info.body = "RLC";
                    callback.onSuccess(storedResult, info);
                }
                return;
            }
        }
        httpHelper.startAsyncPostRequest(tag, requestUrl, httpParams, new HttpCallback() {


            @Override
            public void onFailure(Call call, Response response, String msg, Exception e) {
                ResponseInfo info = new ResponseInfo();
                info.body = HttpHelper.parseApTag(response);
                if (callback != null) {
                    callback.onFailure(msg, e, info);
                }
            }

            @Override
            public void onSuccess(Call call, Response response, boolean isOnline, String body) {
                ResponseInfo info = new ResponseInfo();
                info.body = HttpHelper.parseApTag(response);
                // Only successful bodies are cached, for cacheTimeoutSec; failures are never
                // stored.
                if (readCache) {
                    TimedCache.put(mockKey, body, cacheTimeoutSec);
                }
                if (callback != null) {
                    callback.onSuccess(body, info);
                }
            }
        });
    }


    public static void cancelRequest(Object tag) {
        httpHelper.cancel(tag);
    }


    public static void sendSmsMessage(Object tag,
                                      boolean useTestServer,
                                      String storeId,
                                      String content,
                                      String userMobile,
                                      String orgJsData,
                                      ResponseCallback callback
    ) {
        String actionUrl = buildServerUrl(useTestServer);
        HttpParams httpParams = HttpParams.genParams(
                "biz", "sms-send",
                "t", storeId,
                "content", content,
                "mobile", userMobile,
                "orgJsdata", orgJsData);

        // With readCache false, the empty key and the timeout are never used, so every send goes
        // to the network and nothing is cached.
        postWithCache(tag, actionUrl, httpParams, callback, false, StringUtils.emptyString(), 300 * 1000);
    }

    /**
     * send verify code
     */
    public static void sendSmsVerifyCode(Object tag, boolean useTestServer, String storeId, String userMobile, String verifyCode, ResponseCallback callback) {
        // The same verify code is placed both in the readable content and in the orgJsdata JSON
        // field.
        String content = String.format(Locale.getDefault(), "验证码：%s请勿提供给任何人。", verifyCode);
        String orgJsData = String.format(Locale.getDefault(), "{\"SmsMobanName\":\"MbVerifyCode\",\"StoreName\":\"\",\"SmsVerCode\":\"%s\"}", verifyCode);
        sendSmsMessage(tag, useTestServer, storeId, content, userMobile, orgJsData, callback);
    }
}
