/*
 * Shows one food item's detail screen before the item is added to the order, and lets the user set
 * its quantity, size, tastes, price, name and set-meal contents. onCreate reads the quantity
 * extras and shows the pre-order food held by the order manager. It then asks the presenter for
 * full detail, and getFoodDetailCallback swaps in a detailed clone and builds the RecyclerView
 * rows through onFoodReady. Edits go through popup activities started for result and return
 * through onActivityResult, keyed by request code 10 to 16. The foodLoaded flag, set only after
 * the rows exist, gates confirmation and the price and name editors. confirmAndAddToOrder
 * validates the result, adds it to the order and finishes with RESULT_OK.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.order.ui.MenuDetailAdapter;
import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import app.util2.ScreenUtils;
import app.util2.StringUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodCatInfo;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FoodItemSize;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.PopEditSaleQtyActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.SuitChangeActivity;
import com.telvebex.fwyzl.activity.share.TasteAddActivity;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.model.AdapterGridItemData;
import com.telvebex.fwyzl.view.widget.CusTagTextView;

import food.view.FoodPresenter;
import food.view.FoodView;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements FoodView so the presenter can report the detail-load result back through
 * getFoodDetailCallback.
 */
public class MenuDetailActivity extends BaseActivity implements FoodView {
    // UI Components
    private SimpleDraweeView foodImage;
    private TextView quantityText;
    private TextView priceText;
    private Button addTasteButton;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;

    // 业务组件
    private MenuDetailAdapter adapter;
    private FoodPresenter presenter;

    // 状态管理
    private FoodInfo foodInfo;

   /**
    * Read from the intent extras in readIntentExtras; both default to 1 when the caller gave none.
    */
   private double orderQty;
    private double minOrderQty;
    /**
     * The quantity shown and edited on screen; the decrease button and the quantity editor keep it
     * at 0 or above, and confirmAndAddToOrder copies it into SaleQty.
     */
    private double currentQty;
    /**
     * Set true only in onFoodReady, after the adapter rows exist; confirmAndAddToOrder, editPrice
     * and editFoodName refuse to act while it is false.
     */
    private boolean foodLoaded;  //importnat 商品详情是否加载成功，很多地方依赖这个 标志

    //业务相关
    private CusTagTextView selectedTasteView;
    /**
     * These four fields are captured in onTasteQtyChanged just before the taste-quantity editor
     * opens, and applyTasteQty reads them back when request 16 returns.
     */
    private TasteInfo selectedTaste;
    private List<CusTagTextView> tasteViews;
    private List<TasteInfo> tasteInfos;


    private final int gridSpanCount = 2;

