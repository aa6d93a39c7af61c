/*
 * Receives the results of card lookups, payments, payment completion, refunds, card searches and
 * card authorization or order reporting, each as a success and failure pair or as one callback
 * with a boolean result and a message.
 */
package app.cardpay;

import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.YccyPayResponse;

import java.util.List;

public interface CardPayView {



    public void getCardInfoSuccess(FwyzlPosMbCard cardInfo, int requestCode);
    public void getCardInfoFailed(String msg, int requestCode);


    public void payByCardCallback(boolean rslt, String msg, FwyzlPosMbCard card, String goodsId, YccyPayResponse payResponse, int payType, String orderAmount);

    public void payByCardEndCallback(boolean rslt, String msg, FwyzlPosMbCard card);



    public void refundByCardCallback(boolean rslt, String msg, int refundType);


    public void searchCardInfoCallback(boolean rslt, String msg, List<FwyzlSearchCardInfo> cardInfos);


    public void doCardSAndSubmitOrderPackSuccess(FwyzlPosMbCard card, int doCardsType);
    /**
     * Alongside the message, this also receives a cacheOrderId and the same type code that the
     * success method gets.
     */
    public void doCardSAndSubmitOrderPackFailed(String msg, String cacheOrderId, int doCardsType);
}
