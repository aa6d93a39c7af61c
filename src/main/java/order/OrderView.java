package order;

import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.OrderPay;
import com.telvebex.fwyzl.model.SubmitOrderPackResult;

import app.server.PayAmounts;

/**
 * Answers of OrderPresenter; they may arrive off the UI thread.
 */
public interface OrderView {
    /**
     * needImportantTip: the order went through but the server left items out (sold out), and its
     * message must be confirmed.
     */
    void sendOrderCallback(boolean success, String message, boolean needImportantTip, MenuClientSetting clientSetting, String printContent);

    /**
     * Fast-food mode without automatic numbers: the order needs a number before it is sent.
     */
    void sendOrderNeedPaiHao();

    void getPayInfoCallback(boolean success, String message, PayAmounts payAmounts, String pangDingFoods);

    void submitOrderPackCallback(boolean success, String message, OrderPay orderPay, SubmitOrderPackResult result);
}