    //region UI装载数据，及交互方式处理
    private void initAdapter() {
        // Makes initAdapter idempotent, so a repeated ready callback keeps the existing adapter
        // and its listeners instead of attaching new ones.
        if(adapter != null){
            return;
        }
        adapter = new MenuDetailAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //region grid 表格事件处理交互逻辑
        //规格这种特殊化逻辑在于它是多选还是单选的
        adapter.setGridItemClickListener(new MenuDetailAdapter.GridItemClickListener() {
            @Override
            public void onGridItemClick(int parentRawPosition, int parentChildIndex, boolean isChecked, int type, AdapterGridItemData gridItemData) {
                // Type 2 is the value refreshAdapterData passes with the size rows, so only
                // size-grid taps are handled here, and sizes act as single choice.
                if (type == 2) {
                    //单选的处理
                    ArrayList<FoodItemSize> arrayList = foodInfo.Sizes;
                    // Clears every size first, so at most one size is selected afterwards.
                    Iterator<FoodItemSize> it = arrayList.iterator();
                    while (it.hasNext()){
                        FoodItemSize eachSize = it.next();
                        eachSize.IsSelected = false;
                    }
                    adapter.updateItemGridData(2, false);//清空所有选择
                    // parentChildIndex is the index into foodInfo.Sizes that refreshAdapterData
                    // stored for the cell. Every size was just cleared, so the flip below always
                    // yields true: tapping an already selected size leaves it selected. Example:
                    // sizes A, B, C with B selected; tapping C clears all three, then C becomes
                    // true.
                    FoodItemSize selectedSize = arrayList.get(parentChildIndex);
                    boolean selected = selectedSize.IsSelected;
                    selected = !selected;
                    gridItemData.Checked = selected;
                    selectedSize.IsSelected = selected;
                    foodInfo.updateItemSizeNameAndPrice(selectedSize);
                    adapter.notifyDataSetChanged();


                }
            }
        });
        //endregion

        //region 套餐及临时菜的更改明细行数据
        adapter.setFoodDetailListItemListener(new MenuDetailAdapter.FoodDetailListItemListener() {
            @Override
            public void onDetailAdd(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood) {
                // Finds the group row that owns this detail; with no group, nothing changes.
                FoodInfo parentSuit = adapter.findDetailGroup(suitDetailFood, rawIndexOfGroupItem);
                if(parentSuit == null){
                    return;
                }
                // When the group total is below the detail's GroupChooseQty, the unit is added
                // directly. Otherwise one unit is first freed from some detail so the total stays
                // at the limit. Example: limit 2 with X=1 and Y=1, adding X frees Y (Y 0, group
                // 1), then X becomes 2 and the group goes back to 2.
                double oldTmpQty = suitDetailFood.SuitGroupSaleQty;
                if(parentSuit.SuitGroupSaleQty < suitDetailFood.GroupChooseQty){
                    //数量是直接可以+的

                }else{
                    FoodInfo canRemoveToAdd = adapter.findDetailQtyCanSubtractOne(suitDetailFood, rawIndexOfGroupItem);
                    if(canRemoveToAdd == null){
                        return;
                    }
                    canRemoveToAdd.addOrderQty(-1);
                    parentSuit.addOrderQty(-1);
                    // When the freed unit came from this same detail, the old quantity is re-read
                    // so the parent delta below is not counted twice. Example: X=2 at limit 2: X
                    // drops to 1 and the group to 1, old becomes 1, X rises to 2, and the delta of
                    // 1 restores the group to 2.
                    if (canRemoveToAdd == suitDetailFood) {
                        oldTmpQty = suitDetailFood.SuitGroupSaleQty;
                    }
                }
                suitDetailFood.addOrderQty(1);
                double newTmpQty = suitDetailFood.SuitGroupSaleQty;
                // Equal values mean addOrderQty did not move the quantity, so the parent and the
                // list stay as they are.
                if (oldTmpQty == newTmpQty) {
                    return;// 数量未改变？
                }
                // The parent gets only the net change, so the group total stays in step with its
                // details.
                parentSuit.addOrderQty(newTmpQty - oldTmpQty);
                adapter.notifyDataSetChanged();// 简单点，都刷新
            }

            @Override
            public void onDetailCheck(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood) {
                FoodInfo parentSuit = adapter.findDetailGroup(suitDetailFood, rawIndexOfGroupItem);
                if(parentSuit == null) return;
                double oldTmpQty = suitDetailFood.SuitGroupSaleQty;
                // Tapping a detail that already has a quantity deselects it, unless it is
                // required.
                if (oldTmpQty > 0) {
                    if (suitDetailFood.requiredChoose()) { // 必选项，则点了不可以取消
                        return;
                    }
                    suitDetailFood.addOrderQty(-1);// 取消
                } else{
                    // 选择
                    if (parentSuit.SuitGroupSaleQty >= suitDetailFood.GroupChooseQty) {// 数量超了
                        // Same rule as onDetailAdd: a full group first gives up one unit from a
                        // detail that can lose one, and if none can, the tap is ignored.
                        FoodInfo canRemoveToChoose = adapter
                                .findDetailQtyCanSubtractOne(suitDetailFood, rawIndexOfGroupItem);
                        if (canRemoveToChoose == null) {
                            return;
                        }
                        canRemoveToChoose.addOrderQty(-1);
                        parentSuit.addOrderQty(-1);

                        if (canRemoveToChoose == suitDetailFood) {
                            oldTmpQty = suitDetailFood.SuitGroupSaleQty;
                        }
                    }
                    suitDetailFood.addOrderQty(1);
                }
                // The quantity is clamped after the change: required details stay at 1 or more and
                // optional ones at 0 or more. The assignment bypasses addOrderQty, and the parent
                // then gets only the clamped delta.
                if (suitDetailFood.requiredChoose()) {// 必选
                    if (suitDetailFood.SuitGroupSaleQty < 1)// 最小1菜单的数量行为：1步改0
                    {
                        suitDetailFood.SuitGroupSaleQty = 1;
                    }
                }else{
                    if (suitDetailFood.SuitGroupSaleQty < 0) {
                        suitDetailFood.SuitGroupSaleQty = 0;
                    }
                }

                double newTmpQty = suitDetailFood.SuitGroupSaleQty;
                if (oldTmpQty == newTmpQty) {
                    return;// 数量未改变？
                }

                parentSuit.addOrderQty(newTmpQty - oldTmpQty);
                adapter.notifyDataSetChanged();// 简单点，都刷新
            }

            @Override
            public void onDetailRemove(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood) {
                FoodInfo parentSuit = adapter.findDetailGroup(suitDetailFood, rawIndexOfGroupItem);
                if(parentSuit == null) return;
                // Subtracts one, then clamps. A required detail already at 1 ends at 1, so the
                // delta is 0 and the method returns without a redraw.
                double oldTmpQty = suitDetailFood.SuitGroupSaleQty;
                suitDetailFood.addOrderQty(-1);
                if (suitDetailFood.requiredChoose()) {// 必选
                    if (suitDetailFood.SuitGroupSaleQty < 1)// 最小1菜单的数量行为：1步改0
                    {
                        suitDetailFood.SuitGroupSaleQty = 1;
                    }
                }
                else {// 非必选
                    if (suitDetailFood.SuitGroupSaleQty < 0) {
                        suitDetailFood.SuitGroupSaleQty = 0;
                    }
                }
                double newTmpQty = suitDetailFood.SuitGroupSaleQty;
                if (oldTmpQty == newTmpQty) {
                    return;// 数量未改变？
                }
                parentSuit.addOrderQty(newTmpQty - oldTmpQty);
                adapter.notifyDataSetChanged();// 简单点，都刷新
            }

            @Override
            public void onTasteQtyChanged(CusTagTextView pTasteView, TasteInfo tasteInfo,
                                          List<CusTagTextView> tasteViews, List<TasteInfo> tasteInfos) {
                // 输入数量
                selectedTasteView = pTasteView;
                // Remembered here because the editor result arrives later in onActivityResult
                // under request 16.
                selectedTaste = tasteInfo;
                MenuDetailActivity.this.tasteViews = tasteViews;
                MenuDetailActivity.this.tasteInfos = tasteInfos;
                final String itemName = getString(R.string.menu_detail_taste_choose_qty) + "-" + tasteInfo.TasteName;

                // The prompt shows the current count; the starting value is 1 when the taste has
                // no quantity yet.
                String intPrompt = String.format(Locale.getDefault(), "%d",tasteInfo.SelectedQty);
                String intValue = tasteInfo.SelectedQty == 0 ? "1" : String.format(Locale.getDefault(), "%d",tasteInfo.SelectedQty);
                String mycheck = "100";

                // Opens an "int" style editor; the result is routed to applyTasteQty.
                PopEditorActivity.actionStartForResult(MenuDetailActivity.this, itemName, intPrompt, intValue,mycheck, "int", 16);
            }

            @Override
            public void onDetailChange(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood) {
                // Hands the detail to the order manager as the pre-order set-meal food before
                // launching; an OK result on request 10 rebuilds all rows.
                application.getOrderManager().setPreOrderSuitFood(suitDetailFood);
                SuitChangeActivity.actionStartForResult(MenuDetailActivity.this, 10);
            }

            @Override
            public void onDetailTasteChoose(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood) {
                application.getOrderManager().setPreOrderSuitFood(suitDetailFood);
                // Request 12 shares the onActivityResult branch with the toolbar taste button,
                // which passes false for the last flag instead.
                TasteAddActivity.actionStartForResult(MenuDetailActivity.this, 12, false, true);
            }

        });
        //endregion
    }

