/*
 * Declares SaaS coupon list, check and uncheck requests; check takes the order's PayAmounts, total
 * and bill items, while uncheck takes order, db, tablepos and filename strings, and both take a
 * Database handle.
 */
package pay.mvp;

import app.version.BasePresenter;
import app.server.BillItem;
import app.server.PayAmounts;
import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.tencent.wcdb.core.Database;

import java.util.List;

public interface SaaSCouponPresenter extends BasePresenter {
    /**
     * pageNo returns in SaaSCouponView's list callback.
     */
    void getSaaSCouponList(final String strNo, final String strMobile, final String strDb, final int pageNo);
    void checkSaaSCoupon(final Database db, final String strNo, final SaaSCouponItem couponItem, final String couponCode, final String strOrderNo, final PayAmounts payAmounts, final double totalAmount, final List<BillItem> billItemList);
    void uncheckSaaSCoupon(final Database db, final String strNo, final String couponCode, final String orderNo, final String strDb, final String tablepos, final String filename);
    @Override
    void onDestroy();//销毁管理的资源
}
