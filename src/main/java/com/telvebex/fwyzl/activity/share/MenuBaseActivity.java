/*
 * Base activity for ordering screens. It keeps the cart in the application's order manager and
 * reacts to presenter callbacks for the food list, order sending, billing, and Douyin or Meituan
 * coupon verification. Adding food goes through a sellout check, a confirm dialog when the food is
 * sold out, and then addPreOrderFood. Quantity changes are followed by handleGiftFood. Coupon use
 * runs scan, prepare, count editor and consume, and the confirmed coupons are added as units of
 * the target food. Removing a coupon line first cancels the coupon on the server; the result is
 * routed back by request code. A sent order is then printed or, in KuaiCan mode, sent to bill
 * payment.
 */
package com.telvebex.fwyzl.activity.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodCatInfo;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.MenuDetailActivity;
import com.telvebex.fwyzl.activity.MenuGiftActivity;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.event.CaptureEvent;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinSku;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;
import com.telvebex.fwyzl.model.FoodGiftData;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.telvebex.fwyzl.model.SubmitOrderPackResult;

import app.order.ui.FoodBottomListAdapter;
import app.server.BillItem;
import app.server.PayAmounts;

import food.view.FoodPresenter;
import food.view.FoodView;


import order.OrderPresenter;
import order.OrderView;

import orderservice.OrderPresenterImpl;

import pay.mvp.BillPresenter;
import pay.mvp.BillView;
import pay.mvp.DouyinCouponPresenter;
import pay.mvp.DouyinCouponView;
import pay.mvp.MeituanCouponPresenter;
import pay.mvp.MeituanCouponView;

import app.pay.PayFlowManager;

import app.coupon.pay.BillQueryService;
import presenter.DouyinCouponPresenterImpl;
import presenter.MeituanCouponPresenterImpl;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import telvebex.model.system.Action;
import telvebex.model.system.ActionWith;

/**
 * 基础点菜Activity（抽象基类）
 *
 * 提供点菜公共功能：
 *   1. 购物车覆盖层展开/收起动画；
 *   2. 清空菜品、编辑数量、增减菜品、下单；
 *   3. 抖音/美团券扫码、验证、核销；
 *   4. 结账（快餐/正常两种流程）；
 *   5. 打印结果处理。
 */
public abstract class MenuBaseActivity extends BaseActivity implements FoodView, OrderView, DouyinCouponView, MeituanCouponView, BillView {

    // ── 成员变量 ───────────────────────────────────────────────────────

    /** 菜品列表（用于查询菜品详情） */
    private List          cateFoodList;
    /** 购物车覆盖层 */
    private RelativeLayout overlayLayout;
    /** 当前是否展开 */
    private boolean        panelOpen;
    /** 下单返回的打印内容 */
    private String printContent;
    /** 当前编辑的菜品（菜品编辑界面用） */
    protected FoodInfo            selectedFood;
    /** 服务层接口 */
    private FoodPresenter foodService;
    /**
     * Created once by initOrderService. It is needed by sendOrderNoTable, sendOrderWithTable and
     * getBillListCallback.
     */
    private OrderPresenter orderService;
    /**
     * Built lazily by ensureBillService on the first bill pull and released in onDestroy.
     */
    private BillPresenter    billService;
    /**
     * Null until initDouyinService runs. Every Douyin query, consume and cancel method here
     * returns without doing anything while it is null.
     */
    private DouyinCouponPresenter douyinService;
    /**
     * Null until initMeituanService runs. Every Meituan query, consume and cancel method here
     * returns without doing anything while it is null.
     */
    private MeituanCouponPresenter meituanService;
    /** 券码查询结果，核销时使用 */
    private DouyinPrepareResponse douyinPrepare;
    /**
     * Set only after a prepare with a non-zero count, and cleared at the start of each new query.
     * consumeMtCoupon therefore works only on the latest successful scan.
     */
    private MeituanCouponPrepare meituanPrepare;
    /** 核销优惠券的目标菜品 */
    private FoodInfo couponTargetFood;
    /** 下单返回的客户端设置 */
    private MenuClientSetting clientSetting;
    /** 是否需要更新订单View */
    private boolean orderChanged;
    /** 底部购物车列表适配器 */
    protected FoodBottomListAdapter menuAdapter;

    // ── 抽象方法 ───────────────────────────────────────────────────────

    /** 子类实现：刷新完整点单列表 View */
    protected abstract void refreshOrderView();
    /** 子类实现：刷新点单摘要（合计金额、菜品数量） */
    protected abstract void refreshOrderSummary();
    /** 子类实现：点单有变更之后的收尾工作 */
    protected abstract void onOrderChanged(boolean caredQty);

    // ── 结账回调 ──────────────────────────────────────────────────────

    @Override
    public void getBillListCallback(boolean gotData, boolean hasErrors, boolean payCardVaild,
                                    String errMsg, String tableNo, String payKwdSha256Hex,
                                    String orderPayFlowNo, String orderDate,
                                    List<BillItem> billItemList, String payDesc, String sign,
                                    String optionsString, double payCashNum) {
        // An error or an invalid pay card ends the bill flow here. On success the loading
        // indicator stays up through the pay-info request and is hidden in onPayInfoResult.
        if (hasErrors || !payCardVaild) {
            hideLoading();
            showLongOrShortToast(errMsg);
            return;
        }
        // The bill items go into the shared pay context before pay info is requested, so the
        // cashier screen opened later can read them from there.
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().BillList = billItemList;
        orderService.getPayInfo(retainState, getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(), application.getOrderManager().getUniqueFlowNo());
    }

    @Override
    public abstract void getBillPaymentInfoCallback(boolean successful, boolean hasErrors, String errMsg,
                                                    boolean canStagePay, PayAmounts payAmounts);

    @Override
    public abstract void finishBillStepPayCallback(boolean successful, boolean receivedContent, String errMsg);

    @Override
    public void getFoodListCallback(boolean gotData, String errMsg, List<CateWithFood> cateFoodList) {
        // Kept so findFoodByNo can match coupon products to menu foods. Until this callback
        // arrives, coupon lookups find nothing.
        this.cateFoodList = cateFoodList;
    }

    @Override
    public void getDyCouponInfoCallback(DouyinPrepareResponse prepareResponse, String receiptCode, String url, String orderPayFlowNo, boolean isSuccess, String errMsg) {
        hideLoading();

        if (!isSuccess) {
            showMessageBox(errMsg, true);
            return;
        }

        // Stored before the emptiness check. consumeDyCoupon later compares the editor's returned
        // token with this response's verify_token.
        this.douyinPrepare = prepareResponse;

        if (prepareResponse.data.certificates.isEmpty()) {
            showLongOrShortToast(getString(R.string.coupon_nothing_to_redeem));
            return;
        }

        // onDyPrepared shows toasts and dialogs and starts screens, so it is posted to the UI
        // thread.
        runOnUiThread(() -> onDyPrepared(prepareResponse));
    }

    @Override
    public void getMtCouponInfoCallback(MeituanCouponPrepare prepareResponse, String couponCode, String receiptCode, boolean isSuccess, String errMsg) {
        hideLoading();

        if (!isSuccess) {
            showMessageBox(errMsg, true);
            return;
        }

        // A count of zero means nothing is left to redeem. meituanPrepare then keeps the null set
        // by queryMeituanCoupon.
        if (prepareResponse.count == 0) {
            showLongOrShortToast(getString(R.string.coupon_nothing_to_redeem));
            return;
        }

        this.meituanPrepare = prepareResponse;

        runOnUiThread(() -> onMtPrepared(prepareResponse, receiptCode));
    }

    @Override
    public void consumeDyCouponCallback(DouyinVerifyResponse successResponse, String verifyToken, List<String> singleCouponCodeList, String orderPayFlowNo, List<DouyinCouponItem> selectedDyCouponList, String refCancelUuid, boolean isSuccess, String errMsg, boolean canRevoke, int canRevokeReason) {
        hideLoading();

        if (!isSuccess) {
            showMessageBox(errMsg, true);
            return;
        }

        // Only the coupons in selectedDyCouponList are added to the cart. errMsg carries the text
        // shown as the success toast.
        runOnUiThread(() -> onDyConsumeSuccess(errMsg, selectedDyCouponList));
    }