    /**
     * Rebuilds every row from foodInfo in a fixed order: the size grid, then one block per taste
     * category, then the set-meal rows.
     */
    private void refreshAdapterData() {
        if(null == this.adapter) return;

        // Clearing first lets requests 10 and 12 call this again without duplicating rows.
        this.adapter.clearAllData();
        ArrayList<FoodItemSize> sizes = foodInfo.Sizes;
        if (sizes != null && sizes.size() > 0) {
            String sizeTitleName = getString(R.string.menu_detail_choose_size);
            this.adapter.addTitleRowData(sizeTitleName);
            // 规格每行3列
            String[] items = new String[3];
            int[] childIndexes = new int[3];
            boolean[] checks = new boolean[3];
            // Row count is the ceiling of sizes/3. Example: 7 sizes give 2 + 1 = 3 rows; full rows
            // are emitted at i = 2 and i = 5, and index 6 is left for the last row.
            int shouldRowCount = sizes.size() / 3;
            if (sizes.size() % 3 > 0) {
                shouldRowCount += 1;
            }
            int currentChildRow = 0;
            int column=0;
            for (int i = 0; i < sizes.size(); i++) {
                column = i % 3;
                String sizeNameInfo = sizes.get(i).getDisplayName(getString(R.string.menu_detail_price));
                items[column] = sizeNameInfo;
                checks[column] = sizes.get(i).IsSelected;
                childIndexes[column] = i;
                if (column == 2) { // 最后一列
                    this.adapter.addItemGridRowData(items, childIndexes, checks, 2);
                    // Fresh arrays are allocated after each full row, so the next row writes into
                    // new arrays rather than the ones just passed.
                    items = new String[3];
                    childIndexes = new int[3];
                    checks = new boolean[3];
                    ++currentChildRow; // 当前子行+1
                }
            }
            // Emits the partial last row; its unused columns keep null names, index 0 and false.
            // With 6 sizes the counter already equals 2, so no extra row is added.
            if (currentChildRow < shouldRowCount) { // 最后一行
                this.adapter.addItemGridRowData(items, childIndexes, checks, 2);
            }
        }
        // Each map key is a taste category; the first taste in its list decides whether the title
        // gets the required suffix.
        Map<String, List<TasteInfo>> mapCateToShowTaste = this.foodInfo.getBindOrSelectedTastes();// 转换为显示数组
        if(mapCateToShowTaste != null)
        {
            for(Map.Entry<String, List<TasteInfo>> tEntry : mapCateToShowTaste.entrySet())
            { // 遍历字典
                String perCateKey = tEntry.getKey();
                List<TasteInfo> perCateTastes = tEntry.getValue();
                if (perCateTastes == null || perCateTastes.isEmpty()){
                    continue;
                }
                TasteInfo tasteInfo = perCateTastes .get(0);
                boolean isBindTaste = tasteInfo.IsBind ;
                boolean isRequired = tasteInfo.IsRequired;
                if(isBindTaste && isRequired){ // 绑定的必选口味在标题上提示必须选择
                    String titleName = TasteInfo.getTasteCateNameFromKey(perCateKey);
                    final String bixuxuanze = getString(R.string.bixuxuanze);
                    String mustRequired = String.format(Locale.CHINA, "%s(%s)", titleName,bixuxuanze); // 标题
                    this.adapter.addTitleRowData(mustRequired);
                }else{
                    String titleName = TasteInfo.getTasteCateNameFromKey(perCateKey);
                    this.adapter.addTitleRowData(titleName);
                }

                this.adapter.addTasteData(perCateTastes);
            }
        }

        ArrayList<FoodInfo> suitFoods = this.foodInfo.SuitFoodList;
        if (suitFoods != null && suitFoods.size() > 0) {
            String suitTitleName = getString(R.string.menu_detail_suit);
            this.adapter.addTitleRowData(suitTitleName);

            // Counts every set-meal row added, whether a group title, a changeable detail under a
            // group, or a plain item. Example: group G with two changes, then plain P, gives G=0,
            // changes 1 and 2, and P=3.
            int suitGroupIndex = 0;
            for(FoodInfo suitDetail : suitFoods) {
                if (suitDetail.isGroup()) {
                    this.adapter.addSuitGroupTitleRowData(suitDetail, suitGroupIndex);

                    suitGroupIndex++;
                    ArrayList<FoodInfo> changedSuits = suitDetail.SuitFoodChangeList;
                    if (changedSuits != null) {
                        for(FoodInfo changedSuitDetail : changedSuits) {
                            this.adapter.addSuitGroupDetailRowData(changedSuitDetail, suitGroupIndex);
                            suitGroupIndex++;
                        }
                    }
                }else{
                    this.adapter.addSuitRowData(suitDetail, suitGroupIndex);
                    suitGroupIndex++;
                }
            }
        }

        this.adapter.notifyDataSetChanged();   //todo 性能可靠优化，先逻辑为主
    }


