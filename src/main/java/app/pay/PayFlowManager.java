/*
 * Tracks the payments recorded against one order at a time. Each payment is first written to the
 * database as a prepared pay-flow row, then moved to a completed state by one of the
 * update...PaySuccess methods, or cancelled. loadPayFlowsAndProcessPayInfo reads the rows that
 * match the current pay flow number, caches the valid ones in payFlowList, and derives the paid
 * and unpaid totals and the manualSubmit flag that the getters report. A single shared instance
 * holds the current OrderPayContext, which is created on demand and dropped by orderFinished, so
 * the prepare, add, update and load calls all act on whichever order that context describes.
 * Submit-info records for client desks go through a second DAO.
 */
package app.pay;

import android.content.Context;

import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.model.OrderPayContext;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.OrderPayFlowContent;
import com.telvebex.fwyzl.model.PaywayItem;
import com.telvebex.fwyzl.model.SendOrderPackFlow;
import com.tencent.wcdb.core.Database;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import telvebex.model.system.Rslt;

import app.command.ClientCommandFactory;
import app.db.OrderPayFlowDao;
import app.db.SendOrderPackFlowDao;
import app.server.BillItem;
import app.server.PayAmounts;
import app.pay2.PayUtil;
import app.util2.DateUtils;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * Process-wide holder of payment state. Every caller shares the fields below through
 * getDefaultManager, so state left by one order stays visible until orderFinished resets it.
 */
public class PayFlowManager {

    /**
     * Created eagerly when the class loads; the class has no other way to obtain an instance.
     */
    private static final PayFlowManager instance = new PayFlowManager();
    /**
     * Created lazily by payFlowDao(db). Once set, it keeps the Database it was first built with.
     */
    private OrderPayFlowDao payFlowDao;
    /**
     * Submit-info DAO, created lazily by submitInfoDao(db) in the same way as payFlowDao.
     */
    private SendOrderPackFlowDao payFlows;
    /**
     * Recomputed on each loadPayFlowsAndProcessPayInfo call. It is true when any of the four
     * coupon or card payways listed there is present, or when more than one local cash flow
     * exists.
     */
    private boolean manualSubmit;
    /**
     * Current order's pay context. Null until getOrCreateOrderPayContext runs, and null again
     * after orderFinished.
     */
    private OrderPayContext orderPayContext;
    /**
     * Valid pay flows cached by the last loadPayFlowsAndProcessPayInfo call. It is null before the
     * first load; orderFinished empties the list but keeps the object.
     */
    private List<OrderPayFlow> payFlowList;
    /**
     * Sum of PayAmt over payFlowList, recomputed with BigDecimal arithmetic on each load and
     * zeroed by orderFinished.
     */
    private double totalPaidAmount;
    /**
     * The context's should-amount minus totalPaidAmount. It goes negative when more than the
     * amount due has been paid.
     */
    private double notPaidAmount;

    /**
     * Lazy getter for the pay-flow DAO. The db argument is used only on the first call; later
     * calls return the existing DAO even if a different Database is passed.
     */
    private OrderPayFlowDao payFlowDao(Database db) {
        if (this.payFlowDao == null) {
            this.payFlowDao = new OrderPayFlowDao(db);
        }
        return this.payFlowDao;
    }

    /**
     * Lazy getter for the submit-info DAO, with the same first-call binding to db as payFlowDao.
     */
    private SendOrderPackFlowDao submitInfoDao(Database db) {
        if (this.payFlows == null) {
            this.payFlows = new SendOrderPackFlowDao(db);
        }
        return this.payFlows;
    }

    public static PayFlowManager getDefaultManager() {
        return instance;
    }

    /**
     * Reports the flag computed by the most recent loadPayFlowsAndProcessPayInfo call. It is false
     * if no load has happened yet.
     */
    public boolean ManualSubmitToClient() {
        return this.manualSubmit;
    }

