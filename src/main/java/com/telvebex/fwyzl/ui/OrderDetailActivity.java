/*
 * Shows and edits one ordered food item: its quantity, tastes, print state and, for a set meal,
 * each component item. The item is taken by list position from the application's order pack
 * manager, and the screen changes that same object in place. Quantity changes stay in a local
 * counter until confirm() checks the required tastes and writes the counter back. Child screens
 * (quantity, taste, suit change) are started with distinct request codes, and onActivityResult
 * redraws the matching part of the UI. The suit rows are drawn by an inner adapter whose recycled
 * row holders store the row position that their click handlers read.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FoodInfoRslt;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.GetFoodDetailHandler;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.ui.custom.CusTagTextView;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.ChangeSaleQtyActivity;
import com.telvebex.fwyzl.ui.share.SuitChangeActivity;
import com.telvebex.fwyzl.ui.share.TasteAddActivity;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Request codes for the child screens; onActivityResult tells the returns apart by these
     * values, so they must stay distinct.
     */
    private final static int RQ_SuitChangeActivity = 10;
    private final static int RQ_TasteAddActivity = 11;
    private final static int RQ_SUIT_TasteAddActivity = 12;
    private final static int RQ_ChangeSaleQtyActivity = 13;

    /**
     * The order entry being edited, looked up from the order pack manager's list; it stays null if
     * no position extra arrived.
     */
    private FoodInfo foodInfo;
    /**
     * Working quantity, kept as a float; it is copied from the food's sale quantity on create and
     * written back only when confirm() passes its checks.
     */
    private float counter;

    private TextView tvCount;
    private TextView tvSuit;
    private RelativeLayout areaTaste;
    private TagCloudView tasteTag;
    private ListView listViewSuit;
    private SuitListAdapter suitListAdapter;
    private Button btnJiQi;
    private Button btnDengJiao;
    private Button btnBuChu;

    /**
     * The context must be an Activity, because it is cast to start this screen for a result; the
     * caller receives that result under its own requestCode.
     */
    public static void actionStartForResult(Context context, int position, int requestCode) {

        Intent intent = new Intent(context, OrderDetailActivity.class);

        intent.putExtra("position", position);

        ((Activity) context).startActivityForResult(intent, requestCode);

    }

    private void initIntent() {

        // -1 is the default when the extra is missing, so a missing extra leaves foodInfo null.
        int position = getIntent().getIntExtra("position", -1);

        if (position != -1) {

            foodInfo = application.getOrderPackManager().getAllFoodInfoInOrderList().get(position);

            // Also records this item as the order's current food for the pack manager.
            application.getOrderPackManager().setPreOrderFood(foodInfo);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the views are wired, because every branch below depends on whether
        // foodInfo was found.
        initIntent();

        setContentView(R.layout.activity_order_detail);

        // Built before the remaining views are looked up, so the suit list and its header are
        // attached first.
        setupSuitListAdapter();

        btnJiQi = (Button) findViewById(R.id.btnJiQi);
        btnDengJiao = (Button) findViewById(R.id.btnDengJiao);
        btnBuChu = (Button) findViewById(R.id.btnBuChu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_back_w);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // With no food item only a toast is shown; no listeners, counter or detail load are set
        // up.
        if (foodInfo == null) {
            showShortToast(R.string.loading_failed);
        } else {
            // Each of the three print-state buttons starts highlighted or normal according to the
            // food's current flags.
            if (foodInfo.isPrintStateJiQi()) {
                btnJiQi.setBackground(getResources().getDrawable(R.drawable.bg_button_jiqi_hl));
            } else {
                btnJiQi.setBackground(getResources().getDrawable(R.drawable.bg_button_jiqi_nor));
            }
            if (foodInfo.isPrintStateDengJiao()) {
                btnDengJiao.setBackground(getResources().getDrawable(R.drawable.bg_button_dengjiao_hl));
            } else {
                btnDengJiao.setBackground(getResources().getDrawable(R.drawable.bg_button_dengjiao_nor));
            }
            if (foodInfo.isPrintStateBuChu()) {
                btnBuChu.setBackground(getResources().getDrawable(R.drawable.bg_button_buchu_hl));
            } else {
                btnBuChu.setBackground(getResources().getDrawable(R.drawable.bg_button_buchu_nor));
            }
            btnJiQi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three print states are handled as mutually exclusive: each button sets
                    // its state on the food and highlights itself while resetting the other two.
                    foodInfo.setPrintStateJiQi();
                    btnJiQi.setBackground(getResources().getDrawable(R.drawable.bg_button_jiqi_hl));
                    btnDengJiao.setBackground(getResources().getDrawable(R.drawable.bg_button_dengjiao_nor));
                    btnBuChu.setBackground(getResources().getDrawable(R.drawable.bg_button_buchu_nor));
                }
            });
            btnDengJiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    foodInfo.setPrintStateDengJiao();
                    btnJiQi.setBackground(getResources().getDrawable(R.drawable.bg_button_jiqi_nor));
                    btnDengJiao.setBackground(getResources().getDrawable(R.drawable.bg_button_dengjiao_hl));
                    btnBuChu.setBackground(getResources().getDrawable(R.drawable.bg_button_buchu_nor));
                }
            });
            btnBuChu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    foodInfo.setPrintStateBuChu();
                    btnJiQi.setBackground(getResources().getDrawable(R.drawable.bg_button_jiqi_nor));
                    btnDengJiao.setBackground(getResources().getDrawable(R.drawable.bg_button_dengjiao_nor));
                    btnBuChu.setBackground(getResources().getDrawable(R.drawable.bg_button_buchu_hl));
                }
            });

            // Working copy; editing the quantity changes only this value until confirm().
            counter = foodInfo.getSaleQty();

            ((TextView) findViewById(R.id.tvName)).setText(foodInfo.getName());

            final RelativeLayout areaBottom = (RelativeLayout) findViewById(R.id.areaBottom);

            // Swallows taps so they don't reach the views underneath
            areaBottom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    editFoodQty();

                }
            });

            findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    confirm();

                }
            });

            // Detail data is fetched by the food's number; the counter display below is set at
            // once, without waiting for the reply.
            loadDetailData(foodInfo.getNo());

            updateOrderCount();
        }
    }

    private void loadDetailData(String foodNo) {

        final HttpApiManager httpApiManager = new HttpApiManager();

        // The request also sends the dog number from the app config alongside the food number.
        httpApiManager.getFoodDetailInfo(this, application.getConfig().getDogNo(), foodNo, new GetFoodDetailHandler() {

            @Override
            public void onSuccess(FoodInfoRslt result) {

                // The returned object is only checked for null; updateUI then redraws from the
                // foodInfo this screen already holds.
                if (result.getFoodInfo() != null) {

                    updateUI();

                }

            }

            @Override
            public void onFailure(String message) {

                // Shows the server's message, or the generic loading-failed text when that message
                // is null.
                showShortToast(StringUtil.notNullString(message, getString(R.string.loading_failed)));

            }

        });

    }

    @Override
    protected boolean onBackTap() {
        // Back goes through the same checks as the confirm button, so this screen closes only when
        // confirm() calls finish().
        confirm();
        return false;
    }

    public void confirm() {

        // A zero quantity is refused and the screen stays open, e.g. after the quantity screen
        // returns a negative number that was clamped to 0.
        if (counter == 0) {

            showShortToast(R.string.val_empty);

        } else {

            // A food that needs tastes must have at least one taste in its list; with a null or
            // empty list nothing is saved and the screen stays open.
            if (foodInfo.isHasTasteInfo()) {
                ArrayList<TasteInfo> arr = foodInfo.getTasteList();
                if (arr == null || arr.size() == 0) {
                    showShortToast(R.string.no_taste_choose);
                    return;
                }
            }

            // For a set meal, every component that needs tastes is checked the same way; the first
            // one with no tastes stops the save.
            if (foodInfo.isSuit()) {
                ArrayList<FoodInfo> arr = foodInfo.getSuitFoodList();
                for (int i=0;i<arr.size();i++) {
                    FoodInfo food = arr.get(i);
                    if (food.isHasTasteInfo()) {
                        ArrayList<TasteInfo> arr2 = food.getTasteList();
                        if (arr2 == null || arr2.size() == 0) {
                            showShortToast(R.string.no_suit_detail_taste_choose);
                            return;
                        }
                    }
                }
            }

            // Cleans up the food's tastes before its quantity is committed to the order.
            foodInfo.removeAllUselessTaste();

            // The counter is written back only here; for example, if the quantity screen returned
            // 3, the order entry becomes 3 at this point.
            application.getOrderPackManager().changeFoodSaleQty(foodInfo, counter);

            OrderDetailActivity.this.finish();

        }
    }

    private void updateUI() {

        // Redraws price, tastes and suit rows in that order, from the current foodInfo.
        updatePriceUI();

        updateTasteUI();

        updateSuitUI();

    }

    private void updateOrderCount() {

        // The view is looked up lazily on first use and cached.
        if (tvCount == null) {

            tvCount = (TextView) findViewById(R.id.tvCount);
        }

        // The float counter is formatted by NumberUtil for display.
        tvCount.setText(NumberUtil.getShortString(counter));

    }

    private void updatePriceUI() {

        TextView tvPrice = (TextView) findViewById(R.id.tvPrice);

        // Builds the price label in three parts: the display sale price, then "/", then the unit,
        // so it reads as price per unit.
        UIHelper.setFoodPrice(this, tvPrice, foodInfo.getDisplaySalePrice(), 16, 20);

        UIHelper.appendFoodUnit(this, tvPrice, "/", 16);

        UIHelper.appendFoodUnit(this, tvPrice, foodInfo.getUnit(), 16);

    }

    private void updateTasteUI() {
        // The click listener is built only on the first call and reads the food's current list at
        // click time. Later calls, such as the one after the add-taste screen returns, only rebuild
        // the tags.
        final ArrayList<TasteInfo> arrTaste = foodInfo.getTasteList();
        // areaTaste doubles as the marker for first-time setup, so the tag view is looked up and
        // its listener attached only once.
        if (areaTaste == null) {
            areaTaste = (RelativeLayout) findViewById(R.id.areaTaste);
            tasteTag = (TagCloudView) findViewById(R.id.tcvTaste);
            tasteTag.setOnTagClickListener(new TagCloudView.OnTagClickListener(){

                @Override
                public void onTagClick(int position) {
                    // Looks up the tag view by child index, so child order must match tag order:
                    // index i is taste i and the last child is the "+" tag.
                    CusTagTextView tagView = (CusTagTextView) tasteTag.getChildAt(position);
                    // The tag's chosen look is flipped before the type check, so the "+" tag flips
                    // too.
                    tagView.setIsChoose(!tagView.isChoose());

                    if (tagView.isAddMoreTag()) {
                        TasteAddActivity.actionStartForResult(OrderDetailActivity.this, RQ_TasteAddActivity, false, false);
                    } else {
                        // Reads the food's list again at click time, so the toggle hits the list
                        // that is current now, not the one captured at setup.
                        ArrayList<TasteInfo> currentTaste = foodInfo.getTasteList();
                        ((TasteInfo) currentTaste.get(position)).setIsSelected(!((TasteInfo) currentTaste.get(position)).isSelected());
                    }
                }
            });
        }
        // Tag i is built from taste i, so the click handler can map a tag position straight to a
        // taste index.
        List<String> tags = new ArrayList<String>();
        if (arrTaste != null) {
            for (int i=0;i<arrTaste.size();i++) {
                tags.add(arrTaste.get(i).getDisplayName());
            }
        }
        // Trailing tag that opens the add-taste screen
        tags.add("    +    ");
        tasteTag.setTags(tags);
        if (arrTaste != null) {
            for (int i=0;i<arrTaste.size();i++) {
                TasteInfo tasteInfo = arrTaste.get(i);
                // Only selected or manual tastes are restyled; the other tags keep the look
                // setTags gives them.
                if (tasteInfo.isSelected() || tasteInfo.isManual()) {
                    CusTagTextView tagView = (CusTagTextView) tasteTag.getChildAt(i);
                    tagView.setIsChoose(tasteInfo.isSelected());
                    tagView.setIsManual(tasteInfo.isManual());
                }
            }
        }
    }

    private void setupSuitListAdapter() {
        if (listViewSuit == null) {
            // The null check keeps the header and adapter from being added twice.
            listViewSuit = (ListView) findViewById(R.id.suitList);

            LayoutInflater inflater = LayoutInflater.from(OrderDetailActivity.this);

            // The header is added before setAdapter, which older ListView versions require. The
            // adapter still receives positions that exclude the header.
            listViewSuit.addHeaderView(inflater.inflate(R.layout.header_order_detail, listViewSuit, false));

            suitListAdapter = new SuitListAdapter();

            listViewSuit.setAdapter(suitListAdapter);
        }
    }

    private void updateSuitUI() {
        // For a plain food nothing changes here, and the suit title keeps the visibility it has in
        // the layout.
        if (foodInfo.isSuit()) {
            if (tvSuit == null) {
                tvSuit = (TextView) findViewById(R.id.tvSuit);
            }
            tvSuit.setVisibility(View.VISIBLE);
            // Rows reread the suit list from foodInfo, so this picks up changes that child screens
            // made to the shared objects.
            suitListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every call reads foodInfo.getSuitFoodList() afresh instead of keeping its own copy, so the
     * count and rows follow the live suit list.
     */
    private class SuitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return foodInfo.getSuitFoodList().size();

        }

        @Override
        public Object getItem(int position) {

            return foodInfo.getSuitFoodList().get(position);

        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            CellHolder holder;

            FoodInfo suitFoodInfo = foodInfo.getSuitFoodList().get(position);

            // Standard view recycling: a new row is inflated only when no recycled view is
            // offered, and its holder is stored as the view tag.
            if (convertView == null) {

                view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_food_suit_cell, parent, false);

                holder = new CellHolder(view);

                view.setTag(holder);

            } else {

                view = convertView;

                holder = (CellHolder) view.getTag();

            }

            // The holder's listeners are made once, in its constructor, and read this field when
            // clicked, so it must be updated on every bind or a recycled row would act on its
            // previous item.
            holder.position = position;

            UIHelper.setSuitFoodName(OrderDetailActivity.this, holder.tvName, suitFoodInfo.getName(), 15, suitFoodInfo.getFoodQtyInSuit(), suitFoodInfo.isCanChangeFoodDetail(), suitFoodInfo.getChangeAmt(), true, R.color.txt_black);

            if (suitFoodInfo.isCanChangeFoodDetail()) {
                // INVISIBLE rather than GONE, so the button keeps its space and the row layout
                // does not shift between items.
                holder.btnChange.setVisibility(View.VISIBLE);
            } else {
                holder.btnChange.setVisibility(View.INVISIBLE);
            }

            // Rebinds tags and print state on every bind, because a recycled row may still show
            // another item's values.
            holder.setupTagView(suitFoodInfo.getTasteList());

            holder.setupPrintState(suitFoodInfo);

            return view;

        }

        class CellHolder {

            RelativeLayout foodSuitCell;
            TextView tvName;
            TagCloudView tcvTaste;
            Button btnChange;
            Button btnTaste;
            Button btnPrintState;
            /**
             * Adapter position of the item this row currently shows; set in getView.
             */
            int position;

            public CellHolder(View itemView) {

                foodSuitCell = (RelativeLayout) itemView.findViewById(R.id.foodSuitCell);

                tvName = (TextView) itemView.findViewById(R.id.tvName);

                tcvTaste = (TagCloudView) itemView.findViewById(R.id.tcvTaste);

                btnChange = (Button) itemView.findViewById(R.id.btnChange);

                btnTaste = (Button) itemView.findViewById(R.id.btnTaste);

                btnPrintState = (Button) itemView.findViewById(R.id.btnPrintState);

                tcvTaste.setOnTagClickListener(new TagCloudView.OnTagClickListener(){

                    @Override
                    public void onTagClick(int pos) {
                        CusTagTextView tagView = (CusTagTextView) tcvTaste.getChildAt(pos);
                        tagView.setIsChoose(!tagView.isChoose());
                        // Resolves the suit item from the held position at click time, then
                        // toggles taste pos on it. A null taste list changes only the tag's look.
                        FoodInfo foodInfo = OrderDetailActivity.this.foodInfo.getSuitFoodList().get(position);
                        ArrayList<TasteInfo> arrTaste = foodInfo.getTasteList();
                        if (arrTaste != null) {
                            arrTaste.get(pos).setIsSelected(!arrTaste.get(pos).isSelected());
                        }
                    }
                });

                btnChange.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Registers the chosen component with the order pack manager before
                        // starting the change screen, which also receives the position.
                        application.getOrderPackManager().setPreOrderSuitFood(foodInfo.getSuitFoodList().get(position));

                        SuitChangeActivity.actionStartForResult(OrderDetailActivity.this, RQ_SuitChangeActivity, position);
                    }
                });

                btnTaste.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Registers the chosen component the same way before opening the add-taste
                        // screen for a suit item.
                        application.getOrderPackManager().setPreOrderSuitFood(foodInfo.getSuitFoodList().get(position));

                        TasteAddActivity.actionStartForResult(OrderDetailActivity.this, RQ_SUIT_TasteAddActivity, false, true);
                    }
                });

                // Cycles the print state: JiQi -> DengJiao -> BuChu -> JiQi
                btnPrintState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cycle moves one step per click; if none of the three states is set,
                        // nothing changes and the button is only redrawn.
                        FoodInfo foodInfo = OrderDetailActivity.this.foodInfo.getSuitFoodList().get(position);

                        // Also registers the clicked component with the order pack manager before
                        // its print state changes.
                        application.getOrderPackManager().setPreOrderSuitFood(foodInfo);

                        if (foodInfo.isPrintStateJiQi()) {
                            foodInfo.setPrintStateDengJiao();
                        } else if (foodInfo.isPrintStateDengJiao()) {
                            foodInfo.setPrintStateBuChu();
                        } else  if (foodInfo.isPrintStateBuChu()) {
                            foodInfo.setPrintStateJiQi();
                        }
                        setupPrintState(foodInfo);
                    }
                });

            }

            public void setupTagView(final ArrayList<TasteInfo> arrTaste) {
                // With a null or empty list, all tags are removed so a recycled row shows none of
                // its earlier item's tastes.
                if (arrTaste == null || arrTaste.size() == 0) {
                    tcvTaste.removeAllViews();
                    return;
                }

                List<String> tags = new ArrayList<String>();
                int i;
                for (i=0;i<arrTaste.size();i++) {
                    tags.add(arrTaste.get(i).getDisplayName());
                }
                tcvTaste.setTags(tags);
                for (i=0;i<arrTaste.size();i++) {
                    TasteInfo tasteInfo = arrTaste.get(i);
                    if (tasteInfo.isSelected() || tasteInfo.isManual()) {
                        CusTagTextView tagView = (CusTagTextView) tcvTaste.getChildAt(i);
                        tagView.setIsChoose(tasteInfo.isSelected());
                        tagView.setIsManual(tasteInfo.isManual());
                    }
                }
            }

            public void setupPrintState(FoodInfo foodInfo) {
                // Sets the button's background and text for whichever state holds; if none holds,
                // the button keeps whatever it showed before.
                if (foodInfo.isPrintStateJiQi()) {
                    btnPrintState.setBackground(getResources().getDrawable(R.drawable.bg_button_jiqi_hl));
                    btnPrintState.setText(getString(R.string.ji_qi));
                } else if (foodInfo.isPrintStateDengJiao()) {
                    btnPrintState.setBackground(getResources().getDrawable(R.drawable.bg_button_dengjiao_hl));
                    btnPrintState.setText(getString(R.string.deng_jiao));
                } else  if (foodInfo.isPrintStateBuChu()) {
                    btnPrintState.setBackground(getResources().getDrawable(R.drawable.bg_button_buchu_hl));
                    btnPrintState.setText(getString(R.string.bu_chu));
                }
            }

        }

    }

    private void editFoodQty() {

        // Passes the food name, the working counter and 0 to the quantity screen; its result comes
        // back under RQ_ChangeSaleQtyActivity.
        ChangeSaleQtyActivity.actionStartForResult(OrderDetailActivity.this, foodInfo.getName(), counter, 0, RQ_ChangeSaleQtyActivity);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so a cancelled child screen leaves the UI as
        // it was.
        if (requestCode == RQ_SuitChangeActivity) {

            if (resultCode == RESULT_OK) {
                suitListAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == RQ_SUIT_TasteAddActivity) {

            if (resultCode == RESULT_OK) {
                suitListAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == RQ_TasteAddActivity) {

            if (resultCode == RESULT_OK) {
                // Only the top-level taste tags are rebuilt; the listener attached on the first
                // call is kept.
                updateTasteUI();
            }

        } else if (requestCode == RQ_ChangeSaleQtyActivity) {

            if (resultCode == RESULT_OK) {

                float oldNumber = data.getFloatExtra("old_number", 0);
                // A missing extra reads as 0, which confirm() will then refuse.
                float newNumber = data.getFloatExtra("new_number", 0);

                counter = newNumber;

                // Negative results are clamped, e.g. -1 becomes 0, so the counter never goes below
                // zero.
                if (counter < 0) {

                    counter = 0;

                }

                updateOrderCount();

            }

        }

    }

}
