/*
 * Lets the user pick one ordered dish from the current table and one reason, confirm a quantity,
 * and send a return request to the server. onCreate builds two RecyclerViews and starts two
 * asynchronous loads: the table's sale list, minus suit-detail rows, fills listFood, and the
 * reason list fills listReason, which falls back to three built-in reasons when it comes back
 * empty. Tapping a row stores its position in the matching selected-index field, and the adapters
 * read that field when binding to draw the radio icon. Confirm checks both indexes and opens
 * PopEditorActivity for the quantity, and onActivityResult passes the entered value to returnFood,
 * which finishes with RESULT_OK when the server reports success.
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
import com.telvebex.core.domain.ReasonInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.ReasonHandler;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.PopEditorActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TableReturnFoodActivity extends BaseActivity {

    /**
     * Header text, read from the "title" extra by initIntent before the header view is filled.
     */
    private String title;

    /**
     * Rows shown in the food list; they are only appended to, so a stored selected index keeps
     * pointing at the same dish.
     */
    private List<BillListFoodInfo> listFood = new ArrayList<>();
    private RecyclerView listFoodView;
    private ListFoodAdapter listFoodAdapter;
    /**
     * Position of the tapped food row, with -1 meaning nothing is chosen yet; confrim rejects any
     * value outside 0..size-1.
     */
    private int listFoodSelectedIndex = -1;


    /**
     * Replaced as a whole by the server list on success, so the adapter reads this field on every
     * call instead of keeping its own reference.
     */
    private ArrayList<ReasonInfo> listReason = new ArrayList<>();
    private RecyclerView listReasonView;
    private ListReasonAdapter listReasonAdapter;
    /**
     * Position of the tapped reason row, with -1 meaning nothing is chosen yet.
     */
    private int listReasonSelectedIndex = -1;

    /**
     * The context is cast to Activity, so the caller must pass an Activity; the outcome reaches
     * that caller's onActivityResult under the given request code.
     */
    public static void actionStartForResult(Context context, String title, int request) {
        Intent intent = new Intent(context, TableReturnFoodActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, request);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    /**
     * Back behaves like the cancel button: it leaves with RESULT_CANCELED and an empty Intent.
     */
    @Override
    protected boolean onBackTap() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before any content is set, so it
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_return_food);

        initIntent();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confrim();
            }
        });

        // Adapters are created before the loads start, because the asynchronous callbacks call
        // notifyDataSetChanged on them.
        setupListFoodView();
        setupListReasonView();

        loadListFoodViewData();
        loadListReasonViewData();
    }

    /**
     * Both selections must be in range before the quantity editor opens. For example, while the
     * food list is still empty, the index stays at -1 and only the tb_return_no_food toast is
     * shown.
     */
    private void confrim() {
        if (listFoodSelectedIndex < 0 || listFoodSelectedIndex >= listFood.size()) {
            showShortToast(getString(R.string.tb_return_no_food));
            return;
        }
        if (listReasonSelectedIndex < 0 || listReasonSelectedIndex >= listReason.size()) {
            showShortToast(getString(R.string.tb_return_no_reason));
            return;
        }

        showQtyConfirm();
    }

    /**
     * Sends the return for the selected dish under the current table number and the selected
     * reason's number. The quantity is sent as text through string concatenation, so 1.5f becomes
     * "1.5". The loading indicator is shown first and then replaced by a message for 2000 ms.
     */
    private void returnFood(float qty) {
        showLoading(false);
        application.getTableManager().returnFood(
                this,
                application.getTableManager().getCurrTableInfo().getNo(),
                listFood.get(listFoodSelectedIndex).getPluNo(),
                "" + qty,
                listReason.get(listReasonSelectedIndex).getNo(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        ServerResult result = ServerResult.parseResult(bytes);
                        // On success the caller gets RESULT_OK. On a server-side refusal only the
                        // message is shown, and the activity stays open so the user can change the
                        // choice and try again.
                        if (result.isSuccess()) {
                            hideLoading(result.getReturnMsg(), 2000L);
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            hideLoading(result.getReturnMsg(), 2000L);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A transport failure shows the generic op_failed text instead of a server
                        // message.
                        hideLoading(R.string.op_failed, 2000L);
                    }
                });
    }

    /**
     * Opens the editor titled with the dish name and prefilled with its sale quantity. The entered
     * value returns through onActivityResult under RQ_PopEditorActivity.
     */
    private void showQtyConfirm() {
        PopEditorActivity.actionStartForResult(
                this,
                getString(R.string.tb_return_no_qty2) + "(" + listFood.get(listFoodSelectedIndex).getPluName() + ")",
                "" + listFood.get(listFoodSelectedIndex).getSaleQtyVal(),
                listFood.get(listFoodSelectedIndex).getSaleQtyVal(),
                2, "float",
                RQ_PopEditorActivity);
    }

    private void setupListFoodView() {
        listFoodView = (RecyclerView) findViewById(R.id.listFoodView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listFoodView.setLayoutManager(layoutManager);
        listFoodAdapter = new ListFoodAdapter();
        listFoodView.setAdapter(listFoodAdapter);
    }

    /**
     * Requests the current table's sale list with an empty second argument. Rows are appended
     * without clearing listFood, so this is meant to run once from onCreate.
     */
    private void loadListFoodViewData() {
        application.getTableManager().getTableSaleList(this,
                application.getTableManager().getCurrTableInfo().getNo(),
                StringUtil.emptyString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        ServerResult result = ServerResult.parseResult(bytes);
                        if (result.isSuccess()) {
                            List<BillListFoodInfo> list = BillListFoodInfo.parseBillList(result.getReturnList());
                            for (BillListFoodInfo food : list) {
                                // Suit-detail rows are dropped, so positions in listFood refer to
                                // the filtered list and not to the server's list.
                                if (!food.isSuitDetail()) {
                                    listFood.add(food);
                                }
                            }
                            listFoodAdapter.notifyDataSetChanged();
                        } else {
                            // A refused load only shows the server message and leaves the list
                            // empty, so confirm will keep asking for a dish.
                            hideLoading(result.getReturnMsg(), 2000L);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        hideLoading(R.string.loading_failed, 2000L);
                    }
                });
    }

    private void setupListReasonView() {
        listReasonView = (RecyclerView) findViewById(R.id.listReasonView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listReasonView.setLayoutManager(layoutManager);
        listReasonAdapter = new ListReasonAdapter();
        listReasonView.setAdapter(listReasonAdapter);
    }

    /**
     * Adds the reasons "01", "02" and "03" only when the list has no entries. A non-empty server
     * list is left untouched.
     */
    private void loadListDefaultReasonViewData() {
        if (listReason == null || listReason.size() == 0) {
            {
                ReasonInfo info = new ReasonInfo();
                info.setNo("01");
                info.setName("菜品误点");
                listReason.add(info);
            }
            {
                ReasonInfo info = new ReasonInfo();
                info.setNo("02");
                info.setName("客人退菜");
                listReason.add(info);
            }
            {
                ReasonInfo info = new ReasonInfo();
                info.setNo("03");
                info.setName("其他原因");
                listReason.add(info);
            }
        }
    }

    /**
     * Both callbacks end by filling in defaults and refreshing, so after any response the reason
     * list has at least one entry. The request is keyed by the configured dog number.
     */
    private void loadListReasonViewData() {
        HttpApiManager httpApiManager = new HttpApiManager();
        httpApiManager.getReasonList(this, application.getConfig().getDogNo(), new ReasonHandler() {
            @Override
            public void onSuccess(ArrayList<ReasonInfo> list) {
                // The new list object replaces the field before the defaults are checked, so the
                // defaults land in the list the adapter will read.
                listReason = list;
                loadListDefaultReasonViewData();
                listReasonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is ignored, and the built-in reasons are shown instead.
                loadListDefaultReasonViewData();
                listReasonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Request code that ties the result of the quantity editor back to this activity.
     */
    private static final int RQ_PopEditorActivity = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the editor triggers the return. A cancelled editor leaves both
        // selections as they were, so confirm can be pressed again.
        if (requestCode == RQ_PopEditorActivity
                && resultCode == RESULT_OK) {
            returnFood(StringUtil.parseToFloat(data.getStringExtra("val"), 0.0F));
        }
    }

    /**
     * Lists the dishes as "name x quantity" with a radio icon. Selection is single and lives in
     * listFoodSelectedIndex.
     */
    private class ListFoodAdapter extends RecyclerView.Adapter<ListFoodAdapter.CateHolder> {
        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TableReturnFoodActivity.this).inflate(R.layout.return_food_cell, parent, false);
            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            // holder.position is refreshed on every bind, because the click listener is created
            // once per holder and the holder is reused for other rows.
            BillListFoodInfo foodInfo = listFood.get(position);
            holder.position = position;
            holder.itemName.setText(foodInfo.getPluName() + " x " + foodInfo.getSaleQty());
            // The single stored index is compared against each row, so at most one row shows the
            // checked icon.
            if (listFoodSelectedIndex == position) {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_check));
            } else {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_uncheck));
            }
        }

        @Override
        public int getItemCount() {
            return listFood.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {
            int position;
            RelativeLayout returnFoodCell;
            TextView itemName;
            ImageView itemIcon;

            public CateHolder(View itemView) {
                super(itemView);
                returnFoodCell = (RelativeLayout) itemView.findViewById(R.id.returnFoodCell);
                itemName = (TextView) itemView.findViewById(R.id.itemName);
                itemIcon = (ImageView) itemView.findViewById(R.id.itemIcon);

                // The listener reads position at click time. notifyDataSetChanged then rebinds
                // every row, so the previously checked icon is cleared.
                returnFoodCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listFoodSelectedIndex = position;
                        listFoodAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Mirrors the food adapter for reasons, showing the name and the radio icon driven by
     * listReasonSelectedIndex.
     */
    private class ListReasonAdapter extends RecyclerView.Adapter<ListReasonAdapter.CateHolder> {
        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TableReturnFoodActivity.this).inflate(R.layout.return_food_reason_cell, parent, false);
            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            ReasonInfo reasonInfo = listReason.get(position);
            // This is kept current on every bind for the same reuse reason as in the food adapter.
            holder.position = position;
            holder.itemName.setText(reasonInfo.getName());
            if (listReasonSelectedIndex == position) {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_check));
            } else {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_uncheck));
            }
        }

        @Override
        public int getItemCount() {
            return listReason.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {
            int position;
            RelativeLayout returnFoodReasonCell;
            TextView itemName;
            ImageView itemIcon;

            public CateHolder(View itemView) {
                super(itemView);
                returnFoodReasonCell = (RelativeLayout) itemView.findViewById(R.id.returnFoodReasonCell);
                itemName = (TextView) itemView.findViewById(R.id.itemName);
                itemIcon = (ImageView) itemView.findViewById(R.id.itemIcon);

                // The tapped position becomes the reason selection, and the full refresh moves the
                // check mark to that row.
                returnFoodReasonCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listReasonSelectedIndex = position;
                        listReasonAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
