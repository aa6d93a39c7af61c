/*
 * Drives the payment screen: it builds the list of PaywayItem entries a cashier can pick, and
 * routes card lookup, coupon, cash and pay-flow requests to helper presenters, passing their
 * results on to the PaymentView. The list is built by a chain of calls: getPaywayList adds device
 * and mode items, getPaymentListCallback appends server payments as FwyzlCash items, and
 * getClientSettingCallback adds IC-card and channel items, moves FwyzlCash items last and hands
 * the list to the view. Coupon consumption depends on state kept between calls, since
 * meituanPrepare and douyinPrepare must be filled by the info callbacks first. Amounts, table and
 * flow numbers come from the shared order pay context of PayFlowManager's default manager. Local
 * pay-flow records are read and written through PayTaskExecutor tasks against the wcdb Database.
 */
package payment;

import android.content.Context;

import com.telvebex.core.domain.FwyzlPaymentInfo;
import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.YccyPayResponse;
import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.core.domain.coupon.SaaSCouponItem;
import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.core.enums.PayChannelType;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.OrderPayFlowContent;
import com.telvebex.fwyzl.model.PaywayItem;
import com.tencent.wcdb.core.Database;

import app.pos.mvp.ClientSettingCallback;
import app.pos.mvp.ClientSettingView;
import app.pos.mvp.PaymentCallback;
import app.pos.mvp.TableCallback;
import app.pos.mvp.TableView;

import app.cardpay.CardPayPresenter;
import app.cardpay.CardPayView;


import presenter.CheckPresenter;
import app.taste.ClientSettingPresenter;

import app.coupon.pay.BillQueryService;
import app.pay.PayFlowManager;
import payflow.PayTaskExecutor;
import app.pay.Task;


import app.pay2.PayResponse;
import app.pay2.PayServiceFactory;
import app.pay2.PayUtil;

import app.server.BillItem;
import app.server.PayAmounts;
import app.server.PayResponseFields;
import app.server.RoomInfo;
import app.server.ServerResult;
import app.server.TableInfo;

import app.util2.StringUtils;

import pay.api.PayChannel;

import pay.mvp.BillPresenter;
import pay.mvp.BillView;
import pay.mvp.DouyinCouponPresenter;
import pay.mvp.DouyinCouponView;
import pay.mvp.MeituanCouponPresenter;
import pay.mvp.MeituanCouponView;
import pay.mvp.PaymentView;
import pay.mvp.SaaSCouponPresenter;
import pay.mvp.SaaSCouponView;

import telvebex.model.system.IAction;
import telvebex.model.system.Rslt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the view-facing contract and also the callback interface of each helper presenter it
 * owns, passing itself as their listener so their results come back to the methods below. Many
 * callbacks either forward to view unchanged or have empty bodies. The ones that also change state
 * are the payment-list, client-setting, card, bill and coupon-prepare callbacks.
 */
