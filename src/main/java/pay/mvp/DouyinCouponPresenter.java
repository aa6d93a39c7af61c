/*
 * Declares coupon lookup, consume, cancel and batch cancel requests. The three write operations
 * take a Database handle, a bResend flag and an int position, and DouyinCouponView's callbacks
 * also carry a position. In batchCancelDyCoupon the coupon codes, open ids and staff ids are
 * lists, but couponIdList is a single String and tag is an opaque Object.
 */
package pay.mvp;

import app.version.BasePresenter;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.tencent.wcdb.core.Database;

import java.util.List;

public interface DouyinCouponPresenter extends BasePresenter {
    @Override
    void onDestroy();//销毁管理的资源

    /**
     * 获取
     */
    void getDyCouponInfo(final String strNo, final String couponCode, final String poiCode);

    /**
     * 核销
     */
    void consumeDyCoupon(final Database db, final String strNo, final DouyinPrepareResponse douyinPrepareResponse, final List<String> douyinCouponCodeList, final List<String> couponIdList, final String staffId, final String paySerialNo, final String poiCode, final boolean bResend, final int position);
    /**
     * 取消
     */
    void cancelDyCoupon(final Database db, final String strNo, final String douyinCouponCode, final String openId, final String staffId, final boolean bResend, final int position);

    /**
     * 批量取消
     */
    void batchCancelDyCoupon(final Database db, final String strNo, final List<String> douyinCouponCodeList, final String couponIdList, final List<String> openIdList, final List<String> staffIdList, final boolean bResend, final int position, final Object tag);
}
