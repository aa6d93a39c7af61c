/*
 * A quick-order menu screen that loads categorised foods, shows them in a searchable sticky-header
 * list and lets the user add or remove items from the shared order. Loaded categories are
 * flattened into allFoods, and filterFoodList copies either all of them or the search matches into
 * displayedFoods. That same list is handed to FoodListAdapter, so positions reported by the
 * adapter's callbacks index directly into displayedFoods. Quantity changes go through base-class
 * order methods, and the bottom bar is then refreshed from the application's order manager.
 * onCreate wires views and the search watcher before building the list and requesting foods, and
 * onDestroy unregisters from EventBus and releases the services started there.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.MenuBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import adapter.FoodListAdapter;
import app.server.PayAmounts;
import app.util2.StringUtils;
import pay.mvp.BillView;

import org.greenrobot.eventbus.EventBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 快餐模式Activity类
 */
public class MenuSimpleActivity extends MenuBaseActivity implements BillView {
    /**
     * Tapping this view or totalPriceView opens or closes the cart panel.
     */
    private TextView orderQtyView;
    private TextView totalPriceView;
    private TextView orderButton;
    private StickyListHeadersListView foodListView;
    private FoodListAdapter foodAdapter;
    private EditText searchEditText;
    private TextWatcher searchTextWatcher;
    private TextView emptyHintView;
    /**
     * Foods of every loaded category, appended in category order; the source that every search
     * filters.
     */
    private final List allFoods = new ArrayList();
    /**
     * The subset currently shown; the adapter gets this list, so its callback positions are
     * indices into it.
     */
    private final List displayedFoods = new ArrayList();
    /**
     * Maps a category's No to its CateWithFood and is passed to the adapter with the displayed
     * list; a repeated No keeps the last category.
     */
    private final HashMap foodCateMap = new HashMap();

    /**
     * Adds one unit of the shown food and pulses the quantity badge to 1.8x scale for 100 ms.
     * Selecting the search text makes the next typed query replace the old one.
     */
    private void addFoodItemAt(int position) {
        this.addFoodOnce((FoodInfo)this.displayedFoods.get(position));
        this.scaleAnimateToView(1.8F, 100L, this.orderQtyView);
        this.searchEditText.selectAll();
    }

    /**
     * Hands the food at this position to the base class's selectFood for a quantity change.
     */
    private void changeFoodQty(int position) {
        FoodInfo foodInfo = (FoodInfo)this.displayedFoods.get(position);
        this.selectFood(foodInfo);
    }

    /**
     * Hides the cart first. With isKuaiCanMode and KuaiCanQuickConfirmAndPay both true, the order
     * is sent at once with no table; otherwise the order list opens with request code 0.
     */
    private void confirmOrder() {
        this.hideCartPanel();
        if (this.getAppConfig().isKuaiCanMode() && this.getAppConfig().KuaiCanQuickConfirmAndPay) {
            this.sendOrderNoTable();
        } else {
            OrderListActivity.actionStartForResult(this, 0);
        }
    }

    /**
     * The null check keeps repeated calls from attaching a second scroll listener or adapter.
     */
    private void initListView() {
        if (this.foodListView == null) {
            this.foodListView = (StickyListHeadersListView)this.findViewById(R.id.list_view);
            this.foodListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only a fling hides the keyboard; idle and touch scrolling leave it open.
                    switch(scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        default:
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            MenuSimpleActivity.this.hideKeyboard();
                    }

                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            this.foodAdapter = new FoodListAdapter(this, this.application, new FoodListAdapter.OnFoodChangeListener() {
                public void onAdd(int position) {
                    MenuSimpleActivity.this.addFoodItemAt(position);
                }

                public void onChange(int position) {
                    MenuSimpleActivity.this.changeFoodQty(position);
                }

                public void onRemove(int position) {
                    MenuSimpleActivity.this.removeFoodItemAt(position);
                }
            });
            this.foodListView.setAdapter(this.foodAdapter);
        }

    }