public class PaymentPresenter implements
        pay.mvp.PaymentPresenter,
        ClientSettingCallback,
        TableCallback,
        CardPayView,
        BillView,
        MeituanCouponView,
        DouyinCouponView,
        SaaSCouponView,
        PaymentCallback {
    private final PaymentView view;

    /**
     * Used to create the helpers and to read the string resources for item names and error
     * messages.
     */
    private final Context context;
    private ClientSettingView clientSettingPresenter;
    protected TableView checkPresenter;
    private CardPayPresenter cardPresenter;
    /**
     * Last card from getCardInfoSuccess, cleared at the start of each
     * getCardInfoAndCardPaymentInfo and handed back to the view together with the bill payment
     * info.
     */
    private FwyzlPosMbCard card;
    private MeituanCouponPresenter meituanCouponPresenter;
    private DouyinCouponPresenter douyinCouponPresenter;

    /**
     * Supplies DogNo, which is sent with most requests, and DogPwd, plus the device and mode
     * checks that shape the payway list.
     */
    private AppConfig config;
    /**
     * Source of the server payment list used while building the payways; created as
     * app.taste.PaymentPresenter.
     */
    private app.pos.mvp.PaymentView paymentListPresenter;
    /**
     * Raw list that only ever receives PaywayItem objects; it is built up across getPaywayList and
     * the two callbacks that follow. Nothing in this class clears it, so each call appends to the
     * entries already there.
     */
    private List paywayItems;
    /**
     * Chooses between the SaaS card and coupon items and the Wx card item in getPaywayList, and is
     * sent with the setting, payment list, card, bill and check requests.
     */
    private boolean saasMode;
    /**
     * Setting from the last successful getClientSettingCallback; consumeDyCoupon reads
     * DyStorePoiId from it and does nothing while it is null.
     */
    private MenuClientSetting clientSetting;
    /**
     * Local switch that, together with the server flag IcCardAsMagCard, decides whether the
     * IC-card payway is added.
     */
    private boolean icCardAsMagMode;
    /**
     * Cleared by getMtCouponInfo and set by getMtCouponInfoCallback; consumeMtCoupon is ignored
     * while it is null, so a coupon query must complete before consuming.
     */
    private MeituanCouponPrepare meituanPrepare;
    /**
     * Cleared by both Douyin query helpers and set by getDyCouponInfoCallback; consumeDyCoupon
     * needs it and checks its verify_token against the certificate id it receives.
     */
    private DouyinPrepareResponse douyinPrepare;
    /**
     * Passed to pay-flow persistence and to the coupon and card helpers that record, consume or
     * cancel flows.
     */
    private Database database;
    private SaaSCouponPresenter saasCouponPresenter;
    private BillPresenter billPresenter;
    /**
     * Cashier identity sent with bill and check requests; cashierId is also handed to card
     * refunds.
     */
    private String cashierId;
    private String cashierName;

    /**
     * Stores the configuration and creates every helper at once, each with this object as its
     * listener, so results can arrive as soon as any request is made. Each init method creates its
     * helper only when the field is still null.
     */
    public PaymentPresenter(Context context, PaymentView view, Database database,
                            boolean saasMode, AppConfig config,
                            boolean icCardAsMagMode,
                            String cashierId, String cashierName) {
        this.view = view;
        this.context = context;
        this.paywayItems = new ArrayList();
        this.saasMode = saasMode;
        this.config = config;
        this.icCardAsMagMode = icCardAsMagMode;
        this.database = database;

        this.cashierId = cashierId;
        this.cashierName = cashierName;

        this.initPaymentListPresenter();
        this.initClientSettingPresenter();
        this.initCheckPresenter();
        this.initCardPresenter();
        this.initMeituanCouponPresenter();
        this.initDouyinCouponPresenter();
        this.initSaasCouponPresenter();
        this.initBillPresenter();
    }

    /**
     * Last step of building the payway list; its answer lands in getClientSettingCallback.
     */
    private void requestClientSetting(boolean saasMode, String dogNo) {
        this.clientSettingPresenter.getClientSetting(saasMode, dogNo);
    }

    /**
     * Each destroy helper null-checks its field before calling onDestroy; the fields keep their
     * references afterwards.
     */
    private void destroyClientSettingPresenter() {
        if (this.clientSettingPresenter != null) {
            this.clientSettingPresenter.onDestroy();
        }
    }

    protected void destroyCheckPresenter() {
        if (this.checkPresenter != null) {
            this.checkPresenter.onDestroy();
        }
    }

    private void destroyCardPresenter() {
        if (this.cardPresenter != null) {
            this.cardPresenter.onDestroy();
        }
    }

    private void destroyBillPresenter() {
        if (this.billPresenter != null) {
            this.billPresenter.onDestroy();
        }
    }

    private void destroyDouyinCouponPresenter() {
        if (this.douyinCouponPresenter != null) {
            this.douyinCouponPresenter.onDestroy();
        }
    }

    private void destroyMeituanCouponPresenter() {
        if (this.meituanCouponPresenter != null) {
            this.meituanCouponPresenter.onDestroy();
        }
    }

    private void destroyPaymentListPresenter() {
        if (this.paymentListPresenter != null) {
            this.paymentListPresenter.onDestroy();
        }
    }

    private void destroySaasCouponPresenter() {
        if (this.saasCouponPresenter != null) {
            this.saasCouponPresenter.onDestroy();
        }
    }

    /**
     * Middle step of building the payway list; the answer arrives in getPaymentListCallback.
     */
    private void getPaymentList(boolean saasMode, String dogNo) {
        this.paymentListPresenter.getPaymentList(saasMode, dogNo);
    }

    /**
     * Clearing douyinPrepare first keeps consumeDyCoupon from acting on an older coupon while this
     * query is pending. The code goes in the second argument and the URL argument is empty.
     */
    private void queryDyCouponByCode(String couponCode) {
        this.douyinPrepare = null;
        this.douyinCouponPresenter.getDyCouponInfo(
                this.config.DogNo,
                couponCode,
                StringUtils.emptyString());
    }

    /**
     * URL form of the same query: the code argument is empty and the URL goes in the third
     * argument.
     */
    private void queryDyCouponByUrl(String couponUrl) {
        this.douyinPrepare = null;
        this.douyinCouponPresenter.getDyCouponInfo(
                this.config.DogNo,
                StringUtils.emptyString(),
                couponUrl);
    }

    /**
     * Asks the bill helper for payment info of the current table, choosing the overload without a
     * card when cardId is null. In KuaiCan mode the order's UniquePayFlowNo is sent, otherwise an
     * empty string. The answer returns through getBillPaymentInfoCallback.
     */
    private void requestBillPaymentInfo(String cardId) {
        if (cardId == null) {
            this.billPresenter.getBillPaymentInfo(
                    this.saasMode,
                    this.cashierId,
                    this.cashierName,
                    PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().TableNo,
                    this.config.isKuaiCanMode() ?
                            PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UniquePayFlowNo :
                            StringUtils.emptyString());
        } else {
            this.billPresenter.getBillPaymentInfo(
                    this.saasMode,
                    this.cashierId,
                    this.cashierName,
                    PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().TableNo,
                    this.config.isKuaiCanMode() ?
                            PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UniquePayFlowNo :
                            StringUtils.emptyString(),
                    cardId);
        }
    }

    /**
     * BillQueryService is the one helper that also receives the AppConfig.
     */
    private void initBillPresenter() {
        if (this.billPresenter == null) {
            this.billPresenter = new BillQueryService(
                    this.context,
                    this,
                    this.config);
        }
    }

    private void initDouyinCouponPresenter() {
        if (this.douyinCouponPresenter == null) {
            this.douyinCouponPresenter = new presenter.DouyinCouponPresenterImpl(this.context, this);
        }
    }

    private void initMeituanCouponPresenter() {
        if (this.meituanCouponPresenter == null) {
            this.meituanCouponPresenter = new presenter.MeituanCouponPresenterImpl(this.context, this);
        }
    }

    private void initPaymentListPresenter() {
        if (this.paymentListPresenter == null) {
            this.paymentListPresenter = new app.taste.PaymentPresenter(this.context, this);
        }
    }

    private void initCardPresenter() {
        if (this.cardPresenter == null) {
            this.cardPresenter = new presenter.CardPayPresenter(this.context, this);
        }
    }

    private void initSaasCouponPresenter() {
        if (this.saasCouponPresenter == null) {
            this.saasCouponPresenter = new app.coupon.pay.SaaSCouponPresenter(this.context, this);
        }
    }

    /**
     * Being protected, this method and destroyCheckPresenter can be overridden by a subclass; the
     * null check keeps a presenter that was set earlier.
     */
    protected void initCheckPresenter() {
        if (this.checkPresenter == null) {
            this.checkPresenter = new CheckPresenter(this.context, this);
        }
    }

    private void initClientSettingPresenter() {
        if (this.clientSettingPresenter == null) {
            this.clientSettingPresenter = new ClientSettingPresenter(this.context, this);
        }
    }

    @Override
    public PaywayItem getNfcPaywayItem() {
        // Returns whatever item sits at index 2 of the list. addIcCardPayway inserts the IC-card
        // item at that index when the list is long enough, so adding items ahead of it after the list is built changes
        // what this returns. Returns null when the list has fewer than three items.
        if (this.paywayItems.size() > 2) {
            return ((PaywayItem) this.paywayItems.get(2));
        }

        return null;
    }

    @Override
    public void getCardInfoAndCardPaymentInfo(String sCard, String cardTypeName) {
        // Clears the previous card, then starts the lookup. Card type "N" sends request code -1
        // and any other type sends 1; getCardInfoSuccess uses that code to decide whether the bill
        // query carries the card id.
        this.card = null;
        if ("N".equals(cardTypeName)) {
            this.cardPresenter.getCardInfo(this.config.DogNo, this.saasMode, sCard, -1);
        } else {
            this.cardPresenter.getCardInfo(this.config.DogNo, this.saasMode, sCard, 1);
        }
    }

    @Override
    public void checkPayInfo(String payNumber) {
        // Sends the pay number with the amount due (ShouldAmt of the used payment info), table
        // number, unique flow number and step-pay flag, all read from the shared order pay
        // context. The answer arrives in checkClientPayInfoCallback.
        this.checkPresenter.checkClientPayInfo(
                this.saasMode,
                this.config.DogNo,
                this.config.DogPwd,
                this.cashierId,
                this.cashierName,
                payNumber,
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getShouldAmt(),
                "0",
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().TableNo,
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UniquePayFlowNo,
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().StepPay,
                this.config.isKuaiCanMode(),
                null
        );
    }

    @Override
    public void getClientSettingCallback(boolean success, String msg, boolean saasMode, int requestCode,
                                         MenuClientSetting clientSetting, HashMap<String, Object> params) {
        // Tells the view whether the IC-card item was added. It stays false on failure, on a null
        // setting, or when either flag is off.
        boolean icCardAsMag = false;
        // On failure the list goes to the view untouched and clientSetting keeps its earlier
        // value.
        if (success) {
            this.clientSetting = clientSetting;
            if (clientSetting != null) {
                if (this.icCardAsMagMode && clientSetting.IcCardAsMagCard) {
                    // Runs before addChannelPayways, so the IC item lands at index 2 of the list
                    // built so far, which holds the device, mode and FwyzlCash items. The later
                    // move of FwyzlCash items can shift it. Example: [YccyCSWxCard, cashA, cashB]
                    // becomes [YccyCSWxCard, cashA, YcIcCard, cashB], and after the move YcIcCard
                    // sits at index 1.
                    this.addIcCardPayway();
                    icCardAsMag = true;
                }
                this.addChannelPayways(clientSetting);
            }
            // FwyzlCash 支付方式移到列表末尾
            List fwyzlCashPaywayItems = new ArrayList();
            // The loop removes items while walking forward, and --i makes it revisit the index
            // that now holds the next element, so adjacent FwyzlCash items are all caught. Moved
            // items keep their relative order, and Payway.Cash items are not moved. Example:
            // [cashA, Cash, cashB] becomes [Cash, cashA, cashB].
            for (int i = 0; i < this.paywayItems.size(); i++) {
                if (((PaywayItem) this.paywayItems.get(i)).getPayway() == Payway.FwyzlCash
                ) {
                    fwyzlCashPaywayItems.add(((PaywayItem) this.paywayItems.get(i)));
                    this.paywayItems.remove(i);
                    --i;
                }
            }
            this.paywayItems.addAll(fwyzlCashPaywayItems);
        }

        // Called on both success and failure, so the view always receives the current list.
        this.view.getPaywayListCallback(this.paywayItems, icCardAsMag, this.clientSetting);
    }

    @Override
    public void getCardInfoSuccess(FwyzlPosMbCard card, int requestCode) {
        this.card = card;
        // -1 marks a type "N" lookup. In that case the bill query is sent without the card id,
        // although the card is still kept for the view.
        if (requestCode == -1) {
            this.requestBillPaymentInfo(null);
        } else {
            this.requestBillPaymentInfo(card.CardID);
        }
    }

    @Override
    public void getCardInfoFailed(String msg, int requestCode) {
        // Ends the card flow with no card, and no bill query is made.
        this.view.getCardInfoAndCardPaymentInfoCallback(false, msg, null);
    }

    /**
     * Card payment results are not acted on here; this class uses cardPresenter only for lookup,
     * search and refund.
     */
    @Override
    public void doCardSAndSubmitOrderPackSuccess(FwyzlPosMbCard card, int requestCode) {
    }

    @Override
    public void doCardSAndSubmitOrderPackFailed(String msg, String qrCode, int requestCode) {
    }

    @Override
    public void checkClientPayInfoCallback(boolean success, String msg, Object qrCodeObj, ServerResult rslt) {
        // Only success and message reach the view; qrCodeObj and rslt are dropped.
        this.view.checkPayInfoCallback(success, msg);
    }

    @Override
    public void payByCardCallback(boolean success, String msg, FwyzlPosMbCard card, String totalPayAmt,
                                  YccyPayResponse payResponse, int payWayValue, String payWayName) {
    }

    @Override
    public void refundByCardCallback(boolean success, String msg, int payWayValue) {
        // Result of a card refund such as the one started in cancelOrderPayflow; payWayValue is
        // not passed on.
        this.view.refundByCardCallback(success, msg);
    }

    @Override
    public void searchCard(String sCard) {
        // Results arrive in searchCardInfoCallback and go to the view unchanged.
        this.cardPresenter.searchCardInfo(this.config.DogNo, this.saasMode, sCard);
    }

    @Override
    public void searchCardInfoCallback(boolean success, String msg, List<FwyzlSearchCardInfo> cardList) {
        this.view.searchCardCallback(success, msg, cardList);
    }

    @Override
    public void sendPayInfoXmlToClientCallback(boolean success, String msg, Object qrCodeObj, ServerResult rslt,
                                               PayResponseFields payInfo) {
    }

    @Override
    public void payByCardEndCallback(boolean success, String msg, FwyzlPosMbCard card) {
    }

    /**
     * Bill list results are ignored; getBillPaymentInfo is the only request this class makes to
     * billPresenter.
     */
    @Override
    public void getBillListCallback(boolean success, boolean hasAccountAmt, boolean isSaas, String tAmt, String wAmt,
                                    String zAmt, String sAmt, String mbCardNo, List<BillItem> billList,
                                    String sCard, String cardName, String mbName, double filmFee) {
    }

    @Override
    public void getBillPaymentInfoCallback(boolean forceError, boolean success, String msg,
                                           boolean justUpdateMbPayInfo, PayAmounts mbPaymentInfo) {
        // Payment info is stored in the shared order pay context whenever it comes back, even if
        // the query failed. When justUpdateMbPayInfo is set, setUseMbPayment is also called.
        if (mbPaymentInfo != null) {
            PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().setMbPaymentInfo(mbPaymentInfo);
            if (justUpdateMbPayInfo) {
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().setUseMbPayment();
            }
        }
        // forceError overrides success, so the view sees a failure while still getting the card
        // found earlier.
        if (forceError) {
            this.view.getCardInfoAndCardPaymentInfoCallback(false, msg, this.card);
        } else {
            this.view.getCardInfoAndCardPaymentInfoCallback(success, msg, this.card);
        }
    }

    @Override
    public void finishBillStepPayCallback(boolean success, boolean needPay, String msg) {
    }

    @Override
    public void getMtCouponInfo(String couponCode) {
        // After this, consumeMtCoupon does nothing until getMtCouponInfoCallback stores the new
        // prepare result.
        this.meituanPrepare = null;
        this.meituanCouponPresenter.getMtCouponInfo(this.config.DogNo, couponCode);
    }

    @Override
    public void getMtCouponInfoCallback(MeituanCouponPrepare prepare, String osNo, String couponCode,
                                        boolean success, String resultMsg) {
        // Stored even when success is false; a null prepare keeps consumeMtCoupon disabled.
        this.meituanPrepare = prepare;
        this.view.getMtCouponInfoCallback(prepare, osNo, couponCode, success, resultMsg);
    }

    @Override
    public void consumeMtCoupon(String couponNo, String key) {
        // Returns silently, with no view callback, when no query result is held.
        if (this.meituanPrepare == null) {
            return;
        }
        this.meituanCouponPresenter.consumeMtCoupon(this.database, this.config.DogNo,
                this.meituanPrepare, couponNo, key, false, 0);
    }

    @Override
    public void consumeMtCouponCallback(MeituanCouponConsume consumeResponse, String couponNo,
                                        String key, String msg, List<MeituanCouponItem> coupons,
                                        boolean successOnReal, String consumeRealNo,
                                        boolean success, int requestCode) {
        // The success flag is not passed on; the view receives the other fields, including
        // successOnReal and consumeRealNo.
        this.view.consumeMtCouponCallback(consumeResponse, couponNo, key, msg, coupons, successOnReal,
                consumeRealNo, requestCode);
    }

    @Override
    public void cancelMtCouponCallback(String verifyId, String couponNo, boolean success, String resultMsg,
                                       boolean batch, int requestCode, Object useObj) {
        // cancelOrderPayflow starts cancelMtCoupon for coupon flows; results like that one arrive
        // here and are forwarded unchanged.
        this.view.cancelMtCouponCallback(verifyId, couponNo, success, resultMsg, batch, requestCode, useObj);
    }

    /**
     * The table callbacks from here through getTableBillListPrintContentCallback have empty
     * bodies; checkClientPayInfo is the only request this class makes to checkPresenter.
     */
    @Override
    public void getAllRoomsAndTablesCallback(boolean success, String result, ServerResult rslt,
                                             List<RoomInfo> roomList, List<TableInfo> tableList) {

    }

    @Override
    public void getTableInfoCallback(boolean success, String result, ServerResult rslt, List<TableInfo> tableList) {

    }

    @Override
    public void openTableCallback(boolean success, String result, String id, ServerResult rslt) {

    }

    @Override
    public void editTableCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void mergeTableCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void changeTableCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void cancelTableCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void confirmTableFoodQtyCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void hurryTableFoodCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void hurryTableFoodCatCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void wakeTableFoodCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void wakeTableFoodCatCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void returnTableFoodCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void getTableSaleListCallback(boolean success, String result, ServerResult rslt, List<BillItem> billList) {

    }

    @Override
    public void hurryTableCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void wakeTableCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void giveDiscountOnTableBillCallback(boolean success, String result, ServerResult rslt) {

    }

    @Override
    public void getTableBillListPrintContentCallback(boolean success, String result, ServerResult rslt,
                                                     String contentJson) {

    }

    @Override
    public void getPaymentListCallback(boolean success, String result, List<FwyzlPaymentInfo> payList) {
        // Each server payment becomes a FwyzlCash item whose pay number is "SC" followed by its
        // PayNo, so PayNo "3" gives "SC3". A failed, null or empty result adds nothing.
        if (success && payList != null && !payList.isEmpty()) {
            for (FwyzlPaymentInfo pay : payList) {
                PaywayItem paywayItem = new PaywayItem();
                paywayItem.setName(pay.PayName);
                paywayItem.setRemark(pay.Remark);
                paywayItem.setPayway(Payway.FwyzlCash);
                paywayItem.setIconResourceId(R.drawable._paywayicon_fwyzl_cash);
                paywayItem.setPayNo(String.format(Locale.getDefault(), "SC%s", pay.PayNo));
                paywayItem.setPayChannelType(PayChannelType.Unknown);
                paywayItems.add(paywayItem);
            }
        }
        // Called on every outcome, so a failed payment list does not stop the payway list from
        // reaching the view.
        this.requestClientSetting(this.saasMode, this.config.DogNo);
    }

    @Override
    public void getPaywayList() {
        // Items are added in a fixed order that sets their indexes: at most one device card item,
        // then the LakalaScan item, then either the SaaS card and coupon items or the Wx card
        // item. Example: a terminal that is neither device type, in SaaS mode, without that pay
        // type and with ServerResult.supportMtDyCoupon() true gets [YccySaaSCard, MeituanCoupon,
        // DouyinCoupon, SaasCoupon].
        if (this.config.isLakalaDevice()) {
            PaywayItem paywayItem = new PaywayItem();
            paywayItem.setName(this.context.getString(R.string.payway_pos_card));
            paywayItem.setRemark(this.context.getString(R.string.payway_pos_card_remark));
            paywayItem.setPayway(Payway.YinLianCard);
            paywayItem.setIconResourceId(R.drawable._paywayicon_pos_card);
            paywayItem.setPayNo("LKL_0");
            paywayItem.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem);
        } else if(this.config.isXindaluDevice()){
            PaywayItem paywayItem = new PaywayItem();
            paywayItem.setName(this.context.getString(R.string.payway_pos_card));
            paywayItem.setRemark(this.context.getString(R.string.payway_pos_card_remark));
            paywayItem.setPayway(Payway.XindaluYinLianCard);
            paywayItem.setIconResourceId(R.drawable._paywayicon_pos_card);
            paywayItem.setPayNo("LKL_0");
            paywayItem.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem);
        }

        if (this.config.useLakalaPayType()) {
            PaywayItem paywayItem = new PaywayItem();
            paywayItem.setName(this.context.getString(R.string.payway_lakala));
            paywayItem.setRemark(this.context.getString(R.string.payway_lakala_reamrk));
            paywayItem.setPayway(Payway.LakalaScan);
            paywayItem.setIconResourceId(R.drawable._paywayicon_lakala);
            paywayItem.setPayNo("LKL_0");
            paywayItem.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem);
        }

        // SaaS mode adds the card item first, then the two platform coupon items when
        // ServerResult.supportMtDyCoupon() allows, then the SaaS coupon item. The card item shares
        // the pay number "SCD" with the IC-card item added later.
        if (this.saasMode) {
            PaywayItem paywayItem = new PaywayItem();
            paywayItem.setName(this.context.getString(R.string.payway_mb_card));
            paywayItem.setRemark(this.context.getString(R.string.payway_mb_card_remark));
            paywayItem.setPayway(Payway.YccySaaSCard);
            paywayItem.setIconResourceId(R.drawable._paywayicon_pos_card);
            paywayItem.setPayNo("SCD");
            paywayItem.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem);

            if (ServerResult.supportMtDyCoupon()) {
                PaywayItem paywayItemMt = new PaywayItem();
                paywayItemMt.setName(this.context.getString(R.string.payway_coupon_mt));
                paywayItemMt.setRemark(this.context.getString(R.string.payway_coupon_mt));
                paywayItemMt.setPayway(Payway.MeituanCoupon);
                paywayItemMt.setIconResourceId(R.drawable._paywayicon_coupon_mt);
                paywayItemMt.setPayNo("MT");
                paywayItemMt.setPayChannelType(PayChannelType.Unknown);
                this.paywayItems.add(paywayItemMt);

                PaywayItem paywayItemDy = new PaywayItem();
                paywayItemDy.setName(this.context.getString(R.string.payway_coupon_dy));
                paywayItemDy.setRemark(this.context.getString(R.string.payway_coupon_dy));
                paywayItemDy.setPayway(Payway.DouyinCoupon);
                paywayItemDy.setIconResourceId(R.drawable._paywayicon_coupon_dy);
                paywayItemDy.setPayNo("DY");
                paywayItemDy.setPayChannelType(PayChannelType.Unknown);
                this.paywayItems.add(paywayItemDy);
            }
            PaywayItem paywayItem2 = new PaywayItem();
            paywayItem2.setName(this.context.getString(R.string.payway_coupon_saas));
            paywayItem2.setRemark(this.context.getString(R.string.payway_coupon_saas_remark));
            paywayItem2.setPayway(Payway.SaasCoupon);
            paywayItem2.setIconResourceId(R.drawable._paywayicon_coupon_saas);
            paywayItem2.setPayNo("CP");
            paywayItem2.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem2);

        } else {
            // Outside SaaS mode this is the only mode item.
            PaywayItem paywayItem = new PaywayItem();
            paywayItem.setName(this.context.getString(R.string.payway_wx_card));
            paywayItem.setRemark(this.context.getString(R.string.payway_wx_card_remark));
            paywayItem.setPayway(Payway.YccyCSWxCard);
            paywayItem.setIconResourceId(R.drawable._paywayicon_wxcard);
            paywayItem.setPayNo("MC");
            paywayItem.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem);
        }

        // Continues the chain; the view receives the list only from getClientSettingCallback.
        this.getPaymentList(this.saasMode, this.config.DogNo);
    }

    private void addIcCardPayway() {
        PaywayItem paywayItem = new PaywayItem();
        paywayItem.setName(this.context.getString(R.string.payway_ic_card));
        paywayItem.setRemark(this.context.getString(R.string.payway_ic_card_remark));
        paywayItem.setPayway(Payway.YcIcCard);
        paywayItem.setIconResourceId(R.drawable._paywayicon_ic_card);
        paywayItem.setPayNo("SCD");
        paywayItem.setPayChannelType(PayChannelType.Unknown);
        // Inserted at index 2, or at the end when the list has fewer than two items.
        // getNfcPaywayItem reads this same index.
        this.paywayItems.add(Math.min(2, this.paywayItems.size()), paywayItem);     // 添加到第三个位置
    }

    /**
     * Adds Payway.Cash when the setting allows it, then channel items only when the terminal does
     * not use the Lakala pay type. The channel checks form an else-if chain, so only the first
     * matching channel adds items.
     */
    private void addChannelPayways(MenuClientSetting setting) {
        if (setting.IsSupportFwzlCashPay) {
            PaywayItem paywayItem = new PaywayItem();
            paywayItem.setName(this.context.getString(R.string.fwyzl_payway_cash));
            paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_cash_remark));
            paywayItem.setPayway(Payway.Cash);
            paywayItem.setIconResourceId(R.drawable._paywayicon_cash);
            paywayItem.setPayNo("SCA");
            paywayItem.setPayChannelType(PayChannelType.Unknown);
            this.paywayItems.add(paywayItem);
        }

        if (!this.config.useLakalaPayType()) {
            if (setting.isWxAliChannel()) {
                // Adds four items in the order Ali qrcode, Ali barcode, Wx qrcode, Wx barcode, all
                // with third pay way "G" and Official channel types.
                PaywayItem paywayItem3 = new PaywayItem();
                paywayItem3.setName(this.context.getString(R.string.fwyzl_payway_alipay_qrcode));
                paywayItem3.setThirdPayWay("G");
                paywayItem3.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                paywayItem3.setPayway(Payway.AliQrcode);
                paywayItem3.setIconResourceId(R.drawable._paywayicon_alipay_qrcode);
                paywayItem3.setPayNo("ALI");
                paywayItem3.setPayChannelType(PayChannelType.OfficialAli);
                this.paywayItems.add(paywayItem3);

                PaywayItem paywayItem6 = new PaywayItem();
                paywayItem6.setName(this.context.getString(R.string.fwyzl_payway_alipay_barcode));
                paywayItem6.setRemark(this.context.getString(R.string.fwyzl_payway_barcode_remark));
                paywayItem6.setThirdPayWay("G");
                paywayItem6.setPayway(Payway.AliBarcode);
                paywayItem6.setIconResourceId(R.drawable._paywayicon_alipay_scan);
                paywayItem6.setPayNo("ALI");
                paywayItem6.setPayChannelType(PayChannelType.OfficialAli);
                this.paywayItems.add(paywayItem6);

                PaywayItem paywayItem4 = new PaywayItem();
                paywayItem4.setName(this.context.getString(R.string.fwyzl_payway_wxpay_qrcode));
                paywayItem4.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                paywayItem4.setThirdPayWay("G");
                paywayItem4.setPayway(Payway.WxQrcode);
                paywayItem4.setIconResourceId(R.drawable._paywayicon_wxpay_qrcode);
                paywayItem4.setPayNo("WX");
                paywayItem4.setPayChannelType(PayChannelType.OfficialWx);
                this.paywayItems.add(paywayItem4);

                PaywayItem paywayItem7 = new PaywayItem();
                paywayItem7.setName(this.context.getString(R.string.fwyzl_payway_wxpay_barcode));
                paywayItem7.setRemark(this.context.getString(R.string.fwyzl_payway_barcode_remark));
                paywayItem7.setThirdPayWay("G");
                paywayItem7.setPayway(Payway.WxBarcode);
                paywayItem7.setIconResourceId(R.drawable._paywayicon_wxpay_scan);
                paywayItem7.setPayNo("WX");
                paywayItem7.setPayChannelType(PayChannelType.OfficialWx);
                this.paywayItems.add(paywayItem7);
            } else if (setting.isDlbChannel()) {
                // Two items, qrcode then barcode, sharing the pay number and third pay way.
                PaywayItem paywayItem = new PaywayItem();
                paywayItem.setName(this.context.getString(R.string.fwyzl_payway_dlb_qrcode));
                paywayItem.setThirdPayWay("T");
                paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                paywayItem.setPayway(Payway.DlbQrcode);
                paywayItem.setIconResourceId(R.drawable._paywayicon_dlb_qrcode);
                paywayItem.setPayNo("DLB");
                paywayItem.setPayChannelType(PayChannelType.ThirdMix);
                this.paywayItems.add(paywayItem);

                PaywayItem paywayItem1 = new PaywayItem();
                paywayItem1.setName(this.context.getString(R.string.fwyzl_payway_dlb_barcode));
                paywayItem1.setThirdPayWay("T");
                paywayItem1.setRemark(this.context.getString(R.string.fwyzl_payway_barcode_remark));
                paywayItem1.setPayway(Payway.DlbBarcode);
                paywayItem1.setIconResourceId(R.drawable._paywayicon_dlb_barcode);
                paywayItem1.setPayNo("DLB");
                paywayItem1.setPayChannelType(PayChannelType.ThirdMix);
                this.paywayItems.add(paywayItem1);
            } else if (setting.isSaobeiChannel() || setting.isLeshuaChannel() ||
                    setting.isSxfChannel() || setting.isLakalaChannel() || setting.isYseChannel()
                    || setting.isYufengChannel()) {
                // A payway left Unknown here suppresses its item below. The inner if chain repeats
                // the outer condition, so one branch always matches and payway3 is always set for
                // the barcode item.
                Payway payway1 = Payway.Unknown;    //微信码
                String thirdpayWay1 = StringUtils.emptyString();
                Payway payway2 = Payway.Unknown;    //支付宝码
                String thirdpayWay2 = StringUtils.emptyString();
                Payway payway3 = Payway.Unknown;    //条码
                String thirdpayWay3 = StringUtils.emptyString();
                String channelName = StringUtils.emptyString();
                if (setting.isSaobeiChannel()) {
                    payway1 = Payway.LCSBWxQrcode;
                    payway2 = Payway.LCSBAliQrcode;
                    payway3 = Payway.LCSBBarcode;
                    thirdpayWay1 = thirdpayWay2 = thirdpayWay3 = "L";
                    channelName = "LcSb";
                } else if (setting.isLeshuaChannel()) {
                    payway1 = Payway.LeshuaWxQrcode;
                    payway2 = Payway.LeshuaAliQrcode;
                    payway3 = Payway.LeshuaBarcode;
                    thirdpayWay1 = thirdpayWay2 = thirdpayWay3 = "S";
                    channelName = "LS";
                } else if (setting.isSxfChannel()) {
                    payway1 = Payway.SxfWxQrcode;
                    payway2 = Payway.SxfAliQrcode;
                    payway3 = Payway.SxfBarcode;
                    thirdpayWay1 = thirdpayWay2 = thirdpayWay3 = "X";
                    channelName = "SXF";
                } else if (setting.isLakalaChannel()) {
                    payway1 = Payway.LakalaWxQrcode;
                    payway2 = Payway.LakalaAliQrcode;
                    payway3 = Payway.LakalaBarcode;
                    thirdpayWay1 = thirdpayWay2 = thirdpayWay3 = "K";
                    channelName = "LAKALA";
                } else if (setting.isYseChannel()) {
                    payway1 = Payway.YseWxQrcode;
                    payway2 = Payway.YseAliQrcode;
                    payway3 = Payway.YseBarcode;
                    thirdpayWay1 = thirdpayWay2 = thirdpayWay3 = "Y";
                    channelName = "YSE";
                } else if (setting.isYufengChannel()) {
                    // No Ali payway is set for this channel, so payway2 stays Unknown and the Ali
                    // qrcode item is skipped: YUFENG yields a Wx qrcode item and a barcode item.
                    payway1 = Payway.YufengWxQrcode;
                    payway3 = Payway.YufengBarcode;
                    thirdpayWay1 = thirdpayWay3 = "F";
                    channelName = "YUFENG";
                }
                if (payway1 != Payway.Unknown) {
                    PaywayItem paywayItem = new PaywayItem();
                    paywayItem.setName(this.context.getString(R.string.fwyzl_payway_third_wxpay_qrcode));
                    paywayItem.setThirdPayWay(thirdpayWay1);
                    paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                    paywayItem.setPayway(payway1);
                    paywayItem.setIconResourceId(R.drawable._paywayicon_wxpay_qrcode);
                    paywayItem.setPayNo(channelName);
                    paywayItem.setPayChannelType(PayChannelType.ThirdWx);
                    this.paywayItems.add(paywayItem);
                }
                if (payway2 != Payway.Unknown) {
                    PaywayItem paywayItem = new PaywayItem();
                    paywayItem.setName(this.context.getString(R.string.fwyzl_payway_third_alipay_qrcode));
                    paywayItem.setThirdPayWay(thirdpayWay2);
                    paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                    paywayItem.setPayway(payway2);
                    paywayItem.setIconResourceId(R.drawable._paywayicon_alipay_qrcode);
                    paywayItem.setPayNo(channelName);
                    paywayItem.setPayChannelType(PayChannelType.ThirdAli);
                    this.paywayItems.add(paywayItem);
                }

                //条码
                PaywayItem paywayItem = new PaywayItem();
                // Always added for these channels; it reuses the name and icon of the Dlb barcode
                // item.
                paywayItem.setName(this.context.getString(R.string.fwyzl_payway_dlb_barcode));
                paywayItem.setThirdPayWay(thirdpayWay3);
                paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_barcode_remark));
                paywayItem.setPayway(payway3);
                paywayItem.setIconResourceId(R.drawable._paywayicon_dlb_barcode);
                paywayItem.setPayNo(channelName);
                paywayItem.setPayChannelType(PayChannelType.ThirdMix);
                this.paywayItems.add(paywayItem);
            } else if (setting.isPangdingChannel()) {
                // This channel gets a single qrcode item and no barcode item.
                PaywayItem paywayItem = new PaywayItem();
                paywayItem.setName(this.context.getString(R.string.fwyzl_payway_dlb_qrcode));
                paywayItem.setThirdPayWay("P");
                paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                paywayItem.setPayway(Payway.PdQrcode);
                paywayItem.setIconResourceId(R.drawable._paywayicon_dlb_qrcode);
                paywayItem.setPayNo("PD");
                paywayItem.setPayChannelType(PayChannelType.ThirdMix);
                this.paywayItems.add(paywayItem);
            } else if (setting.isCSRCBankChannel()) {
                // Qrcode and barcode items sharing the pay number "CSRC".
                PaywayItem paywayItem = new PaywayItem();
                paywayItem.setName(this.context.getString(R.string.fwyzl_payway_dlb_qrcode));
                paywayItem.setThirdPayWay("C");
                paywayItem.setRemark(this.context.getString(R.string.fwyzl_payway_qrcode_remark));
                paywayItem.setPayway(Payway.CSRCBankQrcode);
                paywayItem.setIconResourceId(R.drawable._paywayicon_dlb_qrcode);
                paywayItem.setPayNo("CSRC");
                paywayItem.setPayChannelType(PayChannelType.ThirdMix);
                this.paywayItems.add(paywayItem);

                PaywayItem paywayItem1 = new PaywayItem();
                paywayItem1.setName(this.context.getString(R.string.fwyzl_payway_dlb_barcode));
                paywayItem1.setThirdPayWay("C");
                paywayItem1.setRemark(this.context.getString(R.string.fwyzl_payway_barcode_remark));
                paywayItem1.setPayway(Payway.CSRCBankBarcode);
                paywayItem1.setIconResourceId(R.drawable._paywayicon_dlb_barcode);
                paywayItem1.setPayNo("CSRC");
                paywayItem1.setPayChannelType(PayChannelType.ThirdMix);
                this.paywayItems.add(paywayItem1);
            }
        }
    }

    @Override
    public void loadUnfinishedOnlinePayFlowHistory(Database database) {
        // Runs the load as a PayTaskExecutor task, and the action then receives opSuccess and the
        // result. The view sees success only when both the task and the business result succeeded.
        // The data list is passed even on failure.
        PayTaskExecutor.getInstance().addTask(
                new Task<Rslt<List<OrderPayFlow>>>() {
                    @Override
                    public Rslt<List<OrderPayFlow>> executeTask() {
                        return PayFlowManager.getDefaultManager().loadUnfinishedOnlinePayFlows(database, PaymentPresenter.this.config.DogNo);
                    }
                },
                new IAction.With2<Boolean, Rslt<List<OrderPayFlow>>>() {
                    @Override
                    public void doAction(Boolean opSuccess, Rslt<List<OrderPayFlow>> pay2Rslt) {
                        PaymentPresenter.this.view.loadUnfinishedOnlinePayFlowHistoryCallback(opSuccess && pay2Rslt.isDefaultBizSuccess(), pay2Rslt.getData());
                    }
                }
        );
    }

    @Override
    public void loadAndProcessPayFlowHistory(Database database, int requestCode) {
        PayTaskExecutor.getInstance().addTask(
                new Task<Rslt<String>>() {
                    @Override
                    public Rslt<String> executeTask() {
                        return PayFlowManager.getDefaultManager().loadPayFlowsAndProcessPayInfo(
                                database,
                                PaymentPresenter.this.config.DogNo
                        );
                    }
                },
                new IAction.With2<Boolean, Rslt<String>>() {
                    @Override
                    public void doAction(Boolean opSuccess, Rslt<String> pay2Rslt) {
                        // The result message is dropped; only the combined success flag and the
                        // caller's requestCode reach the view.
                        PaymentPresenter.this.view.loadAndProcessPayFlowHistoryCallback(opSuccess && pay2Rslt.isDefaultBizSuccess(), requestCode);
                    }
                }
        );
    }

    @Override
    public void payByFwyzlCash(String loginId, final String loginName, final String userName) {
        // Two steps run in one task: first record a prepared flow under a fresh trade number, then
        // mark that same trade number as paid. If preparing fails, its message is returned and the
        // second step is skipped.
        PayTaskExecutor.getInstance().addTask(
                new Task<Rslt<String>>() {
                    @Override
                    public Rslt<String> executeTask() {
                        String tradeNo = PayUtil.genTradeNo();
                        // Uses loginName when userName is null or blank, otherwise loginId.
                        String useName = StringUtils.isNullOrTrimEmpty(userName) ?
                                loginName : loginId;
                        Rslt<String> addRslt = PayFlowManager.getDefaultManager().
                                addPayFlowPrepare(
                                        PaymentPresenter.this.database,
                                        PaymentPresenter.this.config.DogNo,
                                        useName,
                                        tradeNo);
                        if (!addRslt.isDefaultBizSuccess()) {
                            return new Rslt<String>().bizErrorRslt(addRslt.getMessage());
                        }
                        return PayFlowManager.getDefaultManager().updateFwyzlCashPaySuccess(
                                PaymentPresenter.this.database,
                                tradeNo
                        );
                    }
                },
                new IAction.With2<Boolean, Rslt<String>>() {
                    @Override
                    public void doAction(Boolean opSuccess, Rslt<String> pay2Rslt) {
                        PaymentPresenter.this.view.payByFwyzlCashCallback(opSuccess && pay2Rslt.isDefaultBizSuccess(), pay2Rslt.getMessage());
                    }
                }
        );
    }

    @Override
    public void payByCash(String loginId, final String loginName, final String userName) {
        // Same steps as payByFwyzlCash, except the success update is updateCashPaySuccess, which
        // also receives userName as given.
        PayTaskExecutor.getInstance().addTask(
                new Task<Rslt<String>>() {
                    @Override
                    public Rslt<String> executeTask() {
                        String tradeNo = PayUtil.genTradeNo();
                        String useName = StringUtils.isNullOrTrimEmpty(userName) ?
                                loginName : loginId;
                        Rslt<String> addRslt = PayFlowManager.getDefaultManager().
                                addPayFlowPrepare(
                                        PaymentPresenter.this.database,
                                        PaymentPresenter.this.config.DogNo,
                                        useName,
                                        tradeNo);
                        if (!addRslt.isDefaultBizSuccess()) {
                            return new Rslt<String>().bizErrorRslt(addRslt.getMessage());
                        }
                        return PayFlowManager.getDefaultManager().updateCashPaySuccess(
                                PaymentPresenter.this.database,
                                userName,
                                tradeNo
                        );
                    }
                },
                new IAction.With2<Boolean, Rslt<String>>() {
                    @Override
                    public void doAction(Boolean opSuccess, Rslt<String> pay2Rslt) {
                        PaymentPresenter.this.view.payByCashCallback(opSuccess && pay2Rslt.isDefaultBizSuccess(), pay2Rslt.getMessage());
                    }
                }
        );
    }

    @Override
    public void cancelOrderPayflow(final OrderPayFlow payFlow, final int requestCode) {
        // Dispatches on the stored payway. Coupon and card flows are undone through their helpers,
        // cash-type flows are cancelled in the local store, and any other payway is refused.
        // Content that cannot be parsed ends with a failure callback.
        OrderPayFlowContent payFlowContent = payFlow.parsePayContent();
        if (payFlowContent == null) {
            this.view.cancelOrderPayflowCallback(false, this.context.getString(R.string.payflow_content_nonstandard), requestCode);
            return;
        }
        // The helper calls below use fixed request codes (-1 for the coupons, 0 for the card
        // refund) instead of the caller's requestCode. Their results arrive through
        // cancelMtCouponCallback, cancelDyCouponCallback, uncheckSaaSCouponCallback and
        // refundByCardCallback rather than cancelOrderPayflowCallback.
        if (payFlowContent.Payway == Payway.MeituanCoupon) {
            this.meituanCouponPresenter.cancelMtCoupon(this.database, payFlow.DogNo,
                    payFlow.UniqueFlowNo, payFlowContent.CouponNo, false, -1, null);
            return;
        } else if (payFlowContent.Payway == Payway.DouyinCoupon) {
            this.douyinCouponPresenter.cancelDyCoupon(this.database, payFlow.DogNo,
                    payFlow.UniqueFlowNo, payFlowContent.DyCouponVerifyId,
                    payFlowContent.DyCouponCertificateId, false, -1);
            return;
        } else if (payFlowContent.Payway == Payway.SaasCoupon) {
            this.saasCouponPresenter.uncheckSaaSCoupon(
                    this.database,
                    payFlow.DogNo,
                    payFlow.UniqueFlowNo,
                    payFlowContent.CouponNo,
                    payFlowContent.SaaSCouponLocalFlowNo,
                    payFlowContent.SaaSCouponFlowNo,
                    payFlow.PayAmt);
            return;
        } else if (payFlowContent.Payway == Payway.YcIcCard || payFlowContent.Payway == Payway.YccySaaSCard) {
            // Both YcIcCard and YccySaaSCard flows refund through this one call, passing
            // IsSaaSCard from the content along with the refund and pay unique flows.
            this.cardPresenter.refundByCard(
                    this.database,
                    payFlow.DogNo,
                    payFlowContent.IsSaaSCard,
                    payFlowContent.MbCardNo,
                    payFlowContent.RefundCardUniqueFlow,
                    payFlowContent.PayCardUniqueFlow,
                    "fwyzl撤销",
                    this.cashierId,
                    payFlow.UniqueFlowNo,
                    0);
            return;
        } else if (payFlowContent.Payway == Payway.Cash || payFlowContent.Payway == Payway.FwyzlCash) {
            // Cash-type flows make no remote call; they are cancelled by UniqueFlowNo in the local
            // store on a task.
            PayTaskExecutor.getInstance().addTask(new Task<Rslt<String>>() {
                @Override
                public Rslt<String> executeTask() {
                    return PayFlowManager.getDefaultManager().cancelPayFlow(PaymentPresenter.this.database, payFlow.UniqueFlowNo);
                }
            },
                    new IAction.With2<Boolean, Rslt<String>>() {
                        @Override
                        public void doAction(Boolean opSuccess, Rslt<String> pay2Rslt) {
                            PaymentPresenter.this.view.cancelOrderPayflowCallback(opSuccess && pay2Rslt.isDefaultBizSuccess(), pay2Rslt.getMessage(), requestCode);
                        }
                    });
            return;
        }
        // Reached for any payway not handled above.
        this.view.cancelOrderPayflowCallback(false, this.context.getString(R.string.tip_unsupport_operate), requestCode);
    }

    @Override
    public void deleteOrderPayflow(final OrderPayFlow payFlow, final int requestCode) {
        PayTaskExecutor.getInstance().addTask(new Task<Rslt<String>>() {
            @Override
            public Rslt<String> executeTask() {
                // Deletes by the flow's TId, whereas cancelling uses UniqueFlowNo.
                return PayFlowManager.getDefaultManager().deletePayFlowByTId(PaymentPresenter.this.database, payFlow.TId);
            }
        },
                new IAction.With2<Boolean, Rslt<String>>() {
                    @Override
                    public void doAction(Boolean opSuccess, Rslt<String> pay2Rslt) {
                        PaymentPresenter.this.view.deleteOrderPayflowCallback(opSuccess && pay2Rslt.isDefaultBizSuccess(), pay2Rslt.getMessage(), requestCode);
                    }
                });
    }

    @Override
    public void checkOrderPayflow(OrderPayFlow payFlow, final int requestCode) {
        // Content that cannot be parsed and a PayNo with no matching pay channel both get the same
        // unsupported message.
        OrderPayFlowContent payFlowContent = payFlow.parsePayContent();
        if (payFlowContent == null) {
            this.view.checkOrderPayflowCallback(false, false, this.context.getString(R.string.payflow_query_unsupported), requestCode);
            return;
        }
        PayChannel payChannel = PayServiceFactory.getPayServiceByPayNo(payFlowContent.PayNo);
        if (payChannel == null) {
            this.view.checkOrderPayflowCallback(false, false, this.context.getString(R.string.payflow_query_unsupported), requestCode);
            return;
        }
        // Queries the channel with the stored PayHost and OutTradeNo, and with a freshly generated
        // trade number for the query itself.
        payChannel.startQuery2(
                this,
                payFlowContent.PayHost,
                false,
                payFlow.DogNo,
                payFlowContent.OutTradeNo,
                StringUtils.emptyString(),
                PayUtil.genTradeNo(),
                new PayBaseHandler<PayResponse>() {
                    @Override
                    public void onSuccess(String tradeNo, String message, PayResponse payResponse) {
                        // Results map to the two flags of checkOrderPayflowCallback. A null or
                        // failed response clears both. A closed trade cancels the local flow and
                        // reports (false, true). Otherwise the paid state is reported, and a paid
                        // flow is first marked as online-paid in the local store.
                        if (payResponse == null) {
                            PaymentPresenter.this.view.checkOrderPayflowCallback(false, false, PaymentPresenter.this.context.getString(R.string.fwyzl_string_pay_query_failed), requestCode);
                        } else if (!payResponse.isSuccess()) {
                            PaymentPresenter.this.view.checkOrderPayflowCallback(false, false, payResponse.getResultMsg(), requestCode);
                        } else if (payResponse.getResultVal().isClosed()) {
                            PayFlowManager.getDefaultManager().cancelPayFlow(PaymentPresenter.this.database, payFlow.UniqueFlowNo, true);
                            PaymentPresenter.this.view.checkOrderPayflowCallback(false, true, payResponse.getResultMsg(), requestCode);
                        } else {
                            if (payResponse.getResultVal().isPaySuccess()) {
                                PayFlowManager.getDefaultManager().updateOnlinePaySuccess(PaymentPresenter.this.database, payFlow.UniqueFlowNo);
                            }
                            PaymentPresenter.this.view.checkOrderPayflowCallback(payResponse.getResultVal().isPaySuccess(), false, payResponse.getResultMsg(), requestCode);
                        }
                    }

                    @Override
                    public void onFailure(String tradeNo, String message) {
                        // Both failure variants report the channel message followed by the
                        // query-failed text in parentheses; the exception itself is not shown.
                        PaymentPresenter.this.view.checkOrderPayflowCallback(
                                false,
                                false,
                                String.format("%s(%s)", message, PaymentPresenter.this.context.getString(R.string.fwyzl_string_pay_query_failed)),
                                requestCode);
                    }

                    @Override
                    public void onFailure(String tradeNo, String message, Exception e) {
                        PaymentPresenter.this.view.checkOrderPayflowCallback(
                                false,
                                false,
                                String.format("%s(%s)", message, PaymentPresenter.this.context.getString(R.string.fwyzl_string_pay_query_failed)),
                                requestCode);
                    }
                }
        );
    }

    @Override
    public void checkSaaSCoupon(SaaSCouponItem coupon) {
        // The sub flow number comes from StringUtils.substringFromEnd, applied to the used payment
        // info's PosFlowNo with the string DogNo followed by TableNo; the PosFlowNo is also passed
        // as the third argument. Example: DogNo "D1" and TableNo "T5" give "D1T5".
        String subFlowNo = StringUtils.substringFromEnd(PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getPosFlowNo(),
                String.format("%s%s", this.config.DogNo, PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().TableNo),
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getPosFlowNo());
        // Sends the coupon with a fresh trade number, the used payment info, the amount still
        // unpaid and the bill list from the shared context. The result arrives in
        // checkSaaSCouponCallback.
        this.saasCouponPresenter.checkSaaSCoupon(
                this.database,
                this.config.DogNo,
                coupon,
                PayUtil.genTradeNo(),
                subFlowNo,
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo(),
                PayFlowManager.getDefaultManager().getNotPaidAmount(),
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().BillList);
    }

    @Override
    public void checkSaaSCouponCallback(boolean success, String message, String couponNo) {
        this.view.checkSaaSCouponCallback(success, message, couponNo);
    }

    @Override
    public void uncheckSaaSCouponCallback(boolean success, String message, String couponNo) {
        // Forwarded unchanged to the view, including results of uncheckSaaSCoupon calls started by
        // cancelOrderPayflow.
        this.view.uncheckSaaSCouponCallback(success, message, couponNo);
    }

    @Override
    public void getSaaSCouponListCallback(boolean success, String message, int code, List<SaaSCouponItem> couponList) {
        this.view.getSaaSCouponListCallback(success, message, code, couponList);
    }

    @Override
    public void getSaaSCouponList(String couponNo, String usePosFlowNo, int couponScene) {
        // The helper takes usePosFlowNo before couponNo, the reverse of this method's parameter
        // order.
        this.saasCouponPresenter.getSaaSCouponList(this.config.DogNo, usePosFlowNo, couponNo, couponScene);
    }

    @Override
    public void getDyCouponInfo(String couponCode) {
        if (!couponCode.startsWith("http://") && !couponCode.startsWith("https://")) {
            this.queryDyCouponByCode(couponCode);
        } else {
            this.queryDyCouponByUrl(couponCode);
        }
    }

    @Override
    public void getDyCouponInfoCallback(DouyinPrepareResponse prepare, String couponCode, String url,
                                        String osNo, boolean success, String resultMsg) {
        // Stored even on failure; a null prepare keeps consumeDyCoupon disabled.
        this.douyinPrepare = prepare;
        this.view.getDyCouponInfoCallback(prepare, couponCode, url, osNo, success, resultMsg);
    }

    @Override
    public void consumeDyCoupon(String certificateId, String verifyId, boolean canVerifyAllCertificate) {
        // Returns silently, with no view callback, when no query result is held, when
        // certificateId differs from the held verify_token, or when verifyId is not a positive
        // integer.
        if (this.douyinPrepare == null) {
            return;
        }
        if (!this.douyinPrepare.data.verify_token.equals(certificateId)) {
            return;
        }
        // verifyId is used as a count; text that cannot be parsed becomes -1 and is rejected, as
        // is 0.
        int verifyVal = StringUtils.parseToInt(verifyId, -1);
        if (verifyVal < 1) {
            return;
        }
        List<String> list = new ArrayList(verifyVal);
        // With canVerifyAllCertificate, the first certificate's encrypted code is repeated
        // verifyVal times. Otherwise the first verifyVal certificates are taken, or fewer if the
        // list is shorter. Example: verifyId "3" with five certificates gives codes 0, 1 and 2 in
        // the second case, and code 0 three times in the first.
        if (canVerifyAllCertificate) {
            for (int i = 0; i < verifyVal; i++) {
                list.add(this.douyinPrepare.data.certificates.get(0).encrypted_code);
            }
        } else {
            for (int i = 0; i < this.douyinPrepare.data.certificates.size(); i++) {
                if (i < verifyVal) {
                    list.add(this.douyinPrepare.data.certificates.get(i).encrypted_code);
                }
            }
        }
        // Without a client setting there is no DyStorePoiId, and the request is dropped silently.
        if (this.clientSetting != null) {
            this.douyinCouponPresenter.consumeDyCoupon(this.database, this.config.DogNo,
                    this.douyinPrepare, list, null, verifyId, certificateId,
                    this.clientSetting.DyStorePoiId, false, 0);
        }
    }

    @Override
    public void consumeDyCouponCallback(DouyinVerifyResponse verifyResponse, String flowNo,
                                        List<String> certificateList, String verifyId,
                                        List<DouyinCouponItem> couponList, String storePoiId,
                                        boolean success, String resultMsg, boolean batch,
                                        int requestCode) {
        this.view.consumeDyCouponCallback(verifyResponse, flowNo, certificateList, verifyId, couponList,
                storePoiId, success, resultMsg, batch, requestCode);
    }

    @Override
    public void cancelDyCouponCallback(String flowNo, boolean success, String resultMsg, boolean batch, int requestCode) {
        // The batch flag is not passed on to the view.
        this.view.cancelDyCouponCallback(flowNo, success, resultMsg, requestCode);
    }

    @Override
    public void batchCancelDyCouponCallback(String flowNo, boolean success, String resultMsg, boolean batch,
                                            int requestCode, Object useObj) {

    }

    @Override
    public void onDestroy() {
        // Calls onDestroy on each of the eight helpers created in the constructor, with the
        // payment list helper last.
        this.destroyClientSettingPresenter();
        this.destroyCheckPresenter();
        this.destroyCardPresenter();
        this.destroyMeituanCouponPresenter();
        this.destroyDouyinCouponPresenter();
        this.destroySaasCouponPresenter();
        this.destroyBillPresenter();
        this.destroyPaymentListPresenter();
    }
}
