/*
 * Edits one ordered dish, chosen by its index in the order manager's grouped order list. loadFood
 * resolves that index and onCreate wires the buttons. rebuildRows fills the OrderDetailAdapter
 * with a size grid, taste rows and set-meal rows. Sub-screens are started for result with request
 * codes 10 to 15, and onActivityResult sends each result back, mostly to rebuildRows. The quantity
 * is held in editedQty until confirm. confirm checks the quantity, the tastes, the set-group rules
 * and the taste requirements in turn, then writes the quantity to the order manager and finishes.
 * Back and toolbar navigation both run confirm.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodCatInfo;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FoodItemSize;
import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.AuthActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.PopEditSaleQtyActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.SuitChangeActivity;
import com.telvebex.fwyzl.activity.share.TasteAddActivity;
import com.telvebex.fwyzl.model.AdapterGridItemData;
import com.telvebex.fwyzl.model.FoodGiftData;
import com.telvebex.fwyzl.view.widget.CusTagTextView;

import food.view.FoodPresenter;
import food.view.FoodView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.trade.SpanTextBuilder;
import ui.OrderDetailAdapter;
import app.util2.NumberUtils;
import app.util2.StringUtils;

public class OrderDetailActivity extends BaseActivity implements FoodView {
    private TextView priceText;
    private TextView qtyText;
    private Button jiQiButton;
    private Button dengJiaoButton;
    private Button buChuButton;
    private Button zengSongButton;
    private RecyclerView recyclerView;
    private FoodInfo foodInfo;
    /**
     * Pending sale quantity. onCreate seeds it from SaleQty, only a request-13 result changes it,
     * and only confirm writes it to the order.
     */
    private double editedQty;
    private OrderDetailAdapter adapter;
    /**
     * Row-type tag given to addItemGridRowData for size rows. The grid click listener compares
     * against it so that only size cells react.
     */
    private final int sizeGridType = 2;
    private FoodPresenter presenter;


    /**
     * The taste being edited. onTasteQtyChanged stores it together with the next three fields
     * before starting the editor with code 15, and changeTasteQty reads them when the result comes
     * back.
     */
    private TasteInfo currentTaste;
    /**
     * Raw list of the tag views shown beside currentTaste; changeTasteQty casts it to
     * List<CusTagTextView>.
     */
    private List tagViews;
    /**
     * Raw list of the tastes shown beside currentTaste; changeTasteQty casts it to
     * List<TasteInfo>.
     */
    private List tastes;
    private CusTagTextView tasteTagView;

    /**
     * Applies the taste count typed in the request-15 editor. On a cancelled result (isok false)
     * it returns at once. When the parsed count equals the current one, nothing is touched and no
     * redraw happens.
     */
    private void changeTasteQty(boolean isok, String num) {
        if (!isok) {
            return;
        }
        // The current count is passed as the second argument. Example: SelectedQty 1 and num "3"
        // gives qty 3, which differs from 1, so the update below runs.
        int qty = StringUtils.parseToInt(num, currentTaste.SelectedQty);

        if (currentTaste.SelectedQty != qty) {

            currentTaste.SelectedQty = qty;
            // qty is an int, so this test holds for 0 and for any negative count. In that case the
            // taste is unselected through setTasteChoosedAndQty(false) instead of only setting the
            // flag.
            if (qty < 0.0001) {
                currentTaste.setTasteChoosedAndQty(false);
            } else {
                currentTaste.IsSelected = true;
            }

            tasteTagView.setChoose(currentTaste.IsSelected);

            /* 单选口味时取消其他选择 */
            if (currentTaste.IsSelected && !currentTaste.MultiCheck) {
                // The loops run over every tag view and every taste in the lists captured by
                // onTasteQtyChanged.
                for (CusTagTextView v : (List<CusTagTextView>) tagViews) {
                    v.setChoose(false);
                }
                for (TasteInfo item : (List<TasteInfo>) tastes) {
                    item.setTasteChoosedAndQty(false);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. The position extra is
     * read back by loadFood as an index into getOrderListWithDetailsGroupByCat.
     */
    public static void actionStartForResult(final Context cnt, final int position, final int requestCode) {
        Intent intent = new Intent(cnt, OrderDetailActivity.class);
        intent.putExtra("position", position);
        ((Activity) cnt).startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the dish to the buchu print state and applies it to set items as well. The permission
     * check runs only when a cashier is logged in; with no cashier the state is applied without a
     * check. The three print buttons act as one choice: the chosen one gets its selected drawable
     * and the other two their normal ones. Rows are then rebuilt so the set-item rows show the new
     * state.
     */
    private void applyBuChuState() {
        if (application.getLoginUser().getCashier() != null) {
            if (!application.getLoginUser().getCashier().hasSetBuChuAuth()) {
                showToastOrMsgBox(R.string.auth_bu_chu);
                return;
            }
        }
        foodInfo.setPrintStateBuChuIncludeSuit();
        jiQiButton.setBackground(getResources().getDrawable(R.drawable.jiqi_normal));
        dengJiaoButton.setBackground(getResources().getDrawable(R.drawable.dengjiao_normal));
        buChuButton.setBackground(getResources().getDrawable(R.drawable.buchu_selected));
        rebuildRows();
    }

    /**
     * Same pattern as applyBuChuState for the dengjiao state, without a permission check.
     */
    private void applyDengJiaoState() {
        foodInfo.setPrintStateDengJiaoIncludeSuit();
        jiQiButton.setBackground(getResources().getDrawable(R.drawable.jiqi_normal));
        dengJiaoButton.setBackground(getResources().getDrawable(R.drawable.dengjiao_selected));
        buChuButton.setBackground(getResources().getDrawable(R.drawable.buchu_normal));
        rebuildRows();
    }

    /**
     * Same pattern for the jiqi state, without a permission check.
     */
    private void applyJiQiState() {
        foodInfo.setPrintStateJiQiIncludeSuit();
        jiQiButton.setBackground(getResources().getDrawable(R.drawable.jiqi_selected));
        dengJiaoButton.setBackground(getResources().getDrawable(R.drawable.dengjiao_normal));
        buChuButton.setBackground(getResources().getDrawable(R.drawable.buchu_normal));
        rebuildRows();
    }

    private void editSaleQty() {

        if (foodInfo.IsCouponFood) {//优惠券商品不允许编辑数量
            return;
        }

        if (foodInfo.IsGiftFoodInfo) {//赠菜商品不允许编辑数量
            return;
        }

        // Starts from editedQty rather than SaleQty, so a second edit continues from the pending
        // value. The result returns under code 13.
        PopEditSaleQtyActivity.actionStartForResult(this, foodInfo.FoodName,
                editedQty, 0.0, 13);
    }

    /**
     * With no position extra, the -1 default leaves foodInfo null. onCreate then reports
     * no_such_food and stops before any button or list is set up.
     */
    private void loadFood() {
        int position = getIntent().getIntExtra("position", -1);
        if (position != -1) {
            foodInfo = application.getOrderManager().getOrderListWithDetailsGroupByCat().get(position);
            // Records the dish in the order manager before any sub-screen is started from this
            // activity.
            application.getOrderManager().setPreOrderFood(foodInfo);
        }
    }

    // region general event handler

    private void onAddTasteClick(View v) {
        TasteAddActivity.actionStartForResult(this, 11, false, false);
    }

    private void onEditQtyClick(View v) {
        editSaleQty();
    }

    private void onConfirmClick(View v) {
        confirm();
    }

    /**
     * A logged-in cashier who has the gift permission toggles the gift flag directly with their
     * own id. Otherwise a message is shown and the authorization screen is started with code 14,
     * whose result toggles the flag with the authorizing cashier's id.
     */
    private void onZengSongClick(View v) {
        if (application.getLoginUser().getCashier() != null) {
            if (application.getLoginUser().getCashier().hasZengSongAuth()) {
                switchZengsong(application.getLoginUser().getCashier().CashierId);
                return;
            }
        }
        showToastOrMsgBox(R.string.auth_zengsong);
        AuthActivity.actionStartForResult(this,
                getString(R.string.normal_cashier), 14);
    }

    // endregion

    private void refreshDisplay(String foodName) {
        refreshPrice();
        rebuildRows();
    }

    /**
     * The null check makes this run once, so the adapter and both listeners are registered a
     * single time.
     */
    private void initRecyclerView() {
        if (adapter == null) {
            adapter = new OrderDetailAdapter(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            adapter.setGridItemClickListener(new OrderDetailAdapter.OnGridItemClickListener() {

                @Override
                public void onGridItemClick(int adapterPosition, int cellIndex, boolean isSelectable,
                                            int gridRowType, AdapterGridItemData gridItemData) {
                    // Sizes are single choice. All sizes are cleared first, so the toggle below
                    // always ends with the tapped size selected. Example: sizes S and M with M
                    // selected; tapping S clears both, then sets S to true. cellIndex is used
                    // directly as the index into foodInfo.Sizes.
                    if (gridRowType == sizeGridType) {
                        ArrayList<FoodItemSize> itemSizes = foodInfo.Sizes;
                        for (FoodItemSize size : itemSizes) {
                            size.IsSelected = false;
                        }
                        // Unchecks every cell of the size grid so that only the tapped cell's
                        // gridItemData is marked checked.
                        adapter.updateItemGridData(sizeGridType, false);
                        FoodItemSize currentSize = itemSizes.get(cellIndex);
                        currentSize.IsSelected = !currentSize.IsSelected;
                        gridItemData.Checked = currentSize.IsSelected;
                        // Copies the chosen size's name and price onto the dish.
                        foodInfo.updateItemSizeNameAndPrice(currentSize);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            adapter.setFoodDetailListItemListener(new OrderDetailAdapter.OnFoodDetailListItemListener() {

                @Override
                public void onDetailCheck(int adapterPosition, int subPosition, FoodInfo foodDetailInfo) {
                    // A null parent means the detail is not in a group row, and the tap is
                    // ignored.
                    FoodInfo parentItem = adapter.findDetailGroup(foodDetailInfo, adapterPosition);
                    if (parentItem == null) {
                        return;
                    }

                    double oldQty = foodDetailInfo.SuitGroupSaleQty;
                    double newQty;
                    // Unselecting lowers the count by one only, so a detail at 3 drops to 2. A
                    // required detail cannot be unselected.
                    if (oldQty > 0) {// 取消选中
                        if (foodDetailInfo.requiredChoose()) {
                            return;
                        }
                        foodDetailInfo.addOrderQty(-1.0);
                    } else {//选中
                        // When the group has already reached this detail's GroupChooseQty, one
                        // unit is first taken from some detail and from the parent to make room.
                        // If no detail can give a unit up, the tap is dropped.
                        if (parentItem.SuitGroupSaleQty >= foodDetailInfo.GroupChooseQty) {
                            FoodInfo findItem = adapter.findDetailQtyCanSubtractOne(foodDetailInfo, adapterPosition);
                            if (findItem == null) {
                                return;
                            }
                            findItem.addOrderQty(-1.0);
                            parentItem.addOrderQty(-1.0);
                            // The parent has already been lowered for this subtraction, so oldQty
                            // is re-read to keep the delta below from counting it twice.
                            if (findItem == foodDetailInfo) {
                                oldQty = foodDetailInfo.SuitGroupSaleQty;
                            }
                        }
                        foodDetailInfo.addOrderQty(1.0);
                    }

                    // Clamps the result: a required detail stays at least 1, and any other detail
                    // stays at least 0.
                    if (foodDetailInfo.requiredChoose()) {
                        if (foodDetailInfo.SuitGroupSaleQty < 1) {
                            foodDetailInfo.SuitGroupSaleQty = 1;
                        }
                    } else {
                        if (foodDetailInfo.SuitGroupSaleQty < 0) {
                            foodDetailInfo.SuitGroupSaleQty = 0;
                        }
                    }
                    newQty = foodDetailInfo.SuitGroupSaleQty;

                    // Only the net change reaches the parent. Example: limit 2, details A=1 and
                    // B=1, parent 2; tapping C takes A to 0 and the parent to 1. C then goes from
                    // 0 to 1, a delta of 1, so the parent returns to 2.
                    if (oldQty != newQty) {
                        double addedQty = newQty - oldQty;
                        parentItem.addOrderQty(addedQty);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDetailAdd(int adapterPosition, int subPosition, FoodInfo foodDetailInfo) {
                    FoodInfo parentItem = adapter.findDetailGroup(foodDetailInfo, adapterPosition);
                    if (parentItem == null) {
                        return;
                    }
                    double oldQty = foodDetailInfo.SuitGroupSaleQty;
                    double newQty;
                    if (parentItem.SuitGroupSaleQty >= foodDetailInfo.GroupChooseQty) {
                        FoodInfo findItem = adapter.findDetailQtyCanSubtractOne(foodDetailInfo, adapterPosition);
                        if (findItem == null) {
                            return;
                        }
                        findItem.addOrderQty(-1.0);
                        parentItem.addOrderQty(-1.0);
                        // Example: limit 1, this detail at 1, parent 1. The freed unit comes from
                        // this detail, so it goes to 0 and the parent to 0. oldQty is re-read as
                        // 0; adding 1 gives a delta of 1 and the parent ends at 1. Without the
                        // re-read the delta would be 0 and the parent would stay at 0.
                        if (findItem == foodDetailInfo) {
                            oldQty = foodDetailInfo.SuitGroupSaleQty;
                        }
                    }
                    foodDetailInfo.addOrderQty(1.0);

                    newQty = foodDetailInfo.SuitGroupSaleQty;
                    if (oldQty != newQty) {
                        double addedQty = newQty - oldQty;
                        parentItem.addOrderQty(addedQty);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDetailRemove(int adapterPosition, int subPosition, FoodInfo foodDetailInfo) {
                    FoodInfo parentItem = adapter.findDetailGroup(foodDetailInfo, adapterPosition);
                    if (parentItem == null) {
                        return;
                    }
                    double oldQty = foodDetailInfo.SuitGroupSaleQty;
                    double newQty;

                    foodDetailInfo.addOrderQty(-1.0);

                    if (foodDetailInfo.requiredChoose()) {
                        if (foodDetailInfo.SuitGroupSaleQty < 1) {
                            foodDetailInfo.SuitGroupSaleQty = 1;
                        }
                    } else {
                        if (foodDetailInfo.SuitGroupSaleQty < 0) {
                            foodDetailInfo.SuitGroupSaleQty = 0;
                        }
                    }
                    newQty = foodDetailInfo.SuitGroupSaleQty;

                    if (oldQty != newQty) {
                        double addedQty = newQty - oldQty;
                        parentItem.addOrderQty(addedQty);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTasteQtyChanged(CusTagTextView view, TasteInfo tasteInfo,
                                              List<CusTagTextView> views, List<TasteInfo> list) {
                    tasteTagView = view;
                    currentTaste = tasteInfo;
                    tagViews = views;
                    tastes = list;

                    PopEditorActivity.actionStartForResult(OrderDetailActivity.this,
                            String.format(Locale.getDefault(), "%s-%s", getString(R.string.append_taste_input_tip), tasteInfo.TasteName),
                            String.format(Locale.getDefault(), "%d", tasteInfo.SelectedQty),
                            tasteInfo.SelectedQty == 0 ? "1" : String.format(Locale.getDefault(), "%d", tasteInfo.SelectedQty),
                            "100",
                            "int",
                            15);
                }

                @Override
                public void onDetailChange(int adapterPosition, int subPosition, FoodInfo foodDetailInfo) {
                    // 下次换菜目标
                    application.getOrderManager().setPreOrderSuitFood(foodDetailInfo);
                    // The detail was stored in the order manager just above before this screen
                    // starts. A RESULT_OK under code 10 rebuilds the rows.
                    SuitChangeActivity.actionStartForResult(OrderDetailActivity.this,
                            10);
                }

                @Override
                public void onDetailStateChanged(int adapterPosition, int subPosition, FoodInfo foodDetailInfo) {
                    // Cycles the detail's print state. Whether buchu is allowed comes from the
                    // logged-in cashier and is true when there is no cashier.
                    foodDetailInfo.switchPintState(application.getLoginUser().getCashier() != null
                            ? application.getLoginUser().getCashier().hasSetBuChuAuth() : true);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onDetailTasteChoose(int adapterPosition, int subPosition, FoodInfo foodDetailInfo) {
                    // 下次点菜目标
                    application.getOrderManager().setPreOrderSuitFood(foodDetailInfo);
                    // The detail is stored as the taste target just above. The result returns
                    // under code 12.
                    TasteAddActivity.actionStartForResult(OrderDetailActivity.this,
                            12, false, true);
                }
            });
        }
    }

    /**
     * Rebuilds every list row from foodInfo in a fixed order: sizes, then taste categories, then
     * set items. It depends on the adapter from initRecyclerView.
     */
    private void rebuildRows() {
        adapter.clearAllData();

        /* 选规格 */
        ArrayList<FoodItemSize> itemSizes = foodInfo.Sizes;
        if (itemSizes != null && itemSizes.size() > 0) {
            adapter.addTitleRowData(getString(R.string.choice_size_tip));
            String[] labels = new String[3];
            int[] indies = new int[3];
            boolean[] selects = new boolean[3];
            // count is the number of three-cell rows, rounded up. Example: 7 sizes gives 7/3 = 2
            // plus 1 for the remainder, so 3 rows.
            int count = itemSizes.size() / 3;
            if (itemSizes.size() % 3 > 0) {
                count++;
            }
            int sum = 0;
            for (int i = 0; i < itemSizes.size(); i++) {
                int mod = i % 3;
                labels[mod] = itemSizes.get(i).getDisplayName(getString(R.string.non_exist_non_choice));
                selects[mod] = itemSizes.get(i).IsSelected;
                indies[mod] = i;
                // A row is emitted each time the third slot fills, and fresh arrays are allocated
                // because the adapter is handed the arrays themselves.
                if (mod == 2) {
                    adapter.addItemGridRowData(labels, indies, selects, sizeGridType);
                    labels = new String[3];
                    indies = new int[3];
                    selects = new boolean[3];
                    sum++;
                }
            }
            // Emits the last partial row. Example: with 7 sizes, rows are emitted at i=2 and i=5
            // (sum 2). Index 6 sits alone in slot 0, and slots 1 and 2 keep the array defaults
            // (null, 0, false). With 6 sizes, sum equals count and no extra row is added.
            if (sum < count) {
                adapter.addItemGridRowData(labels, indies, selects, sizeGridType);
            }
        }

        /* 选口味 */
        Map<String, List<TasteInfo>> tastes = foodInfo.getBindOrSelectedTastes();
        if (tastes != null) {
            for (Map.Entry<String, List<TasteInfo>> entry : tastes.entrySet()) {
                String key = entry.getKey();
                List<TasteInfo> tasteInfos = entry.getValue();
                // Categories with a null or empty list get no title row.
                if (tasteInfos == null || tasteInfos.isEmpty()) {
                    continue;
                }
                TasteInfo firstItem = tasteInfos.get(0);
                // The required tip is added to the title only when the first taste of the category
                // is both bound and required.
                if (firstItem.IsBind && firstItem.IsRequired) {
                    adapter.addTitleRowData(String.format(Locale.CHINA, "%s(%s)",
                            TasteInfo.getTasteCateNameFromKey(key), getString(R.string.check_required_tip)));
                } else {
                    adapter.addTitleRowData(TasteInfo.getTasteCateNameFromKey(key));
                }
                adapter.addTasteData(tasteInfos);
            }
        }

        /* 套餐 */
        ArrayList<FoodInfo> suitFoods = foodInfo.SuitFoodList;
        if (suitFoods != null && suitFoods.size() > 0) {
            adapter.addTitleRowData(getString(R.string.suit_food_detail_tip));
            // itemPosition counts all set rows below the section title: plain items, group titles
            // and the details under each group, all in one running sequence from 0.
            int itemPosition = 0;
            for (FoodInfo suitItem : suitFoods) {
                if (!suitItem.isGroup()) {
                    adapter.addSuitRowData(suitItem, itemPosition);
                    itemPosition++;
                } else {
                    adapter.addSuitGroupTitleRowData(suitItem, itemPosition);
                    itemPosition++;

                    ArrayList<FoodInfo> details = suitItem.SuitFoodChangeList;
                    if (details != null) {
                        for (FoodInfo detailItem : details) {
                            adapter.addSuitGroupDetailRowData(detailItem, itemPosition);
                            itemPosition++;
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshQty() {
        qtyText.setText(NumberUtils.formatNum(editedQty, 2, true));
    }

    private void refreshPrice() {
        priceText.setText(SpanTextBuilder.foodPriceWithUnitSpanForMenuDetail(this, foodInfo));
    }

    @Override
    protected boolean isBackAllowed() {
        confirm();
        return false;
    }

    /**
     * Checks run in order and stop at the first failure with a message. On success the order is
     * updated and the activity finishes.
     */
    public void confirm() {
        // Exact zero is refused. A negative quantity from the editor has already been clamped to
        // 0, so it lands here too.
        if (editedQty == 0) {
            showToastOrMsgBox(R.string.zero_qty_tip);
            return;
        }

        if (foodInfo.HasTasteInfo) {
            ArrayList<TasteInfo> tasteList = foodInfo.TasteList;
            if (tasteList == null || tasteList.isEmpty()) {
                showToastOrMsgBox(R.string.can_not_zero_taste);
                return;
            }
        }

        // 套餐子项口味判断
        if (foodInfo.IsSuit) {
            ArrayList<FoodInfo> suitFoodList = foodInfo.SuitFoodList;
            for (int eachIndex = 0; eachIndex < suitFoodList.size(); eachIndex++) {
                FoodInfo suitFood = suitFoodList.get(eachIndex);
                if (!suitFood.HasTasteInfo) {
                    continue;
                }
                ArrayList<TasteInfo> suitFoodTasteList = suitFood.TasteList;
                if (suitFoodTasteList != null && !suitFoodTasteList.isEmpty()) {
                    continue;
                }
                showToastOrMsgBox(R.string.normal_suit_detail_taste_missed_tip);
                return;
            }
        }

        // A non-null return names a group whose choice rule is not met, and its name is quoted in
        // the message.
        FoodInfo examSuitGroup = foodInfo.isGroupRulesSatisfied();
        if (examSuitGroup != null) {
            showToastOrMsgBox(String.format("\u201c%s\u201d%s", examSuitGroup.FoodName,
                    getString(R.string.suit_group_choice_rule_erase_hint)));
            return;
        }

        /* 验证口味要求 */
        String result = application.getOrderManager().checkTasteRequireCondition(foodInfo);
        // A non-blank result is text quoted in the message; blank means the taste requirements are
        // satisfied.
        if (!StringUtils.isNullOrTrimEmpty(result)) {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s\u201c%s\u201d",
                    getString(R.string.taste_requirements_tip), result));
            return;
        }

        // Unused tastes are removed before the quantity is written.
        foodInfo.removeAllUselessTaste();

        application.getOrderManager().changeOrderSaleQty(foodInfo, editedQty);
        // For a non-gift dish, the gift list is rebuilt from its FoodNo and the order list without
        // details. A non-null result is applied to the order.
        if (!foodInfo.IsGiftFoodInfo) {
            FoodGiftData foodGiftData = application.getOrderManager().getOrderGiftList(this, foodInfo.FoodNo,
                    application.getOrderManager().getOrderListWithoutDetails());
            if (foodGiftData != null) {
                application.getOrderManager().changeGiftOrderInList(foodGiftData, false);
            }
        }
        finish();
    }

    @Override
    public void getFoodListCallback(boolean isok, String tip, List<CateWithFood> cateWithFoodList) {

    }

    @Override
    public void getFoodDetailCallback(boolean isok, String tip, FoodInfo foodInfo, FoodCatInfo foodCatInfo) {

        if (isok && foodInfo != null) {
            refreshPrice();
            rebuildRows();
        } else {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", getString(R.string.no_such_food), tip));
        }
    }

    protected void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10, 11 and 12 come from the set-swap and taste screens, and each rebuilds the rows
        // on RESULT_OK.
        if (requestCode == 10) {// 换菜
            if (resultCode == Activity.RESULT_OK) {
                rebuildRows();
            }

        } else if (requestCode == 12) {//选择口味
            if (resultCode == Activity.RESULT_OK) {
                rebuildRows();
            }

        } else if (requestCode == 11) {// 选择口味
            if (resultCode == Activity.RESULT_OK) {
                rebuildRows();
            }

        } else if (requestCode == 13) {// 编辑数量
            if (resultCode == Activity.RESULT_OK) {
                // The old number is read and not used. Only the new number is kept, and a negative
                // value is raised to 0.
                PopEditSaleQtyActivity.getOldNumber(data);
                editedQty = PopEditSaleQtyActivity.getNewNumber(data);
                if (editedQty < 0) {
                    editedQty = 0;
                }

                refreshQty();
            }

        } else if (requestCode == 14) {// 赠送授权

            if (resultCode == Activity.RESULT_OK) {
                PosCashier cashier = AuthActivity.getPosCashier(data);
                if (cashier != null && cashier.hasZengSongAuth()) {
                    switchZengsong(cashier.CashierId);
                } else {
                    showToastOrMsgBox(getString(R.string.no_zengsong_auth));
                }
            }

        } else if (requestCode == 15) {// 口味数量编辑

            if (resultCode == Activity.RESULT_OK) {
                // A cancelled editor is still routed through changeTasteQty, and changeTasteQty
                // ignores it.
                changeTasteQty(true, PopEditorActivity.getVal(data));
            } else {
                changeTasteQty(false, StringUtils.emptyString());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are bound, because every later step reads foodInfo.
        loadFood();
        setContentView(R.layout.fragment_order_detail);
        recyclerView = findViewById(R.id.recycler_view);
        jiQiButton = findViewById(R.id.jiqi_btn);
        dengJiaoButton = findViewById(R.id.dengjiao_btn);
        buChuButton = findViewById(R.id.buchu_btn);
        zengSongButton = findViewById(R.id.detail_zengsong_btn);
        qtyText = findViewById(R.id.detail_qty_text);
        priceText = findViewById(R.id.detail_price_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.order_detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_menu);
        toolbar.setNavigationOnClickListener((v) -> {
            confirm();
        });

        // A missing dish stops setup after the toolbar. The buttons, adapter and presenter are
        // then never set up, and only the toolbar navigation listener is attached.
        if (foodInfo == null) {
            /* 菜品不存在 */
            showToastOrMsgBox(R.string.no_such_food);
            return;
        }

        // The three print buttons are set independently from the stored print states.
        if (foodInfo.isPrintStateJiQi()) {
            jiQiButton.setBackground(getResources().getDrawable(R.drawable.jiqi_selected));
        } else {
            jiQiButton.setBackground(getResources().getDrawable(R.drawable.jiqi_normal));
        }
        if (foodInfo.isPrintStateDengJiao()) {
            dengJiaoButton.setBackground(getResources().getDrawable(R.drawable.dengjiao_selected));
        } else {
            dengJiaoButton.setBackground(getResources().getDrawable(R.drawable.dengjiao_normal));
        }
        if (foodInfo.isPrintStateBuChu()) {
            buChuButton.setBackground(getResources().getDrawable(R.drawable.buchu_selected));
        } else {
            buChuButton.setBackground(getResources().getDrawable(R.drawable.buchu_normal));
        }
        jiQiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.this.applyJiQiState();
            }
        });
        dengJiaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.this.applyDengJiaoState();
            }
        });
        buChuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.this.applyBuChuState();
            }
        });
        findViewById(R.id.add_taste_btn).setOnClickListener(this::onAddTasteClick);

        editedQty = foodInfo.SaleQty;
        TextView foodNameText = (TextView) findViewById(R.id.detail_food_name);
        foodNameText.setText(foodInfo.FoodName);

        Button editQtyButton = findViewById(R.id.detail_edit_btn);
        editQtyButton.setOnClickListener(this::onEditQtyClick);

        // Coupon and gift dishes hide both the quantity and the gift buttons. This matches
        // editSaleQty, which also refuses them.
        if (foodInfo.IsCouponFood || foodInfo.IsGiftFoodInfo) {
            editQtyButton.setVisibility(View.INVISIBLE);
            zengSongButton.setVisibility(View.INVISIBLE);
        } else {
            editQtyButton.setVisibility(View.VISIBLE);
            zengSongButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.detail_confirm_btn).setOnClickListener(this::onConfirmClick);

        if (foodInfo.IsZengsong) {
            zengSongButton.setText(R.string.cancel_zengsong);
        } else {
            zengSongButton.setText(R.string.normal_zengsong);
        }
        zengSongButton.setOnClickListener(this::onZengSongClick);

        // Creates the presenter now so that onDestroy has one to release.
        getPresenter();


        refreshQty();

        // Must come before refreshDisplay, because rebuildRows uses the adapter created here.
        initRecyclerView();

        refreshDisplay(foodInfo.FoodNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }

    /**
     * Creates an app.food.FoodPresenter on the first call and returns that same one on every later
     * call.
     */
    protected FoodPresenter getPresenter() {
        if (presenter != null) {
            return presenter;
        }

        presenter = new app.food.FoodPresenter(this, this, application);
        return presenter;
    }

    public void switchZengsong(String cashierId) {
        // Flips the gift flag and stores the cashier id with it. The button label then follows the
        // new state: cancel_zengsong while the dish is a gift, normal_zengsong otherwise.
        foodInfo.setZengsongWithAuth(!foodInfo.IsZengsong, cashierId);
        if (foodInfo.IsZengsong) {
            zengSongButton.setText(R.string.cancel_zengsong);
        } else {
            zengSongButton.setText(R.string.normal_zengsong);
        }

    }

}
