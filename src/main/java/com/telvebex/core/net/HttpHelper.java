/*
 * Wraps an OkHttpClient to send asynchronous GET requests and form or multipart POST requests, to
 * download files whole or resumed from a byte offset, and to cancel queued or running calls by
 * tag. Each request path checks its inputs, builds an okhttp Request and enqueues it. Results come
 * back through HttpCallback or DownloadCallback on okhttp's dispatcher thread, where an unexpected
 * status code becomes onFailure and a readable body becomes onSuccess. Downloads run on a fresh
 * default OkHttpClient and stream the body to disk while reporting progress. Separate helpers
 * build a TLS socket factory whose trust manager checks the platform trust store first and the
 * given certificates second.
 */
package com.telvebex.core.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.net.DownloadCallback;
import app.net.HttpCallback;

import app.util2.StringUtils;

public class HttpHelper {

    /**
     * Set once in the constructor and used by the GET, POST and cancel paths; the download methods
     * build their own client instead.
     */
    private OkHttpClient client;
    /**
     * Static, so every constructor call overwrites it for the whole class; a client that was
     * already built keeps the timeouts it read at build time.
     */
    private static int connectTimeoutSeconds = 18;
    private static int readTimeoutSeconds = 18;
    /**
     * Empty fallback text: it is reported directly when the client is null, and passed as the
     * second argument to StringUtils.notNullString wherever an exception or response message may
     * be missing.
     */
    private String clientErrorMessage = "";
    /**
     * Reported to the callback, with null call, response and exception, when the URL is null or
     * blank.
     */
    private String emptyUrlMessage = "url is empty";

    /**
     * Result holder for getSslSocketFactory, holding the TLS context's socket factory and the same
     * DelegatingTrustManager instance that was installed in it. As a non-static inner class it can
     * only be created through an HttpHelper instance.
     */
    public class SslSocketConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Uses UTF-8; empty and failure handling is in the two-argument form.
     */
    public static String encodeUrl(String url) {
        return encodeUrl(url, "UTF-8");
    }

    /**
     * Form-encodes the whole string with URLEncoder, so reserved characters such as '/' and ':'
     * are escaped too, and spaces become '+'; for example "a b/c" becomes "a+b%2Fc". A null or
     * blank input, or an unsupported charset name, yields StringUtils.emptyString() instead of an
     * exception.
     */
    public static String encodeUrl(String url, String charset) {

        if (StringUtils.isNullOrTrimEmpty(url))
            return StringUtils.emptyString();

        String result;
        try {

            result = URLEncoder.encode(url, charset);

        } catch (Exception e) {
            return StringUtils.emptyString();
        }

        return result;
    }

