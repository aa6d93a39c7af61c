/*
 * Declares coupon lookup by dealId, cancel by encryptedCode and consume of a MeituanCouponPrepare;
 * cancel and consume take a Database handle, bResend and a list position, and cancel also takes an
 * opaque tag.
 */
package pay.mvp;

import app.version.BasePresenter;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.tencent.wcdb.core.Database;

public interface MeituanCouponPresenter extends BasePresenter {
    @Override
    void onDestroy();//销毁管理的资源

    /**
     * 获取
     */
    void getMtCouponInfo(final String dealId, final String strNo);
    /**
     * 取消
     */
    void cancelMtCoupon(final Database database, final String strNo, final String encryptedCode, final String appAuthToken, final boolean  bResend, final int position, final Object tag);

    /**
     * 核销
     */
    void consumeMtCoupon(final Database database, final String strNo, final MeituanCouponPrepare meituanCouponPrepare, final String infoOfCoupon, final String couponOpenId, final boolean bResend, final int position);

}
