/*
 * Fetches the Lakala refund list and marks a single refund done or cancelled. The isSaas flag
 * picks both the API and the reply format: Rslt with getMessage and getData for SaasApi, RsltCs
 * with getMsg and getVal for FwyzlApi. The two mark calls share one callback builder that parses
 * either format and routes the outcome to the matching view method.
 */
package presenter;

import android.content.Context;

import com.telvebex.core.domain.AppRefund;

import java.util.List;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.FwyzlApi;
import app.pay.SaasApi;
import app.util2.JsonParser;
import app.version.AppVersionInfo;
import pay.mvp.LakalaPresenter;
import pay.mvp.LakalaView;
import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

/**
 * Lakala refund (Fjz) list and its success/cancel marks, from the SaaS backend when isSaas is set,
 * else from the menu API.
 */
public class LakalaPresenterImpl extends AppVersionInfo implements LakalaPresenter {
    private final Context context;
    private final LakalaView view;

    public LakalaPresenterImpl(Context context, LakalaView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void getLakalaFjzList(boolean isSaas, String dogNo) {
        // Built before the request, so one parser serves both APIs. It reads the same isSaas as
        // the branch below, which keeps the reply format in line with the API that answers.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                view.getLakalaFjzListCallback(false, msg, null);
            }

            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                if (isSaas) {
                    Rslt<List<AppRefund>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, AppRefund.class);
                    view.getLakalaFjzListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                    return rslt.isDefaultBizSuccess();
                }
                RsltCs<List<AppRefund>> rslt = JsonParser.defaultInstance().fromJsonRsltCsArray(resp, AppRefund.class);
                view.getLakalaFjzListCallback(rslt.isDefaultBizSuccess(), rslt.getMsg(), rslt.getVal());
                return rslt.isDefaultBizSuccess();
            }
        };
        if (isSaas) {
            SaasApi.getLakalaFjzList(this, formatVersionCode(context), dogNo, callback);
        } else {
            FwyzlApi.getLakalaFjzList(this, formatVersionCode(context), dogNo, callback);
        }
    }

    @Override
    public void setLakalaFjzSuccess(boolean isSaas, String dogNo, String outTradeNo) {
        ResponseCallback callback = markCallback(isSaas, true);
        if (isSaas) {
            SaasApi.setLakalaFjzSuccess(this, formatVersionCode(context), dogNo, outTradeNo, callback);
        } else {
            FwyzlApi.setLakalaFjzSuccess(this, formatVersionCode(context), dogNo, outTradeNo, callback);
        }
    }

    @Override
    public void cancelLakalaFjz(boolean isSaas, String dogNo, String outTradeNo) {
        ResponseCallback callback = markCallback(isSaas, false);
        if (isSaas) {
            SaasApi.cancelLakalaFjz(this, formatVersionCode(context), dogNo, outTradeNo, callback);
        } else {
            FwyzlApi.cancelLakalaFjz(this, formatVersionCode(context), dogNo, outTradeNo, callback);
        }
    }

    /**
     * success selects which view method is called, not whether the call worked: true reports
     * through setLakalaFjzSuccessCallback and false through cancelLakalaFjzCallback. Transport
     * failures and parsed replies both go through report, so each failure or reply produces one
     * view call.
     */
    private ResponseCallback markCallback(final boolean isSaas, final boolean success) {
        return new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                report(false, msg);
            }

            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                boolean done;
                String msg;
                if (isSaas) {
                    // The payload is parsed as a plain Object and then ignored; only the success
                    // flag and the message are used.
                    Rslt<Object> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, Object.class);
                    done = rslt.isDefaultBizSuccess();
                    msg = rslt.getMessage();
                } else {
                    RsltCs<Object> rslt = JsonParser.defaultInstance().fromJsonRsltCsObject(resp, Object.class);
                    done = rslt.isDefaultBizSuccess();
                    msg = rslt.getMsg();
                }
                report(done, msg);
                return done;
            }

            private void report(boolean done, String msg) {
                if (success) {
                    view.setLakalaFjzSuccessCallback(done, msg);
                } else {
                    view.cancelLakalaFjzCallback(done, msg);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Both APIs are cancelled because either may have been used, depending on each call's
        // isSaas.
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }
}