    @Override
    public void consumeMtCouponCallback(MeituanCouponConsume couponConsume, String verifyToken, String receiptCode, String orderPayFlowNo, List<MeituanCouponItem> mtCouponList, boolean isSuccess, String errMsg, boolean canRevoke, int canRevokeReason) {
        hideLoading();

        if (!isSuccess) {
            showMessageBox(errMsg, true);
            return;
        }

        runOnUiThread(() -> onMtConsumeSuccess(errMsg, mtCouponList));
    }

    // ── 服务初始化 ────────────────────────────────────────────────────

    /** 初始化点菜菜品信息服务 */
    protected FoodPresenter getFoodService() {
        // Created on the first call and then cached. checkSelloutThen, checkSelloutAndAdd and
        // loadFoodList read the field directly, so this must have run before any add, coupon or
        // food-list flow.
        if (foodService != null) {
            return foodService;
        }

        return foodService = new app.food.FoodPresenter(this, this, application);
    }

    /** 初始化点单服务 */
    protected void initOrderService() {
        if (orderService == null) {
            // Later calls keep the existing presenter.
            orderService = new OrderPresenterImpl(this, this, getAppConfig(), application.getOrderManager());
        }
    }

    /** 初始化抖音券验证服务 */
    protected void initDouyinService() {
        // Each call builds a new presenter bound to this activity as context and view.
        douyinService = new DouyinCouponPresenterImpl(this, this);
    }

    /** 初始化美团券验证服务 */
    protected void initMeituanService() {
        meituanService = new MeituanCouponPresenterImpl(this, this);
    }

    /** 初始化购物车View（在子类 onCreate 中调用）*/
    protected void initCartView() {
        // Returns early on repeat calls, so listeners and the adapter are wired only once.
        if (overlayLayout != null) {
            return;
        }

        overlayLayout = findViewById(R.id.show_menu);
        // The overlay is visible only while the cart is open, so tapping it toggles the cart
        // closed.
        overlayLayout.setOnClickListener(this::onPanelButtonClick);

        View sendActionsOverlay = findViewById(R.id.op_send_layout);
        // The send area and the list get click listeners that do nothing. This makes them take
        // their own taps instead of leaving them to the overlay's toggle.
        sendActionsOverlay.setOnClickListener(MenuBaseActivity::onEmptyAreaClick);
        View actions = findViewById(R.id.ll_clear);
        actions.setOnClickListener(this::onClearOrderClick);

        RecyclerView foodRecycler = findViewById(R.id.menu_recyler);
        foodRecycler.setOnClickListener(MenuBaseActivity::onRecyclerClick);

        foodRecycler.setLayoutManager(new LinearLayoutManager(this));
        foodRecycler.setItemAnimator(null);

        FoodBottomListAdapter.BottomListListener listener = new FoodBottomListAdapter.BottomListListener() {
            @Override
            public void onItemAdd(FoodInfo info, int pos) {
                onItemAddClick(MenuBaseActivity.this, info);
            }

            @Override
            public void onItemRemove(FoodInfo info, int pos) {
                onItemRemoveClick(MenuBaseActivity.this, info);
            }

            @Override
            public void onItemQtyChange(FoodInfo info, int pos) {
                onItemQtyClick(MenuBaseActivity.this, info);
            }
        };

        // toggleCartPanel replaces the adapter's data with the order list each time the cart
        // opens.
        foodRecycler.setAdapter(menuAdapter = new FoodBottomListAdapter(this, getAppConfig(), retainState, listener));
    }

    /** 清空点单 */
    private void onClearOrderClick(View v) {
        // The clear itself happens in onActivityResult under REQ_CLEAR_ORDER, and only when the
        // confirm box returns OK.
        showConfirm(R.string.confirm_clear_order, REQ_CLEAR_ORDER);
    }

    @Override
    public void getFoodDetailCallback(boolean gotData, String errMsg, FoodInfo foodInfo, FoodCatInfo foodCatInfo) {

    }

    private static void onRecyclerClick(View v) {

    }

    /** 点击编辑数量 */
    private static void onItemQtyClick(MenuBaseActivity activity, FoodInfo info) {
        activity.editFoodSaleQty(info);
    }

    /** 编辑菜品购买份数 */
    private void editFoodSaleQty(FoodInfo info) {
        // Stored before the lock checks. The REQ_OP_EDIT result applies the new quantity to this
        // field.
        selectedFood = info;
        if (info.IsCouponFood) {
            showLongOrShortToast(getString(R.string.coupon_food_qty_locked));
            return;

        } else if (info.IsGiftFoodInfo) {
            showLongOrShortToast(getString(R.string.gift_food_qty_locked));
            return;
        }

        // The editor starts from the line's current SaleQty. onActivityResult ignores a result
        // equal to it.
        PopEditSaleQtyActivity.actionStartForResult(this, info.FoodName, info.SaleQty, 0, REQ_OP_EDIT);
    }

    /** 点击移除 */
    private static void onItemRemoveClick(MenuBaseActivity activity, FoodInfo info) {
        activity.decreaseFoodQty(info);
    }

    /** 点单里的菜品数量减一 */
    private void decreaseFoodQty(FoodInfo info) {
        // 优惠券货品取消券码
        if (info.IsCouponFood) {
            // A Douyin list takes priority over a Meituan one. The quantity changes only after the
            // cancel succeeds, under code 102 in handleDyCancelResult or handleMtCancelResult.
            if (info.DyCouponList != null && !info.DyCouponList.isEmpty()) {
                batchCancelDyCoupon(info.DyCouponList, info, REQ_CANCEL_DY_102);

            } else if (info.MtCouponList != null && !info.MtCouponList.isEmpty()) {
                cancelMtCoupons(info.MtCouponList, info, REQ_CANCEL_MT_102);
            }
            return;
        }
        else if (info.IsGiftFoodInfo) {
            return;
        }

        // Example: SaleQty 3 becomes 2. orderChanged makes the summary refresh when the cart
        // closes, and handleGiftFood with -1 updates gifts tied to this food.
        application.getOrderManager().changeOrderSaleQty(info, info.SaleQty - 1);
        orderChanged = true;
        handleGiftFood(info, -1);
        refreshOrderView();
    }

    /** 批量取消抖音券 */
    private void batchCancelDyCoupon(List<DouyinCouponItem> couponItems, FoodInfo info, int requestCode) {
        if (douyinService == null) {
            return;
        }

        // The three lists run in parallel, with one entry per coupon in the same order. orderId
        // ends up as the last coupon's value: coupons from orders A then B send B.
        List<String> verifyIdList = new ArrayList<>();
        List<String> certificateIdList = new ArrayList<>();
        List<String> uniquePayFlowList = new ArrayList<>();
        String orderId = StringUtils.emptyString();
        for (DouyinCouponItem couponItem : couponItems) {
            verifyIdList.add(couponItem.verifyId);
            certificateIdList.add(couponItem.certificateId);
            uniquePayFlowList.add(couponItem.orderPayUniqueFlowNo);
            orderId = couponItem.orderId;
        }

        // Loading is hidden in batchCancelDyCouponCallback. info travels through as extInfo, so
        // the result handler knows which order line to change.
        showLoading();
        douyinService.batchCancelDyCoupon(application.getDatabase(), getAppConfig().DogNo, uniquePayFlowList, orderId, verifyIdList, certificateIdList, true, requestCode, info);
    }

    /** 取消美团券 */
    private void cancelMtCoupons(List<MeituanCouponItem> couponItems, FoodInfo info, int requestCode) {
        if (meituanService == null) {
            return;
        }

        showLoading();
        // With several Meituan coupons on a line, each successful cancel removes one code and one
        // unit. Clearing them all therefore takes repeated requests, which the clear chains do by
        // re-entering.
        for (MeituanCouponItem couponItem : couponItems) {
            meituanService.cancelMtCoupon(application.getDatabase(), getAppConfig().DogNo, couponItem.orderPayUniqueFlowNo, couponItem.couponCode, true, requestCode, info);
            return;  // 只取消第一张
        }
    }

