package pay.mvp;

import app.server.BillItem;
import app.server.PayAmounts;

import java.util.List;

/**
 * 显示视图
 */
public interface BillView {
    /**
     * 获取小票列表回调
     * @param billNoList 单号
     * @param shopNoList 门店编号
     * @param dbNoList 单号门店串
     * @param titleList 标题
     * @param totalAmtList 金额
     * @param isBatchPay 批量
     * @param totalTableAmt 批量付款总金额
     */
    void getBillListCallback(boolean isSuccess, boolean isBatchPay, boolean isBillStepPay, String msg, String billNoList, String shopNoList, String dbNoList, String titleList, List<BillItem> billItems, String totalAmtList, String orderNo, String billPrint, double totalTableAmt);

    /**
     * 获取明细 小票支付
     * @param isSuccess 是否成功
     * @param isSandbox 是否沙盒环境
     * @param msg 消息
     * @param bPaid 是否已支付
     */
    void getBillPaymentInfoCallback(boolean isSuccess, boolean isSandbox, String msg, boolean bPaid, PayAmounts payAmounts);

    /**
     * Answers BillPresenter.finishBillStepPay; isBatchPay carries the same flag that
     * getBillListCallback reports.
     */
    void finishBillStepPayCallback(final boolean isSuccess, final boolean isBatchPay, final String msg);
}
