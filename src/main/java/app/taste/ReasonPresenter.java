/*
 * Loads the reason list from the SaaS or the FWYZL backend and reports it to a ReasonCallback. The
 * SaaS branch parses a Rslt array and the FWYZL branch a RsltCs array. They read the message and
 * data through getMessage/getData and getMsg/getVal respectively, so the view always gets a
 * List<ReasonInfo> or null. onDestroy cancels pending requests on both backends.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.ReasonInfo;

import app.pos.mvp.ReasonCallback;
import app.pos.mvp.ReasonView;

import java.util.List;

import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.FwyzlApi;
import app.pay.SaasApi;
import app.util2.JsonParser;
import app.version.AppVersionInfo;

public class ReasonPresenter extends AppVersionInfo implements ReasonView {
    private ReasonCallback view;
    private Context context;

    public ReasonPresenter(Context context, ReasonCallback view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void getReasonList(boolean isSaas, String url) {
        if (isSaas) {
            SaasApi.getReasonList(this, formatVersionCode(context), url, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    // Transport failures give null data and the raw error text, without the
                    // localized title that the settings and cashier presenters add.
                    view.getReasonListCallback(false, msg, null);
                }
                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    Rslt<List<ReasonInfo>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, ReasonInfo.class);
                    view.getReasonListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                    // Both branches return the business success flag.
                    return rslt.isDefaultBizSuccess();
                }
            });
        } else {
            FwyzlApi.getReasonList(this, formatVersionCode(context), url, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    view.getReasonListCallback(false, msg, null);
                }
                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    RsltCs<List<ReasonInfo>> rslt = JsonParser.defaultInstance().fromJsonRsltCsArray(resp, ReasonInfo.class);
                    // Unlike the FWYZL cashier lookup, success here comes from isDefaultBizSuccess
                    // on the RsltCs envelope.
                    view.getReasonListCallback(rslt.isDefaultBizSuccess(), rslt.getMsg(), rslt.getVal());
                    return rslt.isDefaultBizSuccess();
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }
}