    /**
     * The Douyin and Meituan cancel codes share the values 101 to 104, but each platform answers
     * through its own callback. 101 cancels by order index, 102 comes from the cart's minus
     * button, 103 from clearing the order, and 104 from clearing before leaving.
     */
    private static final int REQ_CANCEL_DY_101 = 101;
    private static final int REQ_CANCEL_DY_102 = 102;
    private static final int REQ_CANCEL_DY_103 = 103;
    private static final int REQ_CANCEL_DY_104 = 104;
    private static final int REQ_CANCEL_MT_101 = 101;
    private static final int REQ_CANCEL_MT_102 = 102;
    private static final int REQ_CANCEL_MT_103 = 103;
    private static final int REQ_CANCEL_MT_104 = 104;

    @Override
    public void cancelDyCouponCallback(String orderId, boolean isSuccess, String errMsg, boolean canRetry, int requestCode) {
    }

    @Override
    public void batchCancelDyCouponCallback(String orderId, boolean isSuccess, String errMsg, boolean canRetry, int requestCode, Object extInfo) {
        hideLoading();
        // Failed single-line cancels (101, 102) get a blocking message box. Failures inside the
        // clear chains (103, 104) only show a toast. That also stops the chain and leaves the
        // remaining coupon lines in the order.
        if (!isSuccess) {
            if (requestCode == REQ_CANCEL_DY_101 || requestCode == REQ_CANCEL_DY_102) {
                showMessageBox(errMsg, true);

            } else {
                showLongOrShortToast(errMsg);
            }
            return;
        }

        runOnUiThread(() -> handleDyCancelResult(requestCode, errMsg, extInfo));
    }

    /** 抖音优惠券取消结果 */
    private void handleDyCancelResult(int requestCode, String errMsg, Object extInfo) {
        // 101 removes the matching line, updates gifts and calls onOrderChanged. 102 does the same
        // through deleteOrderFood and refreshes the open cart. 103 and 104 drop the line and
        // re-enter their clear method, which picks the next coupon line or completes the clear.
        if (requestCode == REQ_CANCEL_DY_101) {
            showLongOrShortToast(errMsg);
            removeFoodFromOrder((FoodInfo) extInfo);

        } else if (requestCode == REQ_CANCEL_DY_102) {
            showLongOrShortToast(errMsg);
            deleteOrderFood((FoodInfo) extInfo);

        } else if (requestCode == REQ_CANCEL_DY_103) {
            showLongOrShortToast(errMsg);
            FoodInfo tmpInfo = (FoodInfo) extInfo;
            // All Douyin coupons on the line were cancelled in one batch, so the whole line is
            // deleted rather than reduced.
            application.getOrderManager().deleteOrderFromOrderListBySameSignature(tmpInfo);
            clearOrderKeepCoupons();

        } else if (requestCode == REQ_CANCEL_DY_104) {
            showLongOrShortToast(errMsg);
            FoodInfo tmpInfo = (FoodInfo) extInfo;
            application.getOrderManager().deleteOrderFromOrderListBySameSignature(tmpInfo);
            clearOrderAndFinish();
        }
    }

    @Override
    public void cancelMtCouponCallback(String uniqueFlowNo, String couponCode, boolean successful, String errMsg, boolean canIgnore, int otherRequestCode, Object extInfo) {
        hideLoading();
        if (!successful) {
            if (otherRequestCode == REQ_CANCEL_MT_101 || otherRequestCode == REQ_CANCEL_MT_102) {
                showMessageBox(errMsg, true);

            } else {
                showLongOrShortToast(errMsg);
            }
            return;
        }

        runOnUiThread(() -> handleMtCancelResult(otherRequestCode, errMsg, extInfo, couponCode));
    }

    /** 美团券取消结果处理 */
    private void handleMtCancelResult(int otherRequestCode, String errMsg, Object extInfo, String couponCode) {
        // A Meituan cancel takes off only one code and one unit. 101 updates gifts and calls
        // onOrderChanged, and 102 refreshes the open cart. 103 and 104 re-enter the clear chain,
        // which picks the same line again while it still has codes.
        if (otherRequestCode == REQ_CANCEL_MT_101) {
            showLongOrShortToast(errMsg);
            // 取消优惠券，并减一次菜品数量
            FoodInfo tmpInfo = (FoodInfo) extInfo;
            removeCouponFromFood(tmpInfo, 1, couponCode);
            handleGiftFood(tmpInfo, -1);
            onOrderChanged(false);

        } else if (otherRequestCode == REQ_CANCEL_MT_102) {
            showLongOrShortToast(errMsg);
            decreaseOrderQtyWithCoupon((FoodInfo) extInfo, 1, couponCode);

        } else if (otherRequestCode == REQ_CANCEL_MT_103) { // 点击清空按钮触发取消
            showLongOrShortToast(errMsg);
            removeCouponFromFood((FoodInfo) extInfo, 1, couponCode);
            clearOrderKeepCoupons();

        } else if (otherRequestCode == REQ_CANCEL_MT_104) { // 确认退出流程触发取消
            showLongOrShortToast(errMsg);
            removeCouponFromFood((FoodInfo) extInfo, 1, couponCode);
            clearOrderAndFinish();
        }
    }

    /** 点单里的优惠券货品 -- 减购买份数 */
    private void decreaseOrderQtyWithCoupon(FoodInfo info, double saleQtyChange, String couponCode) {
        // Math.abs makes the sign irrelevant: a change of 1 or -1 both turn SaleQty 3 into 2.
        info.removeMtCouponList(couponCode);

        application.getOrderManager().changeOrderSaleQty(info, info.SaleQty - Math.abs(saleQtyChange));
        orderChanged = true;
        handleGiftFood(info, -1);

        refreshOrderView();
    }

    /** 移除优惠券并减少购买份数，不刷新界面 */
    private void removeCouponFromFood(FoodInfo info, double saleQtyChange, String couponCode) {
        // Does the same as decreaseOrderQtyWithCoupon but without orderChanged, gift handling or
        // refresh. Callers add those steps where they need them.
        info.removeMtCouponList(couponCode);

        application.getOrderManager().changeOrderSaleQty(info, info.SaleQty - Math.abs(saleQtyChange));
    }

    /** 移除点单里的美团优惠券 */
    private void removeMeituanCouponAt(String orderIndexStr) {
        // The index arrives as text from a confirm box. Anything that does not parse becomes -1
        // and is ignored.
        int orderIndex = StringUtils.parseToInt(orderIndexStr, -1);
        if (orderIndex < 0) {
            return;
        }

        FoodInfo info = application.getOrderManager().getOrderByIndex(orderIndex);
        // This is a local removal with no server call. The first coupon code is dropped, or an
        // empty code when there is none, and the quantity still goes down by one.
        removeCouponFromFood(info, 1, info.MtCouponList != null && !info.MtCouponList.isEmpty() ? info.MtCouponList.get(0).couponCode : "");
        handleGiftFood(info, -1);
        onOrderChanged(false);
    }

    /** 取消抖音优惠券 */
    private void cancelDouyinCouponAt(String orderIndexStr) {
        int orderIndex = StringUtils.parseToInt(orderIndexStr, -1);
        if (orderIndex < 0) {
            return;
        }

        FoodInfo info = application.getOrderManager().getOrderByIndex(orderIndex);
        // Lines without Douyin coupons are skipped silently. The removal itself waits for
        // batchCancelDyCouponCallback with code 101.
        if (info.DyCouponList != null && !info.DyCouponList.isEmpty()) {
            batchCancelDyCoupon(info.DyCouponList, info, REQ_CANCEL_DY_101);
        }
    }