    /**
     * Stores both timeouts in the static fields before building, so this client gets exactly the
     * values passed here.
     */
    public HttpHelper(int connectTimeoutS, int readTimeoutS) {
        connectTimeoutSeconds = connectTimeoutS;
        readTimeoutSeconds = readTimeoutS;
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        client = b.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS).readTimeout(readTimeoutSeconds, TimeUnit.SECONDS).build();
    }

    /**
     * 访问 第三方接口的 OKHttpHelper 的实例
     */
    public static HttpHelper getApiServiceOKHttpHelperInstance() {
        // Six-second connect and read timeouts; each call returns a new helper with its own new
        // client.
        return new HttpHelper(6, 6);
    }


    /**
     * 访问 pos-free-server 的 OKHttpHelper 的实例
     */
    public static HttpHelper getTelvebexServerOKHttpHelperInstance() {
        // Eighteen seconds, the same as the static field defaults.
        return new HttpHelper(18, 18);
    }

    /**
     * 支付请求 的 OKHttpHelper 的实例
     */
    public static HttpHelper getPayClientOKHttpHelperInstance() {
        // Eight-second connect and read timeouts.
        return new HttpHelper(8, 8);
    }

    /**
     * 1) 创建TrustManager
     *
     * @param certificates 证书
     * @return TrustManager[]
     */
    private static TrustManager[] createTrustManagers(final InputStream... certificates) {

        // A null or zero-length array returns null, which getSslSocketFactory turns into an
        // AssertionError.
        if (certificates == null || certificates.length <= 0)
            return null;

        try {

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory key store, which is required
            // before entries can be added.
            trustStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {

                // Aliases are the array positions "0", "1", and so on, so every certificate gets
                // its own entry.
                String certificateAlias = Integer.toString(index++);
                // Any parse failure jumps to the catch and makes the whole method return null, so
                // one unreadable certificate discards all of them.
                trustStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // The method takes over the streams and closes each one after its certificate has
                // been read; errors while closing are ignored.
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {//ignore
                    }
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The resulting managers trust only the certificates added above and not the platform
            // defaults; DelegatingTrustManager adds the defaults separately.
            trustManagerFactory.init(trustStore);
            return trustManagerFactory.getTrustManagers();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 创建私钥管理器KeyManager，使用 BKS 格式的密钥库
     *
     * @param is       the input stream
     * @param password the password
     * @return 参数为空时返回 null
     */
    private static KeyManager[] createKeyManagers(InputStream is, String password) {

        // A null stream or password returns null, which getSslSocketFactory passes on to
        // SSLContext.init; there, a null key manager array lets the installed providers supply the
        // default.
        if (is == null || password == null)
            return null;

        try {

            // Needs an installed provider that supplies the BKS keystore type; if none does,
            // getInstance throws and the catch below rethrows it.
            KeyStore ks = KeyStore.getInstance("BKS"); // “BKS”类型的密钥库
            ks.load(is, password.toCharArray()); // 加载密钥库

            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password unlocks both the store and the private keys inside it.
            factory.init(ks, password.toCharArray());

            return factory.getKeyManagers();

        } catch (Exception e) {
            // Unlike createTrustManagers, failures here are not turned into null; they are thrown
            // as an unchecked AssertionError that wraps the cause.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none; the array itself
     * must not be null, because iterating it would throw.
     */
    private X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {

        for (TrustManager o : trustManagers) {
            if ((o instanceof X509TrustManager)) {
                return (X509TrustManager) o;
            }
        }
        return null;
    }

    /**
     * Builds a TLS context whose client keys come from the key store and whose server trust is
     * checked by DelegatingTrustManager. Missing or unreadable trust certificates raise
     * AssertionError instead of returning a config. The listed checked exceptions are also wrapped
     * in AssertionError, and a key store failure arrives already wrapped from createKeyManagers.
     */
    public SslSocketConfig getSslSocketFactory(InputStream keyStore, String keyStorePassword, InputStream[] trustStore) {

        SslSocketConfig config = new SslSocketConfig();

        try {

            KeyManager[] keyManagers = createKeyManagers(keyStore, keyStorePassword);
            TrustManager[] trustManagers = createTrustManagers(trustStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // createTrustManagers signals every failure with null, so this check is the only place
            // those failures become an error.
            if (trustManagers == null) {
                throw new AssertionError();
            }

            // The delegating manager's constructor loads the platform trust managers and can throw
            // KeyStoreException or NoSuchAlgorithmException, which are caught below.
            DelegatingTrustManager trustManager = new DelegatingTrustManager(findX509TrustManager(trustManagers));
            // Only the delegating manager is installed; the null SecureRandom makes the context
            // use its default source of randomness.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            config.socketFactory = sslContext.getSocketFactory();
            // The same instance is stored in the config, so the socket factory and the reported
            // trust manager agree.
            config.trustManager = trustManager;

        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }

        return config;
    }

    /**
     * Created only by getSslSocketFactory; it reuses the outer class's findX509TrustManager to
     * pick the X.509 managers.
     */
    private class DelegatingTrustManager implements X509TrustManager {

        private X509TrustManager customTrustManager;
        private X509TrustManager systemTrustManager;

        public DelegatingTrustManager(X509TrustManager customTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore selects the platform's default trust anchors.
            factory.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(factory.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // 先用系统证书校验，失败后再用自定义证书校验
            try {
                // Only a CertificateException from the platform check leads to the custom check,
                // and any exception from that second check propagates. A chain is therefore
                // rejected only when both reject it.
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                customTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Joins every value of the X-SvrT response header, in order, after the prefix; for the values
     * "a" and "b" the result is "X-SvrT:a,b". A null response, a missing header or any exception
     * gives the fixed "NO_X-SvrT" marker.
     */
    public static String parseApTag(Response resp) {
        if (resp == null) return "NO_X-SvrT";

        try {
            List<String> tags = resp.headers("X-SvrT");
            if (tags != null && !tags.isEmpty()) {
                return "X-SvrT:" + String.join(",", tags);
            } else {
                return "NO_X-SvrT";
            }
        } catch (Exception ignored) {
            return "NO_X-SvrT";
        }
    }

    /**
     * 对于 POST 请求，我们需要一个请求体来描述要发送给服务器的数据。
     * 没有文件时使用 FormBody.Builder 构建表单请求体，有文件时使用 MultipartBody。
     *
     * @param requestBody 需要提交的参数
     * @return 请求体
     */
    private RequestBody buildRequestBody(HttpParams requestBody) {

        // 参数
        if (requestBody.fileParamsMap.isEmpty()) {

            // With no files, the body is application/x-www-form-urlencoded, and each value in a
            // key's list becomes its own pair, so a key k with values ["1","2"] is sent as
            // k=1&k=2. The params object must not be null, since its maps are read directly.
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : requestBody.urlParamsMap.keySet()) {
                List<String> urlValues = requestBody.urlParamsMap.get(key);
                for (String value : urlValues) {
                    builder.add(key, value);
                }
            }
            return builder.build();
        }

        // 文件和参数
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Plain fields are added before files, so they come first in the multipart body; each
        // value becomes a separate part.
        if (!requestBody.urlParamsMap.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : requestBody.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    builder.addFormDataPart(entry.getKey(), value);
                }
            }
        }
        // 文件
        for (Map.Entry<String, List<HttpParams.FileParam>> entry : requestBody.fileParamsMap.entrySet()) {
            for (HttpParams.FileParam file : entry.getValue()) {
                // Each file part uses that file's own media type and contents, and fileName
                // becomes the filename in the part's Content-Disposition. Several files under one
                // key become several parts with the same name.
                RequestBody fileBody = RequestBody.create(file.mediaType, file.file);
                builder.addFormDataPart(entry.getKey(), file.fileName, fileBody);
            }
        }

        return builder.build();

    }

    /***
     * Post 请求：FormBody.Builder&RequestBody
     *
     * @param tag 主要用来标识、区分请求、用来取消请求
     * @param url 请求地址
     * @param requestBody 需要提交的参数
     * @param listener 结果回调
     */
    public void startAsyncPostRequest(Object tag, String url, HttpParams requestBody, HttpCallback listener) {
        // A null charset leaves decoding to ResponseBody.string(), which uses the charset from
        // Content-Type or UTF-8.
        startAsyncPostRequest(tag, url, requestBody, null, listener);
    }

    /**
     *
     * @param tag
     * @param url
     * @param requestBody
     * @param charset
     * @param listener
     */
    public void startAsyncPostRequest(Object tag, String url, HttpParams requestBody, String charset, HttpCallback listener) {
        // Returns at once; the outcome arrives later through the listener on okhttp's dispatcher
        // thread, except for input errors, which are reported right away.
        enqueuePostRequest(tag, url, requestBody, charset, listener, false);
    }

    /**
     * @param tag
     * @param url
     * @param listener
     */
    public void startAsyncGetRequest(Object tag, String url, HttpCallback listener) {
        startAsyncGetRequest(tag, url, null, listener);
    }

    /**
     * @param tag
     * @param url
     * @param encoding
     * @param responseListener
     */
    public void startAsyncGetRequest(Object tag, String url, String encoding, HttpCallback responseListener) {
        // When the encoding is non-null, the raw body bytes are decoded with that charset name
        // instead, and an unknown name fails the call through onFailure.
        enqueueGetRequest(tag, url, encoding, responseListener, false);
    }

    /**
     * @param tag
     * @param url
     * @param decodeErrorStrForEncoding
     * @param responseListener
     * @param isTimeoutRetryingReq
     */
    private void enqueueGetRequest(Object tag, String url, String decodeErrorStrForEncoding, HttpCallback responseListener, boolean isTimeoutRetryingReq) {

        // Every precondition failure is reported synchronously on the caller's thread, with null
        // call and response, unlike network results, which arrive on a dispatcher thread.
        if (client == null) {
            if (responseListener != null) {
                responseListener.onFailure(null, null, clientErrorMessage, null);
            }
            return;
        }

        if (StringUtils.isNullOrTrimEmpty(url)) {
            if (responseListener != null)
                responseListener.onFailure(null, null, emptyUrlMessage, null);
            return;
        }

        Request request = null;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse, such
            // as one without an http or https scheme; here that becomes a failure callback instead
            // of an exception escaping to the caller.
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (Exception e) {
            if (responseListener != null)
                responseListener.onFailure(null, null, e.getMessage(), e);
            return;
        }

        client.newCall(request).enqueue(new Callback() {

            // Called for connection, timeout, TLS and cancellation failures. Every branch below
            // makes the same listener call, so TLS errors on https URLs are reported like any
            // other failure and nothing is sent again.
            @Override
            public void onFailure(Call call, IOException e) {

                //1 https 判空，发出去的是https请求
                //2 是否是证书异常（IOException子类）
                if (url.startsWith("https://") && (e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException)) {

                    //是否已经是 http retry
                    if (isTimeoutRetryingReq) {
                        if (responseListener != null) {
                            responseListener.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    } else {

                        if (responseListener != null) {
                            responseListener.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    }
                } else {

                    if (responseListener != null) {
                        responseListener.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Without a listener, nothing is read from the response.
                if (responseListener == null)
                    return;

                // Only exactly 200 counts; other codes, including 204 or 206, go to onFailure,
                // with the status message as both the text and the exception message.
                if (response.code() != 200) {
                    responseListener.onFailure(call, response, StringUtils.notNullString(response.message(), clientErrorMessage), new Exception(response.message()));
                    return;
                }

                try {

                    // Both string() and bytes() read the whole body into memory and close it.
                    ResponseBody body = response.body();
                    String responseResult;
                    if (body == null) {
                        responseResult = "";
                    } else {
                        if (decodeErrorStrForEncoding != null)
                            responseResult = new String(body.bytes(), decodeErrorStrForEncoding);
                        else
                            responseResult = body.string();
                    }

                    // The success flag is always true here, because isSuccessful covers 200 to 299
                    // and only 200 reaches this point.
                    responseListener.onSuccess(call, response, response.isSuccessful(), responseResult);
                } catch (IOException e) {
                    // Catches read errors and UnsupportedEncodingException from an unknown charset
                    // name.
                    responseListener.onFailure(call, response, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                }
            }
        });
    }

    /**
     * @param tag
     * @param url
     * @param params
     * @param decodeErrorStrForEncoding
     * @param callback
     * @param isTimeoutRetryingReq
     */
    private void enqueuePostRequest(Object tag, String url, HttpParams params, String decodeErrorStrForEncoding, HttpCallback callback, boolean isTimeoutRetryingReq) {


        // The checks and response handling match enqueueGetRequest; only the method and body
        // differ.
        if (client == null) {
            if (callback != null) {
                callback.onFailure(null, null, clientErrorMessage, null);
            }
            return;
        }

        if (StringUtils.isNullOrTrimEmpty(url)) {
            if (callback != null)
                callback.onFailure(null, null, emptyUrlMessage, null);
            return;
        }

        Request request = null;
        try {
            // buildRequestBody runs inside the try, so a null params object is reported through
            // the callback instead of throwing to the caller.
            request = new Request.Builder().url(url).tag(tag).post(buildRequestBody(params)).build();
        } catch (Exception e) {
            if (callback != null)
                callback.onFailure(null, null, e.getMessage(), e);
            return;
        }


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //1 https 判空，发出去的是https请求
                //2 是否是证书异常（IOException子类）
                if (url.startsWith("https://") && (e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException)) {

                    //是否已经是 http retry
                    if (isTimeoutRetryingReq) {
                        if (callback != null) {
                            callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    } else {

                        if (callback != null) {
                            callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    }
                } else {

                    if (callback != null) {
                        callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {//子线程

                if (callback == null)
                    return;

                if (response.code() != 200) {

                    callback.onFailure(call, response, StringUtils.notNullString(response.message(), clientErrorMessage), new Exception(response.message()));
                    return;
                }

                try {
                    ResponseBody body = response.body();
                    String responseResult;
                    if (body == null) {
                        responseResult = "";
                    } else {
                        if (decodeErrorStrForEncoding != null)
                            responseResult = new String(body.bytes(), decodeErrorStrForEncoding);
                        else
                            responseResult = body.string();
                    }

                    callback.onSuccess(call, response, response.isSuccessful(), responseResult);

                } catch (IOException e) {
                    callback.onFailure(call, response, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                }
            }
        });
    }

    /**
     * @param tag
     */
    public void cancel(Object tag) {
        // Calls can be waiting in the dispatcher queue or already running, so both lists are
        // searched. Each matching call is cancelled, and okhttp then delivers onFailure to its
        // callback. The tag must not be null, because equals is called on it.
        if (client == null)
            return;

        for (Call call : client.dispatcher().queuedCalls()) {
            Object ctag = call.request().tag();
            if (tag.equals(ctag))
                call.cancel();
        }

        for (Call call : client.dispatcher().runningCalls()) {
            Object ctag = call.request().tag();
            if (tag.equals(ctag))
                call.cancel();
        }
    }

    /**
     * The second and third arguments become the directory and file name, which are joined by plain
     * concatenation, so the directory must end with a separator: "/data/dl/" + "a.apk" gives
     * "/data/dl/a.apk", but "/data/dl" gives "/data/dla.apk".
     */
    public void startAsyncDownloadFile(String url, String dstFileDir, String filePath, DownloadCallback listener) {
        enqueueFileDownload(url, dstFileDir, filePath, listener, false);
    }

    private void enqueueFileDownload(String url, String filePath, String fileName, DownloadCallback callback, boolean isTimeoutRetryingReq) {

        // There is no client check, because the download uses its own client.
        if (StringUtils.isNullOrTrimEmpty(url)) {
            if (callback != null) {
                callback.onFailure(null, null, emptyUrlMessage, null);
            }
            return;
        }

        final File file;
        final Request request;
        try {
            File dir = new File(filePath);                                  // 创建文件夹
            // If the directory cannot be created, that shows up later as an IOException when
            // FileOutputStream opens the file, and it is reported through onFailure.
            if (!dir.exists()) {//判断文件夹是否存在
                dir.mkdirs();                                               // 创建一个文件夹
            }
            file = new File(filePath + fileName);
            // Any existing file is removed before the request is sent, so a failed download leaves
            // no old copy behind.
            if (file.exists()) {                                            //如果文件已经存在删除
                file.delete();
            }
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            if (callback != null)
                callback.onFailure(null, null, e.getMessage(), e);
            return;
        }

        // A default client with okhttp's default timeouts rather than the configured ones; its
        // requests carry no tag, so cancel(tag) never reaches them.
        OkHttpClient okHttpClient = new OkHttpClient();
        //异步
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //1 https 判空，发出去的是https请求
                //2 是否是证书异常（IOException子类）
                if (url.startsWith("https://") && (e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException)) {

                    //是否已经是 http retry
                    if (isTimeoutRetryingReq) {
                        if (callback != null) {
                            callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    } else {

                        if (callback != null) {
                            callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    }
                } else {

                    if (callback != null) {
                        callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {                                // 子线程
                // For a whole-file download, every code but 200 is a failure, 206 included;
                // nothing is written in that case.
                if (response.code() != 200) {
                    if (callback != null)
                        callback.onFailure(call, response, StringUtils.notNullString(response.message(), clientErrorMessage), new Exception(response.message()));
                    return;
                }
                try {
                    // onSuccess comes only after streamResponseToFile has written the body and
                    // closed both streams.
                    streamResponseToFile(response, file, callback);                                // 流的形式保存文件
                    if (callback != null) {                                                      //下载完成
                        callback.onSuccess(call, response, true, "", file);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(call, response, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                    }
                }
            }
        });
    }

    /**
     * 保存文件
     *
     * @param response 网络返回值
     * @param file     保存的文件对象
     */
    private static void streamResponseToFile(Response response, File file, DownloadCallback listener) throws IOException {
        // Copies the body in 2 KB chunks and reports progress when at least 200 ms have passed
        // since the last report or the byte count reaches the declared length. Because last starts
        // at 0, the first chunk always triggers a report.
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[2048];
        int len;
        long total = 0;
        long old = 0;
        long last = 0;

        try {
            ResponseBody body = response.body();
            if (body == null) return;

            is = body.byteStream();
            // With an unknown length (-1), the total never equals it and the reported fraction is
            // negative.
            long contentLength = body.contentLength();
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                //累加
                total = total + len;
                fos.write(buf, 0, len);
                //文件长度进度
                long tmpLong = System.currentTimeMillis() - last;
                if (tmpLong >= 200 || total == contentLength) {
                    last = System.currentTimeMillis();

                    if (listener != null) {
                        // Elapsed time is cut to whole seconds with a floor of 1, so in the usual
                        // 200 to 999 ms window the speed is just the bytes since the last report:
                        // 300 KB after 500 ms is reported as 307200 B/s. On the first report the
                        // elapsed time is the whole epoch time, so the speed is near 0.
                        long speed = (total - old) / ((tmpLong / 1000) == 0 ? 1 : (tmpLong / 1000)); // 每秒的速度 Byte/s
                        old = total;
                        float f = total * 1.0f / contentLength;
                        // The percentage keeps two decimals: f = 0.123456 gives round(1234.56) =
                        // 1235, then 12.35 and "12.35%".
                        listener.downloadProgress(total, contentLength, f,
                                speed, Math.round(f * 10000) * 1.0F / 100 + "%");
                    }
                }
            }
            fos.flush();

        } finally {
            // The streams are closed even when reading or writing throws, and the exception still
            // reaches onResponse, which reports it.
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 断点下载
     *
     * @param url          下载地址
     * @param dstFileDir   保存的文件夹
     * @param dst_fileName 保存的文件名
     * @param startOffset  开始下载的位置，字节数
     * @param listener     监听
     */
    public void startAsyncResumeDownloadFile(String url, String dstFileDir, String dst_fileName, long startOffset, DownloadCallback listener) {
        // Directory and name are concatenated as in startAsyncDownloadFile. Received bytes are
        // appended to the existing file, so the final size check passes only when startOffset
        // equals the size of the partial file.
        enqueueResumeDownload(url, dstFileDir, dst_fileName, startOffset, listener, false);
    }

    /**
     * 断点下载
     *
     * @param url                  下载地址
     * @param filePath             保存的文件夹
     * @param fileName             保存的文件名
     * @param startOffset          开始下载的位置，字节数
     * @param callback             监听
     * @param isTimeoutRetryingReq 是否已经是 http retry
     */
    private void enqueueResumeDownload(String url, String filePath, String fileName, long startOffset, DownloadCallback callback, boolean isTimeoutRetryingReq) {

        if (StringUtils.isNullOrTrimEmpty(url)) {
            if (callback != null) {
                callback.onFailure(null, null, emptyUrlMessage, null);
            }
            return;
        }

        final File file;
        final Request request;
        try {
            File dir = new File(filePath);                                  // 创建文件夹
            if (!dir.exists()) {//判断文件夹是否存在
                dir.mkdirs();                                               // 创建一个文件夹
            }
            // The existing file is kept here, because a positive offset appends to it.
            file = new File(filePath + fileName);

            // With a positive offset, a header such as "bytes=1000-" asks for everything from byte
            // 1000 onward; an offset of zero or less requests the whole resource.
            if (startOffset > 0) {
                // 断点下载，重点在于这一行的 header 信息
                request = new Request.Builder().url(url).addHeader("Range", "bytes=" + startOffset + "-").build();
            } else {
                // 从头下载
                request = new Request.Builder().url(url).build();
            }
        } catch (Exception e) {
            if (callback != null)
                callback.onFailure(null, null, e.getMessage(), e);
            return;
        }


        // Like the plain download, this uses a fresh default client with untagged requests.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {//异步

            @Override
            public void onFailure(Call call, IOException e) {

                //1 https 判空，发出去的是https请求
                //2 是否是证书异常（IOException子类）
                if (url.startsWith("https://") && (e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException)) {

                    //是否已经是 http retry
                    if (isTimeoutRetryingReq) {
                        if (callback != null) {
                            callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    } else {

                        if (callback != null) {
                            callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                        }
                    }
                } else {

                    if (callback != null) {
                        callback.onFailure(call, null, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    String contentErrStr = "Content-Range err";
                    String fileLenErrStr = "file len err";
                    String fileLenParseErrStr = "file len parse err";

                    // Deleting the partial file lets a later call with offset 0 start clean.
                    if (response.code() == 416) {

                        // 416, 客户端请求的范围与服务器支持的范围不一致,需要重新下载。
                        file.delete();
                        if (callback != null)
                            callback.onFailure(call, response, "resp code 416", null);
                        return;
                    }

                    // In HTTP, 200 means the server ignored Range and sent the whole resource,
                    // while 206 carries only the requested part.
                    if (response.code() != 200 && response.code() != 206) {
                        if (callback != null)
                            callback.onFailure(call, response, StringUtils.notNullString(response.message(), clientErrorMessage), new Exception(response.message()));
                        return;
                    }

                    // The expected final size is the total after the "/" in Content-Range, for
                    // example "bytes 1000-4999/5000" gives 5000; without that header it falls back
                    // to Content-Length.
                    String Content_Range = response.headers().get("Content-Range");
                    String Content_Length = response.headers().get("Content-Length");

                    long file_Len = -1;

                    // The check excludes only the exact value -1; any other offset uses
                    // Content-Range when it is present.
                    if (!StringUtils.isNullOrTrimEmpty(Content_Range) && startOffset != -1) {

                        String[] cR = Content_Range.split("/");
                        if (cR.length != 2) {
                            file.delete();
                            if (callback != null)
                                callback.onFailure(call, response, contentErrStr, null);
                            return;
                        } else {
                            String fl = cR[1];
                            try {
                                file_Len = Long.parseLong(fl);
                            } catch (NumberFormatException e) {
                                file.delete();
                                if (callback != null)
                                    callback.onFailure(call, response, fileLenParseErrStr, null);
                                return;
                            }
                        }

                    } else {
                        try {
                            // A missing Content-Length gives null, and Long.parseLong(null) throws
                            // NumberFormatException, so the download fails and the file is
                            // deleted.
                            file_Len = Long.parseLong(Content_Length);
                        } catch (NumberFormatException e) {
                            file.delete();
                            if (callback != null)
                                callback.onFailure(call, response, fileLenParseErrStr, null);
                            return;
                        }
                    }

                    // Checked before writing: a partial file already larger than the expected
                    // total can never match it, so it is removed.
                    if (file.length() > file_Len) {
                        file.delete();
                        if (callback != null)
                            callback.onFailure(call, response, fileLenErrStr, null);
                        return;
                    }

                    streamResponseResumable(response, file, startOffset, callback);                                     // 流的形式保存文件

                    // The result depends on the size on disk after writing. Equal to the total
                    // means success, larger deletes the file, and smaller keeps it, so a later
                    // call can resume from file.length().
                    if (file.length() == file_Len) {
                        if (callback != null)
                            callback.onSuccess(call, response, true, "", file);
                    } else if (file.length() > file_Len) {
                        file.delete();
                        if (callback != null)
                            callback.onFailure(call, response, fileLenErrStr, null);
                    } else {
                        if (callback != null)
                            callback.onFailure(call, response, fileLenErrStr, null);
                    }

                } catch (IOException e) {
                    // Read and write errors leave the partial file in place for a later resume.
                    if (callback != null)
                        callback.onFailure(call, response, StringUtils.notNullString(e.getMessage(), clientErrorMessage), e);
                }
            }
        });
    }

    /**
     * 保存文件
     *
     * @param response 网络返回值
     * @param file     保存的文件对象
     */
    private static void streamResponseResumable(Response response, File file, long startOffset, DownloadCallback listener) throws IOException {
        // Uses the same copy and progress loop as streamResponseToFile, but a positive offset
        // opens the file for appending and is added to the body length, so the progress
        // denominator is the full file size.
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[2048];
        int len;
        long total = 0;
        long old = 0;
        long last = 0;

        try {
            ResponseBody body = response.body();
            if (body == null)
                return;

            is = body.byteStream();
            long contentLength = body.contentLength();
            if (startOffset > 0) {
                contentLength += startOffset;
            }
            // An offset of zero or less truncates the file and writes it again from the start.
            fos = new FileOutputStream(file, startOffset > 0);
            while ((len = is.read(buf)) != -1) {

                //累加
                total = total + len;
                fos.write(buf, 0, len);

                //文件长度进度
                long tmpLong = System.currentTimeMillis() - last;
                if (tmpLong >= 200 || total == contentLength) {
                    last = System.currentTimeMillis();

                    if (listener != null) {
                        long speed = (total - old) / ((tmpLong / 1000) == 0 ? 1 : (tmpLong / 1000)); // 每秒的速度 Byte/s
                        old = total;

                        float f = total * 1.0f / contentLength;
                        listener.downloadProgress(total, contentLength, f,
                                speed, Math.round(f * 10000) * 1.0F / 100 + "%");
                    }
                }
            }
            fos.flush();

        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

}
