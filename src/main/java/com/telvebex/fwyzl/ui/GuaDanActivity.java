/*
 * Shows a screen for picking one of the saved orders kept by SavedOrderManager, with the saved
 * packs listed on the left and the chosen pack's contents on the right. A tap on a left row stores
 * its index and calls leftCellTap, which parses that pack into selectedSavedOrderPack and
 * refreshes both adapters; the right adapter reads only that field. Confirm restores the parsed
 * pack's order and taste lists into the application's order pack manager, deletes the saved copy
 * and finishes with RESULT_OK, while delete removes the pack and reloads. Both adapters must exist
 * before loadData runs, because loadData selects row 0 and notifies them.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.SavedOrderManager;
import com.telvebex.fwyzl.entity.SavedOrderPack;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.ui.share.BaseActivity;

import java.util.List;

/**
 * 挂单界面
 */
public class GuaDanActivity extends BaseActivity {

    /**
     * Left list of saved packs; its adapter reads listGuaDanData and selectedLeftIndex.
     */
    private RecyclerView leftListView;
    private LeftListAdapter leftListAdapter;
    /**
     * Right list of the selected pack's details; its adapter reads selectedSavedOrderPack.
     */
    private RecyclerView rightListView;
    private RightListAdapter rightListAdapter;

    /**
     * The confirm, delete and separator views are shown together only while a parsed pack is
     * selected.
     */
    private TextView tvConfirm;
    private TextView tvDel;
    private LinearLayout spLine;

    /**
     * Row drawn highlighted in the left list; loadData resets it to 0, and a row click sets it
     * before calling leftCellTap.
     */
    private int selectedLeftIndex;
    /**
     * Parsed form of the chosen list entry, returned by parseSavedOrderPack, not the list element
     * itself; while null both buttons do nothing and the right list has no rows.
     */
    private SavedOrderPack selectedSavedOrderPack;

    private SavedOrderManager savedOrderManager;
    private List<SavedOrderPack> listGuaDanData;

    /**
     * The manager is built once per activity instance, before onCreate runs.
     */
    public GuaDanActivity() {
        super();
        savedOrderManager = new SavedOrderManager(this);
    }

