package pay.api;

import com.telvebex.core.domain.handler.PayBaseHandler;
import app.pay2.PayResponse;

/**
 * 支付渠道
 */
public interface PayChannel {
    /**
     * 不支持
     * @param handler 回调
     */
    void notSupport(final PayBaseHandler<PayResponse> handler);

    /**
     * 付款码支付
     * @param handler 回调
     */
    void startBarcode(final Object activityOrfragment, final boolean isQueryAfterPayFailed, final String isvOrgId, final boolean isSandbox,
                      final String isvMerNo, final String isvMerId, final String strNo, final String authCode,
                      final String totalAmount, final String orderDesp, final String operator, final String sTerminalID,
                      final PayBaseHandler<PayResponse> handler);

    /**
     * 人脸支付
     * @param handler 回调
     */
    void startFacecode(final Object activity, final boolean isQueryAfterPayFailed, final String isvOrgId, final boolean isSandbox,
                       final String isvMerNo, final String isvMerId, final String faceCode, final String strNo,
                       final String thisOutTradeNo, final String outerTradeNo,
                       final String totalAmount,
                       final String orderDesp,
                       final String notifyUrl,
                       final PayBaseHandler<PayResponse> handler);

    /**
     * 支付宝二维码
     * @param handler 回调
     */
    void startAliQrcode(final Object activityOrfragment, final boolean isQueryAfterPayFailed, final String isvOrgId,
                        final String isvMerNo, final String isvMerId, final String strNo, final String outerTradeNo,
                        final String totalAmount, final String orderDesp, final String operator,
                        final String terminalId,
                        final PayBaseHandler<PayResponse> handler);

    /**
     * 微信二维码支付
     * @param handler 回调
     */
    void startWxQrcode(final Object activityOrfragment, final boolean isQueryAfterPayFailed, final String strNo,
                       final String totalAmount, final String orderDesp, final String thisTradeNo, final String operator,
                       final String terminalId, final String outerTradeNo,
                       final String notifyUrl, final String noCredit,
                       final PayBaseHandler<PayResponse> handler);

    /**
     * 关闭订单
     * @param handler 回调
     */
    void startClose(final Object activityOrfragment, final String thisOutTradeNo, final boolean isQueryAfterPayFailed, final  String isvOrgId, final String isvMerNo, final String isvMerId, final String strNo, final PayBaseHandler<PayResponse> handler);

    /**
     * 查询交易结果
     * @param handler 回调
     */
    void startQuery2(final Object activityOrfragment, final String thisOutTradeNo, final boolean isQueryAfterPayFailed,
                     final  String isvOrgId, final String isvMerNo, final String isvMerId,
                     final String strNo, final PayBaseHandler<PayResponse> handler);

    /**
     * 退款
     * @param handler 回调
     */
    void startRefund2(final Object activityOrfragment, final String thisOutTradeNo,
                      final String isvOrgId, final String isvMerNo, final String isvMerId,
                      final String operator, final String strNo, final String refundReuqestNoOrTranSerialNo,
                      final boolean isQueryAfterPayFailed, final PayBaseHandler<PayResponse> handler);
}
