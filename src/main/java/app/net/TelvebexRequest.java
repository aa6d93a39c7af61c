/*
 * Posts an XML command through one static telvebex HttpHelper to one of two fixed endpoints. With
 * isWan set, it sends form fields act, dogNo, xmlFile and cmdName to the vendor HTTPS server;
 * otherwise it sends only xmlFile to a plain HTTP host on port 8031. With debug set, the caller's
 * callback is wrapped so the request and its result are logged, while the outcome is still passed
 * on unchanged. cancelRequest uses the same tag to cancel both this helper's requests and
 * DomainRouter's.
 */
package app.net;

import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import app.node.DomainRouter;
import app.util2.Logger;

/**
 * Posts XML commands through one shared telvebex HttpHelper.
 */
public class TelvebexRequest {

    private static final HttpHelper telvebexHelper = HttpHelper.getTelvebexServerOKHttpHelperInstance();

    public static void cancelRequest(Object tag) {
        telvebexHelper.cancel(tag);
        // The same tag is also passed to DomainRouter.cancelRequest, so one call here cancels
        // whatever that router holds under the tag.
        DomainRouter.cancelRequest(tag);
    }

    public static void sendWanTelvebexHttpServerCommand(Object tag, boolean isWan,
                                                       String dogNo, String xmlString,
                                                       String cmd, HttpCallback callback, boolean debug) {
        // Only the WAN branch sends dogNo and cmdName; on the other branch dogNo is ignored, and
        // cmd appears only in the debug log.
        if (isWan) {
            HttpParams httpParams = new HttpParams();
            httpParams.put("act", "SendXml");
            httpParams.put("dogNo", dogNo);
            httpParams.put("xmlFile", xmlString);
            httpParams.put("cmdName", cmd);
            // The debug path differs only by the logging wrapper, because the URL and parameters
            // are identical to the non-debug path.
            if (debug) {
                String url = "https://www.vendor.example/serverapi/api/Server";
                Logger.LogD("test", String.format("url: %s  cmd: %s  xml: %s", url, cmd, xmlString));
                telvebexHelper.startAsyncPostRequest(tag, url, httpParams, new HttpCallback() {
                    @Override
                    public void onSuccess(Call call, Response response, boolean httpSuccess, String responseStr) {
                        // On success the caller is notified first and the log line is written
                        // afterwards, so anything the caller throws will stop the log line from
                        // being written.
                        callback.onSuccess(call, response, httpSuccess, responseStr);
                        // The URL is read back from the executed call, so it shows the request as
                        // actually sent.
                        Logger.LogD("test", String.format("url: %s  resp: %s", call.request().url(), responseStr));
                    }

                    @Override
                    public void onFailure(Call call, Response response, String base_url, Exception exception) {
                        // On failure the order is reversed: the error is logged first and then the
                        // caller's onFailure runs.
                        Logger.LogD("test", String.format("url: %s  err: %s", call.request().url(), exception.getMessage()));
                        callback.onFailure(call, response, base_url, exception);
                    }
                });
            } else {
                String url = "https://www.vendor.example/serverapi/api/Server";
                // Without debug, the caller's callback goes straight to the helper with no
                // wrapper.
                telvebexHelper.startAsyncPostRequest(tag, url, httpParams, callback);
            }
        } else {
            HttpParams httpParams = new HttpParams();
            // The port 8031 endpoint receives the bare XML under xmlFile, with no act or command
            // name.
            httpParams.put("xmlFile", xmlString);
            if (debug) {
                String url = String.format("http://%s:8031", "www.menuserver.example");
                Logger.LogD("test", String.format("url: %s  cmd: %s  xml: %s", url, cmd, xmlString));
                telvebexHelper.startAsyncPostRequest(tag, url, httpParams, new HttpCallback() {
                    @Override
                    public void onSuccess(Call call, Response response, boolean httpSuccess, String responseStr) {
                        callback.onSuccess(call, response, httpSuccess, responseStr);
                        Logger.LogD("test", String.format("url: %s  resp: %s", call.request().url(), responseStr));
                    }

                    @Override
                    public void onFailure(Call call, Response response, String base_url, Exception exception) {
                        Logger.LogD("test", String.format("url: %s  err: %s", call.request().url(), exception.getMessage()));
                        callback.onFailure(call, response, base_url, exception);
                    }
                });
            } else {
                String url = String.format("http://%s:8031", "www.menuserver.example");
                telvebexHelper.startAsyncPostRequest(tag, url, httpParams, callback);
            }
        }
    }


}
