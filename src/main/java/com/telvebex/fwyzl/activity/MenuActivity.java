package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.MenuHomeBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import adapter.FoodListAdapter;
import app.order.ui.CateFoodSelectAdapter;
import app.server.PayAmounts;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 点菜：categories on the left, their foods on the right under sticky category headers, the cart
 * below. In fast-food mode this is the home of ordering, so the toolbar opens the drawer.
 */
public class MenuActivity extends MenuHomeBaseActivity {

    /** Handled by MenuBaseActivity: clear the order and leave. */
    private static final int RQ_ClearOrderListAndFinish = 13;

    private TextView titleView;
    private TextView orderQtyView;
    private TextView totalPriceView;
    private CateFoodSelectAdapter cateAdapter;
    private FoodListAdapter foodAdapter;
    private StickyListHeadersListView foodListView;
    private final List<Object> cateList = new ArrayList<>();
    private final List<FoodInfo> foodList = new ArrayList<>();
    private final HashMap<String, CateWithFood> foodCateMap = new HashMap<>();

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, MenuActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        titleView = findViewById(R.id.menu_title);
        orderQtyView = findViewById(R.id.text_view_order_qty);
        totalPriceView = findViewById(R.id.text_view_order_price);

        Toolbar toolbar = setupToolbar(null);
        toolbar.setNavigationOnClickListener(v -> {
            if (getAppConfig().isKuaiCanMode()) {
                shareSecondary();
            } else if (isBackAllowed()) {
                finish();
            }
        });
        startActionWith(null);
        sharePrimaryInfo();

        orderQtyView.setOnClickListener(v -> {
            initCartView();
            toggleCartPanel();
        });
        findViewById(R.id.button_order).setOnClickListener(v -> confirmOrder());

        RecyclerView cateView = findViewById(R.id.cate_list);
        cateView.setLayoutManager(new LinearLayoutManager(this));
        cateAdapter = new CateFoodSelectAdapter(this, this::selectCate);
        cateAdapter.updateDataSource(cateList);
        cateView.setAdapter(cateAdapter);

        foodListView = findViewById(R.id.list_view);
        foodAdapter = new FoodListAdapter(this, application, new FoodListAdapter.OnFoodChangeListener() {
            @Override
            public void onAdd(int position) {
                addFoodOnce(foodList.get(position));
            }

            @Override
            public void onChange(int position) {
                selectFood(foodList.get(position));
            }

            @Override
            public void onRemove(int position) {
                decreaseFoodByNo(foodList.get(position).FoodNo);
            }
        });
        foodAdapter.updateDataSource(foodList, foodCateMap);
        foodListView.setAdapter(foodAdapter);

        initOrderService();
        getFoodService();
        loadFoodList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a table changed elsewhere shows up.
        titleView.setText(application.getTableManager().getCurrTableNoAndName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshOrderSummary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseFoodService();
        releaseOrderService();
    }

    /**
     * An order with food asks before leaving, and leaving clears it.
     */
    @Override
    protected boolean isBackAllowed() {
        if (application.getOrderManager().checkHasOrderFood()) {
            showConfirm(R.string._CONFIRM_EXIT_KUAI_CAN, RQ_ClearOrderListAndFinish);
            return false;
        }
        return true;
    }

    @Override
    public void getFoodListCallback(final boolean success, final String errMsg, final List<CateWithFood> list) {
        super.getFoodListCallback(success, errMsg, list);
        runOnUiThread(() -> onFoodListLoaded(success, errMsg, list));
    }

    private void onFoodListLoaded(boolean success, String errMsg, List<CateWithFood> list) {
        if (!success || list == null) {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", getString(R.string._GET_FOOD_LIST_FAIL), errMsg));
            return;
        }
        cateList.clear();
        foodList.clear();
        for (CateWithFood cate : list) {
            cateList.add(cate);
            foodCateMap.put(cate.No, cate);
            foodList.addAll(cate.FoodList);
        }
        cateAdapter.updateSelectedIndex(1, 0);
        cateAdapter.notifyDataSetChanged();
        foodAdapter.notifyDataSetChanged();
    }

    /** The food list jumps to the first food of the chosen category. */
    private void selectCate(int position) {
        cateAdapter.updateSelectedIndex(1, position);
        cateAdapter.notifyDataSetChanged();
        for (int i = 0; i < foodList.size(); i++) {
            if (foodList.get(i).CurrCateClientIndex == position) {
                foodListView.setSelection(i);
                return;
            }
        }
    }

    /**
     * Quick pay in fast-food mode sends the order at once; otherwise the order list opens.
     */
    private void confirmOrder() {
        hideCartPanel();
        if (getAppConfig().isKuaiCanMode() && getAppConfig().KuaiCanQuickConfirmAndPay) {
            sendOrderNoTable();
        } else {
            OrderListActivity.actionStartForResult(this, 0);
        }
    }

    @Override
    protected void refreshOrderView() {
        refreshOrderSummary();
        menuAdapter.updateDataSource(application.getOrderManager().getOrderListWithoutDetails());
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshOrderSummary() {
        orderQtyView.setText(String.format("%s(%s)", getString(R.string.cart), application.getOrderManager().getOrderListTotalQtyDesc()));
        totalPriceView.setText(String.format("%s%s", getString(R.string.title_total_price), application.getOrderManager().computeOrderListTotalPriceDesc()));
        foodAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onOrderChanged(boolean caredQty) {
        refreshOrderSummary();
    }

    @Override
    public void getBillPaymentInfoCallback(boolean isFromLocal, boolean isFromCache, String billStatus, boolean isUnionOfflinePay, PayAmounts payAmounts) {
    }

    @Override
    public void finishBillStepPayCallback(boolean isFromLocal, boolean isFromCache, String content) {
    }
}
