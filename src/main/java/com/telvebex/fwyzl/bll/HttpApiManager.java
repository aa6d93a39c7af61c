/*
 * Issues signed GET requests to the menu API endpoint and hands the parsed results to
 * caller-supplied handlers. Each method builds a query starting with act=<action>&d=<deviceNo>,
 * with some methods adding further fields. It passes that text and skey to CommonUtil.genSign,
 * appends &sign=, and only then appends &ver= with the app version code, so ver is not part of the
 * signed text. The response body is parsed into a matching result object. A successful result
 * calls handler.onSuccess with the extracted payload; otherwise onFailure receives the server's
 * return message. A transport-level failure calls onFailure(null), which lets callers tell network
 * errors apart from errors the server reported.
 */
package com.telvebex.fwyzl.bll;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.domain.AppRefundRslt;
import com.telvebex.core.domain.BaseRslt;
import com.telvebex.core.domain.FoodInfoRslt;
import com.telvebex.core.domain.FoodListRslt;
import com.telvebex.core.domain.MenuClientSettingRslt;
import com.telvebex.core.domain.PosCashierRslt;
import com.telvebex.core.domain.ReasonRslt;
import com.telvebex.core.domain.TasteCateAndInfoRslt;
import com.telvebex.core.net.CommandHttpHelper;
import com.telvebex.core.utils.CommonUtil;
import app.util2.Md5Util;
import com.telvebex.fwyzl.bll.handler.AppRefundHandler;
import com.telvebex.fwyzl.bll.handler.BaseHandler;
import com.telvebex.fwyzl.bll.handler.CateAndFoodInfoHandler;
import com.telvebex.fwyzl.bll.handler.GetFoodDetailHandler;
import com.telvebex.fwyzl.bll.handler.GetTasteCateAndInfoHandler;
import com.telvebex.fwyzl.bll.handler.MenuClientSettingHandler;
import com.telvebex.fwyzl.bll.handler.PosCashierHandler;
import com.telvebex.fwyzl.bll.handler.ReasonHandler;
import com.telvebex.fwyzl.activity.share.BaseActivity;

import cz.msebera.android.httpclient.Header;

public class HttpApiManager {

    /**
     * Passed as the second argument to CommonUtil.genSign for every request, and never sent as a
     * query parameter itself.
     */
    private String skey = "&skey=YOUR_SKEY";

    public HttpApiManager() {

    }
    
