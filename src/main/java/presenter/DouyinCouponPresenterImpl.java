/*
 * Talks to the SaaS coupon endpoints for Douyin certificates and keeps local pay flows in step
 * with them. Prepare only relays the parsed server data to the view. Consume first prepares one
 * local flow per code, numbered from a single trade number plus the code's index. It then sends
 * all codes in one request and marks each verified certificate paid under the matching flow
 * number. Single and batch cancel drop the local flows only after the server reports business
 * success.
 */
package presenter;

import android.content.Context;

import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.model.DouyinCertificate;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;
import com.telvebex.fwyzl.model.DouyinVerifyResults;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.PayFlowManager;
import app.pay.SaasApi;
import app.pay2.PayUtil;
import app.util2.JsonParser;
import app.util2.StringUtils;
import app.version.AppVersionInfo;
import pay.mvp.DouyinCouponPresenter;
import pay.mvp.DouyinCouponView;

import telvebex.model.system.Rslt;

/**
 * Douyin coupons: prepare, verify and cancel. Each certificate sent for verification is booked as
 * its own local pay flow, so it can be cancelled on its own.
 */
public class DouyinCouponPresenterImpl extends AppVersionInfo implements DouyinCouponPresenter {
    /**
     * Supplies the version code sent with every request and the resource strings.
     */
    private final Context context;
    /**
     * Receives every outcome; on failure it gets null data together with the request arguments.
     */
    private final DouyinCouponView callback;