    /**
     * 显示界面
     *
     * @param context 上下文
     */
    public static void actionStartForResult(Context context, int requestCode) {
        // The caller must be an Activity because of the cast; the result reaches its
        // onActivityResult under requestCode.
        Intent intent = new Intent(context, GuaDanActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guadan);

        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.save_order_list));

        super.initNavBackToolbar(null);

        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvDel = (TextView) findViewById(R.id.tvDel);
        spLine = (LinearLayout) findViewById(R.id.spLine);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pack is deleted after its lists are restored, so the restored order is no
                // longer offered here.
                if(selectedSavedOrderPack != null) {
                    application.getOrderPackManager().restoreOrderPack(selectedSavedOrderPack.getOrderList(),selectedSavedOrderPack.getTasteList());
                    savedOrderManager.deleteOne(selectedSavedOrderPack);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the delete, loadData refetches the list and reselects row 0, which hides
                // the buttons when no pack is left.
                if(selectedSavedOrderPack != null){
                    savedOrderManager.deleteOne(selectedSavedOrderPack);
                    loadData();
                    leftListAdapter.notifyDataSetChanged();
                    rightListAdapter.notifyDataSetChanged();
                }
            }
        });
        // Adapters are created first because loadData ends in leftCellTap, which notifies both of
        // them.
        setupLeftListAdapter();
        setupRightListAdapter();
        loadData();
    }

    /**
     * Clears the selection and hides the buttons before refetching, so an empty list leaves
     * nothing selected and the buttons hidden.
     */
    private void loadData(){
        selectedLeftIndex = 0;
        selectedSavedOrderPack = null;

        tvConfirm.setVisibility(View.INVISIBLE);
        tvDel.setVisibility(View.INVISIBLE);
        spLine.setVisibility(View.INVISIBLE);

        listGuaDanData = savedOrderManager.getAllList();
        leftCellTap(0);
    }
    private void setupLeftListAdapter() {

        leftListView = (RecyclerView) findViewById(R.id.leftListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        leftListView.setLayoutManager(layoutManager);
        leftListAdapter = new LeftListAdapter();
        leftListView.setAdapter(leftListAdapter);
    }

    private void leftCellTap(int position){
        // Returns when the position is past the end, e.g. position 0 on an empty list: 0 < 1. The
        // previous selection is then kept.
        if(listGuaDanData == null || listGuaDanData.size() < position+1) return;
        SavedOrderPack savedOrderPack = listGuaDanData.get(position);
        // A null parse result hides the actions, and the right list then reports zero rows.
        selectedSavedOrderPack = savedOrderManager.parseSavedOrderPack(savedOrderPack);
        if(selectedSavedOrderPack == null){
            tvConfirm.setVisibility(View.INVISIBLE);
            tvDel.setVisibility(View.INVISIBLE);
            spLine.setVisibility(View.INVISIBLE);
        }else {
            tvConfirm.setVisibility(View.VISIBLE);
            tvDel.setVisibility(View.VISIBLE);
            spLine.setVisibility(View.VISIBLE);
        }
        leftListAdapter.notifyDataSetChanged();
        rightListAdapter.notifyDataSetChanged();
    }
    private void setupRightListAdapter() {
        rightListView = (RecyclerView) findViewById(R.id.rightListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rightListView.setLayoutManager(layoutManager);
        rightListAdapter = new RightListAdapter();
        rightListView.setAdapter(rightListAdapter);
    }
    /**
     * 挂单列表Adapter
     */
    private class LeftListAdapter extends RecyclerView.Adapter<LeftListAdapter.CateHolder> {

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(GuaDanActivity.this);
            View view = layoutInflater.inflate(R.layout.guadan_cell, parent, false);
            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            SavedOrderPack savedOrderPack = listGuaDanData.get(position);
            holder.position = position;
            // Only the row matching selectedLeftIndex gets the highlight colour;
            // notifyDataSetChanged in leftCellTap redraws the others as white.
            if (position == selectedLeftIndex) {
                holder.guaDanCell.setBackgroundColor(getResources().getColor(R.color.gridtable_hl));
            } else {
                holder.guaDanCell.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Each row is labelled with the pack's createTime.
            holder.tvTitle.setText(savedOrderPack.createTime);
        }

        @Override
        public int getItemCount() {
            return listGuaDanData.size();
        }

        /**
         * position is refreshed on every bind, so a recycled holder's click reports the row it
         * currently shows.
         */
        class CateHolder extends RecyclerView.ViewHolder {

            RelativeLayout guaDanCell;
            TextView tvTitle;
            int position;

            public CateHolder(View itemView) {
                super(itemView);
                guaDanCell = (RelativeLayout) itemView.findViewById(R.id.guaDanCell);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                guaDanCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedLeftIndex = position;
                        leftCellTap(position);
                    }
                });
            }
        }
    }
    /**
     * 挂单明细Adapter
     */
    private class RightListAdapter extends RecyclerView.Adapter<RightListAdapter.CellHolder> {
        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.guadan_detail_cell, parent, false);
            CellHolder holder = new CellHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            // Row 0 is a header; rows 1..n map to orderList[position - 1], so a pack with 3 foods
            // gives 4 rows and row 2 shows orderList[1].
            if(position == 0){
                String tmp = StringUtil.emptyString();
                // Each part is added only if non-empty, e.g. table 5 and total 20 give "<desk
                // label>:5    <total label>:20", and without a table only the total text appears,
                // with no leading spaces.
                if(!StringUtil.isEmptyString(selectedSavedOrderPack.getTableNo())) {
                    tmp = tmp + getString(R.string.bill_desk_no2)+":" + selectedSavedOrderPack.getTableNo();
                }
                if(!StringUtil.isEmptyString(selectedSavedOrderPack.getComputeOrderListTotalPrice())) {
                    // The four-space gap is added only when a table number is already in the text.
                    if(!StringUtil.isEmptyString(tmp)){
                        tmp = tmp + "    ";
                    }
                    tmp = tmp + getString(R.string.total_price) +":" + selectedSavedOrderPack.getComputeOrderListTotalPrice();
                }
                holder.tvTitle.setText(tmp);
            }else {
                FoodInfo foodInfo = selectedSavedOrderPack.getOrderList().get(position - 1);
                holder.position = position;
                // Shows the food name at size 14 with its sale quantity in black text.
                UIHelper.setGuaDanFoodInfo(GuaDanActivity.this, holder.tvTitle, foodInfo.getName(),14,foodInfo.getSaleQty(), R.color.txt_black);
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header; with no selection the count is 0, so onBindViewHolder
            // is not called while selectedSavedOrderPack is null.
            return selectedSavedOrderPack == null ? 0 : selectedSavedOrderPack.getOrderList().size() + 1;
        }

        class CellHolder extends RecyclerView.ViewHolder {
            RelativeLayout guaDanDetailCell;
            TextView tvTitle;
            int position;

            public CellHolder(View itemView) {
                super(itemView);
                guaDanDetailCell = (RelativeLayout) itemView.findViewById(R.id.guaDanCell);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

            }
        }
    }

}
