/*
 * Sends signed requests to a menu API and to a member card payment API, all through one shared
 * HTTP helper, with an optional short-lived response cache. Most public methods fill HttpParams
 * with an act name, device id and version, then sign a TreeMap of some of those fields. They then
 * hand a URL builder to sendRequest, which answers from the cache when it can and otherwise posts.
 * The two card payment methods instead build a signed GET URL and call startGet directly. A
 * successful response is cached only when the caller's callback returns true, and cancelRequest
 * stops both domain lookups and HTTP calls that share a tag.
 */
package app.pay;

import android.net.Uri;

import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.HttpParams;
import com.telvebex.fwyzl.config.DebugConfig;

import java.util.TreeMap;

import app.cache.TimedCache;
import app.net.HttpCallback;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.node.DomainCallback;
import app.node.DomainRouter;
import app.util2.AndroidUtils;
import app.util2.Logger;
import app.util2.Md5Util;
import app.util2.StringUtils;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import telvebex.model.system.FuncWith;

public class FwyzlApi {
	/**
	 * These two flags are read once, at class load. Within this class only putCache reads them, to
	 * decide whether responses may be cached.
	 */
	private static final boolean useTestUrl = DebugConfig.CsApiManagerUseTestUrl;
	private static final boolean useTest7021Url = DebugConfig.CsApiManagerUseTest7021Url;
	/**
	 * One helper instance is shared by every GET, POST and cancel in this class. A tag passed to
	 * cancelRequest therefore reaches requests started by any method here.
	 */
	private static final HttpHelper apiHelper = HttpHelper.getApiServiceOKHttpHelperInstance();

	/**
	 * Package-level entry into putCache, so the stored key gets the same class-name prefix that
	 * tryLoadCache looks up.
	 */
	static void cacheResponse(String key, String resp) {
		putCache(key, resp);
	}

	/**
	 * Package-level wrapper that posts directly, skipping the cache lookup that sendRequest does
	 * first.
	 */
	static void postRequest(Object tag, final String postUrl, HttpParams httpParams, final boolean useCache, final String cacheKey, final ResponseCallback callback) {
		startPost(tag, postUrl, httpParams, useCache, cacheKey, callback);
	}

	// Request적렬화재렬
	private static String bodyToString(final Request request) {
		// Renders form fields as name=value pairs joined by '&', used for debug logging. For
		// example, fields a=1 and b=2 give "a=1&b=2". A null request or body gives the empty
		// string, and so does any body that is neither form nor multipart.
		if (request == null || request.body() == null) {
			return StringUtils.emptyString();
		}

		StringBuilder sb = new StringBuilder();
		if (request.body() instanceof FormBody) {
			FormBody formBody = (FormBody) request.body();
			for (int i = 0; i < formBody.size(); i++) {
				String key = formBody.name(i);
				String val = formBody.value(i);
				sb.append(key);
				sb.append("=");
				sb.append(val);
				sb.append('&');
			}
		} else if (request.body() instanceof MultipartBody) {
			MultipartBody multipartBody = (MultipartBody) request.body();
			for (MultipartBody.Part part : multipartBody.parts()) {
				// In a multipart body, only parts whose own body is a FormBody add pairs. Any
				// other part is skipped.
				if (!(part.body() instanceof FormBody)) {
					continue;
				}

				FormBody formBody = (FormBody) part.body();
				for (int i = 0; i < formBody.size(); i++) {
					String key = formBody.name(i);
					String val = formBody.value(i);
					sb.append(key);
					sb.append("=");
					sb.append(val);
					sb.append('&');
				}
			}
		}

		// Every pair is followed by '&', so the trailing one is trimmed off. With no pairs the
		// result stays empty.
		return StringUtils.trimEnd(sb.toString(), "&");
	}

	/**
	 * In this class it is called only by the debug log lines in startPost and startGet.
	 */
	static String describeRequest(Request request) {
		return bodyToString(request);
	}

