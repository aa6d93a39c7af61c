/*
 * Submits the current table's payments to the POS server. It builds the pay list from the database
 * and stops early if that fails. Otherwise it wraps a pay-info XML in a SendOrderPackFlow, saves
 * that flow as a submit record and sends the command. The callback then either keeps the record
 * for a later retry or marks the flows as sent, deletes the record and finishes the order. Every
 * outcome reaches the view through submitToClientCallback, and requests tagged with this presenter
 * are cancelled in onDestroy.
 */
package app.coupon.pay;

import android.content.Context;

import com.telvebex.core.domain.OrderPay;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.model.OrderPayContext;
import com.telvebex.fwyzl.model.SendOrderPackFlow;
import com.tencent.wcdb.core.Database;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import app.net.HttpCallback;
import app.net.TelvebexRequest;
import app.pay.PayFlowManager;
import app.server.ServerResult;
import app.util2.StringUtils;
import pay.mvp.SubmitPresenter;
import pay.mvp.SubmitView;
import telvebex.model.system.Rslt;

/**
 * Sends the paid flows of the current table to the POS server as one PayDesk command. The command
 * is kept as a submit record first, so a failed send can be retried or discarded later.
 */
public class CouponPayPresenter implements SubmitPresenter {
    private final Context context;
    private final SubmitView view;
    private final Database database;
    private final AppConfig config;

    public CouponPayPresenter(Context context, SubmitView view, Database database, AppConfig config) {
        this.context = context;
        this.view = view;
        this.database = database;
        this.config = config;
    }

    @Override
    public void submitToClient(boolean isWan, String userId, String userPass) {
        final PayFlowManager manager = PayFlowManager.getDefaultManager();
        Rslt<List<OrderPay>> payList = manager.genOrderPayList(database, config.DogNo);
        // No submit record exists yet at this point, so the view gets a null flow and there is
        // nothing to retry.
        if (!payList.isDefaultBizSuccess()) {
            view.submitToClientCallback(false, payList.getMessage(), StringUtils.emptyString(), null);
            return;
        }
        // Supplies the table number, the unique pay flow number and the step-pay data that go into
        // the XML.
        OrderPayContext payContext = manager.getOrCreateOrderPayContext();
        final SendOrderPackFlow flow = new SendOrderPackFlow();
        flow.flowNo = manager.getPayFlowNo(config.DogNo);
        flow.dogNo = config.DogNo;
        flow.cmdName = "PayDesk";
        // The type follows the route the command goes out on: 1 for the wide-area route, 0 for the
        // other.
        flow.biz_type = isWan ? 1 : 0;
        // Stays empty until the server answers with a refusal; the refusal's text is then stored
        // here.
        flow.clientContent = StringUtils.emptyString();
        flow.content = manager.genSendToClientPayInfoXml(context, config.DogNo, config.DogPwd, userId, userPass,
                config.isKuaiCanMode(), payContext.TableNo, config.NetPrinterName, payContext.UniquePayFlowNo,
                config.useLocalPrinter(), payContext.isUseMbPayment(), payList.getData(), payContext.StepPay);
        // Saved before sending, so a send that fails or never returns still leaves a record that
        // can be retried or discarded.
        manager.saveSubmitInfo(database, flow);

        // Passing this presenter as the tag lets onDestroy cancel the request.
        TelvebexRequest.sendWanTelvebexHttpServerCommand(this, isWan, config.DogNo, flow.content, flow.cmdName, new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String message, Exception cause) {
                // On a transport failure the saved record is left as it was, and the flow is
                // handed to the view so it can offer a retry.
                view.submitToClientCallback(false, message, StringUtils.emptyString(), flow);
            }

            @Override
            public void onSuccess(Call call, Response response, boolean success, String data) {
                ServerResult serverResult = new ServerResult();
                serverResult.parseResult(data);
                if (!serverResult.isSuccess()) {
                    // The server replied but refused the command. Its reply is stored both on the
                    // record and on the flow object, so the view and a later retry see the same
                    // text.
                    manager.updateSubmitInfoClientContent(database, flow.flowNo, data);
                    flow.clientContent = data;
                    view.submitToClientCallback(false, serverResult.getReturnMsg(), StringUtils.emptyString(), flow);
                    return;
                }
                // The table is paid: its flows count as sent and the submit record is no longer needed.
                manager.updatePayFlowSendToClient(database, flow.flowNo);
                manager.removeSubmitInfo(database, flow.flowNo);
                manager.orderFinished();
                view.submitToClientCallback(true, serverResult.getReturnMsg(), serverResult.getReturnMsg(), flow);
            }
        }, DebugConfig.PrintCommand);
    }

    @Override
    public void onDestroy() {
        // Cancels any request still in flight for this presenter.
        TelvebexRequest.cancelRequest(this);
    }
}