    /**
     * Inserts a new row in the prepare state for a non-online payment. Member fields come from the
     * context's UsedCardInfo and the display name from its PaywayItem, and either is skipped when
     * null. PayFlowNo is derived from osn through getPayFlowNo, and later loads select rows by
     * that number, so the context's payment info must already be set when this is called.
     */
    public Rslt<String> addPayFlowPrepare(Database db, String osn, String payAmount, String uniqueNo) {
        OrderPayFlowContent content = new OrderPayFlowContent();
        if (getOrCreateOrderPayContext().UsedCardInfo != null) {
            content.MbCardNo = getOrCreateOrderPayContext().UsedCardInfo.MbNo;
            content.MbMobile = getOrCreateOrderPayContext().UsedCardInfo.MbMobile;
            content.MbName = getOrCreateOrderPayContext().UsedCardInfo.MbName;
        }

        String payName = StringUtils.emptyString();
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            payName = getOrCreateOrderPayContext().PaywayItem.getNameWithPayWay();
        }
        OrderPayFlow orderPayFlow = new OrderPayFlow();
        // The content is stored as JSON. All later readers go through parsePayContent, which may
        // yield null for unreadable content.
        orderPayFlow.PayContent = JsonParser.defaultInstance().toJson(content);
        orderPayFlow.PayName = payName;
        orderPayFlow.PayAmt = payAmount;
        orderPayFlow.UniqueFlowNo = uniqueNo;
        orderPayFlow.DogNo = osn;
        orderPayFlow.PayFlowNo = getPayFlowNo(osn);
        orderPayFlow.setPrepare();
        return payFlowDao(db).addOne(orderPayFlow);
    }

    /**
     * Same as addPayFlowPrepare, but also records the outside trade number, the online flag and
     * isWx. It copies PayNo, Payway and ThirdPayWay from the context's PaywayItem. PayHost is left
     * unset here; updateOnlinePayFlow fills it in, and loadUnfinishedOnlinePayFlows skips rows
     * without it.
     */
    public Rslt<String> addPayFlowPrepareForOnlinePay(Database db, String osn, String payAmount, String uniqueNo, String outTradeNo, boolean isWx) {
        OrderPayFlowContent content = new OrderPayFlowContent();
        content.OutTradeNo = outTradeNo;
        content.IsOnlinePay = true;
        content.IsWx = isWx;

        String payName = StringUtils.emptyString();
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
            content.ThirdPayWay = getOrCreateOrderPayContext().PaywayItem.getThirdPayWay();
            payName = getOrCreateOrderPayContext().PaywayItem.getNameWithPayWay();
        }

        if (getOrCreateOrderPayContext().UsedCardInfo != null) {
            content.MbCardNo = getOrCreateOrderPayContext().UsedCardInfo.MbNo;
            content.MbMobile = getOrCreateOrderPayContext().UsedCardInfo.MbMobile;
            content.MbName = getOrCreateOrderPayContext().UsedCardInfo.MbName;
        }

        OrderPayFlow orderPayFlow = new OrderPayFlow();
        orderPayFlow.PayContent = JsonParser.defaultInstance().toJson(content);
        orderPayFlow.PayName = payName;
        orderPayFlow.PayAmt = payAmount;
        orderPayFlow.UniqueFlowNo = uniqueNo;
        orderPayFlow.DogNo = osn;
        orderPayFlow.PayFlowNo = getPayFlowNo(osn);
        orderPayFlow.setPrepare();
        return payFlowDao(db).addOne(orderPayFlow);
    }

    /**
     * Decides whether a zero payment amount may be entered. When the order's should-amount is
     * effectively zero (below 0.0001), only Cash is allowed. For example, a should-amount of
     * "0.00" with a card payway returns false, and "12.50" returns true for any payway.
     */
    public boolean allowPayAmountZero(PaywayItem paywayItem) {
        double shouldAmt = StringUtils.parseToDouble(getOrCreateOrderPayContext().getUsedPaymentInfo().getShouldAmt(), 100.0);
        if (shouldAmt < 0.0001) {
            return paywayItem.getPayway() == Payway.Cash;
        }
        return true;
    }

    /**
     * Convenience overload that cancels without the add-food-coupon forcing described on the
     * three-argument cancelPayFlow.
     */
    public Rslt<String> cancelPayFlow(Database db, String uniqueFlowNo) {
        return cancelPayFlow(db, uniqueFlowNo, false);
    }

    /**
     * Delegates age-based cleanup of pay-flow rows to the DAO.
     */
    public Rslt<String> deleteMonthAgo(Database db, int monthCount) {
        return payFlowDao(db).deleteMonthAgo(monthCount);
    }

    public Rslt<String> deletePayFlowByTId(Database db, int tid) {
        return payFlowDao(db).deleteOneByTId(tid);
    }

    /**
     * Checks the already-loaded bill list only. It never creates a context and returns false when
     * there is no context or no bill list.
     */
    public boolean foodExistInBillList(String orderItemPluNo) {
        boolean inList = false;
        if (this.orderPayContext != null && this.orderPayContext.BillList != null) {
            for (BillItem item : this.orderPayContext.BillList) {
                if (item.getPluNo().equals(orderItemPluNo)) {
                    inList = true;
                    break;
                }
            }
        }
        return inList;
    }

    /**
     * Builds the OrderPay list for an order from a fresh database load. A load failure returns an
     * error with an empty list.
     */
    public Rslt<List<OrderPay>> genOrderPayList(Database db, String no) {

        List<OrderPay> payList = new ArrayList<>();
        Rslt<String> loadPayFlowsRslt = loadPayFlowsAndProcessPayInfo(db, no);
        if (!loadPayFlowsRslt.isDefaultBizSuccess()) {
            return new Rslt<List<OrderPay>>().bizErrorRslt(loadPayFlowsRslt.getMessage(), payList);
        }

        // Iterates the list that the load above has just replaced. The validity check repeats the
        // filter already applied during loading.
        for (OrderPayFlow f : getPayFlows()) {
            if (!f.isValidForCurrentUse()) {
                continue;
            }
            OrderPayFlowContent content = f.parsePayContent();
            if (content == null) {
                // Stops at the first row whose content cannot be parsed and returns an error
                // carrying the entries built so far.
                return new Rslt<List<OrderPay>>().bizErrorRslt("parse pay content failed", payList);
            }
            OrderPay orderPay = new OrderPay();
            orderPay.PayAmt = f.PayAmt;
            orderPay.ChangeAmt = f.ChangeAmt;
            orderPay.DiscAmt = f.DiscountAmt;
            orderPay.PayNo = content.PayNo;
            orderPay.OutFlowNo = content.OutTradeNo;
            orderPay.PayCardNo = content.MbCardNo;
            orderPay.BuyPrice = content.BuyAmt;
            orderPay.PayMbName = content.MbName;
            orderPay.PayMbMobile = content.MbMobile;
            orderPay.PayMbLeftAmt = content.MbLeftAmt;
            orderPay.PayMbLeftScore = content.MbLeftScore;
            payList.add(orderPay);
        }
        // When there are no valid flows, a single zero-amount entry with PayNo set to the fixed
        // code is returned instead of an empty list, so callers always receive at least one
        // OrderPay.
        if (payList.isEmpty()) {
            OrderPay orderPay = new OrderPay();
            orderPay.PayAmt = "0";
            orderPay.ChangeAmt = StringUtils.emptyString();
            orderPay.DiscAmt = StringUtils.emptyString();
            orderPay.PayNo = "SCA";
            orderPay.OutFlowNo = StringUtils.emptyString();
            orderPay.PayCardNo = StringUtils.emptyString();
            orderPay.BuyPrice = StringUtils.emptyString();
            orderPay.PayMbName = StringUtils.emptyString();
            orderPay.PayMbMobile = StringUtils.emptyString();
            orderPay.PayMbLeftAmt = StringUtils.emptyString();
            orderPay.PayMbLeftScore = StringUtils.emptyString();
            payList.add(orderPay);
        }
        return new Rslt<List<OrderPay>>().bizSuccessRslt(loadPayFlowsRslt.getMessage(), payList);
    }

    /**
     * Thin wrapper around the client command factory. Arguments are passed in the factory's own
     * order, which differs from this method's parameter order (serverPort before tbFullId and
     * dogNo, isFreePayOperation before taxRegister), so keep the mapping intact when editing.
     */
    public String genSendToClientPayInfoXml(Context context, String dogNo, String serverHost, String serverPort, String tbFullId, boolean taxRegister,
                                            String bankCode, String areaPartNo, String areaWebHost,
                                            boolean isFreePayOperation, boolean isFreeBillOperation, List<OrderPay> orderPayList, boolean applyLimit) {
        return ClientCommandFactory.getPayDeskCommand(context, serverPort, tbFullId, dogNo, serverHost, bankCode, areaPartNo, areaWebHost, isFreePayOperation, taxRegister, isFreeBillOperation, orderPayList, applyLimit).toCommandString();
    }

    /**
     * Page numbers start at 0, as the parameter name states. Paging is handled by the DAO.
     */
    public Rslt<List<OrderPayFlow>> getAllPagedPayFlowList(Database db, String dogNo, int pageFrom0, int pageSize) {
        return payFlowDao(db).getPagedList(dogNo, pageFrom0, pageSize);
    }

    public List<SendOrderPackFlow> getAllSubmitInfoList(Database db, String deskNo) {
        return submitInfoDao(db).getList(deskNo);
    }

    /**
     * Returns the debug mock value instead of the computed amount when DebugConfig enables it.
     * isPaidEnough reads the field directly and is not affected by the mock.
     */
    public double getNotPaidAmount() {
        if (DebugConfig.MockNotPaidAmount) {
            return DebugConfig.MockNotPaidAmountValue;
        }
        return this.notPaidAmount;
    }

    /**
     * Formats to two decimals. Any amount below 0.00001, including negative overpayment, is shown
     * as "0.00". That check looks at the real amount before the debug mock is considered.
     */
    public String getNotPaidAmountString() {
        if (this.notPaidAmount < 0.00001) {
            return "0.00";
        }
        if (DebugConfig.MockNotPaidAmount) {
            return NumberUtils.formatNum(DebugConfig.MockNotPaidAmountValue, 2, false);
        }
        return NumberUtils.formatNum(this.notPaidAmount, 2, false);
    }

    /**
     * Returns a record only when the DAO finds exactly one match. Null, empty or duplicate results
     * all give null.
     */
    public SendOrderPackFlow getOneSubmitInfo(Database db, String deskNo, String localTradeNo) {
        List<SendOrderPackFlow> flows = submitInfoDao(db).getOne(deskNo, localTradeNo);
        if (flows == null) {
            return null;
        }
        if (flows.isEmpty()) {
            return null;
        }
        if (flows.size() != 1) {
            return null;
        }
        return flows.get(0);
    }

    /**
     * Lazily creates the shared context. Every add and update method calls this, so they never see
     * a null context, although they may see an empty one after orderFinished.
     */
    public OrderPayContext getOrCreateOrderPayContext() {
        if (this.orderPayContext == null) {
            orderPayContext = new OrderPayContext();
        }
        return orderPayContext;
    }

    /**
     * Filters flows by payway. With fromDatabase false, it uses whatever the last load cached and
     * returns an empty success list if nothing has been loaded. With fromDatabase true, it reloads
     * first, which also refreshes the totals and manualSubmit. Rows with unparsable content are
     * skipped rather than reported.
     */
    public Rslt<List<OrderPayFlow>> getPayFlowList(boolean fromDatabase, Database db, String osn, Payway payway) {
        if (fromDatabase) {
            Rslt<String> loadPayFlowsRslt = loadPayFlowsAndProcessPayInfo(db, osn);
            if (!loadPayFlowsRslt.isDefaultBizSuccess()) {
                return new Rslt<List<OrderPayFlow>>().bizErrorRslt(loadPayFlowsRslt.getMessage());
            }
        }
        List<OrderPayFlow> result = new ArrayList<>();
        List<OrderPayFlow> list = getPayFlows();
        if (list == null) {
            return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), result);
        }
        for (OrderPayFlow item : list) {
            OrderPayFlowContent content = item.parsePayContent();
            if (content == null) {
                continue;
            }
            if (content.Payway == payway) {
                result.add(item);
            }
        }
        return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), result);
    }

    /**
     * Builds the key that ties pay-flow rows to an order. For example, osn "A01" with POS flow
     * "123" and no step number gives "A01-123", and with step number "2" gives "A01-123-2". It
     * returns an empty string when the context has no payment info.
     */
    public String getPayFlowNo(String osn) {
        PayAmounts paymentInfo = getOrCreateOrderPayContext().getUsedPaymentInfo();
        if (paymentInfo == null) {
            return StringUtils.emptyString();
        }
        if (StringUtils.isNullOrTrimEmpty(paymentInfo.getStepPayFlowNo())) {
            return String.format(Locale.getDefault(), "%s-%s", osn, paymentInfo.getPosFlowNo());
        } else {
            return String.format(Locale.getDefault(), "%s-%s-%s", osn, paymentInfo.getPosFlowNo(), StringUtils.notNullString(paymentInfo.getStepPayFlowNo()));
        }
    }

    /**
     * Returns the cached list itself, not a copy, so changes by callers affect later totals only
     * after the next load.
     */
    public List<OrderPayFlow> getPayFlows() {
        return payFlowList;
    }

    /**
     * Returns the first submit-info record for the desk, or null when there are none. Unlike
     * getOneSubmitInfo, duplicates are not rejected.
     */
    public SendOrderPackFlow getSubmitInfo(Database db, String deskNo) {
        List<SendOrderPackFlow> flows = submitInfoDao(db).getList(deskNo);
        if (flows == null) {
            return null;
        }
        if (flows.isEmpty()) {
            return null;
        }
        return flows.get(0);
    }

    /**
     * Reads rows straight from the database without updating the cache. It keeps only rows already
     * marked as sent to the client that have the given payway, and unlike the load path it does
     * not apply the validity filter.
     */
    public Rslt<List<OrderPayFlow>> getSubmitPayFlowList(Database db, String osn, Payway payway) {
        Rslt<List<OrderPayFlow>> getPayFlowListRslt = payFlowDao(db).getList(getPayFlowNo(osn));
        if (!getPayFlowListRslt.isDefaultBizSuccess()) {
            return new Rslt<List<OrderPayFlow>>().bizErrorRslt(getPayFlowListRslt.getMessage());
        }

        List<OrderPayFlow> result = new ArrayList<>();
        List<OrderPayFlow> flows = getPayFlowListRslt.getData();
        if (flows == null) {
            return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), result);
        }
        for (OrderPayFlow item : flows) {
            if (!item.isSendToClient()) {
                continue;
            }
            OrderPayFlowContent content = item.parsePayContent();
            if (content == null) {
                continue;
            }
            if (content.Payway == payway) {
                result.add(item);
            }
        }
        return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), result);
    }

    /**
     * Remaining seconds of the 300-second pay window measured from PayBeginTime, which
     * prepareToPay sets. In that mode it always reports 300. Integer division truncates: 120,500
     * ms elapsed gives 120 s and returns 180, and 299,999 ms gives 299 and returns 1.
     */
    public int getTimeoutSeconds(AppConfig appConfig) {
        if (appConfig.isKuaiCanMode()) {
            return 300;
        }
        if (this.orderPayContext == null) {
            return 0;
        }
        long elapseMilliseconds = DateUtils.calculateDifference(this.orderPayContext.PayBeginTime);
        long elapseSeconds = elapseMilliseconds / 1000;
        // Exactly 300 elapsed seconds falls through and returns 0 via the subtraction, the same as
        // any longer wait.
        if (elapseSeconds > 300) {
            return 0;
        }
        return (int) (300 - elapseSeconds);
    }

    public String getTotalPaidAmountString() {

        return NumberUtils.formatNum(this.totalPaidAmount, 2, false);
    }

    /**
     * True when the stored unpaid amount is below 0.00001, which also covers overpayment.
     */
    public boolean isPaidEnough() {
        return this.notPaidAmount < 0.00001;
    }

    /**
     * Uses the same 300-second window as getTimeoutSeconds. A missing context counts as timed out.
     * At exactly 300 elapsed seconds this still returns false while getTimeoutSeconds already
     * returns 0.
     */
    public boolean isPayTimeout(AppConfig appConfig) {
        if (appConfig.isKuaiCanMode()) {
            return false;
        }

        if (this.orderPayContext == null) {
            return true;
        }
        long elapseMilliseconds = DateUtils.calculateDifference(this.orderPayContext.PayBeginTime);
        long elapseSeconds = elapseMilliseconds / 1000;
        if (elapseSeconds > 300) {
            return true;
        }
        return false;
    }

    /**
     * Central refresh. It reads all rows for the current pay flow number, replaces payFlowList
     * with the valid ones, recomputes manualSubmit, then sums PayAmt and subtracts the sum from
     * the context's should-amount. For example, should-amount 100.00 with flows of 30.50 and 20
     * gives a total paid of 50.50 and an unpaid amount of 49.50.
     */
    public Rslt<String> loadPayFlowsAndProcessPayInfo(Database db, String dogNo) {
        Rslt<List<OrderPayFlow>> getPayFlowListRslt = payFlowDao(db).getList(getPayFlowNo(dogNo));
        if (!getPayFlowListRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getPayFlowListRslt.getMessage());
        }

        // The cache and flag are replaced before the totals are computed, so if the summing step
        // fails, the new list is kept while both totals remain zero.
        payFlowList = new ArrayList<>();
        manualSubmit = false;
        int localCashCount = 0;
        for (OrderPayFlow item : getPayFlowListRslt.getData()) {
            if (!item.isValidForCurrentUse()) {
                continue;
            }
            OrderPayFlowContent content = item.parsePayContent();
            // Rows with unreadable content are still cached and still count toward the paid total;
            // they only skip the payway checks.
            if (content != null) {
                if (content.Payway == Payway.MeituanCoupon ||
                        content.Payway == Payway.DouyinCoupon || content.Payway == Payway.SaasCoupon ||
                        content.Payway == Payway.YccySaaSCard) {
                    manualSubmit = true;
                }

                if (content.Payway == Payway.Cash || content.Payway == Payway.FwyzlCash) {
                    localCashCount++;
                }
            }
            payFlowList.add(item);
        }
        // Two or more local cash flows (Cash or FwyzlCash combined) also require manual
        // submission. A single cash flow does not.
        if (localCashCount > 1) {
            manualSubmit = true;
        }

        // Totals are zeroed before the arithmetic so that any failure below leaves them at zero
        // rather than at stale values.
        this.totalPaidAmount = 0;
        this.notPaidAmount = 0;
        try {
            BigDecimal paidAmount = NumberUtils.addNumber(0.0);
            for (OrderPayFlow item : payFlowList) {
                paidAmount = NumberUtils.addNumber(paidAmount, item.PayAmt);
            }
            this.totalPaidAmount = paidAmount.doubleValue();

            BigDecimal notPaidAmtBig = NumberUtils.minusNumber(this.orderPayContext.getUsedPaymentInfo().getShouldAmt(), paidAmount);
            this.notPaidAmount = notPaidAmtBig.doubleValue();
        } catch (Exception ex) {
            return new Rslt<String>().bizErrorRslt(ex.getMessage());
        }

        return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());
    }

    /**
     * Finds online payments that were started but not confirmed. A row qualifies only if it is
     * still in the prepare state, is flagged online, and has non-blank OutTradeNo, PayNo and
     * PayHost, which means addPayFlowPrepareForOnlinePay and updateOnlinePayFlow must both have
     * run for it.
     */
    public Rslt<List<OrderPayFlow>> loadUnfinishedOnlinePayFlows(Database db, String osn) {
        Rslt<List<OrderPayFlow>> getPayFlowListRslt = payFlowDao(db).getList(getPayFlowNo(osn));
        if (!getPayFlowListRslt.isDefaultBizSuccess()) {
            return new Rslt<List<OrderPayFlow>>().bizErrorRslt(getPayFlowListRslt.getMessage());
        }

        List<OrderPayFlow> result = new ArrayList<>();
        for (OrderPayFlow item : getPayFlowListRslt.getData()) {
            if (item.isPrepare()) {
                OrderPayFlowContent content = item.parsePayContent();
                if (content == null) {
                    continue;
                }
                if (!content.IsOnlinePay) {
                    continue;
                }
                if (StringUtils.isNullOrTrimEmpty(content.OutTradeNo)) {
                    continue;
                }

                if (StringUtils.isNullOrTrimEmpty(content.PayNo)) {
                    continue;
                }

                if (StringUtils.isNullOrTrimEmpty(content.PayHost)) {
                    continue;
                }
                result.add(item);
            }
        }
        return new Rslt<List<OrderPayFlow>>().bizSuccessRslt(StringUtils.emptyString(), result);
    }

    /**
     * Ends the current order: it drops the context and empties the cached list in place. The next
     * getOrCreateOrderPayContext starts a fresh context.
     */
    public void orderFinished() {
        this.orderPayContext = null;
        if (this.payFlowList != null) {
            this.payFlowList.clear();
        }
        this.totalPaidAmount = 0;
        this.notPaidAmount = 0;
    }

    /**
     * Searches only the cached list. It returns an error with FALSE when nothing has been loaded,
     * and skips rows with unreadable content.
     */
    public Rslt<Boolean> payFlowsContains(Database db, String osn, Payway payway) {
        if (this.payFlowList == null) {
            return new Rslt<Boolean>().bizErrorRslt(StringUtils.emptyString(), Boolean.FALSE);
        }
        for (OrderPayFlow item : this.payFlowList) {
            OrderPayFlowContent content = item.parsePayContent();
            if (content == null) {
                continue;
            }
            if (content.Payway == payway) {
                return new Rslt<Boolean>().bizSuccessRslt(StringUtils.emptyString(), Boolean.TRUE);
            }
        }
        return new Rslt<Boolean>().bizSuccessRslt(StringUtils.emptyString(), Boolean.FALSE);
    }

    /**
     * Starts the pay window by stamping PayBeginTime, which the timeout methods measure from. It
     * keeps any existing UniquePayFlowNo. It does nothing when no context exists, so the context
     * must be created first.
     */
    public void prepareToPay(FWYZLApplication app, AppConfig appConfig) {
        if (this.orderPayContext == null) {
            return;
        }
        this.orderPayContext.PayBeginTime = DateUtils.millisecondsSince1970();
        if (StringUtils.isNullOrTrimEmpty(this.orderPayContext.UniquePayFlowNo)) {
            this.orderPayContext.UniquePayFlowNo = app.getOrderManager().getUniqueFlowNo();
        }
        // The current table wins; the order manager's table number is used only when no table is
        // selected and the app is in that mode.
        if (app.getTableManager().getCurrTableInfo() != null) {
            this.orderPayContext.TableNo = app.getTableManager().getCurrTableNo();
        } else if (appConfig.isKuaiCanMode()) {
            this.orderPayContext.TableNo = app.getOrderManager().getTableNo();
        }
        // Normalises TableNo so that it is never left null, whichever branch ran.
        this.orderPayContext.TableNo = StringUtils.notNullString(this.orderPayContext.TableNo);
    }

    public boolean removeSubmitInfo(Database db, String deskNo) {
        SendOrderPackFlowDao dao = submitInfoDao(db);
        return dao.deleteOne(deskNo);
    }

    /**
     * Replaces a record by its flowNo. The add runs only when deleteOne reports true; otherwise
     * nothing is written and false is returned.
     */
    public boolean saveSubmitInfo(Database db, SendOrderPackFlow submitInfo) {
        SendOrderPackFlowDao dao = submitInfoDao(db);
        if (dao.deleteOne(submitInfo.flowNo)) {
            return dao.addOne(submitInfo);
        }
        return false;
    }

    /**
     * Moves a prepared card payment to the completed state. It fills member details into the
     * stored content, uses the charge number as OutTradeNo, generates a fresh refund trade number,
     * and takes PayNo and Payway from the current context's PaywayItem. The context must therefore
     * still hold the payway chosen when the row was prepared.
     */
    public Rslt<String> updateCardPaySuccess(Database db, String cardNo, String uniqueChargeNo,
                                             String uniqueFlowNo, String discountAmount, String mbMobile,
                                             String mbName, String mbLeftAmt, String mbLeftScore, boolean isSaasCard) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        // Unparsable content is replaced by an empty content object rather than failing, so
        // earlier stored fields are lost in that case.
        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.MbCardNo = cardNo;
        content.MbMobile = mbMobile;
        content.MbName = mbName;
        content.PayCardUniqueFlow = uniqueChargeNo;
        content.RefundCardUniqueFlow = PayUtil.genTradeNo();
        content.OutTradeNo = uniqueChargeNo;
        content.MbLeftAmt = mbLeftAmt;
        content.MbLeftScore = mbLeftScore;
        content.IsSaaSCard = isSaasCard;
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }

        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().DiscountAmt = discountAmount;
        // Appends the card number to the display name, for example "Card" becomes "Card(8888)".
        // Calling this twice on the same row appends it twice.
        getOnePayFlowRslt.getData().PayName = String.format("%s(%s)", getOnePayFlowRslt.getData().PayName, cardNo);
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Completes a cash payment by recording the change given. The row's own unique flow number
     * doubles as OutTradeNo.
     */
    public Rslt<String> updateCashPaySuccess(Database db, String changeAmount, String uniqueFlowNo) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.OutTradeNo = uniqueFlowNo;
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().ChangeAmt = changeAmount;
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Records a verified coupon against a prepared row. MbCardNo holds verifyId and certificateId
     * joined by "|", and PayAmt is replaced by the coupon's charge amount.
     */
    public Rslt<String> updateDyCouponPaySuccess(Database db, String couponNo,
                                                 String verifyId, String certificateId,
                                                 String couponChargeAmount, String uniqueFlowNo,
                                                 boolean isAddFoodCoupon, String buyAmt, String couponFood,
                                                 double couponFoodQty, Payway couponPayway) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.MbCardNo = String.format("%s|%s", verifyId, certificateId);
        content.CouponNo = couponNo;
        content.DyCouponVerifyId = verifyId;
        content.DyCouponCertificateId = certificateId;
        content.IsAddFoodCoupon = isAddFoodCoupon;
        content.BuyAmt = buyAmt;
        content.CouponFood = couponFood;
        content.CouponFoodQty = couponFoodQty;

        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        // For add-food coupons, a non-null couponPayway overrides the payway taken from the
        // context.
        if (isAddFoodCoupon) {
            if (couponPayway != null) {
                content.Payway = couponPayway;
            }
        }

        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().PayName = String.format("%s(%s)", getOnePayFlowRslt.getData().PayName, couponNo);
        getOnePayFlowRslt.getData().PayAmt = couponChargeAmount;
        // Add-food coupons stay in the prepare state; other coupons are marked completed.
        if (isAddFoodCoupon) {
            getOnePayFlowRslt.getData().setPrepare();
        } else {
            getOnePayFlowRslt.getData().setAddNew();
        }
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Like updateCashPaySuccess but without a change amount. Only OutTradeNo, PayNo and Payway are
     * updated.
     */
    public Rslt<String> updateFwyzlCashPaySuccess(Database db, String uniqueFlowNo) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.OutTradeNo = uniqueFlowNo;
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Completes a device payment. The device's auth code is stored in MbCardNo and its order
     * number in OutTradeNo.
     */
    public Rslt<String> updateLakalaDevicePaySuccess(Database db, String uniqueFlowNo, String lakalaOrderNo, String lakalaAuthCode) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.MbCardNo = lakalaAuthCode;
        content.OutTradeNo = lakalaOrderNo;
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Same flow as updateDyCouponPaySuccess, except that the coupon number itself goes into
     * MbCardNo and PayAmt is left as prepared.
     */
    public Rslt<String> updateMtCouponPaySuccess(Database db, String couponNo, String uniqueFlowNo, boolean isAddFoodCoupon, String buyAmt, String couponFood, double couponFoodQty, Payway couponPayway) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.MbCardNo = couponNo;
        content.CouponNo = couponNo;
        content.IsAddFoodCoupon = isAddFoodCoupon;
        content.BuyAmt = buyAmt;
        content.CouponFood = couponFood;
        content.CouponFoodQty = couponFoodQty;

        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        if (isAddFoodCoupon) {
            if (couponPayway != null) {
                content.Payway = couponPayway;
            }
        }
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().PayName = String.format("%s(%s)", getOnePayFlowRslt.getData().PayName, couponNo);
        if (isAddFoodCoupon) {
            getOnePayFlowRslt.getData().setPrepare();
        } else {
            getOnePayFlowRslt.getData().setAddNew();
        }
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Same handling as updateLakalaDevicePaySuccess, using this device's order number and auth
     * code.
     */
    public Rslt<String> updateNewlandDevicePaySuccess(Database db, String uniqueFlowNo, String newlandOrderNo, String newlandAuthCode) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.MbCardNo = newlandAuthCode;
        content.OutTradeNo = newlandOrderNo;
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Stores the host used for an online payment without changing the row's state, and passes
     * false to the DAO update. Unlike the success updaters, unreadable content is an error here
     * instead of being replaced.
     */
    public Rslt<String> updateOnlinePayFlow(Database db, String uniqueFlowNo, String payHost) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            return new Rslt<String>().bizErrorRslt("parse pay content error");
        }
        content.PayHost = payHost;
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), false);
    }

    /**
     * Marks an online payment completed without touching its content, which was already filled in
     * by addPayFlowPrepareForOnlinePay and updateOnlinePayFlow.
     */
    public Rslt<String> updateOnlinePaySuccess(Database db, String uniqueFlowNo) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    public Rslt<String> updatePayFlowDeleted(Database db, String uniqueFlowNo) {
        return payFlowDao(db).updateSetDelete(uniqueFlowNo);
    }

    public Rslt<String> updatePayFlowSendToClient(Database db, String uniqueFlowNo) {
        return payFlowDao(db).updateSendToClient(uniqueFlowNo);
    }

    /**
     * Completes a coupon paid through that coupon service. The refund flow number is also used as
     * OutTradeNo, and the coupon number is appended to PayName.
     */
    public Rslt<String> updateSaaSCouponPaySuccess(Database db, String couponNo, String couponChargeFlowNo,
                                                   String couponRefundFlowNo, String couponFoodNo,
                                                   String couponType, String uniqueFlowNo) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            content = new OrderPayFlowContent();
        }
        content.MbCardNo = couponNo;
        content.CouponNo = couponNo;
        content.SaaSCouponFlowNo = couponChargeFlowNo;
        content.SaaSCouponLocalFlowNo = couponRefundFlowNo;
        content.SaaSCouponFoodNo = couponFoodNo;
        content.SaaSCouponType = couponType;
        content.OutTradeNo = couponRefundFlowNo;
        if (getOrCreateOrderPayContext().PaywayItem != null) {
            content.PayNo = getOrCreateOrderPayContext().PaywayItem.getPayNo();
            content.Payway = getOrCreateOrderPayContext().PaywayItem.getPayway();
        }
        getOnePayFlowRslt.getData().PayContent = JsonParser.defaultInstance().toJson(content);
        getOnePayFlowRslt.getData().PayName = String.format("%s(%s)", getOnePayFlowRslt.getData().PayName, couponNo);
        getOnePayFlowRslt.getData().setAddNew();
        return payFlowDao(db).updateOneOrderPayFlowByUniqueFlowNo(getOnePayFlowRslt.getData(), true);
    }

    /**
     * Stores the client XML for an existing submit-info record and returns the DAO's result.
     */
    public boolean updateSubmitInfoClientContent(Database db, String uniqueFlowNo, String clientContentXml) {
        SendOrderPackFlowDao dao = submitInfoDao(db);
        return dao.updateOneClientContent(uniqueFlowNo, clientContentXml);
    }

    /**
     * Cancels a pay flow. A stored add-food-coupon flag forces cancellation first. Then, if the
     * content supports refund or is a QR or barcode payway, the row is cancelled again, forced
     * when isAddFoodCoupon is true and normal otherwise. Any other payway returns an error, even
     * if the forced step has already succeeded.
     */
    public Rslt<String> cancelPayFlow(Database db, String uniqueFlowNo, boolean isAddFoodCoupon) {
        Rslt<OrderPayFlow> getOnePayFlowRslt = payFlowDao(db).getOneByUniqueFlowNo(uniqueFlowNo);
        if (!getOnePayFlowRslt.isDefaultBizSuccess()) {
            return new Rslt<String>().bizErrorRslt(getOnePayFlowRslt.getMessage());
        }

        OrderPayFlowContent content = getOnePayFlowRslt.getData().parsePayContent();
        if (content == null) {
            return new Rslt<String>().bizErrorRslt("parse pay content error");
        }
        Rslt<String> updateRslt;
        if (content.IsAddFoodCoupon) {
            updateRslt = payFlowDao(db).updateOneCancelledForced(uniqueFlowNo);
            if (!updateRslt.isDefaultBizSuccess()) {
                return new Rslt<String>().bizErrorRslt(updateRslt.getMessage());
            }
        }
        if (content.supportRefund() || content.isQrcodePayway() || content.isBarcodePayway()) {
            if (isAddFoodCoupon) {
                updateRslt = payFlowDao(db).updateOneCancelledForced(uniqueFlowNo);
            } else {
                updateRslt = payFlowDao(db).updateOneCancelled(uniqueFlowNo);
            }
            if (!updateRslt.isDefaultBizSuccess()) {
                return new Rslt<String>().bizErrorRslt(updateRslt.getMessage());
            }
            return new Rslt<String>().bizSuccessRslt("cancel pay flow success");
        }

        return new Rslt<String>().bizErrorRslt("not support pay flow payway");
    }
}