	// 저장기록
	private static void putCache(String key, String result) {
		// The class-name prefix keeps these entries apart from other TimedCache keys. tryLoadCache
		// builds the same prefix, so the two must stay in step.
		key = String.format("%s%s", FwyzlApi.class.getName(), key);
		// 만약테스트간격서버호칭시
		if (useTestUrl || useTest7021Url) {
			// 여부는 캐시로 여부아니면
			if (DebugConfig.CacheApiServiceResponseWhenTest) {
				// Same 30000 lifetime as the live-server branch, so test caching behaves like live
				// caching when it is enabled.
				TimedCache.put(key, result, 30000L);
			}
		} else {
			// Not in test-server mode: every response that reaches here is cached with a lifetime
			// of 30000 in TimedCache's time unit.
			TimedCache.put(key, result, 30000L);
		}
	}

	// Post 요청
	private static void startPost(Object tag, final String url, HttpParams httpParams, final boolean useCache, final String cacheKey, final ResponseCallback callback) {
		final Object apiTag = tag;
		final String apiUrl = url;
		final HttpParams params = httpParams;

		// Asynchronous: this method returns at once, and the outcome reaches the caller only
		// through callback.
		apiHelper.startAsyncPostRequest(apiTag, apiUrl, params, new HttpCallback() {
			@Override
			public void onFailure(Call call, Response response, String err, Exception e) {
				// A failure still carries whatever HttpHelper.parseApTag extracts from the
				// response as apInfo.body, next to the error text and exception.
				ResponseInfo apInfo = new ResponseInfo();
				apInfo.body = HttpHelper.parseApTag(response);
				callback.onFailure(err, e, apInfo);
			}

			@Override
			public void onSuccess(Call call, Response response, boolean b, String resp) {
				ResponseInfo apInfo = new ResponseInfo();
				apInfo.body = HttpHelper.parseApTag(response);

				// Logs the parsed tag, URL, form fields and raw response, but only when the debug
				// flag is on.
				if (DebugConfig.PrintApiServiceResponse) {
					Logger.LogD("test", String.format("%s url: %s  params:%s  resp: %s", apInfo.body, call.request().url(), describeRequest(call.request()), resp));
				}

				// The caller's onSuccess decides whether the response was usable. Only a true
				// return lets it into the cache, so a payload the callback rejects is never stored
				// even though HTTP succeeded.
				boolean flg = callback.onSuccess(resp, apInfo);
				// 요청성공시，만약필요로하여캐시，그리고캐시자료비어있지않음
				if (flg && useCache && !StringUtils.isNullOrTrimEmpty(cacheKey)) {
					cacheResponse(cacheKey, resp);
				}
			}
		});
	}

	// Get 요청
	private static void startGet(Object tag, final String url, final boolean useCache, final String cacheKey, final ResponseCallback callback) {
		final Object apiTag = tag;
		final String apiUrl = url;

		// Same flow as startPost, but for a GET whose parameters are already in the URL. Because a
		// GET has no body, describeRequest logs an empty field list.
		apiHelper.startAsyncGetRequest(apiTag, apiUrl, new HttpCallback() {
			@Override
			public void onFailure(Call call, Response response, final String err, final Exception e) {
				ResponseInfo apInfo = new ResponseInfo();
				apInfo.body = HttpHelper.parseApTag(response);
				callback.onFailure(err, e, apInfo);
			}

			@Override
			public void onSuccess(Call call, Response response, boolean b, final String resp) {
				ResponseInfo apInfo = new ResponseInfo();
				apInfo.body = HttpHelper.parseApTag(response);

				if (DebugConfig.PrintApiServiceResponse) {
					Logger.LogD("test", String.format("%s url: %s  params:%s  resp: %s", apInfo.body, call.request().url(), describeRequest(call.request()), resp));
				}

				// As in startPost, caching needs all three: a true return from the callback,
				// useCache set and a non-blank key.
				boolean flg = callback.onSuccess(resp, apInfo);
				if (flg) {
					// 요청성공시，만약필요로하여캐시，그리고캐시자료비어있지않음
					if (useCache && !StringUtils.isNullOrTrimEmpty(cacheKey)) {
						cacheResponse(cacheKey, resp);
					}
				}
			}
		});
	}

