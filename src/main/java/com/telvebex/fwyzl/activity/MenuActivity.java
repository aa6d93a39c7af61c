/*
 * Shows an ordering menu with categories in a left list and the selected category's foods in a
 * right list, both built from one list of categories with foods. Tapping a category changes the
 * selected index and rebinds the right list. The buttons on a food row add or remove food through
 * the application's order manager. Quantity dialogs and confirm dialogs report back through
 * onActivityResult, which changes the order and then refreshes the order count label and the
 * affected rows. The adapters must exist before loading starts and before onStart, because the
 * load callback and updateOrderUI notify them.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.MenuHomeBaseActivity;
import com.telvebex.fwyzl.activity.share.PopEditSaleQtyActivity;

import java.util.ArrayList;
import java.util.List;

import app.server.PayAmounts;
import app.trade.SpanTextBuilder;

public class MenuActivity extends MenuHomeBaseActivity {

    /**
     * Request codes for screens and confirm dialogs started from here. They must stay distinct
     * because onActivityResult routes on them (here and in MenuBaseActivity, which uses 10 to 18).
     */
    private static final int RQ_ChangeSaleQtyActivity = 20;

    private static final int RQ_MenuDetailActivity = 21;

    /**
     * A confirm with this code clears the order and refreshes the whole screen; the AndFinish
     * variant below clears it and then closes the screen.
     */
    private static final int RQ_ClearOrderList = 22;

    private static final int RQ_ClearOrderListAndFinish = 23;

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws; the
     * result reaches the caller's onActivityResult under the given request code.
     */
    public static void actionStartForResult(Context context, int requestCode) {

        Intent intent = new Intent(context, MenuActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private TextView tvOrderNumber;

    private ImageView imgOrderNumber;

    private TextView tvTitle;

    /**
     * Both adapters index into this list, and it is replaced as a whole on each successful load.
     * It starts empty, so both lists show zero rows until data arrives.
     */
    private ArrayList<CateWithFood> listFood;

    /**
     * Index into listFood of the category shown in the right list and highlighted in the left
     * list. A reload keeps it, so the same position stays selected.
     */
    private int selectedCateIndex = 0;

    private RecyclerView leftListView;

    private LeftListAdapter leftListAdapter;

    private RecyclerView rightListView;

    private RightListAdapter rightListAdapter;

    private LinearLayoutManager rightListLayoutManager;

    /**
     * Returning false keeps the screen open while the confirm dialog is shown; a confirmed
     * RQ_ClearOrderListAndFinish result then clears the order and finishes.
     */
    @Override
    protected boolean isBackAllowed() {

        if (application.getOrderManager().checkHasOrderFood()) {

            showConfirm(R.string.exit_menu_and_clear_order_list_confirm,
                    RQ_ClearOrderListAndFinish);

            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        tvTitle = (TextView)findViewById(R.id.tvTitle);

        listFood = new ArrayList<>();

        Toolbar toolbar = setupToolbar(null);

        // Mirrors isBackAllowed, so the toolbar arrow and the back key both ask before an order with
        // food is dropped.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // In KuaiCan mode this is the home screen, so the arrow opens the drawer instead.
                if (getAppConfig().isKuaiCanMode()) {
                    shareSecondary();
                } else if (application.getOrderManager().checkHasOrderFood()) {

                    showConfirm(R.string.exit_menu_and_clear_order_list_confirm,
                            RQ_ClearOrderListAndFinish);
                } else {
                    finish();
                }
            }
        });
        startActionWith(null);
        sharePrimaryInfo();
        findViewById(R.id.tvClearOrderList).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showConfirm(R.string.clear_order_list_confirm, RQ_ClearOrderList);
            }
        });

        // Both adapters are created before loadData and before onStart, because
        // getFoodListCallback and updateOrderUI call notify methods on them.
        setupLeftListAdapter();

        setupRightListAdapter();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set in onResume rather than onCreate, so a table change made on another
        // screen shows when the user comes back.
        tvTitle.setText(application.getTableManager().getCurrTableNoAndName());
    }

    private void loadData() {

        getFoodService();
        loadFoodList();
    }

    @Override
    public void getFoodListCallback(final boolean success, final String errMsg, final List<CateWithFood> list) {
        super.getFoodListCallback(success, errMsg, list);
        // Adapter and view updates are posted with runOnUiThread because the callback may run off
        // the main thread.
        runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On failure the previous listFood stays in place, and the toast shows
                        // errMsg or, if that is null, the generic loading_failed text.
                        if (!success || list == null) {
                            onFailure(errMsg);
                            return;
                        }

                        // A new list is built, so the adapters do not hold the caller's list
                        // object.
                        listFood = new ArrayList<>(list);

                        leftListAdapter.notifyDataSetChanged();

                        // The whole right list is rebound, because its item count may have changed.
                        rightListAdapter.notifyDataSetChanged();
                    }

                    private void onFailure(String errMsg) {

                        showShortToast(StringUtil.notNullString(errMsg,
                                getString(R.string.loading_failed)));
                    }
                });
    }

    /**
     * Category row last tapped, so that selectedCate can rebind the old highlight. It starts at 0,
     * which matches the initial selectedCateIndex, so it always names the selected category row.
     */
    private int lastLeftTapPosition;

    /**
     * Food row last acted on; updateOrderPartUI rebinds only this row, so every add or remove path
     * sets it first.
     */
    private int lastRightTapPosition;

    /**
     * Rebinding only the old and the new row moves the highlight. For example, with row 0
     * selected, tapping row 3 rebinds rows 0 and 3 and sets lastLeftTapPosition to 3. The right
     * list is fully rebound and scrolled to the top because its rows now come from another
     * category.
     */
    private void selectedCate(int position) {

        selectedCateIndex = position;

        leftListAdapter.notifyItemChanged(lastLeftTapPosition);
        leftListAdapter.notifyItemChanged(position);
        lastLeftTapPosition = position;

        rightListAdapter.notifyDataSetChanged();
        rightListView.smoothScrollToPosition(0);
    }

    private void selectedFood(int position) {

        FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(position);
    }

    private void setupLeftListAdapter() {

        leftListView = (RecyclerView)findViewById(R.id.leftListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        leftListView.setLayoutManager(layoutManager);
        // Removing the item animator lets notifyItemChanged rebind a row in place without the
        // default change animation.
        leftListView.setItemAnimator(null);

        leftListAdapter = new LeftListAdapter();
        leftListView.setAdapter(leftListAdapter);
    }

    private void setupRightListAdapter() {

        rightListView = (RecyclerView)findViewById(R.id.rightListView);
        rightListLayoutManager = new LinearLayoutManager(this);
        rightListView.setLayoutManager(rightListLayoutManager);
        rightListView.setItemAnimator(null);

        rightListAdapter = new RightListAdapter();
        rightListView.setAdapter(rightListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        updateOrderUI();
    }

    /**
     * The order count views are looked up and given click listeners on the first call only;
     * tapping the label or the icon opens the order list. All category rows are rebound because
     * category amounts can change anywhere. Only the visible food rows are rebound: for example,
     * if rows 4 to 9 are on screen, notifyItemRangeChanged(4, 6) is called.
     */
    private void updateOrderUI() {

        if (tvOrderNumber == null) {

            tvOrderNumber = (TextView)findViewById(R.id.tvOrderNumber);
            imgOrderNumber = (ImageView)findViewById(R.id.imgOrderNumber);

            tvOrderNumber.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    goToOrderList();
                }
            });

            imgOrderNumber.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToOrderList();

                }
            });
        }

        tvOrderNumber.setText(getString(R.string.str_yidian) + " : "
                + application.getOrderManager().getOrderListTotalQtyDesc());

        leftListAdapter.notifyDataSetChanged();

        int first = rightListLayoutManager.findFirstVisibleItemPosition();
        int last = rightListLayoutManager.findLastVisibleItemPosition();

        rightListAdapter.notifyItemRangeChanged(first, last - first + 1);
    }

    /**
     * Same lazy view setup as updateOrderUI, but it rebinds only the selected category row and the
     * food row stored in lastRightTapPosition. That is enough when a single food's amount changed.
     */
    private void updateOrderPartUI() {

        if (tvOrderNumber == null) {

            tvOrderNumber = (TextView)findViewById(R.id.tvOrderNumber);
            imgOrderNumber = (ImageView)findViewById(R.id.imgOrderNumber);

            tvOrderNumber.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    goToOrderList();
                }
            });

            imgOrderNumber.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToOrderList();

                }
            });
        }

        tvOrderNumber.setText(getString(R.string.str_yidian) + " : "
                + application.getOrderManager().getOrderListTotalQtyDesc());

        leftListAdapter.notifyItemChanged(lastLeftTapPosition);
        rightListAdapter.notifyItemChanged(lastRightTapPosition);
    }

    private void goToOrderList() {

        // Request code 0 matches none of this class's branches in onActivityResult.
        OrderListActivity.actionStartForResult(this, 0);
    }

    /**
     * prepareOrderFood must run before the next screen opens, because both result paths act on the
     * pre-order food. Suits, foods with taste info, market-price foods, temporary foods and foods
     * with sizes go to the detail screen. Others go to the quantity screen.
     */
    private void addFood(int position) {

        // Set before the next screen opens, so the result path's updateOrderPartUI rebinds this
        // row.
        lastRightTapPosition = position;

        FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(position);

        application.getOrderManager().prepareOrderFood(foodInfo);

        if (foodInfo.IsSuit) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        } else if (foodInfo.HasTasteInfo) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        } else if (foodInfo.isShiJia()) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        }
        else if (foodInfo.isTempFood() || foodInfo.hasMoreSize()) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        } else {

            // Plain foods get the quantity dialog; its RESULT_OK is handled under
            // RQ_ChangeSaleQtyActivity, which sets the quantity and adds the prepared food.
            PopEditSaleQtyActivity.actionStartForResult(this, foodInfo.FoodName, 0, 1,
                    RQ_ChangeSaleQtyActivity);
        }

    }

    /**
     * The plus button uses the same routing to the detail screen as addFood, but a plain food is
     * added with quantity 1 at once, with no dialog.
     */
    private void addOneFood(int position) {

        lastRightTapPosition = position;

        FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(position);

        application.getOrderManager().prepareOrderFood(foodInfo);

        if (foodInfo.IsSuit) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        } else if (foodInfo.HasTasteInfo) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        } else if (foodInfo.isShiJia()) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        }
        else if (foodInfo.isTempFood() || foodInfo.hasMoreSize()) {

            MenuDetailActivity.actionStartForResult(this, 0.0f, 1.0f, RQ_MenuDetailActivity);
        } else {

            // The quantity is set on the food prepared by prepareOrderFood before addPreOrderFood
            // adds it to the order.
            application.getOrderManager().getPreOrderFood().SaleQty = 1.0f;
            application.getOrderManager().addPreOrderFood();
            updateOrderPartUI();
        }

    }

    /**
     * Like the add paths, this sets lastRightTapPosition, so updateOrderPartUI rebinds this row.
     */
    private void removeFood(int position) {

        lastRightTapPosition = position;

        FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(position);

        // Removal goes by FoodNo, not by row, so the food is found in the order whichever category
        // row was tapped.
        application.getOrderManager().simpleRemoveOneByFoodNo(foodInfo.FoodNo);

        updateOrderPartUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class runs first so that it can handle its own request codes before this
        // class's branches.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RQ_ChangeSaleQtyActivity) {

            if (resultCode == RESULT_OK) {

                float old_number = (float) PopEditSaleQtyActivity.getOldNumber(data);
                float new_number = (float) PopEditSaleQtyActivity.getNewNumber(data);

                // Nothing is added when both values are zero, and a negative new value ends
                // handling with the order unchanged. For example, old 0 and new 2 add the prepared
                // food with SaleQty 2, while old 0 and new -1 return early.
                if (old_number != 0 || new_number != 0) {

                    if(new_number < 0) {
                        return;
                    }

                    application.getOrderManager().getPreOrderFood().SaleQty = new_number;

                    application.getOrderManager().addPreOrderFood();

                    updateOrderPartUI();
                }
            }
        } else if (requestCode == RQ_MenuDetailActivity) {

        } else if (requestCode == RQ_ClearOrderList) {

            if (resultCode == RESULT_OK) {

                // A full refresh follows the clear, because every category amount and every food
                // count can drop to zero.
                application.getOrderManager().clearOrderList();
                updateOrderUI();
            }
        } else if (requestCode == RQ_ClearOrderListAndFinish) {

            if (resultCode == RESULT_OK) {

                application.getOrderManager().clearOrderList();
                // The order is cleared before finish, so leaving through the confirm never leaves
                // ordered food behind.
                finish();
            }
        }
    }

    /**
     * One row per category in listFood; the row's background marks the selected category, and its
     * text shows the food count and the ordered amount.
     */
    private class LeftListAdapter extends RecyclerView.Adapter<LeftListAdapter.CateHolder> {

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(MenuActivity.this)
                    .inflate(R.layout.menu_cate_cell, parent, false);

            CateHolder holder = new CateHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {

            CateWithFood cateWithFood = listFood.get(position);

            // The click listener is attached once in the holder's constructor and reads this
            // field, so it is updated on every bind to follow recycling.
            holder.position = position;

            if (position == selectedCateIndex) {

                holder.menuCateCell.setBackgroundColor(getResources().getColor(R.color.gridtable_hl));
            } else {

                holder.menuCateCell.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // A category with a null or empty FoodList shows "(0)"; otherwise the count is the
            // list size, such as "(12)".
            if (cateWithFood.FoodList == null || cateWithFood.FoodList.size() == 0) {

                SpanTextBuilder.setText(MenuActivity.this, holder.tvTitle, new String[]{cateWithFood.getName()},
                        new int[]{14}, new int[]{R.color.text_black});
                holder.tvCatFoodCount.setText("(0)");
            } else {

                SpanTextBuilder.setText(MenuActivity.this, holder.tvTitle, new String[]{cateWithFood.getName()},
                        new int[]{14}, new int[]{R.color.text_black});
                holder.tvCatFoodCount.setText("(" + cateWithFood.FoodList.size() + ")");
            }

            String amount = application.getOrderManager().getCateAmountDesc(
                    cateWithFood.getNo(), cateWithFood.isBigCate);

            // An amount of exactly "0" shows as empty, so only categories with ordered food show
            // an amount.
            if (amount.equals("0")) {

                holder.tvCateOrderAmount.setText(StringUtil.emptyString());
            } else {

                holder.tvCateOrderAmount.setText(amount);
            }
        }

        @Override
        public int getItemCount() {

            return listFood.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {

            RelativeLayout menuCateCell;

            TextView tvTitle;

            TextView tvCatFoodCount;

            TextView tvCateOrderAmount;

            int position;

            public CateHolder(View itemView) {
                super(itemView);

                menuCateCell = (RelativeLayout)itemView.findViewById(R.id.menuCateCell);
                tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
                tvCatFoodCount = (TextView)itemView.findViewById(R.id.tvCatFoodCount);
                tvCateOrderAmount = (TextView)itemView.findViewById(R.id.tvCateOrderAmount);

                // The category selected is the one from the holder's position field at click time,
                // not at creation time.
                menuCateCell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        selectedCate(position);
                    }
                });
            }
        }
    }

    /**
     * Rows are the foods of listFood at selectedCateIndex. Each row shows the name, price and
     * unit, the picture, the ordered count and the add and remove buttons.
     */
    private class RightListAdapter extends RecyclerView.Adapter<RightListAdapter.CellHolder> {

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_food_cell, parent, false);

            return new CellHolder(view);
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int pos) {

            int position = holder.getAdapterPosition();

            FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(position);

            holder.position = position;

            holder.tvName.setText(foodInfo.FoodName);

            // Market-price and temporary foods show a label instead of a number; other foods show
            // the display sale price in red at sizes 16 and 12.
            if(foodInfo.isShiJia()){

                holder.tvPrice.setText(getString(R.string.shi_jia));
            } else if(foodInfo.isTempFood()){

                holder.tvPrice.setText(getString(R.string.temp_food));
            } else{

                SpanTextBuilder.setAmountText(MenuActivity.this, holder.tvPrice,
                        foodInfo.getDisplaySalePrice(), 16, 12, R.color.red_dark);
            }

            // The unit is appended after a slash in gray at size 12; if UnitName is empty, the
            // generic unit_food text is used instead.
            holder.tvPrice.append(SpanTextBuilder.convertTxtToSpannableStrings(MenuActivity.this, new String[]{"/",
                    StringUtil.isEmptyString(foodInfo.UnitName) ? getString(R.string.unit_food) : foodInfo.UnitName}, new int[]{12}, new int[]{R.color.colorGrayDefault}));

            if (getAppConfig().shouldDownFoodPic()) {

                if (StringUtil.isEmptyString(foodInfo.getSmallFoodPictureUrl(false))) {

                    holder.imgFood.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.food_picture_default));
                } else {
                    holder.imgFood.setImageURI(Uri.parse(foodInfo.getSmallFoodPictureUrl(false)));
                }
            } else {

                holder.imgFood.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.food_picture_default));
            }

            holder.tvCount.setText(application.getOrderManager()
                    .getFoodAmountDesc(foodInfo.FoodNo));

            // The buttons are styled from the shown count: "0" gives the neutral background and
            // border color, and any other text gives the red style, so ordered foods stand out.
            if (holder.tvCount.getText().toString().equals("0")) {

                holder.btnAdd.setBackground(getResources().getDrawable(
                        R.drawable.bg_button_add_remove));
                holder.btnRemove.setBackground(getResources().getDrawable(
                        R.drawable.bg_button_add_remove));
                holder.btnAdd.setTextColor(getResources().getColor(R.color.gridtable_border_nor));
                holder.btnRemove.setTextColor(getResources()
                        .getColor(R.color.gridtable_border_nor));
            } else {

                holder.btnAdd.setBackground(getResources().getDrawable(
                        R.drawable.bg_button_add_remove2));
                holder.btnRemove.setBackground(getResources().getDrawable(
                        R.drawable.bg_button_add_remove2));
                holder.btnAdd.setTextColor(getResources().getColor(R.color.red_dark));
                holder.btnRemove.setTextColor(getResources().getColor(R.color.red_dark));
            }
        }

        @Override
        public long getItemId(int pos) {

            // Ids equal row positions, so the same id names a different food after a category
            // change.
            return pos;
        }

        @Override
        public int getItemCount() {

            // Returns zero when the selected index is past the end of listFood, as before the
            // first load when the list is empty, or when the category's FoodList is null. This
            // keeps onBindViewHolder from indexing into missing data.
            return (listFood.size() > selectedCateIndex && listFood.get(selectedCateIndex).FoodList != null
                    ? listFood.get(selectedCateIndex).FoodList.size() : 0);
        }

        class CellHolder extends RecyclerView.ViewHolder {

            RelativeLayout menuFoodCell;

            SimpleDraweeView imgFood;

            TextView tvName;

            TextView tvPrice;

            TextView tvCount;

            Button btnAdd;

            Button btnRemove;

            int position;

            public CellHolder(View itemView) {
                super(itemView);

                menuFoodCell = (RelativeLayout)itemView.findViewById(R.id.menuFoodCell);

                imgFood = (SimpleDraweeView)itemView.findViewById(R.id.imgFood);
                tvName = (TextView)itemView.findViewById(R.id.tvName);
                tvPrice = (TextView)itemView.findViewById(R.id.tvPrice);
                tvCount = (TextView)itemView.findViewById(R.id.tvCount);
                btnAdd = (Button)itemView.findViewById(R.id.btnAdd);
                btnRemove = (Button)itemView.findViewById(R.id.btnRemove);

                // Each listener reads the holder's position at click time. The picture calls
                // selectedFood, the plus button calls addOneFood, the count opens the quantity
                // path through addFood, and the minus button calls removeFood.
                imgFood.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        selectedFood(position);

                    }
                });

                btnAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        addOneFood(position);
                    }
                });

                tvCount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        addFood(position);
                    }
                });

                btnRemove.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        removeFood(position);
                    }
                });
            }
        }
    }

    /**
     * The order hooks from the base class all map to a full updateOrderUI refresh.
     */
    @Override
    protected void refreshOrderView() {
        updateOrderUI();
    }

    @Override
    protected void refreshOrderSummary() {
        updateOrderUI();
    }

    @Override
    protected void onOrderChanged(boolean caredQty) {
        updateOrderUI();
    }

    /**
     * The payment callbacks need no action on this screen, so both bodies are empty.
     */
    @Override
    public void getBillPaymentInfoCallback(boolean isFromLocal, boolean isFromCache, String billStatus, boolean isUnionOfflinePay, PayAmounts payAmounts) {
    }

    @Override
    public void finishBillStepPayCallback(boolean isFromLocal, boolean isFromCache, String content) {
    }
}
