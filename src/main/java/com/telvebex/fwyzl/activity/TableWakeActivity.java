/*
 * Lets the user wake the current table's dishes by one of four scopes: the whole table, a big
 * category, a small category or a single dish. The top list holds the four fixed modes, and
 * picking one refills the bottom list. For the table mode that list is the current table. For the
 * other three it comes from the table's sale list, which is fetched once and then reused. Confirm
 * checks both selections and calls wakeTable, wakeTableFoodCat or wakeTableFood on tableManager.
 * All three callbacks share one handler that finishes with RESULT_OK on success, while Back and
 * Cancel finish with RESULT_CANCELED.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.server.BillItem;
import app.server.ServerResult;
import com.telvebex.core.domain.CommonInfo;
import com.telvebex.core.domain.FoodCate;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseTableManagerActivity;

import java.util.ArrayList;
import java.util.List;

public class TableWakeActivity extends BaseTableManagerActivity {
    /**
     * Read from the "title" extra in initIntent and shown in tvTitle.
     */
    private String title;
    /**
     * Shared reply handler for all three wake requests. A null result shows the generic op_failed
     * message. A failed result shows the server's message and leaves the screen open so the user
     * can pick again.
     */
    private void onWakeReply(final ServerResult result) {
        // hideLoading and finish touch the UI, so the work is posted to the main thread; if
        // already on it, runOnUiThread runs it at once.
        runOnUiThread(() -> {
            if (result == null) {
                hideLoading(R.string.op_failed, 2000L);
            } else if (result.isSuccess()) {
                hideLoading(result.getReturnMsg(), 2000L);

                // On success the caller gets RESULT_OK with an empty Intent; no data is passed
                // back.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else {
                hideLoading(result.getReturnMsg(), 2000L);
            }
        });
    }

    /**
     * The success and msg arguments are ignored here and in the two callbacks below; only
     * serverResult decides the outcome.
     */
    @Override
    public void wakeTableCallback(boolean success, String msg, ServerResult serverResult) { onWakeReply(serverResult); }

    @Override
    public void wakeTableFoodCatCallback(boolean success, String msg, ServerResult serverResult) { onWakeReply(serverResult); }

    @Override
    public void wakeTableFoodCallback(boolean success, String msg, ServerResult serverResult) { onWakeReply(serverResult); }

    /**
     * The context is cast to Activity, so it must be an Activity or the cast throws
     * ClassCastException. The result arrives in that activity's onActivityResult under
     * requestCode.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableWakeActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }
    
    /**
     * Sets RESULT_CANCELED and finishes here, so a back press reports the same result as the
     * Cancel button.
     */
    @Override
    protected boolean isBackAllowed() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();

        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_table_wake);
        initTableManager();

        // Must run before the title is set, since it fills the title field.
        initIntent();
        ((TextView) findViewById(R.id.tvTitle)).setText(title);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confrim();
            }
        });

        // Both adapters are created here before the loads below, which call notifyDataSetChanged
        // on them.
        setupListTopView();
        setupListBottomView();

        loadListTopViewData();
        // With no mode selected yet (index -1), this only clears the bottom list and resets its
        // selection.
        loadListBottomViewData();
    }

    /**
     * Both indexes must point into their lists. For example, if mode 1 is picked but its category
     * list came back empty, listBottomSelectedIndex stays -1 and the item hint is shown instead of
     * a request.
     */
    private void confrim() {
        if (listTopSelectedIndex < 0 || listTopSelectedIndex >= listTopData.size()) {
            showShortToast(getString(R.string.tb_wake_food_type_hint));
            return;
        }

        if (listBottomSelectedIndex < 0 || listBottomSelectedIndex >= listBottomData.size()) {
            showShortToast(getString(R.string.tb_wake_food_item_hint));
            return;
        }

        wakeFood();
    }

    /**
     * The loading shown here is hidden in onWakeReply. Each branch sends the device credentials,
     * the login account and the current table number. The index can only be 0 to 3, because
     * confrim bounds it by the four top entries.
     */
    private void wakeFood() {
        showLoading();

        // Whole-table mode sends no item field; the bottom row only has to be selected, and the
        // table number comes from the table manager.
        if (listTopSelectedIndex == 0) {
            tableManager.wakeTable(retainState, getAppConfig().DogNo, getAppConfig().DogPwd, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(),
                    application.getTableManager().getCurrTableNo());
        } else if (listTopSelectedIndex == 1) {
            // Modes 1 and 2 both call wakeTableFoodCat with a category number. They differ only in which
            // category list filled listBottomData.
            FoodCate bigCate = (FoodCate) listBottomData.get(listBottomSelectedIndex);
            // Modes 1 and 2 cast to FoodCate; this holds because loadListBottomViewData2 filled
            // listBottomData from the matching category list.
            tableManager.wakeTableFoodCat(retainState, getAppConfig().DogNo, getAppConfig().DogPwd, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(),
                    application.getTableManager().getCurrTableNo(),
                    bigCate.getNo());
        } else if (listTopSelectedIndex == 2) {
            FoodCate smallCate = (FoodCate) listBottomData.get(listBottomSelectedIndex);
            tableManager.wakeTableFoodCat(retainState, getAppConfig().DogNo, getAppConfig().DogPwd, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(),
                    application.getTableManager().getCurrTableNo(),
                    smallCate.getNo());
        } else if (listTopSelectedIndex == 3) {
            // Dish mode sends the selected bill item's PLU number.
            BillItem info = (BillItem) listBottomData.get(listBottomSelectedIndex);
            tableManager.wakeTableFood(retainState, getAppConfig().DogNo, getAppConfig().DogPwd, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(),
                    application.getTableManager().getCurrTableNo(),
                    info.getPluNo());
        }
    }

    private RecyclerView listTopView;
    private ListTopAdapter listTopAdapter;
    /**
     * The top list is laid out vertically and driven by listTopAdapter over listTopData.
     */
    private void setupListTopView() {
        listTopView = (RecyclerView) findViewById(R.id.listTopView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listTopView.setLayoutManager(layoutManager);

        listTopAdapter = new ListTopAdapter();
        listTopView.setAdapter(listTopAdapter);
    }

    /**
     * The four fixed modes. Their positions 0 to 3 are the mode numbers tested throughout this
     * class, so the order here must match those branches.
     */
    private List<CommonInfo> listTopData = new ArrayList<>();
    /**
     * Called once from onCreate; it appends without clearing, so a second call would duplicate the
     * four entries.
     */
    private void loadListTopViewData() {
        CommonInfo info = new CommonInfo();
        info.setNo("01");
        info.setName("按桌台起菜");
        listTopData.add(info);

        info = new CommonInfo();
        info.setNo("02");
        info.setName("按大类起菜");
        listTopData.add(info);

        info = new CommonInfo();
        info.setNo("03");
        info.setName("按小类起菜");
        listTopData.add(info);

        info = new CommonInfo();
        info.setNo("04");
        info.setName("按菜品起菜");
        listTopData.add(info);

        listTopAdapter.notifyDataSetChanged();
    }

    /**
     * Shows each mode as a row with a radio icon checked for listTopSelectedIndex.
     */
    private class ListTopAdapter extends RecyclerView.Adapter<ListTopAdapter.CateHolder>{
        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TableWakeActivity.this).inflate(R.layout.return_food_cell, parent, false);
            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            CommonInfo commonInfo = listTopData.get(position);

            // Stored so the row's click listener, set once in the holder constructor, knows which
            // row it belongs to; every rebind updates it.
            holder.position = position;

            holder.itemName.setText(commonInfo.getName());
            if (listTopSelectedIndex == position) {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_check));
            } else {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_uncheck));
            }
        }

        @Override
        public int getItemCount() {
            return listTopData.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {
            RelativeLayout returnFoodCell;
            TextView itemName;
            ImageView itemIcon;

            int position;

            public CateHolder(View itemView) {
                super(itemView);

                returnFoodCell = (RelativeLayout) itemView.findViewById(R.id.returnFoodCell);
                itemName = (TextView) itemView.findViewById(R.id.itemName);
                itemIcon = (ImageView) itemView.findViewById(R.id.itemIcon);
                returnFoodCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a mode redraws the radio icons and reloads the bottom list for
                        // the new mode.
                        listTopSelectedIndex = position;

                        listTopAdapter.notifyDataSetChanged();
                        loadListBottomViewData();
                    }
                });
            }
        }
    }

    /**
     * -1 means no mode is selected yet.
     */
    private int listTopSelectedIndex = -1;
    private RecyclerView listBottomView;
    private ListBottomAdapter listBottomAdapter;
    private void setupListBottomView() {
        listBottomView = (RecyclerView) findViewById(R.id.listBottomView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listBottomView.setLayoutManager(layoutManager);

        listBottomAdapter = new ListBottomAdapter();
        listBottomView.setAdapter(listBottomAdapter);
    }

    /**
     * Cache of the table's filtered sale list. An empty list means it has not been loaded, which
     * getListBillInfo uses to decide whether to fetch.
     */
    private List<BillItem> listBillInfo = new ArrayList<>();
    /**
     * This list and smallCateList are passed to BillItem.filterBillList and are not otherwise
     * written in this file.
     */
    private List<FoodCate> bigCateList = new ArrayList<>();
    private List<FoodCate> smallCateList = new ArrayList<>();
    /**
     * Holds CommonInfo for mode 0, FoodCate for modes 1 and 2, and BillItem for mode 3.
     * The element type always follows listTopSelectedIndex.
     */
    private List<Object> listBottomData = new ArrayList<>();
    /**
     * Reset to -1 whenever the bottom list is reloaded, so a stale pick never carries over to
     * another mode.
     */
    private int listBottomSelectedIndex = -1;
    /**
     * Clears the bottom list and its selection first, notifying at once so old rows vanish while a
     * fetch is pending. Whole-table mode then adds one row for the current table. The other modes
     * go through getListBillInfo.
     */
    private void loadListBottomViewData() {
        listBottomData.clear();
        listBottomSelectedIndex = -1;
        listBottomAdapter.notifyDataSetChanged();

        if (listTopSelectedIndex == 0) {
            CommonInfo info = new CommonInfo();
            info.setNo(application.getTableManager().getCurrTableNo());
            info.setName(application.getTableManager().getCurrTableName());
            listBottomData.add(info);

            listBottomAdapter.notifyDataSetChanged();
        } else if (listTopSelectedIndex == 1) {
            getListBillInfo();
        } else if (listTopSelectedIndex == 2) {
            getListBillInfo();
        } else if (listTopSelectedIndex == 3) {
            getListBillInfo();
        }
    }

    /**
     * Refills the bottom list from the cached lists for the mode selected now. A callback that
     * arrives after the user switched, say, from mode 1 to mode 3, therefore shows dishes and not
     * big categories. Whole-table mode returns early so its single table row is not wiped by a
     * late fetch.
     */
    private void loadListBottomViewData2() {
        if (listTopSelectedIndex == 0) {
            return;
        }
        listBottomData.clear();

       if (listTopSelectedIndex == 1) {
            listBottomData.addAll(bigCateList);
        } else if (listTopSelectedIndex == 2) {
            listBottomData.addAll(smallCateList);
        } else if (listTopSelectedIndex == 3) {
           listBottomData.addAll(listBillInfo);
       }

        listBottomAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the sale list only while the cache is empty. For example, picking mode 1 first
     * triggers a request, and a later switch to mode 3 fills at once from the cache. If the server
     * returns no items, the cache stays empty and each later pick fetches again.
     */
    private void getListBillInfo() {
        if (listBillInfo.size() == 0) {
            tableManager.getTableSaleList(retainState, getAppConfig().DogNo, getAppConfig().DogPwd, application.getLoginUser().getAccount(), application.getLoginUser().getPassword(),
                    getAppConfig().isKuaiCanMode(),
                    application.getTableManager().getCurrTableNo(),
                    StringUtil.emptyString());
        } else {
            loadListBottomViewData2();
        }
    }

    @Override
    public void getTableSaleListCallback(boolean success, String msg, final ServerResult result, final List<BillItem> list) {
        // Runs on the main thread because it touches the adapters and the loading view.
        runOnUiThread(() -> {
                            if (result == null) {
                                hideLoading(R.string.loading_failed, 2000L);
                            } else if (result.isSuccess()) {
                                // Replaces the cache with the filtered result, which
                                // loadListBottomViewData2 then shows for the current mode.
                                listBillInfo =
                                        BillItem.filterBillList(list, bigCateList, smallCateList, null);

                                loadListBottomViewData2();
                            } else {
                                hideLoading(result.getReturnMsg(), 2000L);
                            }
        });
    }

    /**
     * Shows the bottom list's rows, whose element type depends on the selected mode, with a radio
     * icon checked for listBottomSelectedIndex.
     */
    private class ListBottomAdapter extends RecyclerView.Adapter<ListBottomAdapter.CateHolder>{
        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TableWakeActivity.this).inflate(R.layout.return_food_reason_cell, parent, false);
            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            holder.position = position;

            // Each cast relies on listBottomData having been refilled for the current mode; a mode
            // change always reloads it before rows are bound.
            if (listTopSelectedIndex == 0) {
                CommonInfo commonInfo = (CommonInfo) listBottomData.get(position);

                holder.itemName.setText(commonInfo.getName());
            } else if (listTopSelectedIndex == 1) {
                FoodCate bigCate = (FoodCate) listBottomData.get(position);
                holder.itemName.setText(bigCate.getName());
            } else if (listTopSelectedIndex == 2) {
                FoodCate smallCate = (FoodCate) listBottomData.get(position);
                holder.itemName.setText(smallCate.getName());
            } else if (listTopSelectedIndex == 3) {
                BillItem info = (BillItem) listBottomData.get(position);
                holder.itemName.setText(info.getPluName());
            }

            if (listBottomSelectedIndex == position) {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_check));
            } else {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_uncheck));
            }
        }

        @Override
        public int getItemCount() {
            return listBottomData.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {
            RelativeLayout returnFoodReasonCell;
            TextView itemName;
            ImageView itemIcon;
            int position;

            public CateHolder(View itemView) {
                super(itemView);

                returnFoodReasonCell = (RelativeLayout) itemView.findViewById(R.id.returnFoodReasonCell);
                itemName = (TextView) itemView.findViewById(R.id.itemName);
                itemIcon = (ImageView) itemView.findViewById(R.id.itemIcon);
                returnFoodReasonCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping only records the pick and redraws the icons; nothing is sent
                        // until Confirm.
                        listBottomSelectedIndex = position;

                        listBottomAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
