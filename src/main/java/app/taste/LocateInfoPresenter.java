/*
 * Loads the location info of one POS by posId from the SaaS backend and passes the success flag,
 * message and parsed PosLocateInfo to a PosLocateCallback. A transport failure yields null data
 * with the error text. onDestroy cancels any request still pending.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.PosLocateInfo;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.SaasApi;
import app.pos.mvp.PosLocateCallback;
import app.pos.mvp.PosLocateView;
import app.util2.JsonParser;
import app.version.AppVersionInfo;

import telvebex.model.system.Rslt;

public class LocateInfoPresenter extends AppVersionInfo implements PosLocateView {
    private PosLocateCallback view;
    private Context context;

    public LocateInfoPresenter(Context context, PosLocateCallback view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void getPosLocateInfo(String posId) {
        // No loading state is shown; the request carries the formatted app version and this
        // presenter.
        SaasApi.getPosLocateInfo(this, formatVersionCode(context), posId, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                view.getPosLocateInfoCallback(false, msg, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<PosLocateInfo> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, PosLocateInfo.class);
                view.getPosLocateInfoCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                // Returns the business success flag rather than a fixed value.
                return rslt.isDefaultBizSuccess();
            }
        });
    }
    @Override
    public void onDestroy() {
        SaasApi.cancelRequest(this);
    }
}
