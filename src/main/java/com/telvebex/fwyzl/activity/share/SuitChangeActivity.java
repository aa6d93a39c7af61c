/*
 * Swaps one component of a set meal being ordered for one of its allowed alternatives. The
 * launcher passes that component's index in the order manager's pre-order food SuitFoodList.
 * onCreate builds a list with the current component first, followed by its SuitFoodChangeList, and
 * ChangeListAdapter draws it with a radio mark on selectedIndex. Tapping an alternative rewrites
 * the shared SuitFoodList in place before finishing, so the caller sees the swap through that
 * shared state; the result Intent carries no extras.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.OrderPackManager;

import java.util.ArrayList;

import app.trade.SpanTextBuilder;

/**
 * 更换套餐的某个组合项中的某个项目
 */
public class SuitChangeActivity extends BaseActivity {

    /**
     * -1 means the extra was missing or the component was not found; onCreate then shows a toast
     * and builds no list.
     */
    private int suitDetailIndex; //标识当前进行更换的是哪个组合 然后从该组合中获取对应的菜

    /**
     * Starts at 0, the original component, so that row shows as checked when the screen opens.
     */
    private int selectedIndex=0;
    private ArrayList<FoodInfo> changeList;
    private ListView listViewChangeList;



    public static void actionStartForResult(Context context, int requestCode, int suitDetailIndex ) {

        Intent intent = new Intent(context, SuitChangeActivity.class);
        intent.putExtra("suitDetailIndex", suitDetailIndex);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The program's callers hand the detail over as the order manager's preOrderSuitFood.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        OrderPackManager orderManager = ((FWYZLApplication) ((Activity) context).getApplication()).getOrderManager();
        // indexOf gives -1 when preOrderSuitFood is not in SuitFoodList, and onCreate treats that
        // as a failed load.
        actionStartForResult(context, requestCode, orderManager.getPreOrderFood().SuitFoodList.indexOf(orderManager.getPreOrderSuitFood()));
    }

    private void initIntent() {
        Intent intent = getIntent();
        suitDetailIndex = intent.getIntExtra("suitDetailIndex", -1);

    }

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntent();

        setContentView(R.layout.activity_suit_change);

        setupToolbar(null);

        if (suitDetailIndex == -1 ) {
            showShortToast(R.string.loading_failed);
            return;
        }

        changeList= new ArrayList<>();
        // changeList is [current component] followed by its alternatives, so every position is one
        // higher than the same food's index in SuitFoodChangeList.
        detailFoodInfo=  application.getOrderManager().getPreOrderFood().SuitFoodList.get(suitDetailIndex);
        changeList.add(detailFoodInfo);

        changeList.addAll(detailFoodInfo.SuitFoodChangeList);

        updateSuitChangeList();
    }

    private FoodInfo detailFoodInfo;

    private void updateSuitChangeList() {

        // The view lookup, adapter and click listener are set up on the first call only; later
        // calls just refresh the rows.
        if (listViewChangeList == null) {

            listViewChangeList = (ListView) findViewById(R.id.changeList);
            changeListAdapter = new ChangeListAdapter();
            listViewChangeList.setAdapter(changeListAdapter);

            listViewChangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    // Example: with changeList [A, B, C], tapping C at position 2 calls
                    // changeSuitDetail(A, C, 1), which is C's index in A's SuitFoodChangeList, and
                    // then puts C into SuitFoodList at suitDetailIndex.
                    selectedIndex = position;
                    // Tapping position 0 keeps the original component: the screen finishes without
                    // calling setResult, so the caller gets the default cancelled result.
                    if (selectedIndex > 0) {
                        //不使用原菜
                        FoodInfo changeFoodInfo = changeList.get(selectedIndex);
                        FoodInfo orgFood = changeList.get(0);
                        FoodInfo.changeSuitDetail(orgFood, changeFoodInfo, selectedIndex -1);


                        // Removing and then inserting at the same index replaces the entry while
                        // keeping the list size and the order of the other components.
                        application.getOrderManager().getPreOrderFood().SuitFoodList.remove(suitDetailIndex);
                        application.getOrderManager().getPreOrderFood().SuitFoodList.add(suitDetailIndex, changeFoodInfo);


                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }

                    //关闭更换的界面
                    finish();
                }
            });
        }
        changeListAdapter.notifyDataSetChanged();
    }


    // ==============================================
    // 可更换的列表
    // ==============================================
    private ChangeListAdapter changeListAdapter;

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

            FoodInfo changeFoodInfo = changeList.get(position);
            CellHolder holder;
            View view;

            // Rows are recycled: a new row is inflated only when no convertView is offered, and
            // the holder kept in the view's tag avoids repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(SuitChangeActivity.this);
                view = inflater.inflate(R.layout.food_suit_change_cell, parent, false);

                holder = new CellHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CellHolder) view.getTag();
            }


            // The quantity is cast to float before it is joined into the text, so a quantity of 2
            // shows as "2.0".
            SpanTextBuilder.setText(SuitChangeActivity.this, holder.tvName, new String[]{changeFoodInfo.FoodName, "  x ", (float) changeFoodInfo.FoodQtyInSuit + "  "},
                    new int[]{15, 12}, new int[]{R.color.txt_black});
            if (selectedIndex == position) {
                holder.imgCheck.setBackground(getResources().getDrawable(R.drawable.radio_check));
            } else {
                holder.imgCheck.setBackground(getResources().getDrawable(R.drawable.radio_uncheck));
            }

            //不用加钱的不显示价格
            if (changeFoodInfo.ChangeAmt<0.001){

                holder.tvPrice.setText(StringUtil.emptyString());
            }
            else{

                holder.tvPrice.setText(getString(R.string.add_price)+" : "+  changeFoodInfo.ChangeAmt);
            }

            return view;
        }

        class CellHolder {
               RelativeLayout foodSuitChangeCell;

            TextView tvName;
            TextView tvPrice;
            ImageView imgCheck;

            public CellHolder(View itemView) {

                foodSuitChangeCell    = (RelativeLayout) itemView.findViewById(R.id.foodSuitChangeCell);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
                imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            }
        }
    }

}
