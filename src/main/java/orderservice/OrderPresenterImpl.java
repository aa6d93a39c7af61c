/*
 * Sends the order manager's order to the POS server and reads the bill of a desk. sendOrder runs
 * its checks, fetches the menu settings when a fast-food order has no number yet, then calls send.
 * send builds the order pack XML and posts it as "wxOrderPack", and the reply, parsed by
 * ServerResult, reaches the view through sendOrderCallback. getPayInfo builds the JSON food list
 * first, posts "GetDeskPaymentInfo" and hands back the parsed PayAmounts. Both requests are tagged
 * with this instance, so onDestroy cancels them along with the settings presenter.
 */
package orderservice;

import android.content.Context;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.OrderPackManager;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.DebugConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import app.command.ClientCommandFactory;
import app.net.HttpCallback;
import app.net.TelvebexRequest;
import app.pay2.PayUtil;
import app.server.PayAmounts;
import app.server.ServerResult;
import app.taste.ClientSettingPresenter;
import app.util2.JsonParser;
import app.util2.StringUtils;
import order.OrderPresenter;
import order.OrderView;

/**
 * Sends the order manager's order to the POS server as a wxOrderPack command and reads the bill
 * amounts of a sent fast-food order. Requests are tagged with this instance, so onDestroy cancels
 * them.
 */
public class OrderPresenterImpl implements OrderPresenter {
    /** The server names the items it left out because they were sold out after this text. */
    private static final String SELLOUT_NOTICE = "因沽清未成功品项";

    private final Context context;
    private final OrderView view;
    private final AppConfig config;
    private final OrderPackManager orderManager;
    /**
     * Created only on the fast-food path without a number and replaced on each such call.
     * onDestroy releases the last one.
     */
    private ClientSettingPresenter settingPresenter;

    public OrderPresenterImpl(Context context, OrderView view, AppConfig config, OrderPackManager orderManager) {
        this.context = context;
        this.view = view;
        this.config = config;
        this.orderManager = orderManager;
    }

    /**
     * Checks run in this order and only the first failure is reported: a table outside fast-food
     * mode, something ordered, prices for market-price and open-price items. A fast-food order
     * sent without a number asks the menu settings whether the server numbers it.
     */
    @Override
    public void sendOrder(final boolean isWan, final String account, final String password, String tableNo) {
        // The table check applies only outside fast-food mode, where orders may have no table.
        if (!config.isKuaiCanMode() && StringUtils.isNullOrTrimEmpty(orderManager.getTableNo())) {
            view.sendOrderCallback(false, context.getString(R.string.i6_order_no_table), false, null, null);
        } else if (!orderManager.checkHasOrderFood()) {
            view.sendOrderCallback(false, context.getString(R.string.i6_order_empty), false, null, null);
        } else if (orderManager.checkHasZeroPriceShiJia() || orderManager.checkHasZeroPriceTempFood()) {
            view.sendOrderCallback(false, context.getString(R.string.please_modify_foodprice), false, null, null);
        } else if (config.isKuaiCanMode() && StringUtils.isNullOrTrimEmpty(tableNo)) {
            settingPresenter = new ClientSettingPresenter(context, (ok, msg, isSaas, type, setting, mark) -> {
                if (!ok || setting == null) {
                    view.sendOrderCallback(false, msg, false, null, null);
                } else if ("Y".equals(setting.KcAutoGenPaiHao)) {
                    // The setting is passed on so it comes back to the view with the send result.
                    send(isWan, account, password, setting);
                } else {
                    view.sendOrderNeedPaiHao();
                }
            });
            settingPresenter.getClientSetting(isWan, config.DogNo);
        } else {
            // On this path no settings were fetched, so the callbacks receive a null setting.
            send(isWan, account, password, null);
        }
    }

    private void send(boolean isWan, String account, String password, final MenuClientSetting setting) {
        // The device number and password come from the config, and the account is passed in two
        // places. Fast-food mode and the printer settings also come from the config.
        String xml = orderManager.genPosServerOrderPack(config.DogNo, config.DogPwd, account, password, account, "wxc_dc",
                StringUtils.emptyString(), StringUtils.emptyString(), StringUtils.emptyString(), StringUtils.emptyString(), StringUtils.emptyString(),
                false, config.isKuaiCanMode(), null, config.useLocalPrinter(), config.OrderPackPrint, config.NetPrinterName, context);
        TelvebexRequest.sendWanTelvebexHttpServerCommand(this, isWan, config.DogNo, xml, "wxOrderPack", new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String message, Exception cause) {
                // On failure the setting still comes back, but the print content is null.
                view.sendOrderCallback(false, message, false, setting, null);
            }

            @Override
            public void onSuccess(Call call, Response response, boolean success, String data) {
                ServerResult serverResult = new ServerResult();
                serverResult.parseResult(data);
                // notNullString lets contains run on a missing message. The tip is raised only on
                // success and only when the message holds SELLOUT_NOTICE.
                String msg = StringUtils.notNullString(serverResult.getReturnMsg());
                // The server's return value is passed to the view as the print content.
                view.sendOrderCallback(serverResult.isSuccess(), msg, serverResult.isSuccess() && msg.contains(SELLOUT_NOTICE),
                        setting, serverResult.getReturnValue());
            }
        }, DebugConfig.PrintCommand);
    }

    /**
     * The foods still in the order (a fast-food order is kept until paid) are passed on as the
     * item list some pay channels need.
     */
    @Override
    public void getPayInfo(boolean isWan, String account, String password, String deskNo, String uniqueFlowNo) {
        String xml = ClientCommandFactory.getDeskPaymentInfoCommand(context, account, password, config.DogNo, config.DogPwd,
                deskNo, config.isKuaiCanMode(), uniqueFlowNo).toCommandString();
        // The food JSON is built before the request, so the success and failure callbacks both get
        // the same list.
        List<Object> foods = new ArrayList<Object>();
        for (FoodInfo food : orderManager.getOrderListWithoutDetails()) {
            // A SalePrice1 that does not parse counts as 0.
            foods.add(PayUtil.genPangDingFoods(food.FoodName, food.FoodNo, StringUtils.parseToDouble(food.SalePrice1, 0), food.SaleQty));
        }
        final String pangDingFoods = JsonParser.defaultInstance().toJson(foods);
        TelvebexRequest.sendWanTelvebexHttpServerCommand(this, isWan, config.DogNo, xml, "GetDeskPaymentInfo", new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String message, Exception cause) {
                view.getPayInfoCallback(false, message, null, pangDingFoods);
            }

            @Override
            public void onSuccess(Call call, Response response, boolean success, String data) {
                ServerResult serverResult = new ServerResult();
                PayAmounts payAmounts = new PayAmounts();
                // The attribute names PayAmounts asks for are handed to the parser, and the
                // amounts are filled only on success.
                serverResult.parseResult(data, payAmounts.getAttrValues());
                if (serverResult.isSuccess()) {
                    payAmounts.parse(serverResult);
                }
                // The view gets null amounts whenever the server reports failure.
                view.getPayInfoCallback(serverResult.isSuccess(), serverResult.getReturnMsg(), serverResult.isSuccess() ? payAmounts : null, pangDingFoods);
            }
        }, DebugConfig.PrintCommand);
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this instance, from both sendOrder and getPayInfo.
        TelvebexRequest.cancelRequest(this);
        if (settingPresenter != null) {
            settingPresenter.onDestroy();
        }
    }
}
