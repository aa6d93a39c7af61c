/*
 * Callbacks for coupon cancel, lookup and consume, each echoing strNo and isSuccess.
 */
package pay.mvp;

import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;

import java.util.List;

/**
 * The cancel and consume callbacks also carry bSplit and position, and the cancel callback passes
 * back the Object tag that cancelMtCoupon receives.
 */
public interface MeituanCouponView {

    /**
     * 取消
     */
    void cancelMtCouponCallback(final String dealId, final String encryptedCode, final boolean isSuccess, final String strNo, final boolean bSplit, final int position, final Object tag);

    /**
     * Lookup carries no bSplit or position, only dealId and couponCode to identify the request.
     */
    void getMtCouponInfoCallback(final MeituanCouponPrepare meituanCouponPrepare, final String dealId, final String strNo, final boolean isSuccess, final String couponCode);

    /**
     * 核销券交易结果回调至视图
     */
    void consumeMtCouponCallback(final MeituanCouponConsume meituanCouponConsume, final String couponCode, final String encryptedCode, final String strNo, final List<MeituanCouponItem> meituanCouponItemList, final boolean isSuccess, final String feoFofCoupon, final boolean bSplit, final int position);
}
