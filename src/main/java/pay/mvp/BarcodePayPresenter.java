/*
 * Declares the barcode payment presenter: startBarcode receives the PayChannel to call, the
 * context object, the auth code, the amount and the merchant fields, and retryQuery takes a cap on
 * query attempts.
 */
package pay.mvp;

import app.version.BasePresenter;
import pay.api.PayChannel;

/**
 * 付款码付款
 */
public interface BarcodePayPresenter extends BasePresenter {
    /**
     * 付款
     * @param channel 支付渠道
     * @param activityOrfragment         调用支付渠道SDK所需环境上下文
     */
    void startBarcode(final PayChannel channel, final Object activityOrfragment, final boolean tryQuery,
                      final String authCode, final boolean isSandbox, final String totalAmount, final String orderDesp, final String outerTradeNo,
                      final String operator, final String sTerminalID,
                      final String strNo, final String payNotifyUrl, final String isvMerNo, final String isvMerId);

    /**
     * The cap is passed on each call rather than fixed by the contract.
     */
    void retryQuery(final int queryMaxTimes);

    @Override
    void onDestroy();//销毁管理的资源
}
