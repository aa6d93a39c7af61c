/*
 * Validates a SaaS coupon against the current order's bill and its earlier coupon payments, writes
 * a prepared pay flow, and then asks the remote SaaS service to apply the coupon; it also fetches
 * coupon lists and reverses applied coupons. Private helpers read the order's SaasCoupon pay flows
 * from the local database through the shared PayFlowManager, to sum earlier coupon payments and to
 * find duplicate types or items. Outcomes reach the view only through the SaaSCouponView callback,
 * either at once when a local check fails or later from the network response. onDestroy cancels
 * requests still in flight.
 */
package app.coupon.pay;

import android.content.Context;

import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.OrderPayFlowContent;
import com.tencent.wcdb.core.Database;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.PayFlowManager;
import app.pay.SaasApi;
import app.server.BillItem;
import app.server.PayAmounts;
import app.pay2.PayUtil;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.SaasAccount;
import app.util2.StringUtils;
import app.version.AppVersionInfo;
import pay.mvp.SaaSCouponView;

import telvebex.model.system.Rslt;

public class SaaSCouponPresenter extends AppVersionInfo implements pay.mvp.SaaSCouponPresenter {
    private final Context context;
    /**
     * Receives every outcome; in checkSaaSCoupon each early return is preceded by one
     * checkSaaSCouponCallback call carrying the coupon barcode.
     */
    private final SaaSCouponView callback;

