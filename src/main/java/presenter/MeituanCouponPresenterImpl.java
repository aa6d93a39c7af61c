/*
 * Handles Meituan coupon lookup, consumption and cancellation through SaasApi and mirrors them in
 * local pay flows. Consume prices the deal from the prepare data and the count, then prepares one
 * flow under a new trade number. It sends the consume with the logged-in user's account and name
 * and, on business success, marks that flow paid with one item per returned coupon code. Cancel
 * removes the flow locally only after the server confirms.
 */
package presenter;

import android.content.Context;

import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.telvebex.fwyzl.model.UserInfo;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.PayFlowManager;
import app.pay.SaasApi;
import app.pay2.PayUtil;
import app.util2.JsonParser;
import app.util2.StringUtils;
import app.version.AppVersionInfo;
import pay.mvp.MeituanCouponPresenter;
import pay.mvp.MeituanCouponView;

import telvebex.model.system.Rslt;

/**
 * Meituan coupons: prepare, consume and cancel. A consume is booked as one local pay flow, prepared
 * before the request and marked paid when the server has consumed the coupons.
 */
public class MeituanCouponPresenterImpl extends AppVersionInfo implements MeituanCouponPresenter {
    private final Context context;
    private final MeituanCouponView callback;

    public MeituanCouponPresenterImpl(Context context, MeituanCouponView callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getMtCouponInfo(final String osNo, final String couponCode) {
        SaasApi.mtCouponPrepare(this, formatVersionCode(context), osNo, couponCode, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                // On transport failure the view gets null prepare data together with the request
                // arguments.
                callback.getMtCouponInfoCallback(null, osNo, couponCode, false, msg);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<MeituanCouponPrepare> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, MeituanCouponPrepare.class);
                callback.getMtCouponInfoCallback(rslt.getData(), osNo, couponCode, rslt.isDefaultBizSuccess(), rslt.getMessage());
                return false;
            }
        });
    }

    @Override
    public void consumeMtCoupon(final Database db, final String osNo, final MeituanCouponPrepare prepare, final String couponCode, final String count, final boolean isAddFoodCoupon, final int requestCode) {
        // The count is parsed with 0 as the fallback value, which prices both amounts at 0.00.
        final int qty = StringUtils.parseToInt(count, 0);
        // The flow amount is the deal's face value times the count, formatted to two decimals, and
        // Locale.CHINA keeps a dot as the decimal separator. Example: dealValue 50 and count 2
        // give "100.00".
        final String amt = String.format(Locale.CHINA, "%.2f", prepare.dealValue * qty);
        // The purchase amount uses dealPrice instead and is used only when marking the flow paid:
        // dealPrice 39.9 and count 2 give "79.80".
        final String buyAmt = String.format(Locale.CHINA, "%.2f", prepare.dealPrice * qty);
        // The same trade number names the local flow and is sent to the server with the consume.
        final String trNo = PayUtil.genTradeNo();
        Rslt ppRslt = PayFlowManager.getDefaultManager().addPayFlowPrepare(db, osNo, amt, trNo);
        // If the flow cannot be prepared, nothing is sent and the view gets a database error along
        // with the trade number.
        if (!ppRslt.isDefaultBizSuccess()) {
            callback.consumeMtCouponCallback(null, osNo, couponCode, trNo, new ArrayList<>(), false, context.getString(R.string.db_pay_flow_error), isAddFoodCoupon, requestCode);
            return;
        }
        // The cashier's account and name are read from the logged-in user at call time.
        UserInfo user = FWYZLApplication.getApplicationInstance().getLoginUser();
        SaasApi.mtCouponConsume(this, formatVersionCode(context), osNo, couponCode, count, user.getAccount(), user.getName(), trNo, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                callback.consumeMtCouponCallback(null, osNo, couponCode, trNo, new ArrayList<>(), false, msg, isAddFoodCoupon, requestCode);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<MeituanCouponConsume> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, MeituanCouponConsume.class);
                List<MeituanCouponItem> items = new ArrayList<>();
                if (rslt.isDefaultBizSuccess()) {
                    // Every returned coupon code becomes an item under the one trade number.
                    for (String code : rslt.getData().couponCodes) {
                        MeituanCouponItem item = new MeituanCouponItem();
                        item.couponCode = code;
                        item.orderPayUniqueFlowNo = trNo;
                        items.add(item);
                    }
                    // The number of returned codes, not the requested count, is recorded as the
                    // paid quantity.
                    PayFlowManager.getDefaultManager().updateMtCouponPaySuccess(db, couponCode, trNo, isAddFoodCoupon, buyAmt, prepare.thirdProductId, items.size(), Payway.MeituanCoupon);
                }
                callback.consumeMtCouponCallback(rslt.getData(), osNo, couponCode, trNo, items, rslt.isDefaultBizSuccess(), rslt.getMessage(), isAddFoodCoupon, requestCode);
                return false;
            }
        });
    }

    @Override
    public void cancelMtCoupon(final Database db, final String osNo, final String uniqueFlowNo, final String couponCode, final boolean isAddFoodCoupon, final int requestCode, final Object tag) {
        UserInfo user = FWYZLApplication.getApplicationInstance().getLoginUser();
        SaasApi.mtCouponCancel(this, formatVersionCode(context), osNo, couponCode, user.getAccount(), user.getName(), new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                callback.cancelMtCouponCallback(uniqueFlowNo, couponCode, false, msg, isAddFoodCoupon, requestCode, tag);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, String.class);
                if (rslt.isDefaultBizSuccess()) {
                    // The local flow is cancelled only when the server reports business success.
                    PayFlowManager.getDefaultManager().cancelPayFlow(db, uniqueFlowNo, isAddFoodCoupon);
                }
                callback.cancelMtCouponCallback(uniqueFlowNo, couponCode, rslt.isDefaultBizSuccess(), rslt.getMessage(), isAddFoodCoupon, requestCode, tag);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        SaasApi.cancelRequest(this);
    }
}
