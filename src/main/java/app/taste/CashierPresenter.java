/*
 * Loads cashier data for a CashierCallback: a single cashier looked up by number and password on
 * either the SaaS or the FWYZL backend, and the SaaS list of cashiers for opening a desk. Each
 * request method shows loading, starts one asynchronous call carrying this presenter and the
 * formatted app version, and in the callback hides loading, parses the JSON envelope and reports a
 * success flag, a message and data to the view. onDestroy cancels pending calls on both backends.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;

import java.util.List;
import java.util.Locale;

import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.FwyzlApi;
import app.pay.SaasApi;
import app.pos.mvp.CashierCallback;
import app.pos.mvp.CashierView;
import app.util2.JsonParser;
import app.version.AppVersionInfo;

public class CashierPresenter extends AppVersionInfo implements CashierView {
    private CashierCallback view;
    private Context context;

    public CashierPresenter(Context context, CashierCallback view) {
        this.view = view;
        this.context = context;
    }

    /**
     * The backends answer in different envelopes, Rslt for SaaS and RsltCs for FWYZL, so each
     * branch parses with its own JsonParser method but calls the view the same way.
     */
    @Override
    public void getCashierInfo(boolean isSaas, String url, final String cashierNo, final String cashierPass) {
        view.showLoading();
        if (isSaas) {
            SaasApi.getCashierInfo(this, formatVersionCode(context), url, cashierNo, cashierPass, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    view.hideLoading();
                    // Failure text is the localized title followed by the transport message in
                    // parentheses, e.g. title T and msg "timeout" give "T(timeout)".
                    view.getCashierInfoCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.title_load_cashier_info_fail), msg), null);
                }

                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    view.hideLoading();
                    Rslt<PosCashier> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, PosCashier.class);
                    if (rslt.getData() != null) {
                        // The typed password is written onto the parsed cashier so the view gets
                        // it with the record; this is skipped when the envelope has no data.
                        rslt.getData().CashierPass = cashierPass;
                    }
                    view.getCashierInfoCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                    // false is returned whatever the parsed outcome.
                    return false;
                }
            });
        } else {
            FwyzlApi.getCashierInfo(this, formatVersionCode(context), url, cashierNo, cashierPass, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    view.hideLoading();
                    view.getCashierInfoCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.title_load_cashier_info_fail), msg), null);
                }

                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    view.hideLoading();
                    RsltCs<PosCashier> rslt = JsonParser.defaultInstance().fromJsonRsltCsObject(resp, PosCashier.class);
                    if (rslt.getVal() != null) {
                        rslt.getVal().CashierPass = cashierPass;
                    }
                    // In this branch success means only that a cashier was parsed. The message
                    // passed is the server's, e.g. a refused password.
                    view.getCashierInfoCallback(rslt.getVal() != null, rslt.getMsg(), rslt.getVal());
                    return false;
                }
            });
        }
    }
    @Override
    public void getCashierList() {
        view.showLoading();
        // The DogNo from the app config selects the cashiers; no url parameter is used here.
        SaasApi.getCashiersForOpenDesk(this, formatVersionCode(context), FWYZLApplication.getAppConfig().DogNo,
                new ResponseCallback() {
                    @Override
                    public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                        view.hideLoading(msg);
                        view.getCashierListCallback(false, msg, null);
                    }

                    @Override
                    public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                        Rslt<List<PosCashier>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, PosCashier.class);
                        // A business failure hides loading with the server message, as a transport
                        // failure does with its error text; success hides it with no message.
                        if (rslt.isDefaultBizSuccess()) {
                            view.hideLoading();
                        } else {
                            view.hideLoading(rslt.getMessage());
                        }
                        view.getCashierListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                        // Unlike getCashierInfo, this callback returns the business success flag.
                        return rslt.isDefaultBizSuccess();
                    }
                });
    }
    @Override
    public void onDestroy() {
        // getCashierInfo may have used either backend, so requests on both are cancelled.
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }
}