	// 가져오기 캐시
	private static boolean tryLoadCache(final String cacheKey, final ResponseCallback callback) {
		// Must match the prefix putCache adds. For example, key "GetSetting_dev1_" is looked up as
		// the class name followed by that text.
		String key = String.format("%s%s", FwyzlApi.class.getName(), cacheKey);
		final String cacheValue = (String) TimedCache.get(key);
		// A missing or blank cached value counts as a miss, and the caller falls through to the
		// network.
		if (!StringUtils.isNullOrTrimEmpty(cacheValue)) {
			ResponseInfo apInfo = new ResponseInfo();
			// 가져오기 캐시
			apInfo.body = "LC";
			// The callback's return value is ignored here, so a cached entry stays in place even
			// if the callback rejects it.
			callback.onSuccess(cacheValue, apInfo);
			// Returning true makes sendRequest skip the network entirely.
			return true;
		}
		return false;
	}

	// 구조 캐시Key
	private static String buildCacheKey(String... keys) {
		// Joins the non-blank parts, each followed by '_'. For example, ("GetFoodDetail", "dev1",
		// "42") gives "GetFoodDetail_dev1_42_". A null or blank device id is dropped, so
		// getSetting would then use "GetSetting_".
		StringBuilder sb = new StringBuilder();
		for (String k: keys) {
			if (!StringUtils.isNullOrTrimEmpty(k)) {
				sb.append(k);
				sb.append("_");
			}
		}
		return sb.toString();
	}

	// 우선에서 캐시가져오기없는 경우，로딩완료
	private static void sendRequest(Object apiTag,
	                                FuncWith<String, String> requestUrlFunc,
	                                HttpParams httpParams,
	                                int curNodeId,
	                                final boolean useCache,
	                                final String cacheKey,
	                                boolean needLoadNodeDomain,
	                                final ResponseCallback callback) {

		// The cache is tried first. A hit answers the callback on the calling thread and no
		// request is made. A blank key bypasses the cache even when useCache is true.
		if (useCache && !StringUtils.isNullOrTrimEmpty(cacheKey) && tryLoadCache(cacheKey, callback)) {
			return;
		}

		final FuncWith<String, String> func = requestUrlFunc;
		final Object apTag = apiTag;
		final HttpParams params = httpParams;
		final boolean useCacheFlg = useCache;

		// With node lookup, the URL is built only after DomainRouter resolves a domain for
		// curNodeId. The lookup uses the same tag as the request, so cancelRequest can also stop
		// the lookup.
		if (needLoadNodeDomain) {
			DomainRouter.getNodeDomain(apiTag, curNodeId, new DomainCallback() {
				@Override
				public void onSuccess(String nodeDomain) {
					String requestUrl = func.doFunc(nodeDomain);
					postRequest(apTag, requestUrl, params, useCacheFlg, cacheKey, callback);
				}

				@Override
				public void onFailure(String apiTag, String err) {
					// A lookup failure reports the tag string the router returns as apInfo.body,
					// with a null exception.
					ResponseInfo apInfo = new ResponseInfo();
					apInfo.body = apiTag;

					callback.onFailure(err, null, apInfo);
				}
			});
		} else {
			// Without lookup, the URL function gets an empty domain. Every caller in this class
			// passes false here, and each one's URL function ignores its argument.
			String requestUrl = func.doFunc(StringUtils.emptyString());
			startPost(apiTag, requestUrl, params, useCacheFlg, cacheKey, callback);
		}
	}

	/**
	 * Cancels by tag in both layers, so a request still waiting for its domain and one already
	 * sent are both stopped. Callers must pass the same tag they used when starting the request.
	 */
	public static void cancelRequest(Object apiTag) {
		DomainRouter.cancelRequest(apiTag);
		apiHelper.cancel(apiTag);
	}

