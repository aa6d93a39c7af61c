/*
 * Declares bill requests: listing bills for a shop and order, fetching payment info for a bill,
 * and finishing a step payment.
 */
package pay.mvp;

import app.version.BasePresenter;

public interface BillPresenter extends BasePresenter {
    void getBillList(final boolean showMsg, final String shopNo, final String orderNo, final String billPrint,
                     final String operator
    );
    void getBillPaymentInfo(final boolean isSandbox, final String shopNo, final String billNo, final String totalAmount,
                            final String title
    );
    void finishBillStepPay(final boolean isSandbox, final String operator, final String tabNo, final String shopNo);

    /**
     * Overload of getBillPaymentInfo, picked at compile time by its six parameters against the
     * five above.
     */
    void getBillPaymentInfo(final boolean showMsg, final String strNo, final String payNo, final String sibs, final String totalAmount, final String db);

    @Override
    void onDestroy();//销毁管理的资源
}
