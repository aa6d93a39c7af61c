/*
 * Lets the user send a hurry request for the current table by picking a mode in the top list and a
 * target in the bottom list, then hands the server's answer back as the activity result. The top
 * list is filled once with four fixed modes. Tapping a mode resets the bottom selection and
 * reloads the bottom list: for mode 0 it holds the table itself, and for modes 1 to 3 it holds
 * categories or dishes taken from the table's sale list. That sale list is fetched while
 * listBillInfo is empty and reused afterwards. Confirm checks both selections, and hurryFood then
 * picks the request that matches the mode.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.BillListFoodInfo;
import com.telvebex.core.domain.CommonInfo;
import com.telvebex.core.domain.FoodCate;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.ui.share.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TableHurryActivity extends BaseActivity {

    private String title;
    private RecyclerView listTopView;
    private RecyclerView listBottomView;
    private ListTopAdapter listTopAdapter;
    private ListBottomAdapter listBottomAdapter;

    /**
     * The context is cast to Activity so it can start this screen with requestCode, so callers
     * must pass an Activity; initIntent reads the title extra back.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableHurryActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    /**
     * Back behaves like the cancel button: it returns RESULT_CANCELED with an empty intent and
     * closes the screen.
     */
    @Override
    protected boolean onBackTap() {
        Intent intent = new Intent();

        setResult(Activity.RESULT_CANCELED, intent);

        finish();

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_hurry);
        initIntent();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                setResult(Activity.RESULT_CANCELED, intent);

                finish();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confrim();
            }
        });

        // Both adapters must exist before the load calls below, because those methods call
        // notifyDataSetChanged on them.
        setupListTopView();
        setupListBottomView();

        loadListTopViewData();
        // Nothing is selected yet (index -1), so this call only clears the bottom list and matches
        // none of its mode branches.
        loadListBottomViewData();
    }

    /**
     * Both indexes start at -1 and are range-checked against their lists. For example, with mode 2
     * chosen but no row tapped, listBottomSelectedIndex is still -1, so the item hint is shown and
     * no request is sent.
     */
    private void confrim() {
        if (listTopSelectedIndex < 0 || listTopSelectedIndex >= listTopData.size()) {
            showShortToast(getString(R.string.tb_hurry_food_type_hint));
        } else if (listBottomSelectedIndex < 0 || listBottomSelectedIndex >= listBottomData.size()) {
            showShortToast(getString(R.string.tb_hurry_food_item_hint));
        } else {
            hurryFood();
        }
    }

    /**
     * The loading view is shown before the request, and the shared handler hides it. Mode 0
     * hurries the whole table by its number, modes 1 and 2 send the chosen FoodCate number to
     * catHurry, and mode 3 sends the dish's getPluNo value to foodHurry.
     */
    private void hurryFood() {
        showLoading(false);

        if (listTopSelectedIndex == 0) {
            application.getTableManager().tableHurry(this, application.getTableManager().getCurrTableInfo().getNo(), asyncHttpResponseHandler);

        } else if (listTopSelectedIndex == 1) {
            // This cast holds because loadListBottomViewData2 fills listBottomData from
            // bigCateList in mode 1 and from smallCateList in mode 2.
            FoodCate foodCate = (FoodCate) listBottomData.get(listBottomSelectedIndex);
            application.getTableManager().catHurry(this, application.getTableManager().getCurrTableInfo().getNo(), foodCate.getNo(), asyncHttpResponseHandler);

        } else if (listTopSelectedIndex == 2) {
            FoodCate foodCate = (FoodCate) listBottomData.get(listBottomSelectedIndex);
            application.getTableManager().catHurry(this, application.getTableManager().getCurrTableInfo().getNo(), foodCate.getNo(), asyncHttpResponseHandler);

        } else if (listTopSelectedIndex == 3) {
            BillListFoodInfo foodInfo = (BillListFoodInfo) listBottomData.get(listBottomSelectedIndex);
            application.getTableManager().foodHurry(this, application.getTableManager().getCurrTableInfo().getNo(), foodInfo.getPluNo(), asyncHttpResponseHandler);
        }
    }

    /**
     * One handler serves all four hurry requests. When the server reports success, the return
     * message is shown for 2000 ms and the screen finishes with RESULT_OK. A server error or
     * network failure only shows a message and leaves the screen open, so the user can try again.
     */
    private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // 解析服务器返回的操作结果
            ServerResult serverResult = ServerResult.parseResult(responseBody);

            if (serverResult.isSuccess()) {

                hideLoading(serverResult.getReturnMsg(), 2000L);

                // 返回
                Intent intent = new Intent();

                setResult(Activity.RESULT_OK, intent);

                finish();
            } else {
                // 错误信息
                hideLoading(serverResult.getReturnMsg(), 2000L);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideLoading(R.string.op_failed, 2000L);
        }
    };

    /**
     * The four fixed modes; their positions 0 to 3 are the values that hurryFood and both adapters
     * test, and -1 means no mode is chosen.
     */
    private List<CommonInfo> listTopData = new ArrayList<CommonInfo>();
    private int listTopSelectedIndex = -1;

    /**
     * These three lists are passed to BillListFoodInfo.parseBillList along with the sale list
     * response, and are later copied into the bottom list for modes 3, 1 and 2.
     */
    private List<BillListFoodInfo> listBillInfo = new ArrayList<BillListFoodInfo>();
    private List<FoodCate> bigCateList = new ArrayList<FoodCate>();
    private List<FoodCate> smallCateList = new ArrayList<FoodCate>();
    /**
     * Typed as Object because, depending on the top index, it holds CommonInfo, FoodCate or
     * BillListFoodInfo rows; its selection is reset to -1 whenever the mode changes.
     */
    private List<Object> listBottomData = new ArrayList<Object>();
    private int listBottomSelectedIndex = -1;

    private void setupListTopView() {
        listTopView = (RecyclerView) findViewById(R.id.listTopView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listTopView.setLayoutManager(layoutManager);
        listTopAdapter = new ListTopAdapter();
        listTopView.setAdapter(listTopAdapter);
    }

    private class ListTopAdapter extends RecyclerView.Adapter<ListTopAdapter.CateHolder> {

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = (View) LayoutInflater.from(TableHurryActivity.this).inflate(R.layout.return_food_cell, parent, false);
            CateHolder holder = new CateHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            CommonInfo commonInfo = listTopData.get(position);
            // The click listener is set once in the holder's constructor, so storing the position
            // on every bind is what lets a recycled row report its current index.
            holder.position = position;
            holder.itemName.setText(commonInfo.getName());

            // Each selection change redraws the whole list, so on every bind exactly the selected
            // row gets radio_check and all others get radio_uncheck.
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
                    public void onClick(View view) {
                        // The old target index points into a different list, so it is cleared
                        // before the bottom list is reloaded for the new mode.
                        listTopSelectedIndex = position;
                        listBottomSelectedIndex = -1;
                        listTopAdapter.notifyDataSetChanged();
                        loadListBottomViewData();
                    }
                });
            }
        }
    }


    private void setupListBottomView() {
        listBottomView = (RecyclerView) findViewById(R.id.listBottomView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listBottomView.setLayoutManager(layoutManager);
        listBottomAdapter = new ListBottomAdapter();
        listBottomView.setAdapter(listBottomAdapter);
    }

    private class ListBottomAdapter extends RecyclerView.Adapter<ListBottomAdapter.CateHolder> {

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = (View) LayoutInflater.from(TableHurryActivity.this).inflate(R.layout.return_food_reason_cell, parent, false);
            CateHolder holder = new CateHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {

            holder.position = position;

            // Each cast must match what loadListBottomViewData or loadListBottomViewData2 put in
            // for the current mode. Mode 0 shows the table name, modes 1 and 2 show the category
            // name, and mode 3 shows getPluName.
            if (listTopSelectedIndex == 0) {
                CommonInfo commonInfo = (CommonInfo) listBottomData.get(position);
                holder.itemName.setText(commonInfo.getName());

            } else if (listTopSelectedIndex == 1) {
                FoodCate foodCate = (FoodCate) listBottomData.get(position);
                holder.itemName.setText(foodCate.getName());

            } else if (listTopSelectedIndex == 2) {
                FoodCate foodCate = (FoodCate) listBottomData.get(position);
                holder.itemName.setText(foodCate.getName());

            } else if (listTopSelectedIndex == 3) {
                BillListFoodInfo foodInfo = (BillListFoodInfo) listBottomData.get(position);
                holder.itemName.setText(foodInfo.getPluName());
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
                    public void onClick(View view) {
                        // Picking a target changes only the bottom selection, so only the bottom
                        // adapter is refreshed.
                        listBottomSelectedIndex = position;
                        listBottomAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * The modes are added in order 01 to 04, which makes them positions 0 to 3. Reordering them
     * would change which request hurryFood sends. This runs once from onCreate; a second call
     * would append duplicate rows.
     */
    private void loadListTopViewData() {
        CommonInfo commonInfo = new CommonInfo();
        commonInfo.setNo("01");
        commonInfo.setName("按桌台催菜");
        listTopData.add(commonInfo);

        commonInfo = new CommonInfo();
        commonInfo.setNo("02");
        commonInfo.setName("按大类催菜");
        listTopData.add(commonInfo);

        commonInfo = new CommonInfo();
        commonInfo.setNo("03");
        commonInfo.setName("按小类催菜");
        listTopData.add(commonInfo);

        commonInfo = new CommonInfo();
        commonInfo.setNo("04");
        commonInfo.setName("按菜品催菜");
        listTopData.add(commonInfo);

        listTopAdapter.notifyDataSetChanged();
    }

    private void loadListBottomViewData() {

        // The old rows are cleared and redrawn first, so they disappear even while a sale list
        // fetch is still pending.
        listBottomData.clear();
        listBottomAdapter.notifyDataSetChanged();

        // For mode 0 there is a single row, built from the current table's number and name.
        if (listTopSelectedIndex == 0) {
            CommonInfo commonInfo = new CommonInfo();
            commonInfo.setNo(application.getTableManager().getCurrTableInfo().getNo());
            commonInfo.setName(application.getTableManager().getCurrTableInfo().getName());
            listBottomData.add(commonInfo);
            listBottomAdapter.notifyDataSetChanged();
        } else {
            // Modes 1 to 3 all go through getListBillInfo, which fills the rows for the current
            // mode once the data is available.
            if (listTopSelectedIndex == 1) {
                // 大类
                getListBillInfo();
            } else if (listTopSelectedIndex == 2) {
                // 小类
                getListBillInfo();
            } else if (listTopSelectedIndex == 3) {
                // 菜品
                getListBillInfo();
            }
        }
    }

    /**
     * Copies the cached list for the mode selected at the time of the call. If the user switches
     * mode while a fetch is running, the rows that appear follow the newer mode.
     */
    private void loadListBottomViewData2() {
        listBottomData.clear();
        if (listTopSelectedIndex == 1) {
            // 大类
            listBottomData.addAll(bigCateList);
        } else if (listTopSelectedIndex == 2) {
            // 小类
            listBottomData.addAll(smallCateList);
        } else if (listTopSelectedIndex == 3) {
            // 菜品
            listBottomData.addAll(listBillInfo);
        }

        listBottomAdapter.notifyDataSetChanged();
    }

    private void getListBillInfo() {

        // The sale list is requested only while the cache is empty, so an empty result is fetched
        // again on the next mode change; a cached list is reused at once.
        if (listBillInfo.size() == 0) {
            application.getTableManager().getTableSaleList(this, application.getTableManager().getCurrTableInfo().getNo(), StringUtil.emptyString(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // 解析服务器返回的操作结果
                    ServerResult serverResult = ServerResult.parseResult(responseBody);

                    if (serverResult.isSuccess()) {
                        // The parsed result replaces listBillInfo, which marks the cache as filled
                        // for later selections.
                        listBillInfo = BillListFoodInfo.parseBillList(serverResult.getReturnList(), bigCateList, smallCateList);
                        loadListBottomViewData2();

                    } else {
                        // 错误信息
                        hideLoading(serverResult.getReturnMsg(), 2000L);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading(R.string.loading_failed, 2000L);
                }
            });
        } else {
            loadListBottomViewData2();
        }
    }
}
