/*
 * Shows a searchable menu of foods grouped under sticky category headers and lets the user add
 * foods to or remove them from the current order. loadData fetches categories with their foods,
 * flattens them into listFood and mapCate, and seach filters listFood into listFoodSch, the list
 * MenuListAdapter draws. The cell buttons call addOneFood, addFood or removeFood, which either
 * change the order through the application's order pack manager or open a detail or quantity
 * activity. Those results, and the answers to showConfirm, come back through onActivityResult
 * under the request codes below and end in updateOrderUI. Leaving while the order holds food asks
 * first and clears the order when confirmed.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.CateAndFoodInfoHandler;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.ChangeSaleQtyActivity;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MenuSimpleActivity extends BaseActivity {

    /**
     * The cast means context must be an Activity; any other Context throws ClassCastException
     * before anything starts.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, MenuSimpleActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Request codes that onActivityResult uses to tell results apart: the first two come from the
     * quantity and detail screens, the last two from confirmation dialogs opened with showConfirm.
     */
    private final static int RQ_ChangeSaleQtyActivity = 10;
    private final static int RQ_MenuDetailActivity = 11;
    private final static int RQ_ClearOrderList = 12;
    private final static int RQ_ClearOrderListAndFinish = 13;

    private TextView tvTitle;
    private EditText edtSch;
    private TextView tvSchEmptyHint;

    /**
     * Stays null until loading succeeds; getHeaderId calls indexOf on it, which only happens once
     * listFoodSch has items, and those can only come from a successful load.
     */
    private ArrayList<CateWithFood> listCateFood;
    /**
     * Every food of every category, in category order; listFoodSch is the filtered subset that
     * backs the adapter, and mapCate finds a category by its number for the headers.
     */
    private ArrayList<FoodInfo> listFood = new ArrayList<>();
    private ArrayList<FoodInfo> listFoodSch = new ArrayList<>();
    private HashMap<String, CateWithFood> mapCate = new HashMap<>();

    private StickyListHeadersListView listViewMenu;
    private MenuListAdapter menuListAdapter;
    private TextView tvOrderNumber;
    private ImageView imgOrderNumber;

    @Override
    protected boolean onBackTap() {
        // Returns false after opening the confirmation, so closing waits for its OK result, which
        // clears the order and finishes in onActivityResult; with no food in the order it returns
        // true.
        if (application.getOrderPackManager().checkHasOrderFood()) {
            // 若订单列表有数据，先提示确认，若确定，清空订单列表数据并关闭
            showConfirm(R.string.exit_menu_and_clear_order_list_confirm, RQ_ClearOrderListAndFinish);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_simple);

        initNavBackToolbar(null);

        // The navigation button follows the same rule as onBackTap: confirm and clear when the
        // order has food, otherwise close at once.
        Toolbar toolbar = initNavBackToolbar(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (application.getOrderPackManager().checkHasOrderFood()) {
                    // 若订单列表有数据，先提示确认，若确定，清空订单列表数据并关闭
                    showConfirm(R.string.exit_menu_and_clear_order_list_confirm, RQ_ClearOrderListAndFinish);
                } else {
                    // 若订单列表没数据，直接关闭
                    finish();
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        edtSch = (EditText) findViewById(R.id.edtSch);
        tvSchEmptyHint = (TextView) findViewById(R.id.tvSchEmptyHint);

        // The clear itself happens in onActivityResult under RQ_ClearOrderList, and only when the
        // confirmation returns RESULT_OK.
        findViewById(R.id.tvClearOrderList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm(R.string.clear_order_list_confirm, RQ_ClearOrderList);
            }
        });
        // Emptying the box makes seach take its no-filter branch, so the full food list is shown
        // again.
        findViewById(R.id.btnClearSch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSch.setText(StringUtil.emptyString());
                seach();
            }
        });
        // The list is filtered again after every single edit.
        edtSch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                seach();
            }
        });
        // Must run before loadData and before any text change, because seach and updateOrderUI
        // call notifyDataSetChanged on menuListAdapter.
        setupMenuListAdapter();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the title shows the table manager's current table each time this
        // screen comes back to the front.
        tvTitle.setText(application.getTableManager().getCurrTableNoAndName());
    }

    /**
     * Asynchronous; until onSuccess runs, listFood is empty and the list shows only the empty
     * hint. listFood is appended to without clearing, which holds because this runs only from
     * onCreate.
     */
    private void loadData() {
        new HttpApiManager().getCateAndFoodInfo(this, application.getConfig().getDogNo(), new CateAndFoodInfoHandler() {
            @Override
            public void onSuccess(ArrayList<CateWithFood> list) {
                listCateFood = list;
                for (CateWithFood cate : listCateFood) {
                    // 将类别数据存入HashMap
                    mapCate.put(cate.getNo(), cate);
                    // 将商品数据存入商品列表
                    listFood.addAll(cate.getFoodList());
                }

                seach();
            }

            @Override
            public void onFailure(String message) {
                // Shows the server's message, or the loading_failed string when notNullString
                // falls back to it.
                MenuSimpleActivity.this.showShortToast(StringUtil.notNullString(message, getString(R.string.loading_failed)));
            }
        });
    }

    /**
     * Rebuilds listFoodSch from listFood in its existing order, so foods of one category stay next
     * to each other, as the sticky headers need. The empty hint is visible exactly when the result
     * is empty, including before data has loaded.
     */
    private void seach() {
        String strSch = edtSch.getText().toString();
        if (StringUtil.isEmptyString(strSch)) {
            // 如果没有输入搜索条件，显示所有商品
            listFoodSch.clear();
            listFoodSch.addAll(listFood);
            if (listFoodSch.size() == 0) {
                tvSchEmptyHint.setVisibility(View.VISIBLE);
            } else {
                tvSchEmptyHint.setVisibility(View.INVISIBLE);
            }
            menuListAdapter.notifyDataSetChanged();
        } else {
            // 如果输入了搜索条件，显示商品编号、名称或拼音包含输入串的商品
            strSch = strSch.toLowerCase();
            listFoodSch.clear();
            for (FoodInfo foodInfo : listFood) {
                // 先检查商品编号
                if (StringUtil.notNullString(foodInfo.getNo()).toLowerCase().contains(strSch)) {
                    listFoodSch.add(foodInfo);
                    continue;
                }

                // 再检查商品名称
                if (StringUtil.notNullString(foodInfo.getName()).toLowerCase().contains(strSch)) {
                    listFoodSch.add(foodInfo);
                    continue;
                }

                // 再检查商品拼音
                if (StringUtil.notNullString(foodInfo.getSpellName()).toLowerCase().contains(strSch)) {
                    listFoodSch.add(foodInfo);
                    continue;
                }
            }
            if (listFoodSch.size() == 0) {
                tvSchEmptyHint.setVisibility(View.VISIBLE);
            } else {
                tvSchEmptyHint.setVisibility(View.INVISIBLE);
            }
            menuListAdapter.notifyDataSetChanged();
        }
    }

    private void setupMenuListAdapter() {
        // 初始化菜单列表
        if (listViewMenu == null) {
            listViewMenu = (StickyListHeadersListView) findViewById(R.id.listViewMenu);
            listViewMenu.setOnScrollListener(new AbsListView.OnScrollListener() {

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        // A fling hides the soft keyboard so more of the list can be seen while
                        // scrolling through results.
                        case SCROLL_STATE_FLING:
                            hideKeyboard();
                            break;
                        case SCROLL_STATE_IDLE:
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            break;
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            menuListAdapter = new MenuListAdapter();
            listViewMenu.setAdapter(menuListAdapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing in onStart also covers the return from OrderListActivity, whose request code
        // 0 has no branch in onActivityResult.
        updateOrderUI();
    }


    private void updateOrderUI() {
        // 初始化底部订单布局
        if (tvOrderNumber == null) {
            tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
            imgOrderNumber = (ImageView) findViewById(R.id.imgOrderNumber);
            tvOrderNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToOrderList();
                }
            });
            imgOrderNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToOrderList();
                }
            });
        }
        // Shows the str_yidian label, " : ", then the order's total-quantity description from the
        // order pack manager.
        tvOrderNumber.setText(getString(R.string.str_yidian) + " : " + application.getOrderPackManager().getOrderListTotalQtyDesc());

        // 刷新商品列表中的数量
        menuListAdapter.notifyDataSetChanged();
    }

    private void goToOrderList() {
        // Request code 0 is handled by no branch in onActivityResult; the screen refreshes through
        // onStart instead.
        OrderListActivity.actionStartForResult(this, 0);
    }

    // 数量展示点击事件，点击打开数量弹层
    private void addFood(int position) {
        // position comes from CellHolder.position, which getView keeps pointing at the row the
        // cell currently shows.
        FoodInfo foodInfo = listFoodSch.get(position);

        // 初始点餐数据
        application.getOrderPackManager().prepareOrderFood(foodInfo);

        // Set menus, foods with taste options, market-priced foods and temporary foods all go to
        // MenuSimpleDetailActivity; only plain foods open the quantity dialog, whose result is
        // applied in onActivityResult.
        if (foodInfo.isSuit()) {
            // 打开套餐明细窗口，选择套餐明细
            MenuSimpleDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else if (foodInfo.isHasTasteInfo()){
            MenuSimpleDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        }
        else if (foodInfo.isShiJia()) {
            //单品时价
            //打开点单明细对话框，输入时价
            MenuSimpleDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else if (foodInfo.isTempFood()) {
            //单品临时菜
            //打开点单明细对话框，输入临时菜信息
            MenuSimpleDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else {
            ChangeSaleQtyActivity.actionStartForResult(this, foodInfo.getName(), 0, 1, RQ_ChangeSaleQtyActivity);
        }
    }

    // 加号点击事件，添加一份商品至订单列表
    private void addOneFood(int position) {
        // Uses the same branching as addFood, but special foods open MenuDetailActivity, and plain
        // foods are added at once with quantity 1 and no dialog.
        FoodInfo foodInfo = listFoodSch.get(position);
        // 初始点餐数据
        application.getOrderPackManager().prepareOrderFood(foodInfo);

        if (foodInfo.isSuit()) {
            // 打开套餐明细窗口，选择套餐明细
            MenuDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else if (foodInfo.isHasTasteInfo()) {
            MenuDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else if (foodInfo.isShiJia()) {
            //单品时价
            //打开点单明细对话框，输入时价
            MenuDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else if (foodInfo.isTempFood()) {
            //单品临时菜
            //打开点单明细对话框，输入临时菜信息
            MenuDetailActivity.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
        } else {
            // Sets the quantity on the food that prepareOrderFood just staged, then adds it to the
            // order and refreshes the counts.
            application.getOrderPackManager().getPreOrderFood().setSaleQty(1);
            application.getOrderPackManager().addPreOrderFood();
            updateOrderUI();
        }
    }

    // 减号点击事件，减少一份商品
    private void removeFood(int position) {
        FoodInfo foodInfo = listFoodSch.get(position);
        // Removes by food number and then redraws the total and the row counts.
        application.getOrderPackManager().simpleRemoveOneByFoodNo(foodInfo.getNo());
        updateOrderUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RQ_ChangeSaleQtyActivity) {
            if (resultCode == Activity.RESULT_OK) {
                // 数量展示点击事件，点击打开数量弹层，确定后回调
                float old_number = data.getFloatExtra("old_number", 0);
                float new_number = data.getFloatExtra("new_number", 0);
                if (old_number == 0 && new_number == 0) {
                    return;
                }
                if (new_number < 0) {
                    return;
                }
                application.getOrderPackManager().getPreOrderFood().setSaleQty(new_number);
                application.getOrderPackManager().addPreOrderFood();
                updateOrderUI();
            }
        } else if (requestCode == RQ_MenuDetailActivity) {
            if (resultCode == Activity.RESULT_OK) {
                // Nothing is added to the order here; the detail activity's OK result only
                // triggers a refresh.
                updateOrderUI();
            }
        } else if (requestCode == RQ_ClearOrderList) {
            if (resultCode == Activity.RESULT_OK) {
                application.getOrderPackManager().clearOrderList();
                updateOrderUI();
            }
        } else if (requestCode == RQ_ClearOrderListAndFinish) {
            if (resultCode == Activity.RESULT_OK) {
                // The order is cleared before the screen closes, so no food is left in it
                // afterwards; the UI is not refreshed because the activity is ending.
                application.getOrderPackManager().clearOrderList();
                finish();
            }
        }
    }

    /**
     * Reads listFoodSch for its rows and mapCate and listCateFood for its headers; it must be
     * notified after any change to listFoodSch.
     */
    public class MenuListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @Override
        public int getCount(){
            return listFoodSch.size();
        }

        @Override
        public Object getItem(int position){
            return listFoodSch.get(position);
        }

        @Override
        public long getItemId(int position){
            // Ids are just row positions, so they change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            FoodInfo foodInfo = listFoodSch.get(position);
            View view;
            CellHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(MenuSimpleActivity.this).inflate(R.layout.menu_simple_food_cell, parent, false);
                holder = new CellHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CellHolder) convertView.getTag();
            }
            // Stored on every bind because recycled views reuse their holder, and the click
            // listeners read this field to know which row they act on.
            holder.position = position;

            UIHelper.setFoodNameWithSpell(MenuSimpleActivity.this, holder.tvName, foodInfo.getName(), foodInfo.getSpellName(), foodInfo.getNo(), 14);
            // Market-priced and temporary foods show a label in place of a price; "/" and the unit
            // are then appended in every case.
            if(foodInfo.isShiJia()){
                holder.tvPrice.setText(getString(R.string.shi_jia));
            }else if(foodInfo.isTempFood()){
                holder.tvPrice.setText(getString(R.string.temp_food));
            }else{
                UIHelper.setFoodPrice(MenuSimpleActivity.this, holder.tvPrice, foodInfo.getDisplaySalePrice(), 12, 16);
            }
            UIHelper.appendFoodUnit(MenuSimpleActivity.this, holder.tvPrice, "/", 12);
            UIHelper.appendFoodUnit(MenuSimpleActivity.this, holder.tvPrice, foodInfo.getUnit(), 12);

            holder.tvCount.setText(application.getOrderPackManager().getFoodAmountDesc(foodInfo.getNo()));
            // Compares the shown text with "0": an amount of "0" gets the plain button style, and
            // any other text, e.g. "2", gets the second background and red_dark text.
            if(holder.tvCount.getText().toString().equals("0")){
                holder.btnAdd.setBackground(getResources().getDrawable(R.drawable.bg_button_add_remove));
                holder.btnRemove.setBackground(getResources().getDrawable(R.drawable.bg_button_add_remove));
                holder.btnAdd.setTextColor(getResources().getColor(R.color.gridtable_border_nor));
                holder.btnRemove.setTextColor(getResources().getColor(R.color.gridtable_border_nor));
            }else{
                holder.btnAdd.setBackground(getResources().getDrawable(R.drawable.bg_button_add_remove2));
                holder.btnRemove.setBackground(getResources().getDrawable(R.drawable.bg_button_add_remove2));
                holder.btnAdd.setTextColor(getResources().getColor(R.color.red_dark));
                holder.btnRemove.setTextColor(getResources().getColor(R.color.red_dark));
            }

            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent){
            // The header's category is the food's big category when isUseBigCate is true,
            // otherwise its small category; getHeaderId makes the same choice so that headers and
            // ids agree.
            FoodInfo foodInfo = listFoodSch.get(position);
            CateWithFood cate;
            if (foodInfo.isUseBigCate()) {
                cate = mapCate.get(foodInfo.getBcate());
            } else {
                cate = mapCate.get(foodInfo.getScate());
            }

            View view;
            HeaderHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(MenuSimpleActivity.this).inflate(R.layout.menu_simple_cate_cell, parent, false);
                holder = new HeaderHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderHolder) view.getTag();
            }
            holder.position = position;
            if (cate != null) {
                holder.tvTitle.setText(cate.getName());
                // Shows how many foods the whole category has, not how many passed the search
                // filter or how many were ordered.
                holder.tvCateOrderAmount.setText("" + cate.getFoodList().size());
            } else {
                // A food whose category is not in mapCate gets a header with empty text.
                holder.tvTitle.setText(StringUtil.emptyString());
                holder.tvCateOrderAmount.setText(StringUtil.emptyString());
            }

            return view;
        }
        @Override
        public long getHeaderId(int position){
            FoodInfo foodInfo = listFoodSch.get(position);
            CateWithFood cate;
            if (foodInfo.isUseBigCate()) {
                cate = mapCate.get(foodInfo.getBcate());
            } else {
                cate = mapCate.get(foodInfo.getScate());
            }
            if (cate == null) {
                return 0;
            }
            return listCateFood.indexOf(cate) + 1;
        }

        /**
         * Caches a header view's children so recycled headers skip findViewById.
         */
        class HeaderHolder {
            int position;
            RelativeLayout menuSimpleCateCell;
            TextView tvTitle;
            TextView tvCateOrderAmount;

            public HeaderHolder(View itemView) {
                menuSimpleCateCell = (RelativeLayout) itemView.findViewById(R.id.menuSimpleCateCell);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvCateOrderAmount = (TextView) itemView.findViewById(R.id.tvCateOrderAmount);
            }
        }

        /**
         * Built once per inflated cell; the three listeners are created here and read the mutable
         * position field, so a recycled cell always acts on the row it currently shows.
         */
        class CellHolder {
            int position;

            RelativeLayout menuFoodCell;
            TextView tvName;
            TextView tvPrice;
            TextView tvCount;
            Button btnAdd;
            Button btnRemove;

            public CellHolder(View itemView) {
                menuFoodCell = (RelativeLayout) itemView.findViewById(R.id.menuFoodCell);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
                tvCount = (TextView) itemView.findViewById(R.id.tvCount);
                btnAdd = (Button) itemView.findViewById(R.id.btnAdd);
                btnRemove = (Button) itemView.findViewById(R.id.btnRemove);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The plus button adds one portion directly for plain foods, or opens the
                        // detail screen for special ones.
                        addOneFood(position);
                    }
                });
                tvCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the count opens the quantity dialog or the simple detail screen.
                        addFood(position);
                    }
                });
                btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeFood(position);
                    }
                });
            }
        }
    }
}
