/*
 * Lets the user pick gifts from the order manager's gift data, no more than its GiftNum. The left
 * list picks a set by index, kept in selectedCateIndex, and giftFood uses that index to turn a
 * right-hand position into a food. Picks go into the order manager's temporary gift list, directly
 * or through MenuDetailActivity. The confirm button moves that list into the order and returns
 * RESULT_OK.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.model.FoodGiftData;

import java.util.ArrayList;

import app.order.ui.CateFoodSelectAdapter;
import app.order.ui.FoodMenuAdapter2;

/**
 * 选择赠品: the gift sets of the order manager's gift data on the left, their foods on the right.
 * Picked gifts wait in the order manager and go into the order on confirm. A gift with choices
 * (sizes, tastes, set items) is picked on the detail screen.
 */
public class MenuGiftActivity extends BaseActivity {
    /**
     * Request code for the detail screen; its OK result only refreshes the food list.
     */
    private static final int REQ_GIFT_DETAIL = 10;

    private FoodGiftData giftData;
    private int selectedCateIndex;
    private CateFoodSelectAdapter cateAdapter;
    private FoodMenuAdapter2 foodAdapter;

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, MenuGiftActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_gift);
        setupToolbar(null);
        // Gift data is read once here; every method below uses this same instance.
        giftData = application.getOrderManager().getFoodGiftData();
        ((TextView) findViewById(R.id.gift_info)).setText(getString(R.string.i6_gift_count, giftData.GiftNum));

        RecyclerView cateView = findViewById(R.id.cate_list);
        cateView.setLayoutManager(new LinearLayoutManager(this));
        // Selecting a set updates both adapters and selectedCateIndex, so the food list and
        // giftFood follow the same index.
        cateAdapter = new CateFoodSelectAdapter(this, position -> {
            selectedCateIndex = position;
            cateAdapter.updateSelectedIndex(1, position);
            foodAdapter.updateSelectedCateIndex(position);
            cateAdapter.notifyDataSetChanged();
            foodAdapter.notifyDataSetChanged();
        });
        // The category adapter gets a copy as a list of Object; the food adapter gets the original
        // list.
        cateAdapter.updateDataSource(new ArrayList<Object>(giftData.CatesWithFoods));
        // Starts on the first set, matching selectedCateIndex's default of 0.
        cateAdapter.updateSelectedIndex(1, 0);
        cateView.setAdapter(cateAdapter);

        RecyclerView foodView = findViewById(R.id.food_list);
        foodView.setLayoutManager(new LinearLayoutManager(this));
        foodAdapter = new FoodMenuAdapter2(this, getAppConfig(), retainState, application, new FoodMenuAdapter2.OnFoodActionListener() {
            @Override
            public void onItemImageClick(int position) {
                // Tapping the picture always opens the detail screen.
                pickGift(giftFood(position), true);
            }

            @Override
            public void onItemCheck(int position, boolean lastChecked) {
                // Unchecking a picked gift removes it from the temporary list; checking tries to
                // pick it.
                if (lastChecked) {
                    application.getOrderManager().removeTmpGiftOrder(giftFood(position));
                    foodAdapter.notifyDataSetChanged();
                } else {
                    pickGift(giftFood(position), false);
                }
            }
        });
        foodAdapter.updateDataSource(giftData.CatesWithFoods);
        foodView.setAdapter(foodAdapter);

        findViewById(R.id.gift_confirm).setOnClickListener(v -> {
            // The temporary picks reach the order only here.
            application.getOrderManager().addTmpGiftToOrderList(giftData);
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    private FoodInfo giftFood(int position) {
        return giftData.CatesWithFoods.get(selectedCateIndex).FoodList.get(position);
    }

    /**
     * No more gifts than earned can be picked. A plain gift is picked at once; one with choices,
     * or one opened by its picture, goes through the detail screen.
     */
    private void pickGift(FoodInfo food, boolean showDetail) {
        // A food already in the list skips the limit check. e.g. with GiftNum 2 and two foods
        // picked, a third food is refused with the count message.
        if (!application.getOrderManager().isTmpGiftOrderListContainsOrder(food) && pickedCount() >= giftData.GiftNum) {
            showToastOrMsgBox(getString(R.string.i6_gift_count, giftData.GiftNum));
            return;
        }
        // Works on the order manager's pre-order food made from this one.
        application.getOrderManager().cloneAndSetPreOrderFood(food);
        // The pre-order quantity is set to the gift quantity, which is also passed to the detail
        // screen.
        application.getOrderManager().getPreOrderFood().SaleQty = food.GiftQty;
        if (showDetail || !food.canSimpleIncreaseQty()) {
            MenuDetailActivity.actionStartForResult(this, food.GiftQty, food.GiftQty, REQ_GIFT_DETAIL);
        } else {
            // A plain gift goes straight from the pre-order into the temporary gift list.
            application.getOrderManager().addPreOrderToTmpGiftOrderList();
            foodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts the foods, over all sets, that the temporary gift list contains; quantities are not
     * added.
     */
    private int pickedCount() {
        int count = 0;
        for (int i = 0; i < giftData.CatesWithFoods.size(); i++) {
            for (FoodInfo food : giftData.CatesWithFoods.get(i).FoodList) {
                if (application.getOrderManager().isTmpGiftOrderListContainsOrder(food)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_GIFT_DETAIL && resultCode == RESULT_OK) {
            // Refreshes the check marks once the detail screen returns OK.
            foodAdapter.notifyDataSetChanged();
        }
    }
}
