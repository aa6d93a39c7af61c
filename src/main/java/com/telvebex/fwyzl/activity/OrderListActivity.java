/*
 * Screen for the current order. It lists the ordered foods grouped by category, shows totals,
 * table, guest count and order-level tastes, and lets the user edit, delete, hang (guadan), clear,
 * send and settle the order. Order data lives in the application's order manager, and the screen
 * rereads it and repaints through the refresh methods after each change. Sending goes through
 * OrderPresenter, coupon cancellation through the Douyin and Meituan presenters, and settlement
 * through BillPresenter, and each reports back through the view-interface callbacks implemented
 * here. Dialogs and sub-screens are started with numeric request codes, and onActivityResult
 * routes their results to the next step of each flow.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.order.ui.FoodOrderListAdapter;
import app.server.BillItem;
import app.server.PayAmounts;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.domain.coupon.MeituanCouponItem;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.ConfirmBoxActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.PopTableChooseActivity;
import com.telvebex.fwyzl.activity.share.TasteAddActivity;
import com.telvebex.fwyzl.model.DouyinPrepareResponse;
import com.telvebex.fwyzl.model.DouyinVerifyResponse;
import com.telvebex.fwyzl.model.FoodGiftData;
import com.telvebex.fwyzl.model.MeituanCouponConsume;
import com.telvebex.fwyzl.model.MeituanCouponPrepare;
import com.telvebex.fwyzl.model.SubmitOrderPackResult;
import com.telvebex.fwyzl.view.widget.CusTagTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import pay.mvp.BillPresenter;
import pay.mvp.BillView;
import pay.mvp.DouyinCouponPresenter;
import pay.mvp.DouyinCouponView;
import pay.mvp.MeituanCouponPresenter;
import pay.mvp.MeituanCouponView;
import order.OrderPresenter;
import order.OrderView;
import orderservice.OrderPresenterImpl;
import app.pay.PayFlowManager;
import app.coupon.pay.BillQueryService;
import presenter.DouyinCouponPresenterImpl;
import presenter.MeituanCouponPresenterImpl;
import tagselection.TagSelectionAdapter;
import tagselection.TagSelectionHelper;
import app.util2.StringUtils;

import me.next.tagview.TagCloudView;

/**
 * Acts as the view for four presenters. Callbacks this screen has no work for are left empty, and
 * several callbacks pass their UI work to runOnUiThread so it runs on the main thread whatever
 * thread the presenter calls back on.
 */
public class OrderListActivity extends BaseActivity implements OrderView, DouyinCouponView, MeituanCouponView, BillView
{
    /**
     * Print text kept from a successful send; finishOrderAndPrint prints it on the local printers
     * when local printing is enabled.
     */
    private String printContent;
    private OrderPresenter orderSendPresenter;
    /**
     * Rows from getOrderListWithDetailsGroupByCat. Adapter positions index into this list, and
     * refreshOrderList(true) replaces it with a fresh read from the order manager.
     */
    private ArrayList orderList;
    private ListView orderListView;
    private FoodOrderListAdapter orderListAdapter;
    private TextView printStateButton;
    private MenuClientSetting menuClientSetting;
    private TextView sendOrderButton;
    private TextView totalPriceView;
    private TextView totalQtyView;
    private TextView tableView;
    private TextView tableLabelView;
    private ImageView tableArrowView;
    private TextView cusCountView;
    private ImageView cusCountIconView;
    private TagCloudView tasteCloudView;
    /**
     * Editing state for the order-level taste cloud, held from onOrderTasteQtyChanged until
     * request 220 returns to applyEditingTasteQty.
     */
    private CusTagTextView editingTagView;
    private TasteInfo editingTaste;
    private List editingTagViews;
    private List editingTastes;
    /**
     * Created lazily by refreshTasteCloud and cleared on every rebuild of the cloud, so its
     * constraints always match the current tag views.
     */
    private TagSelectionHelper tagSelectionHelper;
    /**
     * Editing state for a taste chosen inside a list row, held from the adapter's
     * onTasteQtyChanged until request 219 returns to applyAdapterTasteQty.
     */
    private CusTagTextView tasteTagView;
    private TasteInfo currentTaste;
    private List tasteTagViews;
    private List tasteInfos;
    private DouyinCouponPresenter douyinCouponPresenter;
    private MeituanCouponPresenter meituanCouponPresenter;
    /**
     * Filled by getBillListCallback and getBillPaymentInfoCallback, checked by checkAndPay and
     * copied into the pay context by openCashier.
     */
    private List billList;
    private PayAmounts payAmounts;
    private String pangDingFoods;
    private BillPresenter billPresenter;

    /**
     * Named request codes; the other flows in onActivityResult use inline numbers, so a new code
     * must not reuse any of them.
     */
    private static final int REQ_TABLE_CHOOSE = 12;
    private static final int REQ_CUSCOUNT = 13;
    private static final int REQ_TASTE_ADD = 14;

