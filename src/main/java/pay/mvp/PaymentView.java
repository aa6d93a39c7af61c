/*
 * Declares the callbacks through which payment-screen results reach the UI. Most pair a success
 * flag with a message string, and list or model results come alongside them. Several carry an int
 * position so a result can be matched to a list row.
 */
package pay.mvp;

import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.PaywayItem;

import java.util.List;

public interface PaymentView {
    /**
     * Carries the payway list with icCardAsMag and a MenuClientSetting, and no success flag.
     */
    void getPaywayListCallback(final List<PaywayItem> list, final boolean icCardAsMag, MenuClientSetting clientSetting);

    void loadUnfinishedOnlinePayFlowHistoryCallback(final boolean success, final List<OrderPayFlow> list);

    /**
     * pageNo is echoed so the caller knows which page the returned list fills.
     */
    void getSaaSCouponListCallback(final boolean success, final String msg, final int pageNo, final List<SaaSCouponItem> list);

    void checkSaaSCouponCallback(final boolean  success, final String msg, final String couponCode);
    void uncheckSaaSCouponCallback(final boolean success, final String msg, final String couponNo);

    void getMtCouponInfoCallback(final MeituanCouponPrepare meituanCouponPrepare, final String osNo, final String couponCode, final boolean success, final String msg);
    void getDyCouponInfoCallback(final DouyinPrepareResponse douyinPrepareResponse, final String couponCode, final String url, final String osNo, final boolean success, final String msg);
    void getCardInfoAndCardPaymentInfoCallback(final boolean success, final String msg, final FwyzlPosMbCard fwyzlPosMembCard);
    void searchCardCallback(final boolean success, final String msg, final List<FwyzlSearchCardInfo> list);
    void payByCashCallback(final boolean success, final String msg);
    void refundByCardCallback(final boolean success, final String msg);
    /**
     * Carries a msg, whereas consumeDyCouponCallback below carries paySerialNo and bSplit instead.
     */
    void consumeMtCouponCallback(final MeituanCouponConsume meituanCouponConsume, final String couponCode, final String encryptedCode, final String strNo, final List<MeituanCouponItem> meituanCouponItemList, final boolean success, final String msg, final int position);
    void consumeDyCouponCallback(final DouyinVerifyResponse response, final String couponCode, final List<String> couponIdList, final String staffId, final List<DouyinCouponItem> douyinCouponItemList, final String strNo, final boolean success, final String paySerialNo, final boolean bSplit, final int position);
    void cancelMtCouponCallback(final String dealId, final String encryptedCode, final boolean success, final String strNo, final boolean bSplit, final int position, final Object tag);
    /**
     * Takes a msg where cancelMtCouponCallback takes bSplit and tag.
     */
    void cancelDyCouponCallback(final String couponCode, final boolean success, final String msg, final int position);

    /**
     * Returns an int requestCode with the success flag rather than any loaded data.
     */
    void loadAndProcessPayFlowHistoryCallback(final boolean success, final int requestCode);
    void checkPayInfoCallback(final boolean success, final String msg);

    void payByFwyzlCashCallback(final boolean success, final String msg);

    /**
     * Reports paid and closed as two separate flags rather than one success flag, with position
     * for the row.
     */
    void checkOrderPayflowCallback(final boolean paid, final boolean closed, final String msg, final int position);
    /**
     * Echoes position with the outcome so the cancelled or deleted row can be found again.
     */
    void cancelOrderPayflowCallback(final boolean success, final String msg, final int position);
    void deleteOrderPayflowCallback(final boolean success, final String msg, final int position);
}
