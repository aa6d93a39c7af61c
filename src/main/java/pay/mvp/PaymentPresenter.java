/*
 * Declares the payment screen's requests: payway listing, pay-flow history loading, SaaS coupon
 * listing and checking, coupon lookup and consume, card lookup, cash payment, and per-item
 * pay-flow check, cancel and delete. Every method except getNfcPaywayItem returns void, so
 * outcomes arrive by another path; PaymentView declares callbacks with matching names.
 */
package pay.mvp;

import app.version.BasePresenter;
import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.PaywayItem;
import com.tencent.wcdb.core.Database;

public interface PaymentPresenter extends BasePresenter {
    void getPaywayList();
    void loadUnfinishedOnlinePayFlowHistory(final Database database);
    void getSaaSCouponList(final String shopNo, final String phoneNo, final int pageNo);
    void checkSaaSCoupon(final SaaSCouponItem couponItem);
    void getMtCouponInfo(final String deal_id);
    void getDyCouponInfo(final String couponCode);
    void getCardInfoAndCardPaymentInfo(final String cardNo, final String bills);
    void searchCard(final String keyword);
    void payByCash(final String acc, final String amount, final String bills);
    void consumeMtCoupon(final String shopNo, final String couponCode);
    void consumeDyCoupon(final String couponCode, final String poiCode, boolean bResend);
    void loadAndProcessPayFlowHistory(final Database database, final int iSkip);
    void checkPayInfo(final String context);
    void payByFwyzlCash(final String payInfo, final String remarks, final String strNo);
    /**
     * The position argument ties a result to a list entry; PaymentView's callbacks for these three
     * requests take the same int.
     */
    void checkOrderPayflow(final OrderPayFlow orderPayFlow, final int position);
    void cancelOrderPayflow(final OrderPayFlow tItem, final int position);
    void deleteOrderPayflow(final OrderPayFlow tItem, final int position);
    /**
     * The only synchronous query here, returning a PaywayItem directly.
     */
    PaywayItem getNfcPaywayItem();

    @Override
    void onDestroy();//销毁管理的资源
}
