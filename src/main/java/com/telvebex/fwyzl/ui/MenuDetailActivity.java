/*
 * Shows one dish from the order pack manager's pre-order food, lets the user pick a quantity,
 * tastes, suit components and, for market-price or temporary dishes, a price and name, then
 * commits it to the order. The caller passes the earlier and proposed quantities; onCreate builds
 * the header and buttons, then loadDetailData fetches full details and stores them with
 * prepareOrderFood before updateUI draws the price, taste tags and suit list. All reads and edits
 * go through the shared pre-order food held by the application's order pack manager, not a local
 * copy. Child screens report back through onActivityResult, keyed by the request codes below, and
 * each handler refreshes only the part of the UI it changed.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FoodInfoRslt;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.ui.ListViewInScrollView;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.ScreenUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.GetFoodDetailHandler;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.ui.custom.CusTagTextView;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.ChangeSaleQtyActivity;
import com.telvebex.fwyzl.ui.share.PopEditorActivity;
import com.telvebex.fwyzl.ui.share.SuitChangeActivity;
import com.telvebex.fwyzl.ui.share.TasteAddActivity;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

public class MenuDetailActivity extends BaseActivity {

    /**
     * Each request code is distinct so onActivityResult can tell which child screen returned; a
     * duplicate value would send that result down the wrong branch.
     */
    private static final int RQ_SuitChangeActivity = 10;

    private static final int RQ_TasteAddActivity = 11;

    private static final int RQ_SUIT_TasteAddActivity = 12;

    private static final int RQ_ChangeSaleQtyActivity = 13;

    private static final int RQ_PopEditorActivity = 14;

    private static final int RQ_PopEditorActivity_Name = 15;

    /**
     * The context is cast to Activity to call startActivityForResult, so passing a non-Activity
     * context throws ClassCastException; the caller receives RESULT_OK under its own requestCode
     * once the dish is committed.
     */
    public static void actionStartForResult(Context context, float oldQty, float orderQty, int requestCode) {
        Intent target = new Intent(context, MenuDetailActivity.class);
        target.putExtra("oldQty", oldQty);
        target.putExtra("orderQty", orderQty);
        ((Activity) context).startActivityForResult(target, requestCode);
    }

    /**
     * Starts as oldQty plus orderQty; removeFood and the quantity editor keep it at zero or above,
     * while addOneFood adds with no upper limit.
     */
    private float counter;//加菜数量
    private float oldQty;
    private float orderQty;


    /**
     * Set only after a detail load returns a non-null food, and the confirm button refuses to
     * commit until then.
     */
    private boolean loadFinished;

    private SimpleDraweeView imgFood;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private TextView tvPrice, tvSuit, tvCount;
    private ListViewInScrollView listViewSuit;
    private RelativeLayout areaTaste;
    private TagCloudView tasteTag;
    private SuitListAdapter suitListAdapter;


    /**
     * Missing extras fall back to 0 and 1, so a launch without extras starts the counter at 1.
     */
    private void initIntent() {
        Intent source = getIntent();
        this.oldQty = source.getFloatExtra("oldQty", 0);
        this.orderQty = source.getFloatExtra("orderQty", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntent();

        setContentView(R.layout.activity_menu_detail);
        initNavBackToolbar(null);

        imgFood = (SimpleDraweeView) findViewById(R.id.imgFood);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        RelativeLayout areaBottom = (RelativeLayout) findViewById(R.id.areaBottom);
        // Consume clicks so they don't reach the views underneath
        areaBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // ScreenUtil must be initialised before SCREEN_WIDTH_PIXELS is read on the next lines.
        ScreenUtil.init(this);

        ViewGroup.LayoutParams layoutParams = imgFood.getLayoutParams();
        // Gives the image a 4:3 box from the screen width; multiplying before the integer division
        // keeps precision, e.g. 1080 * 3 / 4 = 810 pixels.
        layoutParams.height = ScreenUtil.SCREEN_WIDTH_PIXELS * 3 / 4;
        imgFood.setLayoutParams(layoutParams);

        // The title comes from the template food because the detailed pre-order food is not loaded
        // yet at this point.
        collapsingToolbarLayout.setTitle(application.getOrderPackManager().getPreOrderFoodTemplate().getName());
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

        // The picture is only requested when the config allows food image downloads; otherwise the
        // view keeps whatever the layout gives it.
        if (application.getConfig().downFoodPic()) {
            // 设置ToolBar标题颜色，根据图片色系设置
            Postprocessor imgPostprocessor = new BasePostprocessor() {
                @Override
                public String getName() {
                    return "MenuDetailActivityFoodImage";
                }

                @Override
                public void process(Bitmap bitmap) {
                    // Palette generates asynchronously; when no vibrant swatch is found the
                    // expanded title falls back to white so it stays readable on the image.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch vibrant = palette.getVibrantSwatch();
                            if (vibrant != null) {
                                collapsingToolbarLayout.setExpandedTitleColor(vibrant.getTitleTextColor());
                            } else {
                                collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.white));
                            }
                        }
                    });
                }
            };

            Uri imageUri = Uri.parse(application.getOrderPackManager().getPreOrderFoodTemplate().getBigFoodPictureUrl());
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).setPostprocessor(imgPostprocessor).build();
            // Passing the old controller lets Fresco reuse it instead of building a fresh one, and
            // tap-to-retry lets the user reload a failed image.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setTapToRetryEnabled(true)
                    .setImageRequest(request)
                    .setOldController(imgFood.getController()).build();
            imgFood.setController(controller);
        }

        View btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOneFood();
            }
        });
        View btnRemove = findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFood();
            }
        });

        View btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: details loaded, non-zero quantity, then a usable price for
                // market-price and temporary dishes.
                if(!loadFinished){
                    showShortToast(R.string.load_food_detail);
                }else if(counter==0){
                    showShortToast(R.string.val_empty);
                }else {
                    FoodInfo orderFood = application.getOrderPackManager().getPreOrderFood();
                    if(orderFood.isShiJia()){
                        // An unparsable or empty price becomes -1, so it fails the same
                        // below-0.001 check as a zero price and blocks the commit.
                        float salePrice = StringUtil.parseToFloat(orderFood.getSalePrice1(), -1);
                        if(salePrice<0.001){
                            showShortToast(R.string.shi_jia_hint);
                            return;
                        }
                    }
                    if(orderFood.isTempFood()){
                        float salePrice = StringUtil.parseToFloat(orderFood.getSalePrice1(), -1);
                        if(salePrice<0.001){
                            showShortToast(R.string.temp_food_hint);
                            return;
                        }
                    }
                    // Unused tastes are dropped and the quantity is written before
                    // addPreOrderFood, so the committed food carries the final state.
                    orderFood.removeAllUselessTaste();
                    orderFood.setSaleQty(counter);
                    application.getOrderPackManager().addPreOrderFood();
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        final Button btnEditShiJiaPrice = (Button) findViewById(R.id.btnEditShiJiaPrice);
        btnEditShiJiaPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor pre-filled with the current price for both of its value
                // arguments; the result comes back under RQ_PopEditorActivity and is written as
                // the new sale price.
                PopEditorActivity.actionStartForResult(MenuDetailActivity.this,
                        getString(R.string.shi_jia_edit_btn),
                        application.getOrderPackManager().getPreOrderFood().getSalePrice1(),
                        application.getOrderPackManager().getPreOrderFood().getSalePrice1(),
                        2,
                        "float",
                        RQ_PopEditorActivity);
            }
        });
        final Button btnEditTempName = (Button) findViewById(R.id.btnEditTempName);
        btnEditTempName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same editor in string mode for the dish name; the result returns under
                // RQ_PopEditorActivity_Name and also retitles the toolbar.
                PopEditorActivity.actionStartForResult(MenuDetailActivity.this,
                        getString(R.string.temp_name_edit_btn),
                        application.getOrderPackManager().getPreOrderFood().getName(),
                        application.getOrderPackManager().getPreOrderFood().getName(),
                        "string",
                        RQ_PopEditorActivity_Name);
            }
        });

        // A temporary dish shows both the price and name editors, while a market-price dish only
        // shows the price editor.
        if (application.getOrderPackManager().getPreOrderFood().isShiJia()) {
            btnEditShiJiaPrice.setVisibility(View.VISIBLE);
        }
        if (application.getOrderPackManager().getPreOrderFood().isTempFood()) {
            btnEditShiJiaPrice.setVisibility(View.VISIBLE);
            btnEditTempName.setVisibility(View.VISIBLE);
        }

        // Details are fetched by the template's number; the counter is set afterwards without
        // waiting, since the quantity does not depend on the loaded data.
        loadDetailData(application.getOrderPackManager().getPreOrderFoodTemplate().getNo());

        // For example oldQty 2 and orderQty 1 show 3, and the default extras show 1.
        counter = oldQty + orderQty;
        updateOrderCount();
    }

    /**
     * The handler replaces the pre-order food with the server result before redrawing, so the UI
     * reads the loaded data rather than the template's.
     */
    private void loadDetailData(String foodNo) {
        HttpApiManager manager = new HttpApiManager();
        manager.getFoodDetailInfo(this, application.getConfig().getDogNo(), foodNo,
                new GetFoodDetailHandler() {
                    @Override
                    public void onSuccess(FoodInfoRslt result) {
                        // A success carrying no food leaves loadFinished false, so confirm keeps
                        // showing the loading message.
                        if (result.getFoodInfo() != null) {
                            application.getOrderPackManager().prepareOrderFood(result.getFoodInfo());
                            updateUI();
                            loadFinished = true;
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Shows the server message, or the generic loading-failed text when that
                        // message is null.
                        showShortToast(StringUtil.notNullString(message, getString(R.string.loading_failed)));
                    }
                });
    }


    /**
     * Called once after a successful load; each part can also be refreshed alone from
     * onActivityResult.
     */
    private void updateUI() {
        updatePriceUI();
        updateTasteUI();
        updateSuitUI();
    }

    /**
     * The count view is looked up lazily and its click listener attached only on the first call;
     * tapping the number opens the quantity editor.
     */
    private void updateOrderCount() {
        if(tvCount==null){
            tvCount = (TextView) findViewById(R.id.tvCount);
            tvCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFood();
                }
            });
        }
        tvCount.setText(NumberUtil.getShortString(counter));
    }

    /**
     * The price text is rebuilt from scratch each time: price, then a slash, then the unit, so a
     * changed market price redraws cleanly.
     */
    private void updatePriceUI() {
        if (tvPrice == null) {
            tvPrice = (TextView) findViewById(R.id.tvPrice);
        }
        FoodInfo orderFood = application.getOrderPackManager().getPreOrderFood();
        // getDisplaySalePrice(true) is read from the shared food, so a price set through the
        // editor shows here after the refresh in onActivityResult.
        UIHelper.setFoodPrice(this, tvPrice, orderFood.getDisplaySalePrice(true), 16, 20);
        UIHelper.appendFoodUnit(this, tvPrice, "/", 16);
        UIHelper.appendFoodUnit(this, tvPrice, orderFood.getUnit(), 16);
    }

    /**
     * Rebuilds the whole tag cloud each call, and it is called again after a taste is added, so
     * new tastes appear.
     */
    private void updateTasteUI() {
        final ArrayList<TasteInfo> arrTaste = application.getOrderPackManager().getPreOrderFood().getTasteList();

        // The view lookups and the click listener are set up once; later calls only reset the
        // tags.
        if (areaTaste == null) {
            areaTaste = (RelativeLayout) findViewById(R.id.areaTaste);
            tasteTag = (TagCloudView) findViewById(R.id.tcvTaste);
            tasteTag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    // The tag's look is flipped before the model, and the model is flipped
                    // separately, so the two stay in step only while they start in step.
                    CusTagTextView tagView = ((CusTagTextView) tasteTag.getChildAt(position));
                    tagView.setIsChoose(!tagView.isChoose());
                    // The last tag is always the "+" tag from updateTasteUI. Every other tag index
                    // matches the same index in the current taste list, because tags are built in list order.
                    if (tagView.isAddMoreTag()) {
                        TasteAddActivity.actionStartForResult(MenuDetailActivity.this, RQ_TasteAddActivity,
                                false, false);
                    } else {
                        ArrayList<TasteInfo> tasteList = application.getOrderPackManager().getPreOrderFood().getTasteList();
                        // The list is read again from the manager at click time, so it is the
                        // current one and not the one captured when the listener was made.
                        tasteList.get(position).setIsSelected(!tasteList.get(position).isSelected());
                    }
                }
            });
        }

        List<String> tags = new ArrayList<>();
        if (arrTaste != null) {
            for (int i = 0; i < arrTaste.size(); i++) {
                tags.add(arrTaste.get(i).getDisplayName());
            }
        }
        // The plus tag is appended after all tastes so its index equals the taste count.
        tags.add("    +    ");
        tasteTag.setTags(tags);
        // Only selected or manual tastes are restyled; others keep the look setTags gives them.
        // Child i matches taste i because tags were added in list order.
        if (arrTaste != null) {
            for (int i = 0; i < arrTaste.size(); i++) {
                TasteInfo info = arrTaste.get(i);
                if (info.isSelected() || info.isManual()) {
                    CusTagTextView tagView = (CusTagTextView) tasteTag.getChildAt(i);
                    tagView.setIsChoose(info.isSelected());
                    tagView.setIsManual(info.isManual());
                }
            }
        }
    }

    /**
     * Does nothing for a non-suit dish, so the suit header and list keep their layout visibility.
     */
    private void updateSuitUI() {
        if (application.getOrderPackManager().getPreOrderFood().isSuit()) {
            if (tvSuit == null) {
                tvSuit = (TextView) findViewById(R.id.tvSuit);
                listViewSuit = (ListViewInScrollView) findViewById(R.id.suitList);
                // The adapter reads the suit list from the manager on every call, so a single
                // instance serves all later refreshes.
                suitListAdapter = new SuitListAdapter();
                listViewSuit.setAdapter(suitListAdapter);
            }
            tvSuit.setVisibility(View.VISIBLE);
            listViewSuit.setVisibility(View.VISIBLE);
            suitListAdapter.notifyDataSetChanged();
            // The list sits inside a scroll view, so its height is recomputed from its rows after
            // the data change; skipping this could leave it clipped.
            listViewSuit.setListViewHeightBasedOnChildren();
        }
    }

    /**
     * Passes 0 and the current counter to the quantity editor; the new value arrives as
     * "new_number" under RQ_ChangeSaleQtyActivity.
     */
    private void addFood() {
        FoodInfo orderFood = application.getOrderPackManager().getPreOrderFood();
        ChangeSaleQtyActivity.actionStartForResult(MenuDetailActivity.this, orderFood.getName(),
                0, counter,
                RQ_ChangeSaleQtyActivity);
    }

    private void addOneFood() {
        counter += 1;
        updateOrderCount();
    }

    /**
     * Clamps at zero, e.g. a counter of 0.5 becomes -0.5 and is then set to 0.
     */
    private void removeFood() {
        counter -= 1;
        if (counter < 0)
            counter = 0;
        updateOrderCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored in every branch, leaving the screen as it was.
        if (requestCode == RQ_SuitChangeActivity) {
            if (resultCode == Activity.RESULT_OK) {
                suitListAdapter.notifyDataSetChanged();
                listViewSuit.setListViewHeightBasedOnChildren();
            }
        } else if (requestCode == RQ_SUIT_TasteAddActivity) {
            if (resultCode == Activity.RESULT_OK) {
                suitListAdapter.notifyDataSetChanged();
                listViewSuit.setListViewHeightBasedOnChildren();
            }
        } else if (requestCode == RQ_TasteAddActivity) {
            if (resultCode == Activity.RESULT_OK) {
                updateTasteUI();
            }
        } else if (requestCode == RQ_ChangeSaleQtyActivity) {
            if (resultCode == RESULT_OK) {
                // A missing value reads as 0, and a negative entry is clamped to 0 like removeFood
                // does.
                float new_number = data.getFloatExtra("new_number", 0);
                counter = new_number;
                if (counter < 0)
                    counter = 0;
                updateOrderCount();
            }
        } else if (requestCode == RQ_PopEditorActivity) {
            if (resultCode == RESULT_OK) {
                // The new price is stored as the editor's raw string; the confirm check parses it
                // later.
                application.getOrderPackManager().getPreOrderFood().setSalePrice1(data.getStringExtra("val"));
                updatePriceUI();
            }
        } else if (requestCode == RQ_PopEditorActivity_Name) {
            if (resultCode == RESULT_OK) {
                application.getOrderPackManager().getPreOrderFood().setName(data.getStringExtra("val"));
                collapsingToolbarLayout.setTitle(application.getOrderPackManager().getPreOrderFood().getName());
            }
        }
    }


    /**
     * Every method reads the suit list from the current pre-order food instead of holding its own
     * copy, so notifyDataSetChanged is enough to show edits made elsewhere.
     */
    private class SuitListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return application.getOrderPackManager().getPreOrderFood().getSuitFoodList().size();
        }

        @Override
        public Object getItem(int position) {
            return application.getOrderPackManager().getPreOrderFood().getSuitFoodList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, as there is no separate stable key per suit component.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FoodInfo suitFoodInfo = application.getOrderPackManager().getPreOrderFood().getSuitFoodList().get(position);

            View cellView;
            CellHolder cellHolder;
            // Standard view-holder reuse: a new row is inflated only when there is no recycled
            // view, and the holder rides on the view's tag.
            if (convertView == null) {
                cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_suit_cell, parent, false);
                cellHolder = new CellHolder(cellView);
                cellView.setTag(cellHolder);
            } else {
                cellView = convertView;
                cellHolder = (CellHolder) cellView.getTag();
            }

            // The holder's listeners are created once per inflated row and read this field at
            // click time, so it must be updated on every bind or a recycled row would act on its
            // old component.
            cellHolder.position = position;
            UIHelper.setSuitFoodName(MenuDetailActivity.this, cellHolder.tvName,
                    suitFoodInfo.getName(),
                    15,
                    suitFoodInfo.getFoodQtyInSuit(),
                    suitFoodInfo.isCanChangeFoodDetail(),
                    suitFoodInfo.getChangeAmt(),
                    true, R.color.txt_black);

            if (suitFoodInfo.isCanChangeFoodDetail()) {
                cellHolder.btnChange.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space, so row layout does not shift between
                // changeable and fixed components.
                cellHolder.btnChange.setVisibility(View.INVISIBLE);
            }

            cellHolder.setupTagView(suitFoodInfo.getTasteList());

            return cellView;
        }

        /**
         * Holds one suit row's views and its current position; the listeners set in the
         * constructor reach the data through that position.
         */
        class CellHolder {
            RelativeLayout foodSuitCell;
            TextView tvName;
            TagCloudView tcvTaste;
            Button btnChange, btnTaste;

            int position;

            public CellHolder(View itemView) {
                foodSuitCell = (RelativeLayout) itemView.findViewById(R.id.foodSuitCell);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tcvTaste = (TagCloudView) itemView.findViewById(R.id.tcvTaste);

                btnChange = (Button) itemView.findViewById(R.id.btnChange);
                btnTaste = (Button) itemView.findViewById(R.id.btnTaste);

                tcvTaste.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int pos) {
                        // As in the main taste cloud, the view is toggled first and the matching
                        // taste by the same index, since setupTagView adds tags in list order with
                        // no extra tag.
                        CusTagTextView tagView = ((CusTagTextView) tcvTaste.getChildAt(pos));
                        tagView.setIsChoose(!tagView.isChoose());

                        FoodInfo suitFoodInfo = application.getOrderPackManager().getPreOrderFood().getSuitFoodList().get(position);
                        ArrayList<TasteInfo> arrTaste = suitFoodInfo.getTasteList();
                        // A component without a taste list only gets the visual toggle.
                        if (arrTaste != null) {
                            arrTaste.get(pos).setIsSelected(!arrTaste.get(pos).isSelected());
                        }
                    }
                });
                btnChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen component is stored as the pre-order suit food before
                        // launching, and the row position is also passed to the change screen.
                        application.getOrderPackManager().setPreOrderSuitFood(application.getOrderPackManager().getPreOrderFood().getSuitFoodList().get(position));
                        SuitChangeActivity.actionStartForResult(MenuDetailActivity.this,
                                RQ_SuitChangeActivity,
                                CellHolder.this.position);
                    }
                });
                btnTaste.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Also stores the component first; the taste screen is started with a
                        // different last flag than the main dish's taste screen, and its result
                        // returns under RQ_SUIT_TasteAddActivity.
                        application.getOrderPackManager().setPreOrderSuitFood(application.getOrderPackManager().getPreOrderFood().getSuitFoodList().get(position));
                        TasteAddActivity.actionStartForResult(MenuDetailActivity.this,
                                RQ_SUIT_TasteAddActivity,
                                false, true);
                    }
                });
            }

            /**
             * Unlike the main cloud, no plus tag is added here, because adding suit tastes uses
             * the row's own button.
             */
            public void setupTagView(ArrayList<TasteInfo> arrTaste) {
                // A null or empty list clears old child views, so a recycled row cannot show
                // another component's tastes.
                if (arrTaste == null || arrTaste.size() == 0) {
                    tcvTaste.removeAllViews();
                    return;
                }

                List<String> tags = new ArrayList<>();
                for (int i = 0; i < arrTaste.size(); i++) {
                    tags.add(arrTaste.get(i).getDisplayName());
                }
                tcvTaste.setTags(tags);

                for (int i = 0; i < arrTaste.size(); i++) {
                    TasteInfo info = arrTaste.get(i);
                    // Only selected or manual tastes are restyled; child i is the tag for taste i.
                    if (info.isSelected() || info.isManual()) {
                        CusTagTextView tagView = (CusTagTextView) tcvTaste.getChildAt(i);
                        tagView.setIsChoose(info.isSelected());
                        tagView.setIsManual(info.isManual());
                    }
                }
            }
        }
    }
}
