/*
 * Shows a lightweight detail screen for one dish that is being added to the order: the quantity
 * can be adjusted, tastes toggled or added, set-meal sub-dishes changed, and a market or temporary
 * dish given a price or name. onCreate wires the buttons and starts loading the dish detail over
 * HTTP. A successful load passes the result to the order manager and then redraws price, tastes
 * and sub-dishes. All these views and editors read and write the order manager's pre-order food,
 * not a local copy, and the popup editors report back through onActivityResult by request code.
 * Confirm is refused until the load has succeeded and the quantity is above zero; it then writes
 * the quantity, adds the food to the order and closes.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FoodInfoRslt;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.ui.ListViewInScrollView;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.GetFoodDetailHandler;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.view.widget.CusTagTextView;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.PopEditSaleQtyActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.activity.share.SuitChangeActivity;
import com.telvebex.fwyzl.activity.share.TasteAddActivity;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

/**
 * 菜品轻量化详情（菜品所有做法列表）
 *
 */
public class MenuSimpleDetailActivity extends BaseActivity {

    /**
     * The six request codes (10 to 15) are distinct, because onActivityResult tells its branches
     * apart by them alone.
     */
    private static final int RQ_SuitChangeActivity = 10;
    private static final int RQ_TasteAddActivity = 11;
    private static final int RQ_SUIT_TasteAddActivity = 12;
    private static final int RQ_ChangeSaleQtyActivity = 13;
    private static final int RQ_PopEditorActivity = 14;
    private static final int RQ_PopEditorActivity_Name = 15;


    /**
     * The Context is cast to Activity, so the caller must pass an Activity or the cast throws; the
     * two quantities are read back by initIntent.
     */
    public static void actionStartForResult(Context from, float oldQty, float orderQty, int requestCode) {
        Intent intent = new Intent(from, MenuSimpleDetailActivity.class);
        intent.putExtra("oldQty", oldQty);
        intent.putExtra("orderQty", orderQty);

        ((Activity) from).startActivityForResult(intent, requestCode);
    }

    private TextView tvPrice;
    private TextView tvCount;

    private float oldQty;
    private float orderQty;