    /**
     * Requests the categories together with their foods. On success, the handler receives
     * rslt.getArrCateWithFood() rather than the whole result object.
     */
    public void getCateAndFoodInfo(final BaseActivity activity, String deviceNo, final CateAndFoodInfoHandler handler) {
        String para = "act=CateAndFoodInfo&d=" + deviceNo;
        // The signature is computed over the parameters assembled so far. Anything appended after
        // this call is outside the signed text, so new signed fields must be added to para before
        // this line.
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        // With device D01, the final query reads
        // act=CateAndFoodInfo&d=D01&sign=<sign>&ver=<versionCode>. Values are concatenated as
        // given, with no encoding.
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                FoodListRslt rslt = new FoodListRslt();
                rslt.parseResult(responseBody);
                // isSuccess reflects the status in the parsed body, not the HTTP status, so a 200
                // response can still reach onFailure with the server's message.
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt.getArrCateWithFood());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // No server message exists when the request itself fails, so null is passed.
                // Handlers must accept a null message.
                handler.onFailure(null);
            }
        };
        // The activity is passed as the Context for this request on the shared client from
        // CommandHttpHelper.
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Adds the food number as f after the device number. The whole FoodInfoRslt is handed to the
     * handler on success.
     */
    public void getFoodDetailInfo(final BaseActivity activity, final String deviceNo,
            String foodNo, final GetFoodDetailHandler handler) {
        String para = "act=GetFoodDetail&d=" + deviceNo + "&f=" + foodNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                FoodInfoRslt rslt = new FoodInfoRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt);
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }
    
    /**
     * Fetches every taste category with its entries. As with food details, the full result object
     * goes to the handler.
     */
    public void getAllTasteCateAndInfo(final BaseActivity activity, String deviceNo, final GetTasteCateAndInfoHandler handler) {
        String para = "act=GetAllTasteCateAndInfo&d=" + deviceNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                TasteCateAndInfoRslt rslt = new TasteCateAndInfoRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt);
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Loads the client settings for this device. Only rslt.getSetting() reaches the handler.
     */
    public void getSetting(final BaseActivity activity, String deviceNo,
            final MenuClientSettingHandler handler) {
        String para = "act=GetSetting&d=" + deviceNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MenuClientSettingRslt rslt = new MenuClientSettingRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt.getSetting());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Looks up a cashier by id and password. On success, the handler receives
     * rslt.getCashierInfo().
     */
    public void getCashierInfo(final BaseActivity activity, String deviceNo, String cashierId,
            String cashierPwd, final PosCashierHandler handler) {
        // Only the MD5 digest of the password goes into the query, and that digest is covered by
        // the signature together with the device and cashier id.
        String para = "act=GetCashierInfo&d=" + deviceNo + "&cas=" + cashierId + "&casp="
                + Md5Util.getMD5Code(cashierPwd);
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        // Unlike the other requests here, this one is sent over https.
        String url = "https://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                PosCashierRslt rslt = new PosCashierRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt.getCashierInfo());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Fetches the GetLakalaFjz list for the device. On success, the handler gets
     * rslt.getRefundList() from an AppRefundRslt.
     */
    public void getGetLakalaFjzList(final BaseActivity activity, String deviceNo,
            final AppRefundHandler handler) {
        String para = "act=GetLakalaFjz&d=" + deviceNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppRefundRslt rslt = new AppRefundRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt.getRefundList());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Fetches the list of reasons for the device and passes rslt.getReasonList() to the handler.
     */
    public void getReasonList(final BaseActivity activity, String deviceNo,
            final ReasonHandler handler) {
        String para = "act=GetReason&d=" + deviceNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ReasonRslt rslt = new ReasonRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt.getReasonList());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Sends the SetLakalaFjzSuccess action for the trade number passed as out. The reply is read
     * as a plain BaseRslt, whose only payload is the return message.
     */
    public void setLakalaFjzSuccess(final BaseActivity activity, String deviceNo, String outTradeNo,
            final BaseHandler handler) {
        String para = "act=SetLakalaFjzSuccess&d=" + deviceNo + "&out=" + outTradeNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BaseRslt rslt = new BaseRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    // On success, the handler gets the server's return message, the same field
                    // that onFailure receives when the call is rejected.
                    handler.onSuccess(rslt.getReturnMsg());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

    /**
     * Identical to setLakalaFjzSuccess except that the action is SetLakalaFjzCancel, so both share
     * the same result handling and handler type.
     */
    public void cancelLakalaFjz(final BaseActivity activity, String deviceNo, String outTradeNo,
            final BaseHandler handler) {
        String para = "act=SetLakalaFjzCancel&d=" + deviceNo + "&out=" + outTradeNo;
        String sign = CommonUtil.genSign(para, skey);
        para = para + "&sign=" + sign;
        String url = "http://api.example/menu/api/FwyzlApi.aspx?" + para + "&ver="
                + CommonUtil.getVersionCode(activity);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BaseRslt rslt = new BaseRslt();
                rslt.parseResult(responseBody);
                if (rslt.isSuccess()) {
                    handler.onSuccess(rslt.getReturnMsg());
                }
                else {
                    handler.onFailure(rslt.getReturnMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // As in every method here, a network failure is reported with a null message
                // instead of a server text.
                handler.onFailure(null);
            }
        };
        CommandHttpHelper.getHttpClient().get(activity, url, httpHandler);
    }

}
