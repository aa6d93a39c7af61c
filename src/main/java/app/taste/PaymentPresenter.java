/*
 * Loads the payment method list for a PaymentCallback. Only the SaaS backend is supported. With
 * isSaas true, one request is sent and the parsed FwyzlPaymentInfo list is reported; otherwise the
 * view gets a failure at once.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.FwyzlPaymentInfo;
import com.telvebex.fwyzl.R;

import java.util.List;

import telvebex.model.system.Rslt;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.SaasApi;
import app.pos.mvp.PaymentCallback;
import app.pos.mvp.PaymentView;
import app.util2.JsonParser;
import app.version.AppVersionInfo;

public class PaymentPresenter extends AppVersionInfo implements PaymentView {
    private PaymentCallback view;
    private Context context;

    public PaymentPresenter(Context context, PaymentCallback view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void getPaymentList(boolean isSaas, String url) {
        if (isSaas) {
            SaasApi.getPaymentList(this, formatVersionCode(context), url, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    view.getPaymentListCallback(false, msg, null);
                }
                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    Rslt<List<FwyzlPaymentInfo>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, FwyzlPaymentInfo.class);
                    view.getPaymentListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                    // Returns the business success flag.
                    return rslt.isDefaultBizSuccess();
                }
            });
        } else {
            // No request is made on this path; the view is called synchronously with the
            // saas_not_support string and null data.
            view.getPaymentListCallback(false, context.getString(R.string.saas_not_support), null);
        }
    }
    @Override
    public void onDestroy() {
        // Only SaasApi requests can exist here, since the other branch sends none.
        SaasApi.cancelRequest(this);
    }
}
