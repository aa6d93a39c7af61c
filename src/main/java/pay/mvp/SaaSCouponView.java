/*
 * Callbacks for SaaS coupon list, check and uncheck; each leads with a boolean b, and the list
 * result echoes pageNo.
 */
package pay.mvp;

import com.telvebex.core.domain.coupon.SaaSCouponItem;

import java.util.List;

public interface SaaSCouponView {
    void getSaaSCouponListCallback(final boolean b, final String msg, final int pageNo, final List<SaaSCouponItem> list);

    void checkSaaSCouponCallback(final boolean  b, final String couponCode, final String msg);
    void uncheckSaaSCouponCallback(final boolean b, final String strNo, final String couponNo);
}