    public DouyinCouponPresenterImpl(Context context, DouyinCouponView callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getDyCouponInfo(final String osNo, final String couponCode, final String url) {
        // The request arguments are passed back to the view alongside the result.
        SaasApi.dyCouponPrepareV2(this, formatVersionCode(context), osNo, couponCode, url, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                callback.getDyCouponInfoCallback(null, couponCode, url, osNo, false, msg);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<DouyinPrepareResponse> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, DouyinPrepareResponse.class);
                callback.getDyCouponInfoCallback(rslt.getData(), couponCode, url, osNo, rslt.isDefaultBizSuccess(), rslt.getMessage());
                return false;
            }
        });
    }

    /**
     * Finds the prepared certificate whose encrypted_code equals the given code by a linear
     * search. With no match it falls back to the first certificate, so the amounts for an unknown
     * code come from certificate 0. With an empty certificate list, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static DouyinCertificate certificate(DouyinPrepareResponse prepare, String encryptedCode) {
        for (DouyinCertificate c : prepare.data.certificates) {
            if (c.encrypted_code.equals(encryptedCode)) {
                return c;
            }
        }
        return prepare.data.certificates.get(0);
    }

    @Override
    public void consumeDyCoupon(final Database db, final String osNo, final DouyinPrepareResponse prepare, final List<String> codes, final List<String> cpCodes, final String count, final String verifyToken, final String poiId, final boolean isAddFoodCoupon, final int requestCode) {
        // One trade number per consume, and code i is booked as trNo + i: trade number T with
        // codes [a, b] gives flows T0 and T1.
        final String trNo = PayUtil.genTradeNo();
        for (int i = 0; i < codes.size(); i++) {
            DouyinCertificate cert = certificate(prepare, codes.get(i));
            // Each flow is prepared for the certificate's original amount, converted from fen to
            // yuan, before anything is sent.
            Rslt ppRslt = PayFlowManager.getDefaultManager().addPayFlowPrepare(db, osNo, StringUtils.convertFenToYuan(cert.amount.original_amount), trNo + i);
            // The loop stops at the first failed prepare and the consume request is never sent.
            // Flows already prepared for earlier codes stay as they are.
            if (!ppRslt.isDefaultBizSuccess()) {
                callback.consumeDyCouponCallback(null, osNo, codes, verifyToken, new ArrayList<>(), poiId, false, context.getString(R.string.db_pay_flow_error), isAddFoodCoupon, requestCode);
                return;
            }
        }
        SaasApi.dyCouponConsumeV2(this, formatVersionCode(context), osNo, codes, cpCodes, verifyToken, poiId, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                callback.consumeDyCouponCallback(null, osNo, codes, verifyToken, new ArrayList<>(), poiId, false, msg, isAddFoodCoupon, requestCode);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<DouyinVerifyResponse> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, DouyinVerifyResponse.class);
                List<DouyinCouponItem> items = new ArrayList<>();
                if (rslt.isDefaultBizSuccess()) {
                    List<DouyinVerifyResults> results = rslt.getData().data.verify_results;
                    for (int i = 0; i < results.size(); i++) {
                        DouyinVerifyResults r = results.get(i);
                        // Maps the result back to its code's position so it reuses that code's
                        // flow number. If the code is not in codes, indexOf gives -1 and the
                        // result's own position i is used instead.
                        int codeIndex = codes.indexOf(r.origin_code);
                        // Results other than 0 are skipped: they get no item and their prepared
                        // flow is not marked paid.
                        if (r.result != 0) {
                            continue;
                        }
                        DouyinCertificate cert = certificate(prepare, r.origin_code);
                        DouyinCouponItem item = new DouyinCouponItem();
                        item.verifyId = r.verify_id;
                        item.certificateId = r.certificate_id;
                        item.orderId = r.order_id;
                        // Example: codes [a, b] with results [b, a] give b flow T1 and a flow T0,
                        // matching the flows prepared above.
                        item.orderPayUniqueFlowNo = trNo + (codeIndex < 0 ? i : codeIndex);
                        items.add(item);
                        // Records the paid flow with quantity 1, the certificate's third_sku_id,
                        // and both the original amount and the pay amount converted from fen to
                        // yuan.
                        PayFlowManager.getDefaultManager().updateDyCouponPaySuccess(db, r.origin_code, r.verify_id, r.certificate_id,
                                StringUtils.convertFenToYuan(cert.amount.original_amount), item.orderPayUniqueFlowNo, isAddFoodCoupon,
                                StringUtils.convertFenToYuan(cert.amount.pay_amount), cert.sku.third_sku_id, 1, Payway.DouyinCoupon);
                    }
                }
                // The view gets only the items whose result was 0; on business failure the item
                // list is empty.
                callback.consumeDyCouponCallback(rslt.getData(), osNo, codes, verifyToken, items, poiId, rslt.isDefaultBizSuccess(), rslt.getMessage(), isAddFoodCoupon, requestCode);
                return false;
            }
        });
    }

    @Override
    public void cancelDyCoupon(final Database db, final String osNo, final String uniqueFlowNo, final String verifyId, final String certificateId, final boolean isAddFoodCoupon, final int requestCode) {
        SaasApi.dyCouponCancelV2(this, formatVersionCode(context), osNo, verifyId, certificateId, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                callback.cancelDyCouponCallback(uniqueFlowNo, false, msg, isAddFoodCoupon, requestCode);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, String.class);
                if (rslt.isDefaultBizSuccess()) {
                    // The local flow is cancelled only on business success. After a transport or
                    // server failure it is left untouched and only the view is told.
                    PayFlowManager.getDefaultManager().cancelPayFlow(db, uniqueFlowNo, isAddFoodCoupon);
                }
                callback.cancelDyCouponCallback(uniqueFlowNo, rslt.isDefaultBizSuccess(), rslt.getMessage(), isAddFoodCoupon, requestCode);
                return false;
            }
        });
    }

    @Override
    public void batchCancelDyCoupon(final Database db, final String osNo, final List<String> uniqueFlowNos, final String orderId, final List<String> verifyIds, final List<String> certificateIds, final boolean isAddFoodCoupon, final int requestCode, final Object tag) {
        SaasApi.dyCouponBatchCancelV2(this, formatVersionCode(context), osNo, orderId, verifyIds, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo info) {
                callback.batchCancelDyCouponCallback(orderId, false, msg, isAddFoodCoupon, requestCode, tag);
            }

            @Override
            public boolean onSuccess(String res, ResponseInfo info) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, String.class);
                if (rslt.isDefaultBizSuccess()) {
                    // One batch success cancels every listed flow locally; there is no per-flow
                    // result.
                    for (String uniqueFlowNo : uniqueFlowNos) {
                        PayFlowManager.getDefaultManager().cancelPayFlow(db, uniqueFlowNo, isAddFoodCoupon);
                    }
                }
                callback.batchCancelDyCouponCallback(orderId, rslt.isDefaultBizSuccess(), rslt.getMessage(), isAddFoodCoupon, requestCode, tag);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        SaasApi.cancelRequest(this);
    }
}