    /**
     * Runs on the UI thread. A success flag with a null list is handled as a failure. Failure text
     * is the fail string followed by errMsg in parentheses. On success the filter reapplies any
     * text typed during loading.
     */
    private void onFoodListLoaded(boolean success, List list, String errMsg) {
        if (success && list != null) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                CateWithFood cateAndFood = (CateWithFood)iterator.next();
                this.foodCateMap.put(cateAndFood.No, cateAndFood);
                this.allFoods.addAll(cateAndFood.FoodList);
            }

            this.filterFoodList();
        } else {
            this.showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", this.getString(R.string._GET_FOOD_LIST_FAIL), errMsg));
        }

    }

    /**
     * Removes one unit by matching the food's FoodNo, then gives the same badge pulse and text
     * selection as adding.
     */
    private void removeFoodItemAt(int position) {
        FoodInfo foodInfo = (FoodInfo)this.displayedFoods.get(position);
        this.decreaseFoodByNo(foodInfo.FoodNo);
        this.scaleAnimateToView(1.8F, 100L, this.orderQtyView);
        this.searchEditText.selectAll();
    }

    /**
     * Only the quick-confirm mode shows a running total, prefixed by the total-price title.
     * Notifying the food adapter redraws the per-row quantities.
     */
    private void refreshOrderSummary2() {
        if (this.getAppConfig().isKuaiCanMode() && this.getAppConfig().KuaiCanQuickConfirmAndPay) {
            this.totalPriceView.setText(String.format("%s%s", this.getString(R.string.title_total_price), this.application.getOrderManager().computeOrderListTotalPriceDesc()));
        }

        this.orderQtyView.setText(this.application.getOrderManager().getOrderListTotalQtyDesc());
        this.foodAdapter.notifyDataSetChanged();
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, MenuSimpleActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    /**
     * While the order holds food, back is refused and a confirmation with id 13 is shown instead.
     * The toolbar's navigation button repeats this check.
     */
    protected boolean isBackAllowed() {
        if (this.application.getOrderManager().checkHasOrderFood()) {
            this.showConfirm(R.string._CONFIRM_EXIT_KUAI_CAN, 13);
            return false;
        } else {
            return true;
        }
    }

    public void getBillPaymentInfoCallback(boolean success, boolean hasSell, String errMsg, boolean balanceEnough, PayAmounts payAmounts) {
    }

    /**
     * The base class handles the result first, then the list update is posted to the UI thread
     * because it touches views.
     */
    public void getFoodListCallback(final boolean success, final String errMsg, final List<CateWithFood> cateAndFoodList) {
        super.getFoodListCallback(success, errMsg, cateAndFoodList);
        this.runOnUiThread(new Runnable() {
            public void run() {
                MenuSimpleActivity.this.onFoodListLoaded(success, cateAndFoodList, errMsg);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_menu_simple);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        this.orderQtyView = (TextView)this.findViewById(R.id.text_view_order_qty);
        this.totalPriceView = (TextView)this.findViewById(R.id.text_view_order_price);
        this.orderButton = (TextView)this.findViewById(R.id.button_order);
        this.orderButton.setOnClickListener(this::onOrderButtonClick);
        this.orderQtyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuSimpleActivity.this.initCartView();
                MenuSimpleActivity.this.toggleCartPanel();
            }
        });
        this.totalPriceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuSimpleActivity.this.initCartView();
                MenuSimpleActivity.this.toggleCartPanel();
            }
        });
        View btnDone;
        // In quick-confirm mode the price view shows the total in yellow and the button reads cash
        // pay. Otherwise the price view is a smaller label and the button submits.
        if (this.getAppConfig().isKuaiCanMode() && this.getAppConfig().KuaiCanQuickConfirmAndPay) {
            this.totalPriceView.setTextSize(18.0F);
            this.totalPriceView.setText(this.application.getOrderManager().computeOrderListTotalPriceDesc());
            this.totalPriceView.setTextColor(this.getResources().getColor(R.color.yellow));
            this.orderButton.setBackground(this.getResources().getDrawable(R.drawable.bg_orange_conner2));
            this.orderButton.setText(this.getString(R.string._CASH_PAY));
        } else {
            this.totalPriceView.setTextSize(14.0F);
            this.totalPriceView.setText(this.getString(R.string._CHECK_GOODS));
            this.totalPriceView.setTextColor(this.getResources().getColor(R.color.color6));
            this.orderButton.setBackground(this.getResources().getDrawable(R.drawable.bg_blue_conner));
            this.orderButton.setText(this.getString(R.string._SUBMIT));
        }

        this.setupToolbar(null).setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MenuSimpleActivity.this.application.getOrderManager().checkHasOrderFood()) {
                    MenuSimpleActivity.this.showConfirm(R.string._CONFIRM_EXIT_KUAI_CAN, 13);
                } else {
                    MenuSimpleActivity.this.finish();
                }

            }
        });
        this.searchEditText = (EditText)this.findViewById(R.id.search_text);
        this.emptyHintView = (TextView)this.findViewById(R.id.text_view_empty_hint);
        btnDone = this.findViewById(R.id.button_done);
        // The done button, which starts coupon-source selection, is shown only when retainState is
        // set.
        btnDone.setVisibility(this.retainState ? View.VISIBLE : View.INVISIBLE);
        btnDone.setOnClickListener(this::onSubmitClick);
        btnDone.setVisibility(this.retainState ? View.VISIBLE : View.INVISIBLE);
        this.findViewById(R.id.button_clear_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The watcher is detached while clearing so the text change does not filter too.
                // The explicit call below then filters once.
                MenuSimpleActivity.this.searchEditText.removeTextChangedListener(MenuSimpleActivity.this.searchTextWatcher);
                MenuSimpleActivity.this.searchEditText.setText(StringUtils.emptyString());
                MenuSimpleActivity.this.searchEditText.addTextChangedListener(MenuSimpleActivity.this.searchTextWatcher);
                MenuSimpleActivity.this.filterFoodList();
            }
        });
        // Every edit refilters. This includes a typed newline, which filterFoodList treats as a
        // confirmed search.
        this.searchTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                MenuSimpleActivity.this.filterFoodList();
            }
        };
        this.searchEditText.addTextChangedListener(this.searchTextWatcher);
        // Services are set up before the food list is requested, since loadFoodList depends on
        // them being ready.
        this.initOrderService();
        this.initDouyinService();
        this.initMeituanService();
        this.initListView();
        this.getFoodService();
        this.loadFoodList();
        this.searchEditText.requestFocus();
    }

    private void onOrderButtonClick(View view) {
        this.confirmOrder();
    }

    private void onSubmitClick(View view) {
        this.chooseCouponSource();
    }

    /**
     * Shows every food for blank input, otherwise the case-insensitive matches. It also handles a
     * trailing newline as a confirmed search.
     */
    private void filterFoodList() {
        String text = this.searchEditText.getText().toString();
        boolean searchPressed = false;
        // Whitespace-only text counts as blank. Spaces are erased with the watcher detached,
        // because setText would otherwise call this method again.
        if (StringUtils.isNullOrTrimEmpty(text)) {
            if (!this.searchEditText.getText().toString().isEmpty()) {
                this.searchEditText.removeTextChangedListener(this.searchTextWatcher);
                this.searchEditText.setText(StringUtils.emptyString());
                this.searchEditText.addTextChangedListener(this.searchTextWatcher);
            }

            this.displayedFoods.clear();
            this.displayedFoods.addAll(this.allFoods);
            if (this.displayedFoods.isEmpty()) {
                this.emptyHintView.setVisibility(View.VISIBLE);
            } else {
                this.emptyHintView.setVisibility(View.INVISIBLE);
            }

            // The adapter always receives the displayedFoods instance, so later index lookups in
            // the callbacks stay in step with the rows.
            this.foodAdapter.updateDataSource(this.displayedFoods, this.foodCateMap);
            this.foodAdapter.notifyDataSetChanged();
        } else {
            // A trailing newline confirms the search: strip it and act on the result
            if (text.charAt(text.length() - 1) == '\n') {
                text = text.substring(0, text.length() - 1);
                // The watcher is removed before rewriting the text without the newline so
                // filtering is not re-entered. The cursor is then moved to the end.
                this.searchEditText.removeTextChangedListener(this.searchTextWatcher);
                this.searchEditText.setText(text);
                EditText editText = this.searchEditText;
                editText.setSelection(editText.getText().length());
                this.searchEditText.addTextChangedListener(this.searchTextWatcher);
                searchPressed = true;
            }

            // A food matches if the lowercased query occurs in its FoodNo, FoodName or SpellName,
            // checked in that order. The else-if chain adds each food at most once.
            String lowerCaseText = text.toLowerCase();
            this.displayedFoods.clear();
            Iterator iterator = this.allFoods.iterator();

            while(iterator.hasNext()) {
                FoodInfo foodInfo = (FoodInfo)iterator.next();
                if (StringUtils.notNullString(foodInfo.FoodNo).toLowerCase().contains(lowerCaseText)) {
                    this.displayedFoods.add(foodInfo);
                } else if (StringUtils.notNullString(foodInfo.FoodName).toLowerCase().contains(lowerCaseText)) {
                    this.displayedFoods.add(foodInfo);
                } else if (StringUtils.notNullString(foodInfo.SpellName).toLowerCase().contains(lowerCaseText)) {
                    this.displayedFoods.add(foodInfo);
                }
            }

            // The no-result toast appears only for a confirmed search; the text is selected so the
            // next input replaces it.
            if (this.displayedFoods.isEmpty()) {
                this.emptyHintView.setVisibility(View.VISIBLE);
                if (searchPressed) {
                    this.searchEditText.selectAll();
                    this.showLongOrShortToast(this.getString(R.string._NO_RELATED_RESULT));
                }
            } else {
                this.emptyHintView.setVisibility(View.INVISIBLE);
            }

            // A confirmed search with exactly one match adds that food directly. For example,
            // typing "12" then a newline, with a single food whose number contains "12", adds one
            // unit and selects the text.
            if (searchPressed && this.displayedFoods.size() == 1) {
                this.addFoodItemAt(0);
            }

            this.foodAdapter.updateDataSource(this.displayedFoods, this.foodCateMap);
            this.foodAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Releases what onCreate set up, after the base class's own teardown.
     */
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.releaseFoodService();
        this.releaseDouyinService();
        this.releaseMeituanService();
        this.releaseOrderService();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the bar whenever the screen becomes visible, so order changes made on other
     * screens appear.
     */
    protected void onStart() {
        super.onStart();
        this.refreshOrderSummary2();
    }

    /**
     * Besides the bar, this reloads the cart panel's adapter with the order lines without details.
     */
    protected void refreshOrderView() {
        if (this.getAppConfig().isKuaiCanMode() && this.getAppConfig().KuaiCanQuickConfirmAndPay) {
            this.totalPriceView.setText(String.format("%s%s", this.getString(R.string.title_total_price), this.application.getOrderManager().computeOrderListTotalPriceDesc()));
        }

        this.orderQtyView.setText(this.application.getOrderManager().getOrderListTotalQtyDesc());
        this.menuAdapter.updateDataSource(this.application.getOrderManager().getOrderListWithoutDetails());
        this.menuAdapter.notifyDataSetChanged();
    }

    /**
     * Both base-class hooks redirect to the same summary refresh.
     */
    protected void refreshOrderSummary() {
        this.refreshOrderSummary2();
    }

    protected void onOrderChanged(boolean hasFoodQtyForOrder) {
        this.refreshOrderSummary2();
    }

    public void finishBillStepPayCallback(boolean success, boolean hasSell, String errMsg) {
    }
}