	// 가져오기 서버 설정테이블
	public static void getSetting(Object apiTag, String appVer, String deviceId, ResponseCallback callback) {
		// The sent parameters include ver, but only act and d go into the signed map. A field
		// meant to be covered by the signature must be put into both maps with the same value.
		HttpParams httpParams = new HttpParams();

		httpParams.put("act", "GetSetting");
		httpParams.put("d", deviceId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "GetSetting");
		comm.put("d", deviceId);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		// The sign is added to the sent parameters only after the signed map is complete, so it is
		// never part of its own input.
		httpParams.put("sign", sign);

		boolean useCache = true;
		// Cached per action and device, so devices with different ids keep separate entries.
		String cacheKey = buildCacheKey("GetSetting", deviceId);
		int curNodeId = 0;
		// With false, sendRequest posts straight to the fixed menu API URL below, and the domain
		// argument is ignored.
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	public static void getReasonList(Object apiTag, String appVer, String deviceId, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "GetReason");
		httpParams.put("d", deviceId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "GetReason");
		comm.put("d", deviceId);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		boolean useCache = true;
		// Cached per device under "GetReason_" followed by the device id and '_'.
		String cacheKey = buildCacheKey("GetReason", deviceId);
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	public static void getAllTasteCateAndInfo(Object apiTag, String appVer, String deviceId, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "GetAllTasteCateAndInfo");
		httpParams.put("d", deviceId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "GetAllTasteCateAndInfo");
		comm.put("d", deviceId);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		boolean useCache = true;
		// Cached per device, in the same way as getSetting and getReasonList.
		String cacheKey = buildCacheKey("GetAllTasteCateAndInfo", deviceId);
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	// 가져오기 商品카테고리 및 商品리스트（category）
	public static void getCateAndFoodInfo(Object apiTag, String appVer, String deviceId, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "CateAndFoodInfo");
		httpParams.put("d", deviceId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "CateAndFoodInfo");
		comm.put("d", deviceId);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		boolean useCache = true;
		// Cached per device. A repeat call within the cache lifetime is answered from TimedCache
		// without a request.
		String cacheKey = buildCacheKey("CateAndFoodInfo", deviceId);
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	public static void getFoodDetailInfo(Object apiTag, String appVer, String deviceId, String foodId, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "GetFoodDetail");
		httpParams.put("d", deviceId);
		// The food id is both sent and signed, alongside act and d.
		httpParams.put("f", foodId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "GetFoodDetail");
		comm.put("d", deviceId);
		comm.put("f", foodId);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		boolean useCache = true;
		// foodId is part of the key, so each food's detail is cached separately. A blank foodId is
		// dropped from the key, leaving the device-only form.
		String cacheKey = buildCacheKey("GetFoodDetail", deviceId, foodId);
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	// 가져오기 직원정보
	public static void getCashierInfo(Object apiTag, String appVer, String deviceId, String cashierId, String cashierPwd, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "GetCashierInfo");
		httpParams.put("d", deviceId);
		httpParams.put("cas", cashierId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "GetCashierInfo");
		comm.put("d", deviceId);
		comm.put("cas", cashierId);

		// The password is sent only as its MD5 hash, and that hash is also part of the signed set.
		String pwdMd5 = Md5Util.getMD5Code(cashierPwd);
		httpParams.put("casp", pwdMd5);
		comm.put("casp", pwdMd5);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		// No caching: every call reaches the server and no response is stored.
		boolean useCache = false;
		String cacheKey = null;
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	public static void getLakalaFjzList(Object apiTag, String appVer, String deviceId, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "GetLakalaFjz");
		httpParams.put("d", deviceId);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "GetLakalaFjz");
		comm.put("d", deviceId);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		// Not cached, so every call reaches the server.
		boolean useCache = false;
		String cacheKey = null;
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	// 결제요청URL
	public static void requestPayCSYccyWxCard(Object apiTag, String cardNo, String totalValue, String partnerId, String subjectTitle, String bodyTitle, String secretKey, String scoreVal, ResponseCallback callback) {
		// Each input goes through notNullString once, and the URL and the signature both use those
		// same values.
		String cardStr = StringUtils.notNullString(cardNo);
		String partnerStr = StringUtils.notNullString(partnerId);
		String scoreStr = StringUtils.notNullString(scoreVal);
		String secretStr = StringUtils.notNullString(secretKey);
		String totalStr = StringUtils.notNullString(totalValue);
		String subjectStr = StringUtils.notNullString(subjectTitle);

		String requestUrl = String.format("https://%s/pay/api/MemberCardTrade.aspx", "www.menu-host.example");

		// The query string is built by hand. Only subject and body are URI-encoded; card, total,
		// partner, secret and score are appended as they are.
		requestUrl = requestUrl + "?cmd=cardPayS";
		requestUrl = requestUrl + "&card=" + cardStr;
		requestUrl = requestUrl + "&total=" + totalStr;
		requestUrl = requestUrl + "&partner=" + partnerStr;
		requestUrl = requestUrl + "&subject=" + Uri.encode(subjectStr);
		requestUrl = requestUrl + "&body=" + Uri.encode(StringUtils.notNullString(bodyTitle));
		// cuid, barcode and ext are always sent empty on this call.
		requestUrl = requestUrl + "&cuid=";
		requestUrl = requestUrl + "&barcode=";
		requestUrl = requestUrl + "&secret=" + secretStr;
		requestUrl = requestUrl + "&score=" + scoreStr;
		requestUrl = requestUrl + "&ext=";

		// The signed set is card, partner, score, secret, subject and total. Subject is signed in
		// its unencoded form, and body is sent but not signed.
		TreeMap<String,String> comm = new TreeMap();
		comm.put("card", cardStr);
		comm.put("partner", partnerStr);
		comm.put("score", scoreStr);
		comm.put("secret", secretStr);
		comm.put("subject", subjectStr);
		comm.put("total", totalStr);

		// Payment calls sign with a different key suffix from the menu API calls.
		String ext = "&key=YOUR_PAY_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		requestUrl = requestUrl + "&sign=" + sign;

		// Sent as a GET with no caching, bypassing sendRequest and its cache lookup.
		startGet(apiTag, requestUrl, false, null, callback);
	}

