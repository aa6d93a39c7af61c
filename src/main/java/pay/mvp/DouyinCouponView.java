/*
 * Declares the callbacks that return coupon lookup, consume, cancel and batch-cancel results, each
 * echoing strNo and, for the three write results, bSplit and position.
 */
package pay.mvp;

import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;

import java.util.List;

public interface DouyinCouponView {

    /**
     * The lookup result also hands back appid, secret and the bResend flag given to the request.
     */
    void getDyCouponInfoCallback(final DouyinPrepareResponse douyinPrepareResponse, final String strDy, final String appid, final String secret, final boolean bResend, final String strNo);
    void consumeDyCouponCallback(final DouyinVerifyResponse response, final String couponCode, final List<String> couponIdList, final String staffId, final List<DouyinCouponItem> douyinCouponItemList, final String strNo, final boolean isSuccess, final String paySerialNo, final boolean bSplit, final int position);
    /**
     * Takes a single coupon code, while the batch variant below takes its codes as one String.
     */
    void cancelDyCouponCallback(final String couponCode, final boolean isSuccess, final String strNo, final boolean bSplit, final int position);
    /**
     * 批量取消
     */
    void batchCancelDyCouponCallback(final String douyinCouponCodeList, final boolean isSuccess, final String strNo, final boolean bSplit, final int position, final Object tag);
}
