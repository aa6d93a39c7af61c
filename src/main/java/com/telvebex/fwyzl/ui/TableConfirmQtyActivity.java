/*
 * Lets the user pick one item from the current table's sale list and send a confirmed quantity for
 * it to the server. onCreate wires the buttons, sets up the RecyclerView and starts an async load
 * that keeps only items whose isCanChengZhong is true. The adapter reads listFood and
 * listFoodSelectedIndex, and a row tap updates the index. Confirm checks the selection and opens
 * PopEditorActivity for the quantity; onActivityResult then hands the returned value to
 * confirmFood, which calls confirmQty and finishes with RESULT_OK on success, while cancel and
 * back finish with RESULT_CANCELED.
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
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.PopEditorActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TableConfirmQtyActivity extends BaseActivity {

    private String      title;

    /**
     * Request code that onActivityResult matches to tell the quantity editor's result apart from
     * any other.
     */
    private static final int RQ_PopEditorActivity = 10;

    private RecyclerView  listFoodView;
    private ListFoodAdapter listFoodAdapter;
    private List<BillListFoodInfo> listFood = new ArrayList<BillListFoodInfo>();
    /**
     * Index into listFood of the tapped row; -1 means nothing is selected, and confrim rejects any
     * value outside 0 to listFood.size()-1.
     */
    private int listFoodSelectedIndex = -1;


    /**
     * Launches the screen through startActivityForResult, so context must be an Activity or the
     * cast throws ClassCastException; the caller gets RESULT_OK after a successful confirm and
     * RESULT_CANCELED on cancel or back.
     */
    public static void actionStartForResult(Context context,
                                            String title,
                                            int reqCode) {
        Intent i = new Intent(context, TableConfirmQtyActivity.class);
        i.putExtra("title", title);
        ((Activity)context).startActivityForResult(i, reqCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected boolean onBackTap() {
        Intent i1 = new Intent();
        setResult(RESULT_CANCELED, i1);
        finish();
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_confirm_qty);
        initIntent();

        ((TextView)findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i1 = new Intent();
                setResult(Activity.RESULT_CANCELED, i1);
                finish();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                confrim();
            }
        });

        setupListFoodView();
        // The list starts empty and fills only when the server reply arrives, so a confirm tap
        // before then finds no selection and shows the toast.
        loadListFoodViewData();

    }

    private void confrim() {
        // Guards the listFood.get calls in showQtyConfirm and confirmFood; with an empty list even
        // index 0 fails this check.
        if (listFoodSelectedIndex < 0 || listFoodSelectedIndex >= listFood.size()) {
            showShortToast(getString(R.string.tb_return_no_food));
            return ;
        }

        showQtyConfirm();
    }

    private void confirmFood(float qty) {
        showLoading(false);
        // The selected index was checked in confrim before the editor opened, and listFood is only
        // ever appended to, so it still names the same item; the float is sent as text, e.g. 1.5f
        // as "1.5" and 2f as "2.0".
        application.getTableManager().confirmQty(
                this,
                application.getTableManager().getCurrTableInfo().getNo(),
                listFood.get(listFoodSelectedIndex).getPluNo(),
                "" + qty,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {

                        ServerResult result = ServerResult.parseResult(rawJsonResponse);
                        // Only a successful ServerResult closes the screen; otherwise the returned
                        // message is shown and the user can pick again and retry.
                        if (result.isSuccess()) {
                            hideLoading(result.getReturnMsg(), 2000);
                            Intent i1 = new Intent();
                            setResult(Activity.RESULT_OK, i1);
                            finish();

                        } else {
                            hideLoading(result.getReturnMsg(), 2000);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
                        hideLoading(R.string.op_failed, 2000);
                    }
                });
    }



    private void showQtyConfirm() {
        // The editor title appends the item name in parentheses and the editor starts from the
        // item's current sale quantity, given both as text and as a number; the 2 and "float"
        // arguments are passed through to PopEditorActivity unchanged.
        PopEditorActivity.actionStartForResult(
                this,
                getString(R.string.tb_confirm_no_qty) + "(" + listFood.get(listFoodSelectedIndex).getPluName() + ")",
                "" + listFood.get(listFoodSelectedIndex).getSaleQtyVal(),
                listFood.get(listFoodSelectedIndex).getSaleQtyVal(),
                2,
                "float",
                RQ_PopEditorActivity
        );
    }


    private void setupListFoodView() {
        listFoodView = (RecyclerView)findViewById(R.id.listFoodView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        listFoodView.setLayoutManager(mLayoutManager);
        listFoodAdapter = new ListFoodAdapter();
        listFoodView.setAdapter(listFoodAdapter);
    }

    /**
     * Queries the current table's sale list with an empty string from StringUtil.emptyString();
     * results are appended to listFood, so each call adds to what is already there.
     */
    private void loadListFoodViewData() {

        application.getTableManager().getTableSaleList(
                this,
                application.getTableManager().getCurrTableInfo().getNo(),
                StringUtil.emptyString(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {

                        ServerResult result = ServerResult.parseResult(rawJsonResponse);
                        if (result.isSuccess()) {

                            List<BillListFoodInfo> list = BillListFoodInfo.parseBillList(result.getReturnList());
                            for (BillListFoodInfo food : list) {
                                // Skips items whose isCanChengZhong is false, so only the rest
                                // become rows; e.g. a reply of three items with one passing leaves
                                // one selectable row.
                                if (!food.isCanChengZhong())
                                    continue;
                                listFood.add(food);
                            }
                            // A single refresh after the loop redraws all rows at once.
                            listFoodAdapter.notifyDataSetChanged();

                        } else {
                            hideLoading(result.getReturnMsg(), 2000);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
                        hideLoading(R.string.loading_failed, 2000);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and a cancelled editor, so nothing is sent unless the editor
        // returned RESULT_OK.
        if (requestCode != RQ_PopEditorActivity || resultCode != RESULT_OK) {
            return ;
        }

        // The editor's "val" extra is parsed with StringUtil.parseToFloat, passing 0 as the second
        // argument.
        confirmFood(StringUtil.parseToFloat(data.getStringExtra("val"), 0));
    }


    /**
     * Draws rows straight from the activity's listFood and listFoodSelectedIndex fields; it keeps
     * no copy of the data.
     */
    private class ListFoodAdapter extends RecyclerView.Adapter<ListFoodAdapter.CateHolder> {

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TableConfirmQtyActivity.this).inflate(R.layout.return_food_cell, parent, false);
            CateHolder cateHolder = new CateHolder(view);
            return cateHolder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            BillListFoodInfo food = listFood.get(position);
            // Saved on the holder so the click listener, fixed once in the constructor, knows
            // which row the recycled view currently shows.
            holder.position = position;

            holder.itemName.setText(food.getPluName() + " x " + food.getSaleQty());
            // Radio-style icon: only the row equal to listFoodSelectedIndex gets radio_check; e.g.
            // after tapping row 2 that row is checked and every other row unchecked.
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

            RelativeLayout returnFoodCell;
            TextView itemName;
            ImageView itemIcon;

            int position;

            public CateHolder(View itemView) {
                super(itemView);
                returnFoodCell = (RelativeLayout)itemView.findViewById(R.id.returnFoodCell);
                itemName = (TextView)itemView.findViewById(R.id.itemName);
                itemIcon = (ImageView)itemView.findViewById(R.id.itemIcon);

                returnFoodCell.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // notifyDataSetChanged rebinds every row, so the previously checked row
                        // also switches back to unchecked.
                        listFoodSelectedIndex = position;
                        listFoodAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }



}