    /** 取消美团优惠券 */
    private void cancelMeituanCouponAt(String orderIndexStr) {
        int orderIndex = StringUtils.parseToInt(orderIndexStr, -1);
        if (orderIndex < 0) {
            return;
        }

        FoodInfo info = application.getOrderManager().getOrderByIndex(orderIndex);
        if (info.MtCouponList != null && !info.MtCouponList.isEmpty()) {
            cancelMtCoupons(info.MtCouponList, info, REQ_CANCEL_MT_101);
        }
    }

    /** 选择某个菜品在点单中减少一份 */
    protected void decreaseFoodByNo(String foodNo) {
        // A negative index means no matching line, so nothing happens.
        int orderIndex = application.getOrderManager().findIndexInOrderListByMatchFirstSameFoodNo(foodNo, true);
        if (orderIndex < 0) {
            return;
        }
        FoodInfo info = application.getOrderManager().getOrderByIndex(orderIndex);
        if (info == null) {
            return;
        }

        // Gift lines cannot be reduced here. Coupon lines are reduced only through a coupon
        // cancel, which receives the index as text through the same helpers the confirm-box
        // results use.
        if (info.IsGiftFoodInfo) {
            showShortToast(R.string.gift_food_remove_locked);

        } else if (info.IsCouponFood) {
            if (info.DyCouponList != null && !info.DyCouponList.isEmpty()) {
                cancelDouyinCouponAt("" + orderIndex);

            } else if (info.MtCouponList != null && !info.MtCouponList.isEmpty()) {
                cancelMeituanCouponAt("" + orderIndex);
            }

        } else {
            // Plain lines lose one unit by index, followed by gift handling with -1 and
            // onOrderChanged(false).
            application.getOrderManager().decreaseOneSaleQtyByIndex(orderIndex);
            handleGiftFood(info, -1);
            onOrderChanged(false);
        }
    }

    /** 选择某个菜品在点单中增加一份 */
    protected void selectFood(FoodInfo info) {
        // The food is first copied as the pending item. Both the detail screen and the quick
        // quantity editor work on that pending copy when they return.
        application.getOrderManager().cloneAndSetPreOrderFood(info);
        if (!info.canSimpleIncreaseQty()) {
            // Foods that need more than a plain count open the detail screen with one portion and
            // the minimum quantity. Its REQ_SELECT_FOOD result only runs gift handling here.
            MenuDetailActivity.actionStartForResult(this, 1.0, info.SaleStartQty, REQ_SELECT_FOOD);
        } else {
            if (info.IsCouponFood) {
                showLongOrShortToast(getString(R.string.coupon_food_qty_locked));

            } else if (info.IsGiftFoodInfo) {
                showLongOrShortToast(getString(R.string.gift_food_qty_locked)); // 不能将赠品货品当成普通货品增减

            } else {
                // The editor shows the summed quantity of all lines with this FoodNo. The
                // REQ_SELECT_FOOD_EDIT result then sets the chosen number on the line returned by
                // addPreOrderToOrderList.
                PopEditSaleQtyActivity.actionStartForResult(this,
                        info.FoodName,
                        application.getOrderManager().getFoodTotalSaleQty(info.FoodNo),
                        0, REQ_SELECT_FOOD_EDIT);
            }
        }
    }

    /** 把菜品加入点单 */
    static void addFoodToOrderList(MenuBaseActivity activity,
                                   FoodInfo foodInfo,
                                   double foodCount,
                                   boolean foodClicked,
                                   List dyCoupon,
                                   List mtCoupon,
                                   int requestCode,
                                   Object extraObject) {
        // Package-level entry that lets ConfirmAddClick and SelloutCheckAction reach the private
        // addPreOrderFood.
        activity.addPreOrderFood(foodInfo, foodCount, foodClicked, dyCoupon, mtCoupon, requestCode, extraObject);
    }

    private void addPreOrderFood(FoodInfo foodInfo,
                                double foodCount,
                                boolean foodClicked,
                                List dyCoupon,
                                List mtCoupon,
                                int requestCode,
                                Object extraObject) {
        // dyCoupon and mtCoupon go onto the pending copy. Coupon consumes pass the
        // server-confirmed coupon list here, and plain adds pass null.
        application.getOrderManager().cloneAndSetPreOrderFood(foodInfo, foodClicked, dyCoupon, mtCoupon);
        if (!foodInfo.canSimpleIncreaseQty()) {
            MenuDetailActivity.actionStartForResult(this, foodCount, foodInfo.SaleStartQty, REQ_SELECT_FOOD);
        } else {
            // 处理赠品
            if (foodInfo.IsGiftFoodInfo) {
                // Gift foods skip the minimum-quantity rule and go to the temporary gift list.
                // Only automatic gift adds (REQ_FOOD_GIFT_CHECK) move them into the order here,
                // using the FoodGiftData passed as extra, and gift handling is not run again for
                // them.
                application.getOrderManager().getPreOrderFood().SaleQty = foodCount;
                application.getOrderManager().addPreOrderToTmpGiftOrderList();// 先加到临时赠品列表
                if (requestCode == REQ_FOOD_GIFT_CHECK) {// 来自自动添加赠品
                    application.getOrderManager().addTmpGiftToOrderList((FoodGiftData) extraObject);
                    onOrderChanged(true);// 更新下当前点单
                    if (panelOpen) {
                        refreshOrderView();// 刷新订单界面
                    }
                } else {
                    onOrderChanged(false);
                }
            } else {
                // With foodClicked set, the caller's count is used, as for coupon consumes.
                // Otherwise, when the pending copy's SaleQty is below SaleStartQty, a first add
                // takes SaleStartQty and a food already in the order takes foodCount. Example:
                // pending 1, SaleStartQty 3, foodCount 1 gives 3 on the first add and 1
                // afterwards.
                if (foodClicked) { // 如果有设置份数
                    application.getOrderManager().getPreOrderFood().SaleQty = foodCount;
                } else {
                    // 如果小于最小起订数量
                    if (application.getOrderManager().getPreOrderFood().SaleQty < application.getOrderManager().getPreOrderFood().SaleStartQty) {
                        boolean hasExist = application.getOrderManager().foodNoExistInOrderListForAdd(application.getOrderManager().getPreOrderFood().FoodNo);
                        application.getOrderManager().getPreOrderFood().SaleQty = hasExist ? foodCount : application.getOrderManager().getPreOrderFood().SaleStartQty;
                    } else {
                        application.getOrderManager().getPreOrderFood().SaleQty = foodCount;
                    }
                }

                // handleGiftFood receives the line returned by the order manager. foodClicked goes
                // to onOrderChanged as its caredQty flag.
                FoodInfo added = application.getOrderManager().addPreOrderToOrderList();
                handleGiftFood(added, 1);

                onOrderChanged(foodClicked);
            }
        }
    }

    /** 展开/收起购物车 */
    protected void toggleCartPanel() {
        // orderChanged is reset on opening, so only edits made while the cart is open trigger
        // refreshOrderSummary on close.
        panelOpen = !panelOpen;
        if (panelOpen) {
            orderChanged = false;

            menuAdapter.updateDataSource(application.getOrderManager().getOrderListWithoutDetails());// 展开时刷新列表数据
            menuAdapter.notifyDataSetChanged();

            overlayLayout.setVisibility(View.VISIBLE);
            // The overlay slides up from one parent height below into place over 50 ms.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(50);
            animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));