    public static void actionStartForResult(Context ctx, int req)
    {
        // The context is cast to Activity, so callers must pass an Activity or the cast throws
        // ClassCastException.
        Intent intent = new Intent(ctx, OrderListActivity.class);
        ((Activity)ctx).startActivityForResult(intent, req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        readIntent();
        setupToolbar(null);

        // The send presenter is created before any button can trigger sendOrder.
        ensureOrderSender();

        //抖音
        createDouyinPresenter();

        //美团
        createMeituanPresenter();

        sendOrderButton = (TextView)findViewById(R.id.send_order_btn);
        sendOrderButton.setOnClickListener((v) -> onGuaDanClick());
        // The list is read before initOrderListView because the adapter is fed from this field
        // when it is built.
        orderList = application.getOrderManager().getOrderListWithDetailsGroupByCat();
        initOrderListView();
        findViewById(R.id.clear_order_btn).setOnClickListener(v-> confirmClearOrder());

        TextView pay = (TextView)findViewById(R.id.pay_btn);
        // In JiuLou mode with quick confirm-and-pay the pay button only submits the order;
        // otherwise it submits and settles. Both paths click through confirmPay.
        if(getAppConfig().isJiuLouMode() && getAppConfig().JiuLouQuickConfirmAndPay)
        {
            //快速确认并结算模式
            pay.setTextColor(getResources().getColor(R.color.inputBackgroundColor));
            pay.setBackground(getResources().getDrawable(R.drawable.single_right_white_bg));
            pay.setText(getString(R.string.tjdd));
        }else
        {
            pay.setTextColor(getResources().getColor(R.color.inputBackgroundColor));
            pay.setBackground(getResources().getDrawable(R.drawable.single_right_bg));
            pay.setText(getString(R.string.tjjzd));
        }

        pay.setOnClickListener((v)-> confirmPay());

        // refreshTasteCloud runs before refreshOrderList assigns totalPriceView, which is why
        // refreshTotalPrice guards against a null view.
        refreshTable();
        refreshCusCount();
        refreshTasteCloud();
        // false skips a second read because orderList was loaded a few lines above.
        refreshOrderList(false);
    }

    private void readIntent()
    {
        Intent i = getIntent();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each presenter release is null-checked, so teardown works even if a presenter was never
        // created.
        releaseOrderSender();

        //抖音
        releaseDouyinPresenter();

        //美团
        releaseMeituanPresenter();

        //账单
        releaseBillPresenter();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result from a started dialog or screen lands here and is dispatched by request
        // code; several branches ignore resultCode.
        if(requestCode == 10) //是否确认清空订单
        {
            if (resultCode == RESULT_OK)
            {
                cancelCouponOrders();
            }
        }
        else if(requestCode == 15) //是否确认发送订单
        {
            if (resultCode == RESULT_OK)
            {
                sendOrderWithAccount();
            }
        }else if(requestCode == 19) //是否确认抖音取消
        {
            if (resultCode == RESULT_OK)
            {
                // The extra info carries the row index as text; OK cancels that row's Douyin
                // coupons with the server under reqType 101.
                cancelDouyinCoupon(ConfirmBoxActivity.getExtInfo(data));
            }
            if(resultCode == RESULT_CANCELED)
            {
                // A cancel answer deletes the row locally through deleteOrderItem, with no coupon
                // request.
                deleteOrderItemByString(ConfirmBoxActivity.getExtInfo(data));
            }
        }else if(requestCode == 20) //是否确认美团取消
        {
            if (resultCode == RESULT_OK)
            {
                // OK cancels the row's Meituan coupons with the server one by one under reqType
                // 101.
                cancelMeituanCoupon(ConfirmBoxActivity.getExtInfo(data));
            }
            if(resultCode == RESULT_CANCELED)
            {
                // A cancel answer only drops one sale unit and the first Meituan coupon code from
                // the row locally.
                cancelMeituanCouponAndRefresh(ConfirmBoxActivity.getExtInfo(data));
            }
        }
        else if(requestCode == 11) //查看详情返回
        {
            // Request 11 returns from the detail screen, which may have changed anything, so the
            // list is reread whatever the result.
            refreshOrderList(true);
        }
        else if(requestCode == REQ_CUSCOUNT) //用餐人数输入
        {
            if(resultCode == RESULT_OK)
            {
                // An unparsable value falls back to 0 guests.
                application.getOrderManager().setCusCount(StringUtils.parseToInt(data.getStringExtra("val"), 0));
                refreshCusCount();
            }
        }
        else if(requestCode == REQ_TASTE_ADD) //添加口味
        {
            if(resultCode == RESULT_OK)
            {
                refreshTasteCloud();
            }
        }
        else if(requestCode == REQ_TABLE_CHOOSE) //桌台选择
        {
            if(resultCode == RESULT_OK)
            {
                // The chosen table is stored in the order manager, and refreshTable then shows it
                // through the table manager.
                application.getOrderManager().setTableNo(PopTableChooseActivity.getTableNo(data));
                refreshTable();
            }
        }
        else if(requestCode == 16) //挂单
        {
            if(resultCode == RESULT_OK)
            {
                refreshOrderList(true);
                refreshTable();
                refreshCusCount();
                refreshTasteCloud();
            }
        }
        else if(requestCode == 18) //输入牌号
        {
            if(resultCode == RESULT_OK)
            {
                // Request 18 is the number prompt from showPaiHaoPrompt; its value resends the
                // order.
                sendOrderWithTableNo(data.getStringExtra("val"));
            }
        }
        else if(requestCode == 17) //发送结果提示框关闭
        {
            // Request 17 is the message box shown after a send that needed a number; closing it in
            // any way finishes the order.
            finishOrderAndPrint();
        }
        else if(requestCode == 216) //打印完成后
        {
            // Request 216 follows local receipt printing; OK is passed on as a successful
            // pay/print.
            onPayFinish(resultCode == RESULT_OK);
        }
        else if(requestCode == 217)
        {
            // Request 217 is the error box from showErrorMessage; any close returns to the home
            // screen.
            FWYZLApplication.navToHomeOnRoot(this);
        }
        else if(requestCode == 218)
        {
            // Request 218 is the cashier desk; only a cancel leaves to home, other results stay on
            // this screen.
            if(resultCode == RESULT_CANCELED)
            {
                FWYZLApplication.navToHomeOnRoot(this);
            }
        }else if(requestCode == 219)
        {
            if(resultCode == RESULT_OK)
            {
                // Request 219 returns the quantity for a row-level taste, 220 below for a cloud
                // taste; a non-OK result passes false, and the apply method then returns at once.
                applyAdapterTasteQty(true, PopEditorActivity.getVal(data));
            }
            else
            {
                applyAdapterTasteQty(false, StringUtils.emptyString());
            }
        }
        else if(requestCode == 220)
        {
            if(resultCode == RESULT_OK)
            {
                applyEditingTasteQty(true, PopEditorActivity.getVal(data));
            }
            else
            {
                applyEditingTasteQty(false, StringUtils.emptyString());
            }
        }
    }

    private void initOrderListView()
    {
        // Built only once; later calls leave the existing list, adapter and print-state button
        // untouched.
        if(orderListView == null)
        {
            orderListView = findViewById(R.id.order_list_view);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            orderListView.addHeaderView(layoutInflater.inflate(R.layout.item_food_order_header, orderListView, false));
            orderListAdapter = new FoodOrderListAdapter(this, new FoodOrderListAdapter.FoodOrderListener()
            {
                @Override
                public void onEdit(int position)
                {
                    onEditItem(position);
                }

                @Override
                public void onDelete(int position)
                {
                    onDeleteItem(position);
                }

                @Override
                public void onCatPrintStateChanged(int position)
                {
                    // Without a logged-in cashier the flag is true; with one it comes from
                    // hasSetBuChuAuth.
                    boolean b = application.getLoginUser().getCashier() != null ? application.getLoginUser().getCashier().hasSetBuChuAuth() : true;
                    // Switches the print state of the orders in the tapped category inside
                    // orderList itself, so only a redraw is needed.
                    application.getOrderManager().switchOrdersPrintStateInCat(orderList, position, b);
                    orderListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTasteChooseChanged()
                {
                    refreshTotalPrice();
                }

                @Override
                public void onTasteQtyChanged(CusTagTextView tasteTagView, TasteInfo taste, List<CusTagTextView> tasteTagViews, List<TasteInfo> allTastes)
                {
                    OrderListActivity.this.tasteTagView = tasteTagView;
                    currentTaste = taste;
                    OrderListActivity.this.tasteTagViews = tasteTagViews;
                    tasteInfos = allTastes;
                    // Opens the editor with request 219, passing the current quantity and, as
                    // second value, 1 when the quantity is 0; e.g. SelectedQty 0 passes "0" and
                    // "1", SelectedQty 3 passes "3" and "3".
                    PopEditorActivity.actionStartForResult(OrderListActivity.this, String.format(Locale.getDefault(), "%s-%s", getString(R.string.taste_qty), taste.TasteName), String.format(Locale.getDefault(), "%d", taste.SelectedQty), taste.SelectedQty == 0 ? "1" : String.format(Locale.getDefault(), "%d", taste.SelectedQty), "100", "int", 219);
                }
            });
            // The adapter is given the data before it is attached to the list view.
            orderListAdapter.updateDataSource(orderList);
            orderListView.setAdapter(orderListAdapter);

            printStateButton = findViewById(R.id.print_state_btn);
            printStateButton.setOnClickListener((v) -> {
                // Toggles the print state of the whole order, then updates the button label and
                // the rows.
                application.getOrderManager().switchPrintState(application.getLoginUser().getCashier(), orderList);
                refreshPrintState();
                orderListAdapter.notifyDataSetChanged();
            });
            refreshPrintState();
        }
    }

    private void onDeleteItem(int position)
    {
        // position indexes orderList directly, so it must match the adapter's data source.
        FoodInfo item = (FoodInfo)orderList.get(position);
        // Suit detail rows cannot be deleted, and coupon rows are removed only through coupon
        // cancellation; a coupon row with neither coupon list does nothing.
        if(item.IsSuitDetail)
        {
            //对于成套的明细暂不实现删除事件
            return;
        }
        else if(item.IsCouponFood)
        {
            //抖音优先
            if(item.DyCouponList != null && !item.DyCouponList.isEmpty())
            {
                // The index travels as text, e.g. row 3 becomes "3" and is parsed back by
                // cancelDouyinCoupon; reqType 101 marks a single-row cancel.
                cancelDouyinCoupon(position+"");
            }
            //美团
            else if(item.MtCouponList != null && !item.MtCouponList.isEmpty())
            {
                cancelMeituanCoupon(position+"");
            }
        }
        else
        {
            // Plain rows are deleted at once, with gift relations updated.
            deleteOrderItem(item);
        }
    }

    private void deleteOrderItem(FoodInfo item)
    {
        //如果该订单因为享受的赠送，去除该订单后如果订单不再满足赠送关系，则从订单列表中只移除所有的赠送
        FoodInfo deletedModel = application.getOrderManager().deleteOrderFromOrderListBySameSignature(item);

        //假如删除的不是系统赠送商品，则需要考虑是否需要销毁对应的赠送关系
        if(deletedModel != null && !deletedModel.IsGiftFoodInfo)
        {
            //如果在赠送集合中，则需要销毁及取消，如果转换后原集合中能找到订单，则需要更新其赠送数量
            FoodGiftData giftData = application.getOrderManager().getOrderGiftList(this, deletedModel.FoodNo, application.getOrderManager().getOrderListWithoutDetails());
            if(giftData != null)
            {
                //直接取消该份数的赠送(判断销毁或者更新数量)
                //需要从背后订单集合中判断以及更新
                application.getOrderManager().changeGiftOrderInList(giftData, true);
            }
        }

        //直接刷新视图
        refreshOrderList(true);
    }

    private void deleteOrderItemByString(String orderIndex)
    {
        // Any text that is not a number gives -1 and the call is ignored; e.g. "2" deletes
        // orderList row 2.
        int index = StringUtils.parseToInt(orderIndex, -1);
        if(index < 0) return;
        deleteOrderItem((FoodInfo)orderList.get(index));
    }

    private void cancelMeituanCoupon(String id)
    {
        // Same index parsing as deleteOrderItemByString; reqType 101 makes a success continue with
        // the row's next coupon.
        int index = StringUtils.parseToInt(id, -1);
        if(index < 0) return;
        FoodInfo item = (FoodInfo)orderList.get(index);
        cancelMeituanCoupons(item.MtCouponList, item, 101);
    }

    private void cancelMeituanCouponAndRefresh(String id)
    {
        int index = StringUtils.parseToInt(id, -1);
        if(index < 0) return;
        FoodInfo item = (FoodInfo)orderList.get(index);
        // Uses the first Meituan coupon code of the row, or an empty string when there is none,
        // and lowers the sale quantity by 1 without a server call.
        removeCouponSaleQty(item, 1, item.MtCouponList != null && !item.MtCouponList.isEmpty() ? item.MtCouponList.get(0).couponCode : "");
        refreshOrderList(true);
    }

    private void cancelDouyinCoupon(String orderIndex)
    {
        int index = StringUtils.parseToInt(orderIndex, -1);
        if(index < 0) return;
        FoodInfo item = (FoodInfo)orderList.get(index);
        // Cancels all of the row's Douyin coupons in one batch request.
        batchCancelDouyinCoupons(item.DyCouponList, item, 101);
    }

    private void openTasteAddPage()
    {
        TasteAddActivity.actionStartForResult(this, REQ_TASTE_ADD, true, false);
    }

    private void refreshTotalPrice()
    {
        // This can be called by refreshTasteCloud before refreshOrderList has looked up the total
        // view.
        if(totalPriceView == null) return;
        totalPriceView.setText(application.getOrderManager().computeOrderListTotalPriceDesc());
    }

    public void onOrderTasteQtyChanged(CusTagTextView tagView, TasteInfo taste, List<CusTagTextView> allTagViews, List<TasteInfo> allTastes)
    {
        editingTagView = tagView;
        editingTaste = taste;
        editingTagViews = allTagViews;
        editingTastes = allTastes;
        // Same editor as the row-level taste, but with request 220, so the result updates the
        // order-level cloud.
        PopEditorActivity.actionStartForResult(this, String.format(Locale.getDefault(), "%s-%s", getString(R.string.taste_qty), taste.TasteName), String.format(Locale.getDefault(), "%d", taste.SelectedQty), taste.SelectedQty == 0 ? "1" : String.format(Locale.getDefault(), "%d", taste.SelectedQty), "100", "int", 220);
    }

    private void applyEditingTasteQty(boolean byOKBtn, String val)
    {
        // A dismissal leaves the taste unchanged.
        if(!byOKBtn) return;
        // Text that cannot be parsed falls back to the current quantity, so the equality check
        // below ends the call with no change.
        int newQty = StringUtils.parseToInt(val, editingTaste.SelectedQty);
        if(editingTaste.SelectedQty == newQty) return;
        editingTaste.SelectedQty = newQty;
        // newQty is an int, so this branch is taken for 0 or less and clears both selection and
        // quantity.
        if(newQty < 0.0001)
        {
            editingTaste.setTasteChoosedAndQty(false);
        }
        else
        {
            editingTaste.IsSelected = true;
        }
        editingTagView.setChoose(editingTaste.IsSelected);
        // For a single-choice taste, every tag view and taste in the group lists is reset, and the
        // cloud is then rebuilt from the TasteInfo data.
        if(editingTaste.IsSelected && !editingTaste.MultiCheck)
        {
            //如果为单选则需要更新其他的
            for(CusTagTextView t : (List<CusTagTextView>)editingTagViews)
            {
                t.setChoose(false);
            }
            for(TasteInfo t : (List<TasteInfo>)editingTastes)
            {
                t.setTasteChoosedAndQty(false);
            }
        }

        // The rebuild redraws the tags with the new quantity text and updates the total price.
        refreshTasteCloud();
    }

    @Override
    public void batchCancelDyCouponCallback(String orderUniqueNo, boolean success, String handleMsg, boolean refreshToken, int reqType, Object data)
    {
        hideLoading();
        // reqType 101 (single row) shows a message box; reqType 102 (clear-all chain) shows a
        // toast, and the chain stops on failure.
        if(!success)
        {
            if(reqType == 101)
            {
                showMessageBox(handleMsg, true);
            }
            else if(reqType == 102)
            {
                showLongOrShortToast(handleMsg);
            }
        }
        else
        {
            // data is the FoodInfo passed when the request was made, handed back for the follow-up
            // step.
            runOnUiThread(()->onDouyinCancelResult(reqType, handleMsg, data));
        }
    }

    @Override
    public void cancelDyCouponCallback(String orderUniqueNo, boolean success, String handleMsg, boolean refreshToken, int reqType)
    {

    }

    @Override
    public void consumeDyCouponCallback(DouyinVerifyResponse response, String dogNo, List<String> codeList, String orderId, List<DouyinCouponItem> DyCouponList, String OrderPayUniqueFlowNo, boolean refreshToken, String handlerMsg, boolean success, int reqType)
    {

    }

    @Override
    public void getDyCouponInfoCallback(DouyinPrepareResponse response, String dogNo, String couponCode, String couponTitle, boolean refreshToken, String handlerMsg)
    {

    }

    @Override
    public void cancelMtCouponCallback(String orderUniqueNo, String couponFlowNo, boolean success, String handleMsg, boolean refreshToken, int reqType, Object data)
    {
        // Loading is hidden before the result is checked, so a following request shows its own
        // loading again.
        hideLoading();
        if(!success)
        {
            if(reqType == 101)
            {
                showMessageBox(handleMsg, true);
            }
            else if(reqType == 102)
            {
                showLongOrShortToast(handleMsg);
            }
        }
        else
        {
            // couponFlowNo identifies the coupon just cancelled, so it can be removed from the
            // row.
            runOnUiThread(()->onMeituanCancelResult(reqType, handleMsg, data, couponFlowNo));
        }
    }

    @Override
    public void consumeMtCouponCallback(MeituanCouponConsume response, String dogNo, String pos, String orderUniqueFlowNo, List<MeituanCouponItem> mtCouponItems, boolean refreshToken, String handlerMsg, boolean success, int reqType)
    {

    }

    @Override
    public void getMtCouponInfoCallback(MeituanCouponPrepare response, String dogNo, String couponCode, boolean refreshToken, String handlerMsg)
    {

    }

    /*
    取消美团券完毕后
     */
    private void onMeituanCancelResult(int reqType, String handlerMsg, Object data, String couponFlowNo)
    {
        // Single-row flow: drop one unit and the cancelled coupon, redraw, then cancel the row's
        // next Meituan coupon; the chain stops when the list has no entry left.
        if(reqType == 101)
        {
            showLongOrShortToast(handlerMsg);
            FoodInfo info = (FoodInfo)data;
            removeCouponSaleQty(info, 1, couponFlowNo);
            refreshOrderList(true);
            cancelMeituanCoupons(info.MtCouponList, info, reqType);
        }
        else if(reqType == 102)
        {
            // Clear-all flow: after one coupon is dropped, the whole clear is rerun to find the
            // next coupon row.
            showLongOrShortToast(handlerMsg);
            //取消成功后重新判断其余券商品并继续取消
            removeCouponSaleQty((FoodInfo)data, 1, couponFlowNo);

            cancelCouponOrders();
        }
    }

    /*
    取消抖音券完毕后
     */
    private void onDouyinCancelResult(int reqType, String handlerMsg, Object data)
    {
        // A Douyin batch cancel covers every coupon of the row, so the whole row is deleted with
        // gift handling.
        if(reqType == 101)
        {
            showLongOrShortToast(handlerMsg);
            deleteOrderItem((FoodInfo)data);
        }
        else if(reqType == 102)
        {
            showLongOrShortToast(handlerMsg);
            FoodInfo info = (FoodInfo)data;
            // In the clear-all flow the row is removed by signature without gift handling and
            // without a redraw here; the rerun of cancelCouponOrders redraws when the list ends up
            // empty.
            application.getOrderManager().deleteOrderFromOrderListBySameSignature(info);

            cancelCouponOrders();
        }
    }

    private void removeCouponSaleQty(FoodInfo info, double qty, String couponCode)
    {
        info.removeMtCouponList(couponCode);
        // Subtracts the absolute value, e.g. SaleQty 3 with qty 1 or -1 becomes 2.
        application.getOrderManager().changeOrderSaleQty(info, info.SaleQty - (Math.abs(qty)));
    }

    /*
    清空非券商品后逐一取消券商品，无券商品时清空订单
     */
    private void cancelCouponOrders()
    {
        // Non-coupon rows are cleared first. The first coupon row then gets a cancel request with
        // reqType 102. Every successful cancel re-enters this method, which rereads the coupon
        // rows. Once none are left, the whole order is cleared.
        clearOrderListWithoutCoupon();

        // Reread on every pass, so rows removed by earlier successful cancels are no longer found.
        ArrayList<FoodInfo> couponOrders = application.getOrderManager().getCouponOrderList();
        if(!couponOrders.isEmpty())
        {
            for(FoodInfo order : couponOrders)
            {
                if(order.DyCouponList != null && !order.DyCouponList.isEmpty())
                {
                    // Only one request runs at a time; its success callback calls back into this
                    // method for the next row.
                    batchCancelDouyinCoupons(order.DyCouponList, order, 102);
                    break;
                }
                else if(order.MtCouponList != null && !order.MtCouponList.isEmpty())
                {
                    cancelMeituanCoupons(order.MtCouponList, order, 102);
                    break;
                }
            }
        }
        else
        {
            // No coupon rows are left, so the rest of the order is cleared and every view
            // refreshed.
            clearOrderListAndRefresh();
        }
    }

    @Override
    public void sendOrderCallback(boolean success, String handlerMsg, boolean needPaiPaoNo, MenuClientSetting menuClientSetting, String printString)
    {
        //无论成功与否都是恢复UI
        runOnUiThread(()->onSendOrderResult(success, handlerMsg, menuClientSetting, printString, needPaiPaoNo));
    }

    @Override
    public void submitOrderPackCallback(boolean accepted, String handlerMsg, OrderPay oderPay, SubmitOrderPackResult result)
    {

    }

    @Override
    public void getPayInfoCallback(boolean accepted, String handlerMsg, PayAmounts payAmounts, String payKey)
    {

    }

    @Override
    public void finishBillStepPayCallback(boolean repeatCall, boolean success, String msg)
    {

    }

    @Override
    public void sendOrderNeedPaiHao()
    {
        // The presenter asks for a number; the prompt runs on the UI thread and its answer comes
        // back as request 18.
        runOnUiThread(this::showPaiHaoPrompt);
    }

    /*
    发送订单成功后的收尾处理：快餐模式进入账单页，否则清空订单并打印或结算
     */
    private void finishOrderAndPrint()
    {
        // In KuaiCan mode the order is left in place and the bill screen opens with the order's
        // unique flow number.
        if(getAppConfig().isKuaiCanMode())
        {
            TableBillKCActivity.actionStartForResult(this, application.getOrderManager().getUniqueFlowNo(), 0);
        }
        else
        {
            // The local order is finished before printing or billing, and the whole screen is
            // redrawn empty.
            application.getOrderManager().finishOrderList();
            refreshTasteCloud();
            refreshTable();
            refreshOrderList(true);
            refreshPrintState();

            showToastOrMsgBox(R.string.dcddcg);

            // Quick confirm-and-pay goes straight to loading the table's bills for settlement.
            if(getAppConfig().isJiuLouMode() && getAppConfig().JiuLouQuickConfirmAndPay)
            {
                loadBillList();
            }
            else
            {//普通餐厅
                // Prints only with the local printer enabled, non-blank print text from the send,
                // and order-pack printing not turned off; otherwise it goes home.
                if(getAppConfig().useLocalPrinter() && !StringUtils.isNullOrTrimEmpty(printContent) && !getAppConfig().notPrintOrderPack())
                {
                    // Copies and tail blank lines come from config; request 216 leads to
                    // onPayFinish.
                    printReceiptOnAllDevices(this, printContent, getAppConfig().getPrtBillCount(), getAppConfig().PrtTailBlankLines, 216);
                }
                else
                {
                    //退出目前order界面，进入首页
                    FWYZLApplication.navToHomeOnRoot(this);
                }
            }
        }
    }

    /*
    发送订单结果的UI处理
     */
    private void onSendOrderResult(boolean success, String handlerMsg, MenuClientSetting menuClientSetting, String printString, boolean needPaiHao)
    {
        // Loading is hidden first so a failure leaves the screen usable.
        hideLoading();
        if(!success)
        {
            showLongOrShortToast(handlerMsg);
            return;
        }

        // Stored before any branch so finishOrderAndPrint can read printContent either now or
        // after the message box closes.
        this.menuClientSetting = menuClientSetting;
        this.printContent = printString;

        //是否弹框
        if(needPaiHao)
        {
            // The box uses request 17, so finishing waits until the user closes it.
            showMessageBox(handlerMsg, false, false, 0, 17);
        }
        else
        {
            finishOrderAndPrint();
        }
    }

    private void releaseOrderSender()
    {
        if(orderSendPresenter != null)
            orderSendPresenter.onDestroy();
    }

    private void ensureOrderSender()
    {
        // Lazy creation; calling it again keeps the existing presenter.
        if(orderSendPresenter == null)
            orderSendPresenter = new OrderPresenterImpl(this, this, getAppConfig(), application.getOrderManager());
    }

    private void batchCancelDouyinCoupons(List<DouyinCouponItem> couponItems, FoodInfo order, int reqType)
    {
        // Without a presenter no request is sent and no loading is shown.
        if(douyinCouponPresenter == null) return;
        List<String> verifyIdList = new ArrayList<>();
        List<String> certificateIdList = new ArrayList<>();
        List<String> payUUIds = new ArrayList<>();
        String orderId = StringUtils.emptyString();
        // The three id lists stay index-aligned per coupon; orderId ends as the last coupon's
        // orderId, or empty for an empty list.
        for(DouyinCouponItem couponItem : couponItems)
        {
            verifyIdList.add(couponItem.verifyId);
            certificateIdList.add(couponItem.certificateId);
            payUUIds.add(couponItem.orderPayUniqueFlowNo);
            orderId = couponItem.orderId;
        }
        showLoading();
        douyinCouponPresenter.batchCancelDyCoupon(application.getDatabase(), getAppConfig().DogNo, payUUIds, orderId, verifyIdList, certificateIdList, true, reqType, order);
    }

    private void cancelMeituanCoupons(List<MeituanCouponItem> couponItems, FoodInfo order, int reqType)
    {
        if(meituanCouponPresenter == null) return;
        //需要递归取消，每次只取消第一张
        showLoading();
        // Only the first coupon is sent; each success callback removes it and calls this again for
        // the next one.
        Iterator<MeituanCouponItem> iterator = couponItems.iterator();
        if(iterator.hasNext())
        {
            MeituanCouponItem couponItem = iterator.next();
            meituanCouponPresenter.cancelMtCoupon(getFWYZLApplication().getDatabase(), getAppConfig().DogNo, couponItem.orderPayUniqueFlowNo, couponItem.couponCode, true, reqType, order);
        }
    }

    protected void createDouyinPresenter()
    {
        douyinCouponPresenter = new DouyinCouponPresenterImpl(this, this);
    }

    protected void createMeituanPresenter()
    {
        meituanCouponPresenter = new MeituanCouponPresenterImpl(this, this);
    }

    protected void releaseDouyinPresenter()
    {
        if(douyinCouponPresenter != null)
            douyinCouponPresenter.onDestroy();
    }

    protected void releaseMeituanPresenter()
    {
        if(meituanCouponPresenter != null)
            meituanCouponPresenter.onDestroy();
    }

    private void onEditItem(int position)
    {
        FoodInfo item = (FoodInfo)orderList.get(position);
        // Suit detail rows have no detail screen; others open it with request 11, which rereads
        // the list on return.
        if(item.IsSuitDetail) return;
        OrderDetailActivity.actionStartForResult(this, position, 11);
    }

    private void sendOrderWithAccount()
    {
        showLoading();
        // Sends with an empty number; if the presenter needs one it calls sendOrderNeedPaiHao.
        orderSendPresenter.sendOrder(retainState, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(), StringUtils.emptyString());
    }

    private void clearOrderListAndRefresh()
    {
        // Clears everything, then refreshes all views that show order state.
        application.getOrderManager().clearOrderList();
        refreshTasteCloud();
        refreshTable();
        refreshOrderList(true);
        refreshPrintState();
    }

    private void clearOrderListWithoutCoupon()
    {
        // The views are redrawn only when the order manager reports a change.
        boolean modifyPrintState = application.getOrderManager().clearOrderListWithoutCouponOrder();
        if(modifyPrintState)
        {
            refreshTasteCloud();
            refreshTable();
            refreshOrderList(true);
            refreshPrintState();
        }
    }

    /*
    提示是否确认清空订单
     */
    private void confirmClearOrder()
    {
        // The confirm answer returns as request 10, and OK starts cancelCouponOrders.
        showConfirm(R.string.clear_order_confirm_tip, 10);
    }

    private void openTableChoose()
    {
        // A locked table cannot be changed from here; only a message is shown.
        if(application.getOrderManager().isLockTable())
        {
            showToastOrMsgBox(R.string.forget_table);
        }
        else
        {
            PopTableChooseActivity.actionStartForResult(this, 0, REQ_TABLE_CHOOSE, true);
        }
    }

    private void showErrorMessage(String msg)
    {
        // Request 217 makes any close of this box go to the home screen.
        showMessageBox(msg, true, true, 5, 217);
    }


    private void editCusCount()
    {
        // Current guest count is passed for both values; the answer returns as REQ_CUSCOUNT.
        PopEditorActivity.actionStartForResult(this, getString(R.string.edit_table_cus_cnt), application.getOrderManager().getCusCount()+"", application.getOrderManager().getCusCount() + "", null, "int", REQ_CUSCOUNT);
    }

    private void refreshTable()
    {
        // Views and listeners are set up on the first call only; later calls just update the text.
        if(tableView == null)
        {
            RelativeLayout tableGroupLayout = (RelativeLayout)findViewById(R.id.table_group);
            tableView = (TextView)findViewById(R.id.table_no);
            tableLabelView = (TextView)findViewById(R.id.table_label);
            tableArrowView = (ImageView)findViewById(R.id.table_arrow);
            // KuaiCan mode hides the table group, so its views get no click listeners.
            if(getAppConfig().isKuaiCanMode())
            {
                tableLabelView.setText(getString(R.string.menpai));
                tableGroupLayout.setVisibility(View.GONE);
            }
            else
            {
                tableGroupLayout.setVisibility(View.VISIBLE);
                tableLabelView.setText(getString(R.string.tai_hao));
                tableView.setOnClickListener((v)-> openTableChoose());
                tableArrowView.setOnClickListener((v)-> openTableChoose());
            }
        }
        // Shows the no_set text when no table is known.
        tableView.setText(StringUtils.notNullString(application.getTableManager().getCurrTableNoAndName(), this.getString(R.string.no_set)));
    }

    private void refreshCusCount()
    {
        // Both the count text and its icon open the same editor.
        if(cusCountView == null)
        {
            cusCountView = findViewById(R.id.cus_cnt);
            cusCountIconView = findViewById(R.id.cus_cnt_edt);
            cusCountView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    editCusCount();
                }
            });
            cusCountIconView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    editCusCount();
                }
            });
        }
        // Locale.CHINA formatting prints plain ASCII digits whatever the device locale.
        cusCountView.setText(String.format(Locale.CHINA, "%d", application.getOrderManager().getCusCount()));
    }

    /*
    口味赋值
     */
    private void applyAdapterTasteQty(boolean byOKBtn, String val)
    {
        // Same rules as applyEditingTasteQty, but it updates a row-level taste and redraws the
        // list and total instead of the cloud.
        if(!byOKBtn) return;
        int newQty = StringUtils.parseToInt(val, currentTaste.SelectedQty);
        if(currentTaste.SelectedQty == newQty) return;
        currentTaste.SelectedQty = newQty;
        if(newQty < 0.0001)
        {
            currentTaste.setTasteChoosedAndQty(false);
        }
        else
        {
            currentTaste.IsSelected = true;
        }
        tasteTagView.setChoose(currentTaste.IsSelected);
        if(currentTaste.IsSelected && !currentTaste.MultiCheck)
        {
            //如果为单选则需要更新其他的
            for(CusTagTextView t : (List<CusTagTextView>)tasteTagViews)
            {
                t.setChoose(false);
            }
            for(TasteInfo t : (List<TasteInfo>)tasteInfos)
            {
                t.setTasteChoosedAndQty(false);
            }
        }
        // The adapter builds its tags from the TasteInfo state, so a redraw shows the changed
        // choices.
        orderListAdapter.notifyDataSetChanged();
        refreshTotalPrice();
    }

    private void onGuaDanClick()
    {
        // With food in the order, the button hangs it and clears the screen; with none, it opens
        // the list of hung orders as request 16.
        if(application.getOrderManager().checkHasOrderFood())
        {
            application.getOrderManager().saveOrderForGuaDan(application.getDatabase());
            refreshTasteCloud();
            refreshTable();
            refreshOrderList(true);
        }
        else
        {
            GuaDanActivity.actionStartForResult(this, 16);
        }
    }

    private void showPaiHaoPrompt()
    {
        hideLoading();
        // String editor with empty values; the answer comes back as request 18.
        PopEditorActivity.actionStartForResult(this, getString(R.string.input_table_tip), StringUtils.emptyString(), StringUtils.emptyString(), null, "string", 18);
    }

    private void sendOrderWithTableNo(String val)
    {
        // A blank number is refused with a hint, and nothing is sent.
        if(StringUtils.isNullOrTrimEmpty(val))
        {
            showLongToast(R.string.input_table_tip);
            return;
        }
        // The number is stored as the table number before the resend.
        application.getOrderManager().setTableNo(val);
        showLoading();
        orderSendPresenter.sendOrder(retainState, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(), val);
    }

    private void refreshOrderButton()
    {
        // The button text follows the same check as onGuaDanClick, so its label shows which action
        // a click will take.
        if(application.getOrderManager().checkHasOrderFood())
        {
            sendOrderButton.setText(getString(R.string.guadan));
        }
        else
        {
            sendOrderButton.setText(getString(R.string.done));
        }
    }

    /*
    刷新本单列表及合计
     */
    private void refreshOrderList(boolean needReCompile)
    {
        // false redraws from the current orderList, as after changes made inside it.
        if(needReCompile)
        {
            orderList = application.getOrderManager().getOrderListWithDetailsGroupByCat();
        }
        // Looked up lazily; refreshTotalPrice relies on this having run before it can show a
        // total.
        if(totalPriceView == null)
        {
            totalPriceView = findViewById(R.id.total_price);
            totalQtyView = findViewById(R.id.total_qty);
        }

        refreshOrderButton();
        // The adapter must exist, so initOrderListView has to run before the first call.
        orderListAdapter.updateDataSource(orderList);
        orderListAdapter.notifyDataSetChanged();
        totalPriceView.setText(application.getOrderManager().computeOrderListTotalPriceDesc());
        totalQtyView.setText(String.format(Locale.CHINA, "%s(%s)", getString(R.string.cart), application.getOrderManager().getOrderListTotalQtyDesc()));
    }

    private void refreshTasteCloud()
    {
        // Total price is updated first because taste choices can change it.
        ArrayList<TasteInfo> tastes = application.getOrderManager().getTasteList();
        refreshTotalPrice();
        if(tagSelectionHelper == null)
        {
            tasteCloudView = findViewById(R.id.taste_cloud_view);
            tagSelectionHelper = new TagSelectionHelper();
        }

        // The cloud is rebuilt from scratch on every call, so helper constraints and child views
        // are dropped together.
        tagSelectionHelper.clearAll();
        tasteCloudView.removeAllViews();
        if(tastes != null && !tastes.isEmpty()) {

            List<String> tags = new ArrayList<>();
            for(int i=0; i<tastes.size(); i++)
            {
                tags.add(tastes.get(i).nameWithPriceAndQty(getString(R.string.rmb_symbol)));
            }
            // The add tag is appended last, so child i matches tastes.get(i) for every taste.
            tags.add("    +    ");
            tasteCloudView.setTags(tags);
            int i = 0;
            for(TasteInfo info : tastes)
            {
                // Children are fetched by index after setTags has created them.
                CusTagTextView tagView = (CusTagTextView)tasteCloudView.getChildAt(i);
                if(tagView.isAddMoreTag()) continue;
                //默认不选中只需要设置勾选及颜色
                tagView.setChoose(info.IsSelected);
                tagView.setRequired(info.IsRequired);
                tagView.setManual(info.IsManual);
                tagSelectionHelper.addConstraintBetween(tagView, info);
                tasteCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position) {
                        // The tapped child is fetched again by the click position, which may be
                        // the trailing add tag.
                        CusTagTextView tagView = (CusTagTextView) tasteCloudView.getChildAt(position);
                        if (tagView.isAddMoreTag()) {
                            openTasteAddPage();
                            return;
                        }
                        tagSelectionHelper.notifyChanged(0, tagView, new TagSelectionAdapter.SelectionCallback<CusTagTextView, TasteInfo>() {

                            @Override
                            public void callback(TagSelectionAdapter adapter, CusTagTextView chooseTag, TasteInfo chooseItem, int flag, List<CusTagTextView> allTagViews, List<TasteInfo> allInfos, CusTagTextView child, TasteInfo item) {
                                //本口味数量设置
                                if(chooseItem.QuantityEnable)
                                {
                                    // Quantity-enabled tastes open the number editor instead of
                                    // toggling.
                                    onOrderTasteQtyChanged(chooseTag, chooseItem, allTagViews, allInfos);
                                }
                                else
                                {
                                    //口味处理
                                    chooseTag.setChoose(!chooseTag.isChoose());
                                    chooseItem.setTasteChoosedAndQty(!chooseItem.IsSelected);
                                    //单选时取消其他口味的选中
                                    if(chooseItem.IsSelected && !chooseItem.MultiCheck)
                                    {
                                        for(CusTagTextView t : allTagViews)
                                        {
                                            t.setChoose(false);
                                        }
                                        for(TasteInfo t : allInfos)
                                        {
                                            t.setTasteChoosedAndQty(false);
                                        }
                                    }
                                    // Rebuilt through post so the views are replaced after the
                                    // current click handling has finished.
                                    tasteCloudView.post(() -> refreshTasteCloud());
                                }
                            }
                        });
                    }
                });
                i++;
            }
        }else
        {
            // With no tastes only the add tag is shown, and tapping it opens the taste screen with
            // REQ_TASTE_ADD.
            List<String> tags = new ArrayList<>();
            tags.add("    +    ");
            tasteCloudView.setTags(tags);
            tasteCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    CusTagTextView tagView = (CusTagTextView) tasteCloudView.getChildAt(position);
                    if (tagView.isAddMoreTag()) {
                        openTasteAddPage();
                        return;
                    }
                }
            });
        }
    }

    private void onPayFinish(boolean paySuccess)
    {
        // In quick confirm-and-pay mode printing is followed by loading the bills; otherwise both
        // outcomes go home, a failure after a notice.
        if(getAppConfig().isJiuLouMode() && getAppConfig().JiuLouQuickConfirmAndPay) {
            loadBillList();
        }else
        {
            if(paySuccess)
            {
                FWYZLApplication.navToHomeOnRoot(this);
            }
            else
            {
                showToastOrMsgBox(R.string.pay_has_cancel);
                FWYZLApplication.navToHomeOnRoot(this);
            }
        }
    }

    private void confirmPay()
    {
        // Both modes confirm with request 15, which sends the order; only the prompt text differs.
        if(getAppConfig().isJiuLouMode() && getAppConfig().JiuLouQuickConfirmAndPay)
        {
            //此处增加提示创建订单信息
            showConfirm(R.string.total_order_finish_tip, 15);
        }
        else
        {
            showConfirm(R.string.total_order_finish_and_pay_tip, 15);
        }
    }

    private void refreshPrintState()
    {
        // Checked in this order; if none of the three states holds, the button keeps its previous
        // look.
        if(application.getOrderManager().isBuChu())
        {
            printStateButton.setText(getString(R.string.bu_chu));
            printStateButton.setBackground(getResources().getDrawable(R.drawable.rect_blue_bg));
        }
        else if(application.getOrderManager().isDengJiao())
        {
            printStateButton.setText(getString(R.string.deng_jiao));
            printStateButton.setBackground(getResources().getDrawable(R.drawable.rect_red_bg));
        }
        else if(application.getOrderManager().isJiQi())
        {
            printStateButton.setText(getString(R.string.ji_qi));
            printStateButton.setBackground(getResources().getDrawable(R.drawable.rect_orange_bg));
        }
    }

    /*
    拉取账单列表，随后取结算信息
     */
    private void loadBillList()
    {
        // Loading stays visible across both bill requests and is hidden by whichever callback ends
        // the chain.
        showLoading();
        // getBillListCallback calls loadBillPaymentInfo, which uses billPresenter, so the
        // presenter must exist from this point on.
        ensureBillPresenter();
        //传递必要信息-桌码等
        billPresenter.getBillList(retainState, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), application.getTableManager().getCurrTableNo(), StringUtils.emptyString());
    }

    /*
    根据会签单进行取结算信息
     */
    private void loadBillPaymentInfo()
    {
        //传递必要信息-桌码等
        billPresenter.getBillPaymentInfo(retainState, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), application.getTableManager().getCurrTableNo(), StringUtils.emptyString());
    }

    @Override
    public void getBillListCallback(boolean refreshToken, boolean accepted, boolean success, String handleMsg, String startTime, String endTime, String printTemplate, String payTypeList, List<BillItem> billList, String sessionId, String consumerInfo, String pangDingFoods, double incomeSum)
    {
        // Here an accepted flag is treated like a failure: it shows the message in the error box,
        // whose close goes home.
        if(accepted)
        {
            hideLoading();
            showErrorMessage(handleMsg);
            return;
        }
        if(!success)
        {
            hideLoading();
            showErrorMessage(handleMsg);
            return;
        }
        this.billList = billList;
        this.pangDingFoods = pangDingFoods;
        // The second request starts only after bills and pangDingFoods are stored.
        loadBillPaymentInfo();
    }

    @Override
    public void getBillPaymentInfoCallback(boolean accepted, boolean success, String handleMsg, boolean refreshToken, PayAmounts payment)
    {
        // Ends the bill chain, so loading is hidden on every outcome.
        hideLoading();
        if(accepted)
        {
            showErrorMessage(handleMsg);
            return;
        }
        if(!success || payment == null)
        {
            showErrorMessage(handleMsg);
            return;
        }
        this.payAmounts = payment;
        // checkAndPay runs on the UI thread because it may open dialogs or a screen.
        runOnUiThread(this::onBillPaymentInfoReady);
    }

    private void onBillPaymentInfoReady()
    {
        checkAndPay();
    }

    private void checkAndPay()
    {
        if(billList == null)
        {
            showErrorMessage(getString(R.string.bill_list_empty_tip));
            return;
        }
        if(payAmounts == null)
        {
            showErrorMessage(getString(R.string.pay_amount_info_empty_tip));
            return;
        }
        // With no bills the cashier opens only if payAmounts reports an amount to pay; any
        // non-empty bill list opens it directly.
        if(billList.isEmpty())
        {
            if(payAmounts.needPay())
            {
                openCashier();
            }
            else
            {
                showErrorMessage(getString(R.string.total_money_lte_zero_tip));
            }
        }
        else
        {
            openCashier();
        }
    }

    private void releaseBillPresenter()
    {
        if(billPresenter != null)
            billPresenter.onDestroy();
    }

    private void ensureBillPresenter()
    {
        if(billPresenter == null)
        {
            billPresenter = new BillQueryService(this, this, getAppConfig());
        }
    }

    private void openCashier()
    {
        // A missing cashier is allowed; a cashier without pay-bill rights gets an error and then
        // goes home.
        if(application.getLoginUser().getCashier() != null && !application.getLoginUser().getCashier().hasPayBillAuth())
        {
            showErrorMessage(getString(R.string.no_payment_auth_tip));
            return;
        }
        // The shared pay context is filled before the cashier desk opens so that screen can read
        // it; StepPay false marks one full payment.
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().setPaymentInfo(payAmounts);
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().BillList = billList;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().StepPay = false;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PangDingFoods = pangDingFoods;
        // The result comes back as request 218, where only a cancel leaves to home.
        CashierDeskActivity.actionStartForResult(this, 218);
    }
}