    public SaaSCouponPresenter(Context context, SaaSCouponView callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Cancels the order's pay flow records through the shared manager; it runs only after the
     * remote uncheck succeeds, so a failed reversal leaves local records as they were.
     */
    private void cancelPayFlow2(final Database db, final String osNo) {
        final PayFlowManager payFlowManager = PayFlowManager.getDefaultManager();
        payFlowManager.cancelPayFlow(db, osNo);
    }

    /**
     * Sums PayAmt over the order's SaasCoupon flows that pass isValidForUseCoupon and returns the
     * total as a double in the result data; with no such flows the total is 0. A failed lookup
     * becomes an error result with the manager's message.
     */
    private Rslt sumCouponPayAmount(final Database db, final String osNo) {
        final PayFlowManager payFlowManager = PayFlowManager.getDefaultManager();
        final Rslt<List<OrderPayFlow>> lstRslt = payFlowManager.getPayFlowList(false, db, osNo, Payway.SaasCoupon);
        if (!lstRslt.isDefaultBizSuccess()) {
            return new Rslt().bizErrorRslt(lstRslt.getMessage());
        }
        BigDecimal payAmt = NumberUtils.addNumber(0.0);
        for (final OrderPayFlow payFlow : lstRslt.getData()) {
            if (!payFlow.isValidForUseCoupon()) {
                continue;
            }
            payAmt = NumberUtils.addNumber(payAmt, payFlow.PayAmt);
        }
        return new Rslt().bizSuccessRslt(lstRslt.getMessage(), payAmt.doubleValue());
    }

    /**
     * Narrows the bill to the items the coupon may cover. A product limit takes priority and keeps
     * items with exactly that PLU. Otherwise the comma-separated category list keeps items whose
     * category number equals a token; tokens are not trimmed, so "01,02" matches "02" but "01, 02"
     * does not. With neither limit, the caller's own list is returned rather than a copy.
     */
    private List filterCouponItems(final List<BillItem> billItems, final SaaSCouponItem couponItem) {
        final List<BillItem> newItems = new ArrayList<>();
        if (!StringUtils.isNullOrTrimEmpty(couponItem.CpLmtPlu)) {
            for (final BillItem billItem : billItems) {
                if (couponItem.CpLmtPlu.equals(billItem.getPluNo())) {
                    newItems.add(billItem);
                }
            }
            return newItems;
        }
        if (!StringUtils.isNullOrTrimEmpty(couponItem.CpLmtCat)) {
            final List<String> catNos = Arrays.asList(couponItem.CpLmtCat.split(","));
            for (final BillItem billItem : billItems) {
                if (catNos.contains(billItem.getScatno())) {
                    newItems.add(billItem);
                }
            }
            return newItems;
        }
        return billItems;
    }

    /**
     * Returns true at the first valid SaasCoupon flow that carries the given coupon type, and
     * false if none does. A valid flow whose content cannot be parsed makes the whole answer an
     * error, even if a later flow would have matched.
     */
    private Rslt hasCouponType(final Database db, final String osNo, final String cpType) {
        final PayFlowManager payFlowManager = PayFlowManager.getDefaultManager();
        final Rslt<List<OrderPayFlow>> lstRslt = payFlowManager.getPayFlowList(false, db, osNo, Payway.SaasCoupon);
        if (!lstRslt.isDefaultBizSuccess()) {
            return new Rslt().bizErrorRslt(lstRslt.getMessage());
        }
        for (final OrderPayFlow payFlow : lstRslt.getData()) {
            if (!payFlow.isValidForUseCoupon()) {
                continue;
            }
            final OrderPayFlowContent payContent = payFlow.parsePayContent();
            if (payContent == null) {
                return new Rslt().bizErrorRslt(StringUtils.emptyString());
            }
            if (payContent.SaaSCouponType != null && payContent.SaaSCouponType.equals(cpType)) {
                return new Rslt().bizSuccessRslt(StringUtils.emptyString(), true);
            }
        }
        return new Rslt().bizSuccessRslt(StringUtils.emptyString(), false);
    }

    /**
     * Works the same way as hasCouponType, but compares each flow's food number with the bill
     * item's PLU.
     */
    private Rslt hasCouponForItem(final Database db, final String osNo, final BillItem billItem) {
        final PayFlowManager payFlowManager = PayFlowManager.getDefaultManager();
        final Rslt<List<OrderPayFlow>> lstRslt = payFlowManager.getPayFlowList(false, db, osNo, Payway.SaasCoupon);
        if (!lstRslt.isDefaultBizSuccess()) {
            return new Rslt().bizErrorRslt(lstRslt.getMessage());
        }
        for (final OrderPayFlow payFlow : lstRslt.getData()) {
            if (!payFlow.isValidForUseCoupon()) {
                continue;
            }
            final OrderPayFlowContent payContent = payFlow.parsePayContent();
            if (payContent == null) {
                return new Rslt().bizErrorRslt(StringUtils.emptyString());
            }
            if (payContent.SaaSCouponFoodNo != null && payContent.SaaSCouponFoodNo.equals(billItem.getPluNo())) {
                return new Rslt().bizSuccessRslt(StringUtils.emptyString(), true);
            }
        }
        return new Rslt().bizSuccessRslt(StringUtils.emptyString(), false);
    }

    /**
     * Runs local checks in a fixed order (coupon type, takeout limit, duplicate type, amounts) and
     * stops at the first failure with a callback. Only when every check passes does it write a
     * prepared pay flow and call the server.
     */
    @Override
    public void checkSaaSCoupon(final Database db, final String osNo, final SaaSCouponItem cpItem, final String cashierNo, final String mbNo, final PayAmounts payAmounts, final double minZero, final List<BillItem> billItems) {
        if (!"A".equals(cpItem.CpType)) {
            callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_only_for_order), cpItem.CpBarcode);
            return;
        }
        // A CpLmtTsWm value of 2 is rejected with the takeout error message.
        if (cpItem.CpLmtTsWm == 2) {
            callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_not_for_takeout), cpItem.CpBarcode);
            return;
        }
        int cpMixFlag = cpItem.CpMixFlag;
        // Mix flags 0 and 1 stop this coupon from stacking with a coupon of the same type already
        // paid on this order; other flag values skip the lookup.
        if (cpMixFlag == 0 || cpMixFlag == 1) {
            final Rslt<Boolean> hasCouponType = hasCouponType(db, osNo, cpItem.CpType);
            if (!hasCouponType.isDefaultBizSuccess()) {
                callback.checkSaaSCouponCallback(false, context.getString(R.string.db_pay_flow_error), cpItem.CpBarcode);
                return;
            }
            if (hasCouponType.getData()) {
                callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_same_type_cannot_exist), cpItem.CpBarcode);
                return;
            }
        }

        // payAmt and orderAmt both start as the sum of subtotals of the covered items.
        final List<BillItem> validItems = filterCouponItems(billItems, cpItem);
        double payAmt = 0.0; // 结账金额
        double orderAmt = 0.0; // 满多少才能使用的金额
        for (final BillItem billItem : validItems) {
            if (!"A".equals(cpItem.CpType)) {
                cpMixFlag = cpItem.CpMixFlag;
                if (cpMixFlag == 0 || cpMixFlag == 1) {
                    final Rslt<Boolean> hasCouponItem = hasCouponForItem(db, osNo, billItem);
                    if (!hasCouponItem.isDefaultBizSuccess()) {
                        callback.checkSaaSCouponCallback(false, context.getString(R.string.db_pay_flow_error), cpItem.CpBarcode);
                        return;
                    }
                    if (hasCouponItem.getData()) {
                        continue;
                    }
                }
            }
            payAmt += billItem.getSubTotalPrice();
            orderAmt += billItem.getSubTotalPrice();
        }

        String payCuNo = StringUtils.emptyString(); // 用现金券抵扣的商品编码
        final Rslt<Double> sumRslt = sumCouponPayAmount(db, osNo);
        if (!sumRslt.isDefaultBizSuccess()) {
            callback.checkSaaSCouponCallback(false, context.getString(R.string.db_pay_flow_error), cpItem.CpBarcode);
            return;
        }
        // Earlier coupon payments always reduce the payable amount, but they reduce the
        // minimum-spend base only when CpLmtLoop is 1. Example: covered items of 30 and 20 with 10
        // already paid by coupon give payAmt 40; orderAmt is 40 when CpLmtLoop is 1 and 50
        // otherwise, so a minimum of 45 fails only in the first case.
        payAmt -= sumRslt.getData();
        if (cpItem.CpLmtLoop == 1) {
            orderAmt -= sumRslt.getData();
        }
        if ("A".equals(cpItem.CpType)) { // 现金券
            // An empty filtered list fails here, before its first item is read for the PLU.
            if (validItems.isEmpty()) {
                callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_minus_more_than_pay), cpItem.CpBarcode);
                return;
            }
            payCuNo = validItems.get(0).getPluNo(); // 现金券只用第一个商品
            if (payAmt < 0.0001) {
                callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_no_need_to_pay), cpItem.CpBarcode);
                return;
            }
            // A limit of 0 or less means there is no minimum spend.
            if (cpItem.CpLmtAmt > 0 && cpItem.CpLmtAmt > orderAmt) {
                callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_not_enough_to_use_promotion), cpItem.CpBarcode);
                return;
            }
            final double availAmt = NumberUtils.minusNumbers(cpItem.CpCardAmt, cpItem.CpUsedAmt).doubleValue(); // 现金券剩余可用金额
            // Continuing the example, a card amount of 100 with 70 already used leaves 30, which
            // is below 40, so payAmt becomes 30.
            payAmt = availAmt <= payAmt ? availAmt : payAmt;
        } else {
            payAmt = StringUtils.parseToDouble(payAmounts.getShouldAmt(), minZero); // 抹零后的金额
        }
        // minZero is also a cap: with minZero at 25 the example gives 25. A negative minZero makes
        // payAmt negative, and the check below then rejects it.
        if (payAmt > minZero) { // 和抹零后的金额比较一下
            payAmt = minZero;
        }
        if (payAmt < 0) {
            callback.checkSaaSCouponCallback(false, context.getString(R.string.coupon_error_no_need_to_pay), cpItem.CpBarcode);
            return;
        }

        final String subAmt = payAmounts.getSubAmt(); // 小计金额
        // Subtotal minus both the ordinary and the member discount; it is sent to the server
        // together with the plain subtotal.
        final String notDiscAmt = NumberUtils.minusNumbers(payAmounts.getSubAmt(), payAmounts.getDiscAmt(), payAmounts.getMbDiscAmt()).toPlainString(); // 扣除折扣后的金额
        final SaasAccount saasAccount = SaasAccount.parse(osNo);
        // Locale.CHINA keeps a dot as the decimal separator and the format keeps two places, so 25
        // becomes "25.00" whatever the device locale is; the same string is stored locally and
        // sent to the server.
        final String amtStr = String.format(Locale.CHINA, "%.2f", payAmt);
        final String trNoStr = PayUtil.genTradeNo();
        // The pay flow is prepared under a new trade number before the request, and the success
        // handler updates by that same number, so the local record already exists when the server
        // confirms.
        final Rslt ppRslt = PayFlowManager.getDefaultManager().addPayFlowPrepare(db, osNo, amtStr, trNoStr);
        if (!ppRslt.isDefaultBizSuccess()) {
            callback.checkSaaSCouponCallback(false, context.getString(R.string.db_pay_flow_error), cpItem.CpBarcode);
            return;
        }
        // Copied into a final local so the anonymous callback can capture it.
        final String cuNo = payCuNo;
        SaasApi.checkSaaSCoupon(this, formatVersionCode(context), osNo, saasAccount.tenantId, saasAccount.accountName, saasAccount.accountName, cpItem.CpBarcode, mbNo, notDiscAmt, subAmt, amtStr, new ResponseCallback() {
            @Override
            public void onFailure(final String msg, final Exception err, final ResponseInfo info) {
                callback.checkSaaSCouponCallback(false, msg, cpItem.CpBarcode);
            }

            @Override
            public boolean onSuccess(final String res, final ResponseInfo info) {
                // The response body is parsed as a result with String data; only a success marks
                // the prepared pay flow as paid, and the view hears the outcome either way.
                final Rslt rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, String.class);
                if (rslt.isDefaultBizSuccess()) {
                    final PayFlowManager payFlowManager = PayFlowManager.getDefaultManager();
                    payFlowManager.updateSaaSCouponPaySuccess(db, cpItem.CpBarcode, mbNo, cashierNo, cuNo, cpItem.CpType, trNoStr);
                }
                callback.checkSaaSCouponCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), cpItem.CpBarcode);
                return false;
            }
        });
    }

    @Override
    public void getSaaSCouponList(final String mbNo, final String fixCuNo, final String cuBar, final int pageIndex) {
        // Account details come from the member number here, whereas checkSaaSCoupon takes them
        // from the order number.
        final SaasAccount saasAccount = SaasAccount.parse(mbNo);
        SaasApi.getSaaSCouponListByMbNoOrCouponNo(this, formatVersionCode(context), mbNo, saasAccount.tenantId, saasAccount.accountName, saasAccount.accountName, fixCuNo, cuBar, new ResponseCallback() {
            @Override
            public void onFailure(final String msg, final Exception err, final ResponseInfo info) {
                callback.getSaaSCouponListCallback(false, msg, pageIndex, null);
            }

            @Override
            public boolean onSuccess(final String res, final ResponseInfo info) {
                final Rslt<List<SaaSCouponItem>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(res, SaaSCouponItem.class);
                // pageIndex goes back to the view unchanged and is not sent in the request.
                callback.getSaaSCouponListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), pageIndex, rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each SaasApi call in this class passes this presenter as its first argument, so
        // cancelling with the same object targets those requests.
        SaasApi.cancelRequest(this);
    }

    @Override
    public void uncheckSaaSCoupon(final Database db, final String mbNo, final String fixNo, final String cpBar, final String batNo, final String cashierNo, final String cpType) {
        final SaasAccount saasAccount = SaasAccount.parse(mbNo);
        SaasApi.uncheckSaaSCoupon(this, formatVersionCode(context), mbNo, saasAccount.tenantId, saasAccount.accountName, saasAccount.accountName, cpBar, StringUtils.emptyString(), cpType, new ResponseCallback() {
            @Override
            public void onFailure(final String msg, final Exception err, final ResponseInfo info) {
                callback.uncheckSaaSCouponCallback(false, msg, cpBar);
            }

            @Override
            public boolean onSuccess(final String res, final ResponseInfo info) {
                final Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(res, String.class);
                if (rslt.isDefaultBizSuccess()) { // 撤销SaaS券成功则取消PayFlow数据
                    // The qualified this reaches the presenter from inside the anonymous callback.
                    SaaSCouponPresenter.this.cancelPayFlow2(db, fixNo);
                }
                callback.uncheckSaaSCouponCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), cpBar);
                return false;
            }
        });
    }
}