    /**
     * There is no upper bound here; only the decrease path clamps.
     */
    private void increaseQty(){
        currentQty += 1;
        updateQtyText();
    }

    private void decreaseQty(){
        currentQty -= 1;
        // Quantity stops at 0, and confirmAndAddToOrder rejects 0.
        if (currentQty < 0) {
            currentQty = 0;
        }

        updateQtyText();
    }

    private void openSaleQtyEditor(){
        // Coupon and gift foods open no quantity editor; the result of the one opened comes back
        // on request 13.
        if(foodInfo.IsCouponFood){

        }else if(foodInfo.IsGiftFoodInfo){

        }else{
            //第一个参数：商品名称
            PopEditSaleQtyActivity.actionStartForResult(this, foodInfo.FoodName, 0, currentQty, 13);
        }
    }

    private void loadFoodDetail(String foodNo, FoodCatInfo catInfo){
        FoodPresenter loc = this.presenter;
        // Without a presenter no request is made, and foodLoaded stays false.
        if (null == loc) {
            return;
        }
        String dogNo = getAppConfig().DogNo;
        // The result comes back through getFoodDetailCallback.
        loc.getFoodDetail(retainState, dogNo, foodNo, catInfo);
    }

    //endregion

    private void readIntentExtras() {
        Intent intent = getIntent();
        orderQty = intent.getDoubleExtra("orderQty", 1);
        minOrderQty = intent.getDoubleExtra("minOrderQty", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read first, because the quantity set-up near the end of onCreate depends
        // on them.
        readIntentExtras();
        setContentView(R.layout.activity_menu_detail2);
        Toolbar toolbar = setupToolbar(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isBackAllowed is false for coupon foods, so the navigation button does nothing
                // for them.
                if (isBackAllowed()) {
                    finish();
                }
            }
        });

