/*
 * Wraps the single OrderPay in a one-element JSON array and sends it, with the other sale fields,
 * through SaasApi.submitOrderPack. The request is tagged with this instance so that onDestroy can
 * cancel it. Both outcomes end in view.submitOrderPackCallback with the same orderPay.
 */
package submitimpl;

import android.content.Context;

import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.enums.OnlinePaywayChannel;
import com.telvebex.fwyzl.bll.OrderPackManager;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.model.SubmitOrderPackResult;

import java.util.Collections;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.SaasApi;
import app.util2.JsonParser;
import app.version.AppVersionInfo;
import order.OrderView;
import telvebex.model.system.Rslt;

/**
 * Sends a keypad sale (its one order line and one payment) to the SaaS server in a single call.
 */
public class SubmitPresenterImpl extends AppVersionInfo {
    private final Context context;
    private final OrderView view;

    public SubmitPresenterImpl(Context context, OrderView view, AppConfig config, OrderPackManager orderManager) {
        this.context = context;
        this.view = view;
    }

    public void submitOrderPack(final OrderPay orderPay, String dogNo, String saleMan, String cardNo, String mbNo, String payAmt,
                                String foodInfoList, String flowNo, OnlinePaywayChannel channel, boolean isWx) {
        // The version code comes from the inherited formatVersionCode; a null channel is sent as 0
        // instead of its value.
        SaasApi.submitOrderPack(this, formatVersionCode(context), dogNo, saleMan, cardNo, mbNo, payAmt,
                JsonParser.defaultInstance().toJson(Collections.singletonList(orderPay)), foodInfoList, flowNo,
                channel == null ? 0 : channel.getValue(), isWx, new ResponseCallback() {
                    @Override
                    public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                        view.submitOrderPackCallback(false, msg, orderPay, null);
                    }

                    @Override
                    public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                        // Success requires both the Success flag and BizCode 200. The message and
                        // any data are passed on even when that check fails, so the view must test
                        // the flag before using the data.
                        Rslt<SubmitOrderPackResult> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, SubmitOrderPackResult.class);
                        view.submitOrderPackCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), orderPay, rslt.getData());
                        return false;
                    }
                });
    }

    public void onDestroy() {
        SaasApi.cancelRequest(this);
    }
}
