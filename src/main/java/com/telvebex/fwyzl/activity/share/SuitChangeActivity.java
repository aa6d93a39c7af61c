package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;

import app.util2.NumberUtils;

/**
 * 更换套餐的某个可换明细：the order manager's pre-order suit child is swapped for one of its
 * alternatives inside the pre-order food.
 */
public class SuitChangeActivity extends BaseActivity {

    /**
     * Row 0 is the dish already in the suit, so it starts out checked.
     */
    private int selectedIndex = 0;
    private final ArrayList<FoodInfo> changeList = new ArrayList<>();

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, SuitChangeActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suit_change);
        setupToolbar(null);

        final FoodInfo detailFoodInfo = application.getOrderManager().getPreOrderSuitFood();
        final ArrayList<FoodInfo> suitFoods = application.getOrderManager().getPreOrderFood().SuitFoodList;
        final int suitDetailIndex = suitFoods.indexOf(detailFoodInfo);
        // Row 0 is the current dish and rows 1 and up its alternatives in list order.
        changeList.add(detailFoodInfo);
        if (detailFoodInfo.SuitFoodChangeList != null) {
            changeList.addAll(detailFoodInfo.SuitFoodChangeList);
        }

        ListView listView = findViewById(R.id.changeList);
        listView.setAdapter(new ChangeListAdapter());
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            selectedIndex = position;
            // Tapping row 0 keeps the current dish and returns RESULT_CANCELED.
            if (selectedIndex > 0) {
                FoodInfo changeFoodInfo = changeList.get(selectedIndex);
                FoodInfo.changeSuitDetail(changeList.get(0), changeFoodInfo, selectedIndex - 1);
                // Replaced in place, so the other suit children keep their positions.
                suitFoods.set(suitDetailIndex, changeFoodInfo);
                setResult(RESULT_OK, new Intent());
            }
            finish();
        });
    }

    private class ChangeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return changeList.size();
        }

        @Override
        public Object getItem(int i) {
            return changeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(SuitChangeActivity.this).inflate(R.layout.taste_info_cell, parent, false);
            FoodInfo changeFoodInfo = changeList.get(position);
            String name = changeFoodInfo.foodNameWithSize();
            //不用加钱的不显示价格
            if (changeFoodInfo.ChangeAmt >= 0.001) {
                name += " +" + getString(R.string.priceUnit) + NumberUtils.getShortString(changeFoodInfo.ChangeAmt);
            }
            ((TextView) view.findViewById(R.id.tvName)).setText(name);
            view.findViewById(R.id.imgAdd).setBackgroundResource(selectedIndex == position ? R.drawable.def_answer_select : R.drawable.def_answer_unselect);
            return view;
        }
    }
}