        foodImage = findViewById(R.id.flowtImg);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        this.recyclerView = findViewById(R.id.recyclerView);

        // Starts as the food the caller placed in the order manager; getFoodDetailCallback later
        // replaces it with the detailed clone.
        foodInfo = application.getOrderManager().getPreOrderFood();

        RelativeLayout fromRootLNL = findViewById(R.id.fromRootLNL);  //fromRootLNL 自身需要拦截事件即可
        // An empty listener makes the root consume taps.
        fromRootLNL.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });


        // 获取屏幕宽度
        ScreenUtils.init(this);
        // 图片高度为屏幕宽度的3/4
        ViewGroup.LayoutParams lp = foodImage.getLayoutParams();
        // Example: a screen width of 1080 gives an image height of 810.
        lp.height = ScreenUtils.screenWidth * 3 / 4;
        foodImage.setLayoutParams(lp);
        // 设置title
        if(DebugConfig.UIShowCatNo){
            // With the debug flag on, the title also shows the big and small category numbers.
            collapsingToolbar.setTitle(String.format(Locale.CHINA,"%s(%s-%s)",foodInfo.FoodName, foodInfo.BCateNo, foodInfo.SCateNo));
        }else{
            collapsingToolbar.setTitle(this.foodInfo.FoodName);
        }
        int toolbarTitleColor = getResources().getColor(R.color.white);
        collapsingToolbar.setCollapsedTitleTextColor(toolbarTitleColor);
        final Drawable navIcon = toolbar.getNavigationIcon();

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                int currentOffset = Math.abs(offset);
                // Collapse percentage: at 80 or more the toolbar's original icon is used, below
                // that the back mipmap. Example: a range of 400 and an offset of -340 give 85.
                int percentage = (currentOffset * 100 / totalScrollRange);
                if (percentage >= 80) {
                    toolbar.setNavigationIcon(navIcon);
                } else {
                    toolbar.setNavigationIcon(R.mipmap.btn_back_normal);
                }
            }
        });
        // Without this setting the image view gets no request at all.
        boolean shouldDownFoodImage = getAppConfig().shouldDownFoodPic(); // 只根据设置才下载
        if (shouldDownFoodImage){
            // 获取主题色
            BasePostprocessor bigImagePostProcess = new BasePostprocessor() {
                @Override
                public String getName() {
                    return "MenuDetailActivityFoodImage";
                }

                @Override
                public void process(Bitmap bitmap) {
                    // Palette runs asynchronously; the expanded title takes the vibrant swatch's
                    // title color, or white when the image has no vibrant swatch.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch vibrant = palette.getVibrantSwatch();
                            if (vibrant != null) {
                                // 展开时的标题颜色取图片的高饱和色
                                collapsingToolbar.setExpandedTitleColor(vibrant.getTitleTextColor());
                            }else{
                                collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.white));
                            }
                        }
                    });
                }
            };

            // 大图
            String bigPic = this.foodInfo.getBigFoodPictureUrl(retainState);
            ImageRequest bigImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bigPic))
                    .setPostprocessor(bigImagePostProcess)
                    .build();
            // Passing the old controller lets Fresco reuse the view's existing controller.
            DraweeController bigImageController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(bigImageRequest)
                    .setOldController(foodImage.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            foodImage.setController(bigImageController);
        }

        Button increaseQtyBtn = findViewById(R.id.increaseQtyBtn);
        Button decreaseQtyBtn = findViewById(R.id.decreaseQtyBtn);
        Button modifyPriceBtn = findViewById(R.id.modifyPriceBtn);
        Button modifyNameBtn = findViewById(R.id.modifyNameBtn);


        quantityText = findViewById(R.id.quantityText);
        priceText = findViewById(R.id.priceText);
        // Fixed-price-at-time foods get the price button; temp foods also get the name button.
        // Coupon and gift foods then hide the price button and both quantity buttons again.
        if(foodInfo.isShiJia()){
            modifyPriceBtn.setVisibility(View.VISIBLE);
        }
        if (foodInfo.isTempFood()) {  // 临时菜名称价格都可改
            modifyPriceBtn.setVisibility(View.VISIBLE);
            modifyNameBtn.setVisibility(View.VISIBLE);
        }
        if(foodInfo.IsCouponFood || foodInfo.IsGiftFoodInfo){
            increaseQtyBtn.setVisibility(View.INVISIBLE);
            decreaseQtyBtn.setVisibility(View.INVISIBLE);

            modifyPriceBtn.setVisibility(View.INVISIBLE);

        }else{
            increaseQtyBtn.setVisibility(View.VISIBLE);
            decreaseQtyBtn.setVisibility(View.VISIBLE);
        }

        increaseQtyBtn.setOnClickListener(this::onIncreaseClick);
        decreaseQtyBtn.setOnClickListener(this::onDecreaseClick);
        modifyPriceBtn.setOnClickListener(this::onPriceClick);
        modifyNameBtn.setOnClickListener(this::onNameClick);
        quantityText.setOnClickListener(this::onQtyClick);

        View addToFlowtBtn = findViewById(R.id.addToFlowtBtn);
        addToFlowtBtn.setOnClickListener(this::onConfirmClick);

        this.addTasteButton = findViewById(R.id.addTasteBtn);
        // Stays disabled until onFoodDetailReady enables it after the detail has loaded.
        addTasteButton.setEnabled(false);
        addTasteButton.setOnClickListener(this::onTasteAddClick);

        // Creates the presenter before loadFoodDetail needs it.
        getPresenter();  //prepare
        //基本信息赋值
        if(this.foodInfo.IsCouponFood || this.foodInfo.IsGiftFoodInfo){
            currentQty = this.orderQty;
        }else{
            // When orderQty is below minOrderQty, the start value depends on the order manager
            // check. Example: orderQty 1 and minOrderQty 3 start at 1 when
            // foodNoExistInOrderListForAdd returns true, and at 3 otherwise.
            if (this.orderQty < this.minOrderQty) {
                // 点了之后至少显示为起点数量
                if(application.getOrderManager().foodNoExistInOrderListForAdd(this.foodInfo.FoodNo)){
                    currentQty = this.orderQty;
                }else{
                    currentQty = this.minOrderQty;
                }
            } else {
                currentQty = this.orderQty;
            }
        }

        // The quantity shows at once, before the detail request returns.
        updateQtyText();
        loadFoodDetail(this.foodInfo.FoodNo, this.foodInfo.getFoodCatInfo());
    }

    private void onIncreaseClick(View view) {
        increaseQty();
    }

    private void onDecreaseClick(View view) {
        decreaseQty();
    }

    private void onPriceClick(View view) {
        editPrice();
    }

    private void onNameClick(View view) {
        editFoodName();
    }

    private void onQtyClick(View view) {
        openSaleQtyEditor();
    }

    private void onConfirmClick(View view) {
        confirmAndAddToOrder();
    }

    private void onTasteAddClick(View view) {
        // Request 12; an OK result rebuilds the rows so new tastes appear.
        TasteAddActivity.actionStartForResult(this, 12, false, false);
    }

    /**
     * Quantities may carry decimals, so two decimal places are passed to the formatter.
     */
    private void updateQtyText() {
        // 有小数
        String quantityValue = NumberUtils.formatNum(currentQty, 2, true);
        quantityText.setText(quantityValue);
    }


    private void updatePriceText() {
        priceText.setText(SpanTextBuilder.foodPriceWithUnitSpanForMenuDetail(this,foodInfo));
    }

    /**
     * Checks run in order, each stopping at its first failure with a message: detail loaded,
     * nonzero quantity, a price for fixed-price-at-time foods, group rules, required tastes.
     */
    private void confirmAndAddToOrder() {
        // A.1 加载完成才行
        if (!this.foodLoaded){
            showToastOrMsgBox(R.string.load_not_complete);
            return;
        }
        // A.2 数量不能为0
        if (currentQty == 0){
            showToastOrMsgBox(R.string.foodnum_onebytwo);
            return;
        }
        // B.1 时价必须输入价格
        if(this.foodInfo.isShiJia()){// 时价输入了价格
            // A price that cannot be parsed becomes -1, so unparsable, zero and near-zero prices
            // all fail the 0.001 check.
            double salePrice1 = StringUtils.parseToDouble(this.foodInfo.SalePrice1, -1);
            if(salePrice1 < 0.001){
                showToastOrMsgBox(R.string.please_modify_foodprice);
                return;
            }
        }
        // C.间的规则变比对验证
        FoodInfo discountGroupRelationInfo = foodInfo.isGroupRulesSatisfied();
        if (discountGroupRelationInfo != null) {// 如套餐2选1之类失败
            String message = String.format("\u201C%s\u201D%s", discountGroupRelationInfo.FoodName,
                    getString(R.string.group_condition_failed));
            showToastOrMsgBox(message);
            return;
        }
        // 3.口味必选点检测
        String noTasteFoodName = application.getOrderManager().checkTasteRequireCondition(foodInfo);
        if (!StringUtils.isNullOrTrimEmpty(noTasteFoodName)) {
            String message = String.format(Locale.CHINA, "%s\u201C%s\u201D",getString(R.string.account_pos_taste_choose_required), noTasteFoodName);
            showToastOrMsgBox(message);
            return;
        }

        // 4.自动删除无用的口味
        this.foodInfo.removeAllUselessTaste();
        this.foodInfo.SaleQty = currentQty;
        // 5.加入订单
        if (foodInfo.IsGiftFoodInfo) {
            application.getOrderManager().addPreOrderToTmpGiftOrderList();// 加赠的
        } else {
            application.getOrderManager().addPreOrderToOrderList();
        }
        //完成确认添加
        setResult(RESULT_OK, new Intent());
        finish();
    }

    //region 开放到ui的交互点
    private void editPrice() {
        if(!this.foodLoaded){  // 必须等foodinfo装载完成
            this.showToastOrMsgBox(R.string.load_not_complete);
            return;
        }
        // Opens the numeric editor with the current price and a two-decimal display value; request
        // 14 writes the text back into SalePrice1.
        final String NumberBoardStyle = "numberic";
        String title = getString(R.string.foodprice);
        String origin = foodInfo.SalePrice1;
        String unit = NumberUtils.formatNum(origin,2,false);
        PopEditorActivity.actionStartForResult(this, title, origin, unit, null , NumberBoardStyle, 14);
    }


    private void editFoodName() {
        if(!this.foodLoaded){
            this.showToastOrMsgBox(R.string.load_not_complete);
            return;
        }
        String title = getString(R.string.foodname);
        String origin = this.foodInfo.FoodName;
        String unit = origin;
        // Request 15 stores the new name and retitles the collapsing toolbar.
        PopEditorActivity.actionStartForResult(this, title, origin, unit, null , "string", 15);
    }


    //endregion 开放到ui的交互点


    private void onFoodReady(){
        //必须完成加载foodinfo后，做相关依赖组件事情，保证顺序
            onFoodDetailReady();
            // Set after the rows are built, so a confirm tap cannot act on a half-prepared detail.
            foodLoaded = true; // "!!!重要的标志"
    }

    private void onFoodDetailReady() {
        //基本信息赋值
        addTasteButton.setEnabled(true);
        // Price text uses the detailed foodInfo, so it only becomes valid here.
        updatePriceText();

        initAdapter();
        refreshAdapterData();
    }

    @Override
    protected boolean isBackAllowed() {
        // Coupon foods cannot be left with the back navigation.
        return !this.foodInfo.IsCouponFood;
    }

    /**
     * Lazily creates one presenter and returns the same instance afterwards.
     */
    protected FoodPresenter getPresenter(){
        if(null != presenter){
            return presenter;
        }

        presenter = new app.food.FoodPresenter(this,this,application);
        return presenter;
    }

    //not use
    @Override
    public void getFoodListCallback(boolean success, String message, List<CateWithFood> cateWithFoodList) {
        //not use
    }

    @Override
    public void getFoodDetailCallback(boolean success, String message, final FoodInfo foodInfo, final FoodCatInfo foodCatInfo) {
        // The detail is cloned into the order manager first. Its properties are then copied from
        // this.foodInfo, which still refers to the food first shown, before the field switches to
        // the clone.
        if(success && foodInfo != null){
            application.getOrderManager().cloneAndSetPreOrderFood(foodInfo);
            application.getOrderManager().getPreOrderFood().copyNecessaryPropertiesFromOrgFoodWithGetDetailApi(this.foodInfo);
            this.foodInfo = application.getOrderManager().getPreOrderFood();
            // The current category name and client index come from the category returned with the
            // detail, when there is one.
            if(null != foodCatInfo){
                this.foodInfo.CurrCateName = foodCatInfo.CatName;
                this.foodInfo.CurrCateClientIndex = foodCatInfo.ClientIndex;
            }
            // Views and the adapter are updated through runOnUiThread, whichever thread delivers
            // the callback.
            runOnUiThread(() -> {
                 MenuDetailActivity.this.onFoodReady();
            });

        }else{
            // The flag stays false, so confirming and editing keep showing the not-loaded message.
            this.foodLoaded = false;
            String detail = getString(R.string.canteen_getfood_detailoffood_failed);
            String msg = String.format(Locale.CHINA,"%s(%s)",detail,message);
            showToastOrMsgBox(msg);
        }
    }

    protected void releasePresenter() {
        if (null != presenter) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 10 set-meal change, 12 taste add, 13 quantity, 14 price, 15 name, 16
        // taste quantity.
        if (requestCode == 10) { // 套餐明细-更改套餐
            if (resultCode == RESULT_OK) {
                this.refreshAdapterData();
            }
        } else if (requestCode == 12) {    //口味添加
            if (resultCode == RESULT_OK) {
                refreshAdapterData();
            }
        }else if(requestCode == 13){
            if (resultCode == RESULT_OK) {
                // A missing extra gives 0 and negative values are raised to 0, so a confirm after
                // this can still be rejected for quantity 0.
                double val = data.getDoubleExtra("new_number", 0);
                if (val < 0) {
                    val = 0;
                }

                currentQty = val;
                updateQtyText();
            }
        }
        else if(requestCode == 14){
            if (resultCode == RESULT_OK) {
                this.foodInfo.SalePrice1 = PopEditorActivity.getVal(data);
                updatePriceText();
            }
        }else if(requestCode == 15){
            if (resultCode == RESULT_OK) {
                this.foodInfo.FoodName = PopEditorActivity.getVal(data);
                collapsingToolbar.setTitle(this.foodInfo.FoodName);
            }
        }else if(requestCode == 16){
            if (resultCode == RESULT_OK) {
                String val = PopEditorActivity.getVal(data);
                applyTasteQty(true,val);
            }else{
                // A cancelled editor calls applyTasteQty with false, which returns at once and
                // leaves the taste untouched.
                applyTasteQty(false, StringUtils.emptyString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }

    private void applyTasteQty(boolean fromNumericEdit, String val){
        if(!fromNumericEdit){
            return;
        }
        // Text that cannot be parsed falls back to the current quantity, which the equality check
        // then treats as no change. Example: "3" over 0 sets 3 and marks the taste selected.
        int newQty = StringUtils.parseToInt(val,this.selectedTaste.SelectedQty);
        if(this.selectedTaste.SelectedQty == newQty){
            return;
        }

        this.selectedTaste.SelectedQty = newQty;

        // Zero or less clears the taste through setTasteChoosedAndQty(false).
        if(this.selectedTaste.SelectedQty < 0.0001){
            this.selectedTaste.setTasteChoosedAndQty(false);
        }else{
            this.selectedTaste.IsSelected = true;
        }
        this.selectedTasteView.setChoose(this.selectedTaste.IsSelected);

        // A single-choice taste that became selected resets every view in tasteViews and every
        // entry in tasteInfos to unchosen.
        if (this.selectedTaste.IsSelected && !this.selectedTaste.MultiCheck)// 单选且选中了
        {
            // 将其兄弟其余单选都取消
            for (CusTagTextView tasteCusView : this.tasteViews) {
                tasteCusView.setChoose(false);
            }
            for(TasteInfo brotherTaste : this.tasteInfos){
                brotherTaste.setTasteChoosedAndQty(false);// 其余设未选
            }
        }

        // One full redraw reflects the taste and any siblings that changed.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The caller must be an Activity, since it is cast to start the screen for result.
     */
    public static void actionStartForResult(Context caller, double orderQty, double minOrderQty, int requestCode) {
        Intent intent = new Intent(caller, MenuDetailActivity.class);
        intent.putExtra("orderQty", orderQty);
        intent.putExtra("minOrderQty", minOrderQty);
        ((Activity) caller).startActivityForResult(intent, requestCode);
    }

}