	// 결제환불
	public static void requestPayRefundCSYccyWxCard(Object apiTag, String cardNo, String partnerPw, String secretKey, String cuid, ResponseCallback callback) {
		String cardStr = StringUtils.notNullString(cardNo);
		String partnerStr = StringUtils.notNullString(partnerPw);
		String cuidStr = StringUtils.notNullString(cuid);
		String secretStr = StringUtils.notNullString(secretKey);

		String requestUrl = String.format("https://%s/pay/api/MemberCardTrade.aspx", "www.menu-host.example");

		// The refund command takes partner, card, secret and cuid in the query, all unencoded.
		requestUrl = requestUrl + "?cmd=cardPayR";
		requestUrl = requestUrl + "&partner=" + partnerStr;
		requestUrl = requestUrl + "&card=" + cardStr;
		requestUrl = requestUrl + "&secret=" + secretStr;
		requestUrl = requestUrl + "&cuid=" + cuidStr;

		TreeMap<String,String> comm = new TreeMap();
		comm.put("card", cardStr);
		comm.put("cuid", cuidStr);
		comm.put("partner", partnerStr);
		// score is signed as "0", but it is not placed in the URL.
		comm.put("score", "0");
		comm.put("secret", secretStr);

		String ext = "&key=YOUR_PAY_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		requestUrl = requestUrl + "&sign=" + sign;

		// Like the payment call, a plain GET with no caching.
		startGet(apiTag, requestUrl, false, null, callback);
	}

	public static void setLakalaFjzSuccess(Object apiTag, String appVer, String deviceId, String outTradeNo, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("act", "SetLakalaFjzSuccess");
		httpParams.put("d", deviceId);
		// outTradeNo is sent as out and signed together with act and d.
		httpParams.put("out", outTradeNo);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "SetLakalaFjzSuccess");
		comm.put("d", deviceId);
		comm.put("out", outTradeNo);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		// Not cached, so every call reaches the server.
		boolean useCache = false;
		String cacheKey = null;
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}

	public static void cancelLakalaFjz(Object apiTag, String appVer, String deviceId, String outTradeNo, ResponseCallback callback) {
		HttpParams httpParams = new HttpParams();
		// Same shape as setLakalaFjzSuccess; only the act value differs.
		httpParams.put("act", "SetLakalaFjzCancel");
		httpParams.put("d", deviceId);
		httpParams.put("out", outTradeNo);
		httpParams.put("ver", appVer);

		TreeMap<String,String> comm = new TreeMap();
		comm.put("act", "SetLakalaFjzCancel");
		comm.put("d", deviceId);
		comm.put("out", outTradeNo);

		String ext = "&skey=YOUR_SIGN_KEY";
		String sign = AndroidUtils.genSign(comm, ext);
		httpParams.put("sign", sign);
		boolean useCache = false;
		String cacheKey = null;
		int curNodeId = 0;
		boolean loadNodeDomain = false;

		sendRequest(apiTag, new FuncWith<String, String>() {
			@Override
			public String doFunc(String s) {
				return String.format("https://%s/menu/api/FwyzlApi.aspx", "www.menu-host.example");
			}
		},
				httpParams,
				curNodeId,
				useCache,
				cacheKey,
				loadNodeDomain,
				callback);
	}
}
