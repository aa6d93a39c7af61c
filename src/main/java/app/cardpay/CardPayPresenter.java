/*
 * Declares the card-payment operations a presenter offers: reading card info, paying and finishing
 * a card payment, refunding, searching card records, and card authorization or order reporting.
 * Every method returns void, so outcomes have to come back through another path; CardPayView in
 * this package declares success, failure and callback methods whose names match these operations.
 */
package app.cardpay;

import com.telvebex.core.domain.OrderPay;
import com.tencent.wcdb.core.Database;

import app.version.BasePresenter;

public interface CardPayPresenter extends BasePresenter {

    /**
     * 查询卡信息
     * */
    public void getCardInfo(String orderId, boolean debug, String userId, int payType);


    /**
     * The amount is passed as a String, and the database handle comes first; refundByCard takes
     * the same leading pair of database and terminal ID.
     */
    public void payByCard(Database db,
                          String terminalId,
                          boolean debug,
                          String cardNum,
                          String cardPwd,
                          String amount,
                          String payOrderId,
                          String goodsId,
                          String goodsName,
                          String userId,
                          String shopName,
                          int payType);


    public void payByCardEnd(String orderId,
                             boolean debug,
                             String userId,
                             String moneyAmount,
                             String cardId,
                             String ext);



    public void refundByCard(Database db, String terminalId, boolean debug, String userId, String orderId, String payAmount, String goodName, String cardNum, String shopName, int refundType);


    public void searchCardInfo( String orderId,
                                boolean debug,
                                String userId);

    /**
     * 卡授权或订单上报
     * */
    public void doCardSAndSubmitOrderPack(OrderPay orderPay, String terminalId, boolean needSubmitOrderPack, String userId, String shopName, int debug, String payOrderId, String systemUserName, String userId2);



    /**
     * Redeclared from BasePresenter, which must already declare it for the override annotation to
     * compile.
     */
    @Override
    void onDestroy();

}