            overlayLayout.startAnimation(animation);

        } else {
            // Closing has no animation; the overlay is simply hidden.
            overlayLayout.setVisibility(View.GONE);
            if (orderChanged) {
                refreshOrderSummary();
            }
        }
    }

    /**
     * Uses the same close path as toggleCartPanel but changes nothing when the cart is already
     * closed.
     */
    protected void hideCartPanel() {
        if (panelOpen) {
            panelOpen = false;

            overlayLayout.setVisibility(View.GONE);
            if (orderChanged) {
                refreshOrderSummary();
            }
        }
    }

    /** 遮罩层的点击事件 */
    private void onPanelButtonClick(View v) {
        toggleCartPanel();
    }

    /** 空区域点击事件 */
    private static void onEmptyAreaClick(View v) {

    }

    /** 发送订单，不需手动填写桌号 */
    protected void sendOrderNoTable() {
        showLoading();

        // An empty table number is sent. If sendOrderNeedPaiHao is called back, promptTableNo asks
        // for a number and sendOrderWithTable sends again.
        orderService.sendOrder(retainState,
                application.getLoginUser().getAccount(),
                application.getLoginUser().getPassword(),
                StringUtils.emptyString());
    }

    @Override
    public void sendOrderCallback(boolean sentOrder, String errMsg, boolean needImportantTip, MenuClientSetting clientSetting, String printContent) {
        // The result is handled on the UI thread, where loading is hidden for success and failure
        // alike.
        runOnUiThread(() -> onSendOrderResult(sentOrder, errMsg, clientSetting, printContent, needImportantTip));
    }

    private void onSendOrderResult(boolean sentOrder, String errMsg, MenuClientSetting clientSetting, String printContent, boolean needImportantTip) {
        hideLoading();

        if (!sentOrder) {
            showLongOrShortToast(errMsg);
            return;
        }

        // Stored before any notice, so finishOrderAndPrint can still print, whether it is reached
        // directly or after the REQ_ORDER_NOTICE box.
        this.clientSetting = clientSetting;
        this.printContent = printContent;

        if (needImportantTip) {
            showMessageBox(errMsg, false, false, 0, REQ_ORDER_NOTICE);

        } else {
            finishOrderAndPrint();
        }
    }

    /** 点单信息确认，开始打印 */
    private void finishOrderAndPrint() {
        // KuaiCan mode goes straight to billing after sending, without finishOrderList, the sent
        // toast or printing.
        if (getAppConfig().isKuaiCanMode()) {
            // 发送订单成功后，拉取账单数据
            startBillPayment(false);
            return;
        }

        application.getOrderManager().finishOrderList();
        showToastOrMsgBox(R.string.order_sent);

        // 门店小票打印
        if (getAppConfig().useLocalPrinter() && !StringUtils.isNullOrTrimEmpty(printContent) && !getAppConfig().notPrintOrderPack()) {
            // Printing needs a local printer, non-blank content and notPrintOrderPack false. The
            // print result under REQ_PRINT_FINISH returns to the home screen either way.
            printReceiptOnAllDevices(this, printContent, getAppConfig().getPrtBillCount(), getAppConfig().PrtTailBlankLines, REQ_PRINT_FINISH);

        } else {
            FWYZLApplication.navToHomeOnRoot(this);
        }
    }

    /**
     * Result codes for screens started here. REQ_CONSUME_DY and REQ_CONSUME_MT match the literals
     * 1002 and 1004 passed by DouyinCountAction and MeituanCountAction.
     */
    private static final int REQ_SELECT_FOOD_EDIT            = 10;  // 选中菜品采用快捷编辑购买数量
    private static final int REQ_SELECT_FOOD                 = 11;  // 选中菜品需要购买内容

    private static final int REQ_CLEAR_ORDER                 = 12;  // 清空点单
    private static final int REQ_CLEAR_AND_FINISH            = 13;  // 清空点单并退出
    private static final int REQ_OP_EDIT                     = 14;  // 编辑数量
    private static final int REQ_ORDER_NOTICE                = 17;  // 重要通告确认
    private static final int REQ_TABLE_CODE_INPUT            = 18;  // 输入桌号数据
    private static final int REQ_FOOD_SELECT_SOURCE          = 1000;// 选择优惠券来源
    /**
     * Scan codes are matched in onEventMainThread, where the capture result arrives as an event
     * instead of through onActivityResult.
     */
    private static final int REQ_SCAN_DY                     = 1001;// 扫描抖音商品
    private static final int REQ_SCAN_MT                     = 1002;// 扫描美团商品
    private static final int REQ_CONSUME_DY                  = 1002;// 抖音商品核销
    private static final int REQ_CANCEL_DY_ON_CLEAR          = 1003;
    private static final int REQ_CONSUME_MT                  = 1004;// 美团商品核销
    private static final int REQ_CANCEL_MT_ON_CLEAR          = 1005;
    private static final int REQ_MENU_GIFT                   = 1006;// 选择赠品
    /**
     * Passed through checkSelloutAndAdd as the request code, so addPreOrderFood treats the add as
     * an automatic gift add.
     */
    private static final int REQ_FOOD_GIFT_CHECK             = 1982;// 自动添加赠品
    private static final int REQ_PRINT_FINISH                = 216; // 打印完毕

    private static void onItemAddClick(MenuBaseActivity activity, FoodInfo info) {
        activity.increaseFoodQty(info);
    }

    /** 增加一份 */
    private void increaseFoodQty(FoodInfo info) {
        // Coupon and gift lines keep their count here. Other lines go up by one (2 becomes 3),
        // followed by gift handling with +1 and a cart refresh.
        if (info.IsCouponFood) {
            showLongOrShortToast(getString(R.string.coupon_food_qty_locked));
            return;

        } else if (info.IsGiftFoodInfo) {
            showLongOrShortToast(getString(R.string.gift_food_qty_locked));
            return;
        }

        application.getOrderManager().changeOrderSaleQty(info, info.SaleQty + 1);
        orderChanged = true;
        handleGiftFood(info, 1);

        refreshOrderView();
    }

    /**
     * 清空点单：删除非优惠券货品，优惠券货品逐个取消券码
     */
    private void clearOrderKeepCoupons() {
        // 删除所有非优惠券货品
        boolean orderListChanged = application.getOrderManager().clearOrderListWithoutCouponOrder();
        // orderChanged marks the summary for refresh when the cart closes.
        if (orderListChanged) {
            orderChanged = true;
            refreshOrderView();
        }

        // 对于优惠券一个个处理
        ArrayList<FoodInfo> couponList = application.getOrderManager().getCouponOrderList();
        // Starts a cancel for the first coupon item that has coupons. Each successful cancel (103)
        // calls this method again, and the final clearOrderList runs only once no coupon items are left.
        if (!couponList.isEmpty()) {
            for (FoodInfo info : couponList) {
                // 抖音券清空
                if (info.DyCouponList != null && !info.DyCouponList.isEmpty()) {
                    batchCancelDyCoupon(info.DyCouponList, info, REQ_CANCEL_DY_103);
                    break;

                } else if (info.MtCouponList != null && !info.MtCouponList.isEmpty()) {
                    cancelMtCoupons(info.MtCouponList, info, REQ_CANCEL_MT_103);
                    break;
                }
            }
        } else {
            // 没有优惠券货品，直接清空
            application.getOrderManager().clearOrderList();
            // The final full clear runs only when getCouponOrderList comes back empty, including
            // after the last chained cancel.
            orderChanged = true;
            refreshOrderView();
        }
    }

    /**
     * 清空点单并退出
     */
    private void clearOrderAndFinish() {
        // Mirrors clearOrderKeepCoupons with code 104. Only the summary is refreshed, and finish
        // runs only once the coupon list is empty.
        boolean orderListChanged = application.getOrderManager().clearOrderListWithoutCouponOrder();
        if (orderListChanged) {
            refreshOrderSummary();
        }

        ArrayList<FoodInfo> couponList = application.getOrderManager().getCouponOrderList();
        if (!couponList.isEmpty()) {
            for (FoodInfo info : couponList) {
                // 抖音券清空
                if (info.DyCouponList != null && !info.DyCouponList.isEmpty()) {
                    batchCancelDyCoupon(info.DyCouponList, info, REQ_CANCEL_DY_104);
                    break;

                } else if (info.MtCouponList != null && !info.MtCouponList.isEmpty()) {
                    cancelMtCoupons(info.MtCouponList, info, REQ_CANCEL_MT_104);
                    break;
                }
            }
        } else {
            // 没有优惠券货品，直接清空
            application.getOrderManager().clearOrderList();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_SELECT_FOOD_EDIT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // 新菜品数量
            double oldQty = PopEditSaleQtyActivity.getOldNumber(data);
            double qty = PopEditSaleQtyActivity.getNewNumber(data);
            // No quantity before and none chosen, or no change at all, leaves the order untouched.
            // For example, 0 to 0 and 2 to 2 return here, while 0 to 1 adds.
            if (oldQty == 0 && qty <= 0) {
                return;
            }
            if (oldQty == qty) {
                return;
            }

            // The pending copy from selectFood becomes an order line first, then its quantity is
            // set. The int returned by changeOrderSaleQty goes to handleGiftFood, where only
            // exactly 1 counts as an increase.
            FoodInfo info = application.getOrderManager().addPreOrderToOrderList();
            int changed = application.getOrderManager().changeOrderSaleQty(info, qty);
            handleGiftFood(info, changed);
            onOrderChanged(false);

        } else if (requestCode == REQ_OP_EDIT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // 新菜品数量
            double oldQty = PopEditSaleQtyActivity.getOldNumber(data);
            double qty = PopEditSaleQtyActivity.getNewNumber(data);
            if (oldQty == 0 && qty <= 0) {
                return;
            }
            if (oldQty == qty) {
                return;
            }

            // Applies to selectedFood from editFoodSaleQty. The edit comes from the open cart, so
            // the view is refreshed directly and orderChanged is set for the summary.
            int changed = application.getOrderManager().changeOrderSaleQty(selectedFood, qty);
            orderChanged = true;
            handleGiftFood(selectedFood, changed);

            refreshOrderView();

        } else if (requestCode == REQ_SELECT_FOOD) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The detail screen has already worked on the pending food, so only gift handling is
            // left here.
            FoodInfo info = application.getOrderManager().getPreOrderFood();
            handleGiftFood(info, 1);

        } else if (requestCode == REQ_CLEAR_ORDER) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            clearOrderKeepCoupons();

        } else if (requestCode == REQ_CLEAR_AND_FINISH) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // 退出时候确认清空
            clearOrderAndFinish();

        } else if (requestCode == REQ_FOOD_SELECT_SOURCE) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // Only the two product coupon sources lead to a scan; any other choice ends here.
            if (PopCouponSourceListActivity.isDyProductCoupon(data)) {
                scanDouyinCoupon();

            } else if (PopCouponSourceListActivity.isMtProductCoupon(data)) {
                scanMeituanCoupon();
            }

        } else if (requestCode == REQ_CONSUME_DY) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The editor returns the extra it was started with (the verify_token for Douyin, the
            // receipt code for Meituan) and the chosen count as text.
            consumeDyCoupon(PopNumbericEditorActivity.getExtInfo(data), PopNumbericEditorActivity.getVal(data), false);

        } else if (requestCode == REQ_CONSUME_MT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            consumeMtCoupon(PopNumbericEditorActivity.getExtInfo(data), PopNumbericEditorActivity.getVal(data));

        } else if (requestCode == REQ_CANCEL_DY_ON_CLEAR) {
            // OK cancels the coupon on the server by index. Cancel removes it locally with no
            // server call: the whole Douyin line, or one Meituan code and one unit.
            if (resultCode == Activity.RESULT_OK) {
                cancelDouyinCouponAt(ConfirmBoxActivity.getExtInfo(data));
            }
            if (resultCode == Activity.RESULT_CANCELED) {  // 否
                cancelOrderByIndex(ConfirmBoxActivity.getExtInfo(data));
            }

        } else if (requestCode == REQ_CANCEL_MT_ON_CLEAR) {
            if (resultCode == Activity.RESULT_OK) {
                cancelMeituanCouponAt(ConfirmBoxActivity.getExtInfo(data));
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                removeMeituanCouponAt(ConfirmBoxActivity.getExtInfo(data));
            }

        } else if (requestCode == REQ_ORDER_NOTICE) {
            // Runs for any result code, so dismissing the notice still completes the order.
            finishOrderAndPrint();

        } else if (requestCode == REQ_PRINT_FINISH) {
            // Both branches return to the home screen; a failed print only shows a message first.
            if (resultCode == Activity.RESULT_OK) {
                FWYZLApplication.navToHomeOnRoot(this);
            } else {
                showToastOrMsgBox(R.string.print_failed_after_order);
                FWYZLApplication.navToHomeOnRoot(this);
            }

        } else if (requestCode == REQ_TABLE_CODE_INPUT) {
            if (resultCode == Activity.RESULT_OK) {
                // The typed table number comes back in the val extra. Blank input is rejected in
                // sendOrderWithTable.
                sendOrderWithTable(data.getStringExtra("val"));
            }

        } else if (requestCode == REQ_MENU_GIFT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // After the gift screen returns OK, the order is refreshed, and the cart list too when
            // it is open.
            onOrderChanged(true);// 更新下当前点单
            if (panelOpen) {
                refreshOrderView();// 刷新订单界面
            }
        }
    }

    /**
     * 处理赠品相关
     *
     * @param info            商品信息
     * @param homoSaleQtyDiff 1 表示增加，其它表示减少
     */
    private void handleGiftFood(FoodInfo info, int homoSaleQtyDiff) {
        // Gift rules apply only with retainState set, only for non-gift foods and only in KuaiCan
        // mode. A null result from getOrderGiftList ends processing.
        if (!retainState) {
            return;
        }
        if (info.IsGiftFoodInfo) {
            return;// 赠品不触发
        }
        if (!getAppConfig().isKuaiCanMode()) {// 非快餐模式不处理
            return;
        }

        FoodGiftData gift = application.getOrderManager().getOrderGiftList(this, info.FoodNo, application.getOrderManager().getOrderListWithoutDetails());
        if (gift == null) {
            return;
        }

        // 能选赠品
        if (homoSaleQtyDiff == 1) {
            // On an increase with gifts available, auto-add gifts each go through the sellout
            // check with their GiftQty. Otherwise the gift data is stored and MenuGiftActivity
            // opens for a choice. Any other diff, including 0 or 2 returned by changeOrderSaleQty,
            // goes to changeGiftOrderInList.
            if (gift.GiftNum > 0) {
                showShortToast(R.string.gift_available);
                if (gift.CanAutoAddToShoppingcart) {
                    // 分类
                    for (CateWithFood temp : gift.CatesWithFoods) {
                        // 商品
                        for (FoodInfo data : temp.FoodList) {
                            checkSelloutAndAdd(data, data.GiftQty, REQ_FOOD_GIFT_CHECK, gift);
                        }
                    }
                } else {
                    application.getOrderManager().setFoodGiftData(gift);
                    MenuGiftActivity.actionStartForResult(this, REQ_MENU_GIFT);
                }
            }
        } else {
            application.getOrderManager().changeGiftOrderInList(gift, true);
        }
    }

    /** 移除点单里面对应的菜品 */
    private void removeFoodFromOrder(FoodInfo info) {
        // The FoodInfo returned by the signature delete is what handleGiftFood uses to look up
        // gifts by FoodNo.
        handleGiftFood(application.getOrderManager().deleteOrderFromOrderListBySameSignature(info), -1);
        onOrderChanged(false);
    }

    /** 按序号移除点单里面对应的菜品 */
    private void cancelOrderByIndex(String orderIndexStr) {
        int orderIndex = StringUtils.parseToInt(orderIndexStr, -1);
        if (orderIndex < 0) {
            return;
        }

        FoodInfo orderInfo = application.getOrderManager().getOrderByIndex(orderIndex);
        removeFoodFromOrder(orderInfo);
    }

    /** 删除点单里面对应的菜品 */
    private void deleteOrderFood(FoodInfo info) {
        // Unlike removeFoodFromOrder, this refreshes the cart view directly and flags the summary,
        // since it is reached from the cart's minus button.
        FoodInfo orderInfo = application.getOrderManager().deleteOrderFromOrderListBySameSignature(info);
        orderChanged = true;
        handleGiftFood(orderInfo, -1);

        refreshOrderView();
    }

    /** 扫描抖音商品验证 */
    protected void scanDouyinCoupon() {
        // With DebugConfig's mock flag set, the configured result is used instead of the camera.
        // Text starting with http is queried as a coupon URL, and anything else as a code.
        if (DebugConfig.MockScanDyCoupon) {
            String debugCode = DebugConfig.MockScanDyCouponResult;
            if (debugCode.startsWith("http")) {
                queryDouyinCouponByUrl(debugCode);
            } else {
                queryDouyinCouponByCode(debugCode);
            }

        } else {
            // The capture screen opens only after the camera permission check passes. null is
            // passed as the other action.
            checkPermissionByXX(Manifest.permission.CAMERA, new Action() {
                @Override
                public void doAction() {
                    String title = MenuBaseActivity.this.getString(R.string.scan_douyin_coupon);
                    CaptureActivity.actionStart(MenuBaseActivity.this, title, REQ_SCAN_DY);
                }
            }, null);
        }
    }

    /** 扫描美团商品验证 */
    protected void scanMeituanCoupon() {
        if (DebugConfig.MockScanMtCoupon) {
            queryMeituanCoupon(DebugConfig.MockScanMtCouponResult);

        } else {
            checkPermissionByXX(Manifest.permission.CAMERA, new Action() {
                @Override
                public void doAction() {
                    String title = MenuBaseActivity.this.getString(R.string.scan_meituan_coupon);
                    CaptureActivity.actionStart(MenuBaseActivity.this, title, REQ_SCAN_MT);
                }
            }, null);
        }
    }

    /** 扫码结果 */
    @Subscribe
    public void onEventMainThread(CaptureEvent event) {
        Activity captureActivity = event.f;
        if (captureActivity != null) {
            captureActivity.finish();
            event.f = null;
        }

        String result = event.c;
        // A blank result stops here; the toast is skipped when the event's boolean flag is set.
        if (StringUtils.isNullOrTrimEmpty(result)) {
            if (!event.g) {
                showLongOrShortToast(getString(R.string.scan_result_empty));
            }
            return;
        }

        int requestCode = event.d;
        // The request code carried by the event picks the platform. Douyin results starting with
        // http go to the URL query.
        if (REQ_SCAN_DY == requestCode) {
            if (result.startsWith("http")) {
                queryDouyinCouponByUrl(result);
            } else {
                queryDouyinCouponByCode(result);
            }
            return;
        }

        if (REQ_SCAN_MT == requestCode) {
            queryMeituanCoupon(result);
        }
    }

    /** 抖音商品验证 */
    private void queryDouyinCouponByCode(String receiptCode) {
        if (douyinService == null) {
            return;
        }

        // 清空
        douyinPrepare = null;
        // Clearing the old prepare and target first means that a late editor result from an
        // earlier scan fails the null or token check in consumeDyCoupon.
        couponTargetFood = null;

        showLoading();
        // Exactly one of code and URL is passed; the other is empty.
        douyinService.getDyCouponInfo(getAppConfig().DogNo, receiptCode, StringUtils.emptyString());
    }

    /** 抖音商品验证(URL模式) */
    private void queryDouyinCouponByUrl(String url) {
        if (douyinService == null) {
            return;
        }

        // 清空
        douyinPrepare = null;
        couponTargetFood = null;

        showLoading();
        douyinService.getDyCouponInfo(getAppConfig().DogNo, StringUtils.emptyString(), url);
    }

    /** 美团商品验证 */
    private void queryMeituanCoupon(String receiptCode) {
        if (meituanService == null) {
            return;
        }

        meituanPrepare = null;
        couponTargetFood = null;

        showLoading();
        meituanService.getMtCouponInfo(getAppConfig().DogNo, receiptCode);
    }

    /** 抖音扫码验证 - 准备 */
    private void onDyPrepared(DouyinPrepareResponse douyinPrepare) {
        // Only the first certificate is inspected. The callback already returned for an empty
        // list, so get(0) is reached only when there is at least one.
        DouyinSku sku = douyinPrepare.data.certificates.get(0).sku;
        if (douyinPrepare.data.certificates.get(0).time_card != null) {
            // 不支持的类型
            showLongOrShortToast(getString(R.string.coupon_type_unsupported));
            return;
        }

        // 核销类型
        if (sku.groupon_type != 1) {
            showLongOrShortToast(getString(R.string.coupon_type_unsupported));
            return;
        }

        // third_sku_id must equal a FoodNo in the loaded menu. findFoodByNo returns null when the
        // menu is not loaded or nothing matches, and the message box then shows the id.
        if (StringUtils.isNullOrTrimEmpty(sku.third_sku_id)) {
            showLongOrShortToast(getString(R.string.coupon_food_not_linked));
            return;
        }

        FoodInfo info = findFoodByNo(sku.third_sku_id);
        if (info == null) {
            showMessageBox(String.format("%s(%s)", getString(R.string.coupon_food_not_found), sku.third_sku_id), true, true, 5);
            return;
        }

        // The sellout check wraps DouyinCountAction in CouponRemoveAction, so a sold-out food asks
        // for confirmation before the count editor opens.
        checkSelloutThen(info, new DouyinCountAction(this, info, sku, douyinPrepare));
    }

    /** 对应美团券 -- 准备 */
    private void onMtPrepared(MeituanCouponPrepare prepareResponse, String receiptCode) {
        // A true vourcher flag is rejected as unsupported; only coupons linked through
        // thirdProductId go on.
        if (prepareResponse.vourcher) {
            showLongOrShortToast(getString(R.string.coupon_type_unsupported));
            return;
        }
        if (StringUtils.isNullOrTrimEmpty(prepareResponse.thirdProductId)) {
            showLongOrShortToast(getString(R.string.coupon_food_not_linked));
            return;
        }
        FoodInfo info = findFoodByNo(prepareResponse.thirdProductId);
        if (info == null) {
            showMessageBox(String.format("%s(%s)", getString(R.string.coupon_food_not_found), prepareResponse.thirdProductId), true, true, 5);
            return;
        }


        // receiptCode travels as the editor's extra and comes back as consumeMtCoupon's
        // receiptCode.
        checkSelloutThen(info, new MeituanCountAction(this, info, prepareResponse, receiptCode));
    }

    /** 检查菜品是否沽清，再执行后续动作 */
    protected void checkSelloutThen(FoodInfo info, ActionWith<FoodInfo> then) {
        // foodService must already exist through getFoodService. The answer arrives in
        // CouponRemoveAction as a Boolean sellout flag.
        foodService.checkFoodIsSellout(retainState,
                getAppConfig().DogNo,
                info.FoodNo,
                new CouponRemoveAction(this, then, info));
    }

    /** 检查菜品是否沽清，再加入点单 */
    protected void checkSelloutAndAdd(FoodInfo info, double qty, int requestCode, Object extra) {
        foodService.checkFoodIsSellout(retainState,
                getAppConfig().DogNo,
                info.FoodNo,
                new SelloutCheckAction(this, info, qty, requestCode, extra));
    }

    /** 设置核销优惠券的目标菜品 */
    static void setCouponTargetFood(MenuBaseActivity activity, FoodInfo newValue) {
        // Read by onDyConsumeSuccess and onMtConsumeSuccess to know which food the consumed
        // coupons belong to.
        activity.couponTargetFood = newValue;
    }

    private FoodInfo findFoodByNo(String foodNo) {
        if (cateFoodList == null) {
            return null;
        }

        FoodInfo info = null;
        // Each entry is cast to CateWithFood. Categories with a null FoodList are skipped, and the
        // first FoodNo match across categories wins.
        for (Object temp : cateFoodList) {
            CateWithFood categoryData = (CateWithFood) temp;
            if (categoryData.FoodList != null) {
                for (FoodInfo dish : categoryData.FoodList) {
                    if (dish.FoodNo.equals(foodNo)) {
                        info = dish;
                        break;
                    }
                }
            }

            if (info != null) {
                break;
            }
        }
        return info;
    }

    /** 抖音优惠券核销 */
    private void consumeDyCoupon(String verifyToken, String countSelectedStr, boolean stepPay) {
        if (douyinService == null) {
            return;
        }

        if (douyinPrepare == null) {    // 验证成功才可以进入核销
            return;
        }
        // The token from the editor must match the stored prepare, so results from an earlier scan
        // are ignored.
        if (!douyinPrepare.data.verify_token.equals(verifyToken)) {
            return;
        }

        // Text that does not parse gives -1, and "0" gives 0; both stop here.
        int countSelected = StringUtils.parseToInt(countSelectedStr, -1);
        if (countSelected < 1) {
            return;
        }

        // 校验码获取
        List<String> couponCodes = new ArrayList<>(countSelected);
        // stepPay repeats the first certificate's code countSelected times. Otherwise the first
        // countSelected certificates are taken: 3 certificates with 2 selected send the first two
        // codes. The caller here passes false.
        if (stepPay) {
            for (int i = 0; i < countSelected; i++) {
                couponCodes.add(douyinPrepare.data.certificates.get(0).encrypted_code);
            }

        } else {
            for (int i = 0; i < douyinPrepare.data.certificates.size(); i++) {
                if (i < countSelected) {
                    couponCodes.add(douyinPrepare.data.certificates.get(i).encrypted_code);
                }
            }
        }

        showLoading();
        // The prepare, chosen codes, count text and token are sent together. The callback lists
        // the coupons that actually passed, and only those are added.
        douyinService.consumeDyCoupon(application.getDatabase(), getAppConfig().DogNo, douyinPrepare, couponCodes, null, countSelectedStr, verifyToken, null, true, 0);
    }

    /** 美团优惠券核销 */
    private void consumeMtCoupon(String receiptCode, String countSelectedStr) {
        if (meituanService == null) {
            return;
        }
        // Unlike the Douyin path there is no token check: the stored prepare is consumed with the
        // editor's receipt code and count.
        if (meituanPrepare == null) {
            return;
        }

        showLoading();
        meituanService.consumeMtCoupon(application.getDatabase(), getAppConfig().DogNo, meituanPrepare, receiptCode, countSelectedStr, true, 0);
    }

    /** 选择优惠券来源 */
    protected void chooseCouponSource() {
        // The chosen source comes back under REQ_FOOD_SELECT_SOURCE and starts the matching scan.
        PopCouponSourceListActivity.actionStartForResult(this, getString(R.string.choose_coupon_source), false, REQ_FOOD_SELECT_SOURCE);
    }

    @Override
    public void sendOrderNeedPaiHao() {
        // promptTableNo hides the loading left by sendOrder and starts a screen, so it is posted
        // to the UI thread.
        runOnUiThread(this::promptTableNo);
    }

    /** 提示输入填写桌号 */
    private void promptTableNo() {
        hideLoading();

        // The result comes back under REQ_TABLE_CODE_INPUT, with the text in the val extra.
        PopEditorActivity.actionStartForResult(this,
                getString(R.string.input_table_no),
                StringUtils.emptyString(),
                StringUtils.emptyString(),
                null,
                "string",
                REQ_TABLE_CODE_INPUT);
    }

    /** 桌号输入完毕发送订单 */
    private void sendOrderWithTable(String number) {
        if (StringUtils.isNullOrTrimEmpty(number)) {
            showLongToast(R.string.input_table_no);
            return;
        }

        // The table number is saved on the order manager before the order is sent again.
        application.getOrderManager().setTableNo(number);

        showLoading();
        orderService.sendOrder(retainState,
                application.getLoginUser().getAccount(),
                application.getLoginUser().getPassword(),
                number);
    }

    /** 添加一份到点单 */
    protected void addFoodOnce(FoodInfo info) {
        addFoodToCart(info, 1);
    }

    /** 添加指定份数到点单，需要判断菜品是否沽清 */
    protected void addFoodToCart(FoodInfo info, double qty) {
        // Request code -1 and no extra mark a plain user add, so addPreOrderFood takes its
        // non-automatic paths.
        checkSelloutAndAdd(info, qty, -1, null);
    }

    /** 核销抖音优惠券之后 */
    private void onDyConsumeSuccess(String msg, List selectedDyCouponList) {
        showLongOrShortToast(msg);

        // Only server-confirmed coupons count: 2 confirmed coupons add 2 units to
        // couponTargetFood. foodClicked is true, so the minimum-quantity rule does not apply.
        if (!selectedDyCouponList.isEmpty()) {  // 服务端真正核销成功的优惠券
            addPreOrderFood(couponTargetFood, selectedDyCouponList.size(), true, selectedDyCouponList, null, -1, null);
        }
    }

    /** 核销美团优惠券之后 */
    private void onMtConsumeSuccess(String msg, List mtCouponList) {
        showLongOrShortToast(msg);

        if (!mtCouponList.isEmpty()) {  // 服务端真正核销成功的优惠券
            addPreOrderFood(couponTargetFood, mtCouponList.size(), true, null, mtCouponList, -1, null);
        }
    }

    @Override
    public void getPayInfoCallback(boolean successful, String errMsg, PayAmounts payAmounts, String pangDingFoods) {
        // Posted to the UI thread because onPayInfoResult may open the cashier screen.
        runOnUiThread(() -> onPayInfoResult(successful, errMsg, payAmounts, pangDingFoods));
    }

    /** 账单拉取成功 取回支付方式 */
    private void onPayInfoResult(boolean hasPayInfo, String errMsg, PayAmounts payAmounts, String pangDingFoods) {
        hideLoading();

        if (!hasPayInfo) {
            showLongOrShortToast(errMsg);
        } else {
            // The pay context receives the amounts, PangDingFoods and the order's unique flow
            // number before the cashier screen opens.
            PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().setPaymentInfo(payAmounts);
            PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PangDingFoods = pangDingFoods;

            // 从订单管理器获得
            PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UniquePayFlowNo = application.getOrderManager().getUniqueFlowNo();

            CashierDeskActivity.actionStartForResult(this, REQ_CASHIER_DESK); // 进入收银台
        }
    }

    private static final int REQ_CASHIER_DESK                = 0;// 打开收银台支付

    /** 拉取账单，准备结账 */
    private void startBillPayment(boolean stepPay) {
        // Only a known cashier without bill-pay authority is blocked; with no cashier object the
        // payment goes ahead.
        if (application.getLoginUser().getCashier() != null && !application.getLoginUser().getCashier().hasPayBillAuth()) {
            showToastOrMsgBox(R.string.no_bill_pay_auth);
            return;
        }

        // StepPay is recorded before the bill list is requested. getBillListCallback then asks for
        // pay info, and onPayInfoResult opens the cashier.
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().StepPay = stepPay;
        showLoading();
        ensureBillService();
        billService.getBillList(retainState, getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(), StringUtils.emptyString());
    }

    @Override
    public void submitOrderPackCallback(boolean successful, String errMsg, OrderPay orderPay, SubmitOrderPackResult orderPackResult) {
    }

    /**
     * Called by startBillPayment right before the bill presenter is used.
     */
    private void ensureBillService() {
        if (billService == null) {
            billService = new BillQueryService(this, this, getAppConfig());
        }
    }

    /**
     * The release methods call onDestroy but keep the reference. They are protected for subclasses
     * to call, while onDestroy here releases only the bill service.
     */
    protected void releaseFoodService() {
        if (foodService != null) {
            foodService.onDestroy();
        }
    }

    protected void releaseOrderService() {
        if (orderService != null) {
            orderService.onDestroy();
        }
    }

    private void releaseBillService() {
        if (billService != null) {
            billService.onDestroy();
        }
    }

    protected void releaseDouyinService() {
        if (douyinService != null) {
            douyinService.onDestroy();
        }
    }

    protected void releaseMeituanService() {
        if (meituanService != null) {
            meituanService.onDestroy();
        }
    }

    /** 加载点菜菜品信息 */
    protected void loadFoodList() {
        if (foodService == null) {
            return;
        }

        // Requires getFoodService first. The database is passed only with retainState set, and the
        // list arrives in getFoodListCallback.
        foodService.getFoodList(retainState, getAppConfig().DogNo, false, retainState ? application.getDatabase() : null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseBillService();
    }
}