    /**
     * Missing extras fall back to 0 for oldQty and 1 for orderQty, so a bare start gives an
     * initial count of 0 + 1 = 1.
     */
    private void initIntent() {
        Intent intent = getIntent();
        oldQty = intent.getFloatExtra("oldQty", 0);
        orderQty = intent.getFloatExtra("orderQty", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view work, because the counter set at the end of onCreate needs both
        // quantities.
        initIntent();
        setContentView(R.layout.activity_menu_simple_detail);


        setupToolbar(null);

        RelativeLayout areaBottom = (RelativeLayout) findViewById(R.id.areaBottom);
        areaBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //吃掉此事件
            }
        });
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOneFood();
            }
        });
        findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFood();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadFinished turns true only in onSuccess when the detail came back non-null, so
                // confirming after a failed or pending load just shows a toast.
                if (!loadFinished) {
                    showShortToast(R.string.load_food_detail);
                    return;
                }

                // An exact float compare works here because removeFood and the quantity result
                // both clamp negatives to exactly 0.
                if (counter == 0) {
                    showShortToast(R.string.val_empty);
                    return;
                }
                //检查是否是市价菜，判断有没有输入价格
                FoodInfo foodInfo = application.getOrderManager().getPreOrderFood();
                // A market-priced dish must carry a price first: a SalePrice1 parsed to under
                // 0.001, for example "0" or the -1f fallback, blocks the order.
                if (foodInfo.isShiJia()) {
                    float saleMoney = StringUtil.parseToFloat(foodInfo.SalePrice1, -1f);
                    if (saleMoney < 0.001) {
                        showShortToast(R.string.shi_jia_hint);
                        return;
                    }
                }
                //检查是否是临时菜，判断有没有输入价格
                if (foodInfo.isTempFood()) {
                    float saleMoney = StringUtil.parseToFloat(foodInfo.SalePrice1, -1f);
                    if (saleMoney < 0.001) {
                        showShortToast(R.string.temp_food_hint);
                        return;
                    }
                }

                //设置数量后加入购物车，并关闭页面
                foodInfo.removeAllUselessTaste();
                foodInfo.SaleQty = counter;
                application.getOrderManager().addPreOrderFood();

                finish();
            }
        });


        final Button btnEditShiJiaPrice = (Button) findViewById(R.id.btnEditShiJiaPrice);
        btnEditShiJiaPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current SalePrice1 is given as both existing and default value; the edited
                // text returns under RQ_PopEditorActivity, where it is stored in SalePrice1 and
                // the price line redrawn.
                PopEditorActivity.actionStartForResult(MenuSimpleDetailActivity.this, getString(R.string.shi_jia_edit_btn),
                        application.getOrderManager().getPreOrderFood().SalePrice1,
                        application.getOrderManager().getPreOrderFood().SalePrice1,
                        2, "float", RQ_PopEditorActivity);
            }
        });
        final Button btnEditTempName = (Button) findViewById(R.id.btnEditTempName);
        btnEditTempName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same editor in "string" mode for the dish name; the result under
                // RQ_PopEditorActivity_Name overwrites FoodName and the title.
                PopEditorActivity.actionStartForResult(MenuSimpleDetailActivity.this, getString(R.string.temp_name_edit_btn),
                        application.getOrderManager().getPreOrderFood().FoodName,
                        application.getOrderManager().getPreOrderFood().FoodName,
                        "string", RQ_PopEditorActivity_Name);
            }
        });
        // Visibility is decided once here, from the pre-order food as it stands when the screen
        // opens; a temporary dish shows both the price and the name button.
        if (application.getOrderManager().getPreOrderFood().isShiJia()) {
            btnEditShiJiaPrice.setVisibility(View.VISIBLE);
        }
        if (application.getOrderManager().getPreOrderFood().isTempFood()) {
            btnEditShiJiaPrice.setVisibility(View.VISIBLE);
            btnEditTempName.setVisibility(View.VISIBLE);
        }

        TextView tvName = (TextView) findViewById(R.id.tvName);
        // The title comes from the template food, and its FoodNo is the key for the detail request
        // on the next line.
        tvName.setText(application.getOrderManager().getPreOrderFoodTemplate().FoodName);

        loadDetailData(application.getOrderManager().getPreOrderFoodTemplate().FoodNo);

        // Example: an oldQty of 2 and an orderQty of 1 start the counter at 3.
        counter = oldQty + orderQty;
        updateOrderCount();
    }


    private boolean loadFinished;

    /**
     * On success the detail goes to the order manager first and updateUI runs afterwards, so the
     * redraw reads the prepared pre-order food; a null food info leaves loadFinished false, and a
     * failure shows the server message or a generic one.
     */
    private void loadDetailData(String foodNo) {
        HttpApiManager httpApiManager = new HttpApiManager();
        httpApiManager.getFoodDetailInfo(this, application.getConfig().DogNo, foodNo, new GetFoodDetailHandler() {
            @Override
            public void onSuccess(FoodInfoRslt result) {
                if (result.getFoodInfo() == null) {
                    return;
                }
                application.getOrderManager().prepareOrderFood(result.getFoodInfo());
                updateUI();
                loadFinished = true;
            }

            @Override
            public void onFailure(String errMsg) {
                showShortToast(StringUtil.notNullString(errMsg, getString(R.string.loading_failed)));

            }
        });
    }

    /**
     * Price, tastes and sub-dishes each read the pre-order food on their own, so they can also be
     * refreshed one at a time.
     */
    private void updateUI() {

        updatePriceUI();

        updateTasteUI();

        updateSuitUI();
    }


    /**
     * The view is looked up on first use only, so its tap listener, which opens the quantity
     * editor through addFood, is attached just once.
     */
    private void updateOrderCount() {
        if (tvCount == null) {
            tvCount = (TextView) findViewById(R.id.tvCount);
            tvCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFood();
                }
            });
        }
        tvCount.setText(NumberUtil.getShortString(counter));
    }

    /**
     * Builds the price text in three parts: the short price, then "/", then the unit name, e.g. a
     * price followed by "/" and the unit.
     */
    private void updatePriceUI() {
        if (tvPrice == null) {
            tvPrice = (TextView) findViewById(R.id.tvPrice);
        }
        UIHelper.setFoodPrice(this, tvPrice, application.getOrderManager().getPreOrderFood().getShortDisplaySalePrice(), 16, 20);
        UIHelper.appendFoodUnit(this, tvPrice, "/", 16);
        UIHelper.appendFoodUnit(this, tvPrice, application.getOrderManager().getPreOrderFood().UnitName, 16);
    }

    private RelativeLayout areaTaste;
    private TagCloudView tasteTag;

    /**
     * The tag row holds one tag per taste plus a trailing "+" tag, so for three tastes positions 0
     * to 2 are tastes and position 3 opens TasteAddActivity. After setTags, child i is read as the
     * view for taste i, and only tastes that are selected or manual get their marks set.
     */
    private void updateTasteUI() {
        final ArrayList<TasteInfo> arrTaste = application.getOrderManager().getPreOrderFood().TasteList;
        if (areaTaste == null) {
            areaTaste = (RelativeLayout) findViewById(R.id.areaTaste);
            tasteTag = (TagCloudView) findViewById(R.id.tcvTaste);
            // This listener is created only once. It reads the current taste list on each tap,
            // and a position is an index into that list.
            tasteTag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    // The tag view is toggled first, then the model flag flipped to match, so the
                    // display and IsSelected stay in step.
                    CusTagTextView textView = (CusTagTextView) tasteTag.getChildAt(position);
                    textView.setChoose(!textView.isChoose());
                    if (textView.isAddMoreTag()) {
                        // An OK result under RQ_TasteAddActivity rebuilds this whole tag row
                        // through updateTasteUI.
                        TasteAddActivity.actionStartForResult(MenuSimpleDetailActivity.this, RQ_TasteAddActivity, false, false);
                    } else {
                        ArrayList<TasteInfo> curTaste = application.getOrderManager().getPreOrderFood().TasteList;
                        curTaste.get(position).IsSelected = (!curTaste.get(position).IsSelected);
                    }
                }
            });
        }
        List<String> tags = new ArrayList<>();
        // A null taste list still yields a row holding only the "+" tag, so new tastes can be
        // added.
        if (arrTaste != null) {
            for (int i = 0; i < arrTaste.size(); i++) {
                tags.add(arrTaste.get(i).nameWithPrice(getString(R.string.priceUnit)));
            }
        }
        tags.add("    +    ");
        tasteTag.setTags(tags);
        if (arrTaste != null) {
            for (int i = 0; i < arrTaste.size(); i++) {
                TasteInfo tasteInfo = arrTaste.get(i);
                if (tasteInfo.IsSelected || tasteInfo.IsManual) {
                    CusTagTextView textView = (CusTagTextView) tasteTag.getChildAt(i);
                    textView.setChoose(tasteInfo.IsSelected);
                    textView.setManual(tasteInfo.IsManual);
                }
            }
        }
    }


    private TextView tvSuit;
    private ListViewInScrollView listViewSuit;
    private SuitListAdapter suitListAdapter;

    private void updateSuitUI() {
        // For a dish that is not a set meal the sub-dish title and list are left with their layout
        // visibility.
        if (application.getOrderManager().getPreOrderFood().IsSuit == false) {
            return;
        }
        // The adapter is created once, with the views; later calls only show the list and refresh
        // it.
        if (tvSuit == null) {
            tvSuit = (TextView) findViewById(R.id.tvSuit);
            listViewSuit = (ListViewInScrollView) findViewById(R.id.suitList);
            suitListAdapter = new SuitListAdapter();
            listViewSuit.setAdapter(suitListAdapter);
        }
        tvSuit.setVisibility(View.VISIBLE);
        listViewSuit.setVisibility(View.VISIBLE);

        // After the data changes the list height is recomputed, as in the set-meal branches of
        // onActivityResult, so the list inside the scroll view fits its new rows.
        suitListAdapter.notifyDataSetChanged();
        listViewSuit.setListViewHeightBasedOnChildren();
    }

    /**
     * 套菜子菜列表
     */
    private class SuitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return application.getOrderManager().getPreOrderFood().SuitFoodList.size();
        }

        @Override
        public Object getItem(int pos) {
            return application.getOrderManager().getPreOrderFood().SuitFoodList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View view;
            CellHolder holder;
            final FoodInfo suitFoodInfo = application.getOrderManager().getPreOrderFood().SuitFoodList.get(pos);

            if (convertView == null) {
                view = LayoutInflater.from(MenuSimpleDetailActivity.this).inflate(R.layout.food_suit_cell, parent, false);
                holder = new CellHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CellHolder) convertView.getTag();
            }
            holder.position = pos;

            UIHelper.setSuitFoodName(MenuSimpleDetailActivity.this, holder.tvName, suitFoodInfo.FoodName, 15,
                    (float) suitFoodInfo.FoodQtyInSuit, suitFoodInfo.CanChangeFoodDetail, (float) suitFoodInfo.ChangeAmt, true, R.color.txt_black);

            // INVISIBLE keeps the button's space in the row, so names line up whether or not the
            // sub-dish can be changed.
            if (suitFoodInfo.CanChangeFoodDetail) {
                holder.btnChange.setVisibility(View.VISIBLE);
            } else {
                holder.btnChange.setVisibility(View.INVISIBLE);
            }
            holder.setupTagView(suitFoodInfo.TasteList);
            return view;
        }

        class CellHolder {
            RelativeLayout foodSuitCell;
            TextView tvName;
            TagCloudView tcvTaste;
            Button btnChange;
            Button btnTaste;


            //current position
            int position;

            /**
             * The listeners are made here once per recycled row and look up their sub-dish by the
             * current position field when clicked, not by a captured item.
             */
            public CellHolder(View itemView) {
                foodSuitCell = (RelativeLayout) itemView.findViewById(R.id.foodSuitCell);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tcvTaste = (TagCloudView) itemView.findViewById(R.id.tcvTaste);
                btnChange = (Button) itemView.findViewById(R.id.btnChange);
                btnTaste = (Button) itemView.findViewById(R.id.btnTaste);


                tcvTaste.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int pos) {
                        // The tag view is toggled before the null check, so with no taste list
                        // only the view changes; otherwise IsSelected of the same index is
                        // flipped.
                        CusTagTextView textView = (CusTagTextView) tcvTaste.getChildAt(pos);
                        textView.setChoose(!textView.isChoose());

                        FoodInfo suitFoodInfo = application.getOrderManager().getPreOrderFood().SuitFoodList.get(position);
                        ArrayList<TasteInfo> arrTaste = suitFoodInfo.TasteList;
                        if (arrTaste == null) {
                            return;
                        }

                        arrTaste.get(pos).IsSelected = !arrTaste.get(pos).IsSelected;
                    }
                });
                // The chosen sub-dish is stored in the order manager before SuitChangeActivity
                // opens; an OK result under RQ_SuitChangeActivity refreshes the list.
                btnChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //记录一下当前的选择
                        application.getOrderManager().setPreOrderSuitFood(application.getOrderManager()
                                .getPreOrderFood().SuitFoodList.get(position));
                        //去更换的界面
                        SuitChangeActivity.actionStartForResult(MenuSimpleDetailActivity.this, RQ_SuitChangeActivity, position);
                    }
                });
                // Same hand-off for sub-dish tastes; the result arrives under
                // RQ_SUIT_TasteAddActivity and also redraws the list.
                btnTaste.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //记录一下当前的选择
                        application.getOrderManager().setPreOrderSuitFood(application.getOrderManager()
                                .getPreOrderFood().SuitFoodList.get(position));
                        //去添加口味的界面
                        TasteAddActivity.actionStartForResult(MenuSimpleDetailActivity.this, RQ_SUIT_TasteAddActivity, false, true);

                    }
                });

            }

            /**
             * A null or empty list clears the tag views, so a recycled row does not show another
             * sub-dish's tastes.
             */
            public void setupTagView(ArrayList<TasteInfo> arrTaste) {
                if (arrTaste == null || arrTaste.size() == 0) {
                    tcvTaste.removeAllViews();
                    return;
                }

                //设置口味信息
                List<String> tags = new ArrayList<>();
                for (int i = 0; i < arrTaste.size(); i++) {
                    tags.add(arrTaste.get(i).nameWithPrice(getString(R.string.priceUnit)));
                }
                tcvTaste.setTags(tags);
                // Marks are set by index after setTags, in the same way as for the main dish.
                for (int i = 0; i < arrTaste.size(); i++) {
                    TasteInfo tasteInfo = arrTaste.get(i);
                    if (tasteInfo.IsSelected || tasteInfo.IsManual) {
                        CusTagTextView textView = (CusTagTextView) tcvTaste.getChildAt(i);
                        textView.setChoose(tasteInfo.IsSelected);
                        textView.setManual(tasteInfo.IsManual);
                    }
                }
            }
        }


    }


    /**
     * Opens the quantity editor with the dish name and the current counter; the new number comes
     * back under RQ_ChangeSaleQtyActivity.
     */
    private void addFood() {
        FoodInfo foodInfo = application.getOrderManager().getPreOrderFood();
        PopEditSaleQtyActivity.actionStartForResult(this, foodInfo.FoodName, 0f, counter, RQ_ChangeSaleQtyActivity);
    }

    /**
     * The quantity being ordered; it is a float so fractional amounts from the quantity editor are
     * kept, e.g. 1.5 + 1 gives 2.5.
     */
    private float counter;

    private void addOneFood() {
        counter += 1;
        updateOrderCount();
    }

    /**
     * Clamps at 0, so 0.5 minus 1 gives 0, not -0.5; confirm then refuses the zero count.
     */
    private void removeFood() {
        counter -= 1;
        if (counter < 0) {
            counter = 0;
        }
        updateOrderCount();
    }

    /**
     * Each branch acts only on RESULT_OK, so a cancelled popup changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RQ_SuitChangeActivity) {
            if (resultCode == RESULT_OK) {
                suitListAdapter.notifyDataSetChanged();
                listViewSuit.setListViewHeightBasedOnChildren();
            }
        } else if (requestCode == RQ_SUIT_TasteAddActivity) {
            //套菜口味添加完毕
            if (resultCode == RESULT_OK) {
                suitListAdapter.notifyDataSetChanged();
                listViewSuit.setListViewHeightBasedOnChildren();
            }
        } else if (requestCode == RQ_TasteAddActivity) {
            //主动口味添加完毕
            if (resultCode == RESULT_OK) {
                updateTasteUI();
            }

        } else if (requestCode == RQ_ChangeSaleQtyActivity) {
            // 更新购买量
            if (resultCode == RESULT_OK) {
                // The editor's number is cast to float and negatives clamped to 0 before the count
                // is redrawn.
                counter = (float) PopEditSaleQtyActivity.getNewNumber(data);
                if (counter < 0) {
                    counter = 0;
                }
                updateOrderCount();
            }
        } else if (requestCode == RQ_PopEditorActivity) {
            if (resultCode == RESULT_OK) {
                // The price edit keeps the returned "val" text as SalePrice1, and confirm checks
                // it again by parsing it.
                application.getOrderManager().getPreOrderFood().SalePrice1 = data.getStringExtra("val");
                updatePriceUI();
            }
        } else if (requestCode == RQ_PopEditorActivity_Name) {
            if (resultCode == RESULT_OK) {
                application.getOrderManager().getPreOrderFood().FoodName = data.getStringExtra("val");
                TextView tvName = (TextView) findViewById(R.id.tvName);
                tvName.setText(application.getOrderManager().getPreOrderFood().FoodName);
            }
        }
    }
}
