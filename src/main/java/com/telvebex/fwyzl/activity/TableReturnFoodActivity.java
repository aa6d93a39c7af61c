/*
 * Dialog activity for returning a quantity of an ordered dish from the current table. onCreate
 * sets up two selectable lists, then loads the table's sale items through the table manager and
 * the return reasons through a ReasonPresenter; each callback refreshes its list on the UI thread.
 * Complete checks that a dish and a reason are selected and opens a numeric editor prefilled with
 * the dish quantity. The edited value, returned under request code 10, triggers the return
 * request, and success ends the dialog with RESULT_OK. The presenter and the table manager are
 * released in onDestroy.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.order.ui.BillFoodAdapter;
import app.order.ui.ReasonAdapter;
import app.pos.mvp.ReasonCallback;
import app.pos.mvp.ReasonView;
import app.server.BillItem;
import app.server.ServerResult;
import app.taste.ReasonPresenter;
import app.util2.NumberUtils;
import app.util2.StringUtils;

import com.telvebex.core.domain.FoodCate;
import com.telvebex.core.domain.ReasonInfo;
import com.telvebex.core.domain.predicate.IParseBillListPredicate;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;

import java.util.ArrayList;
import java.util.List;

import telvebex.model.system.Action;

public class TableReturnFoodActivity extends BaseDialogTableManagerActivity
        implements ReasonCallback {

    private String title;

    /**
     * Starts at 0, so the first dish is preselected; it isn't reset when dishList is replaced,
     * which is why checkSelectionAndEdit checks it against the list size.
     */
    private int selectedDishIndex;

    private List<BillItem> dishList = new ArrayList(); // 点单列表
    private List<ReasonInfo> reasonList = new ArrayList(); // 退菜原因列表
    /**
     * Index into reasonList, also starting at 0, so the first reason is preselected.
     */
    private int selectedReasonIndex;

    // 组件
    private ReasonView reasonPresenter;
    private BillFoodAdapter dishAdapter;
    private ReasonAdapter reasonAdapter;

    public static void actionStartForResult(Context context, String title,
                                            int requestCode) {

        Intent intent = new Intent(context, TableReturnFoodActivity.class);
        intent.putExtra("title", title);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Sends isKuaiCanMode and the current table number; the results arrive in
     * getTableSaleListCallback.
     */
    private void loadSaleItems() {

        showLoading();

        tableManager.getTableSaleList(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                getAppConfig().isKuaiCanMode(),
                application.getTableManager().getCurrTableNo(),StringUtils.emptyString());
    }

    private void refreshDishAdapter() {

        dishAdapter.updateDataSource(dishList);
        dishAdapter.notifyDataSetChanged();
    }

    /**
     * A failed load leaves reasonList as it was; a successful one may replace it with an empty or
     * null list, and refreshReasonAdapter handles both.
     */
    private void onReasonsLoaded(boolean result, List data) {

        if (result) {
            reasonList = data;
        }

        refreshReasonAdapter();
    }

    /**
     * Guarded so that a repeated call keeps the existing presenter.
     */
    private void initReasonPresenter() {

        if (reasonPresenter != null)
            return;

        reasonPresenter = new ReasonPresenter(this, this);
    }

    private void loadReasons() {

        showLoading();

        // Must follow initReasonPresenter, or reasonPresenter is still null; onCreate calls them
        // in that order.
        reasonPresenter.getReasonList(retainState, getAppConfig().DogNo);
    }

    /**
     * Reads the dish and reason at the current indices, so the selections must still be valid when
     * the editor returns; qty is sent as text, e.g. 2 becomes "2.0".
     */
    private void returnFood(double qty) {

        showLoading();

        tableManager.returnTableFood(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(), dishList.get(selectedDishIndex).getPluNo(), qty + "", reasonList.get(selectedReasonIndex).ReasonNo, dishList.get(selectedDishIndex).getItemSeq());
    }

    private void readTitleExtra() {

        Intent it = getIntent();

        title = it.getStringExtra("title");
    }

    private void refreshReasonAdapter() {

        // When no reasons are available, three reasons from string resources are added so the list
        // is never left empty; once they are added the list is non-empty, so a later call doesn't
        // add them twice.
        if (reasonList == null || reasonList.size() == 0) {

            if (reasonList == null) {
                reasonList = new ArrayList<>();
            }

            // 模拟数据
            ReasonInfo tempReason = null;

            tempReason = new ReasonInfo();
            tempReason.ReasonNo = this.getString(R.string.table_return_food_reason_no_1);
            tempReason.ReasonName = this.getString(R.string.table_return_food_reason_1);
            reasonList.add(tempReason);

            tempReason = new ReasonInfo();
            tempReason.ReasonNo = this.getString(R.string.table_return_food_reason_no_2);
            tempReason.ReasonName = this.getString(R.string.table_return_food_reason_2);
            reasonList.add(tempReason);

            tempReason = new ReasonInfo();
            tempReason.ReasonNo = this.getString(R.string.table_return_food_reason_no_3);
            tempReason.ReasonName = this.getString(R.string.table_return_food_reason_3);
            reasonList.add(tempReason);
        }

        reasonAdapter.updateDataSource(reasonList);
        reasonAdapter.notifyDataSetChanged();
    }

    private void releaseReasonPresenter() {

        if (reasonPresenter != null)
            reasonPresenter.onDestroy();
    }

    private void setupDishList() {

        // 设置RecyclerView
        RecyclerView dataRecyclerView = (RecyclerView) this.findViewById(R.id.btr_dish_list);
        LinearLayoutManager dataLinearLayoutManager = new LinearLayoutManager(
                this);

        dataRecyclerView.setLayoutManager(dataLinearLayoutManager);

        // 设置点菜适配器
        dishAdapter = new BillFoodAdapter(this,
                new BillFoodAdapter.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int index) {

                        // Tapping a row moves the highlight and stores the index used by
                        // checkSelectionAndEdit and returnFood.
                        selectedDishIndex = index;
                        dishAdapter.updateSelectedIndex(selectedDishIndex);
                        dishAdapter.notifyDataSetChanged();
                    }
                });

        dishAdapter.updateSelectedIndex(selectedDishIndex);

        dataRecyclerView.setAdapter(dishAdapter);
    }

    private void setupReasonList() {

        // 设置RecyclerView
        RecyclerView dataRecyclerView = (RecyclerView) this.findViewById(R.id.btr_reason_list);
        LinearLayoutManager dataLinearLayoutManager = new LinearLayoutManager(
                this);

        dataRecyclerView.setLayoutManager(dataLinearLayoutManager);

        // 设置退菜理由适配器
        reasonAdapter = new ReasonAdapter(this,
                new ReasonAdapter.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int index) {

                        selectedReasonIndex = index;
                        reasonAdapter.updateSelectedIndex(selectedReasonIndex);
                        reasonAdapter.notifyDataSetChanged();
                    }
                });

        reasonAdapter.updateSelectedIndex(selectedReasonIndex);

        dataRecyclerView.setAdapter(reasonAdapter);
    }

    private void checkSelectionAndEdit() {

        // With an empty dish list even the default index 0 fails this check, so the toast appears
        // instead of the editor.
        if (selectedDishIndex < 0 || selectedDishIndex >= dishList.size()) {

            showToastOrMsgBox(this.getString(R.string.table_return_food_select_dish));
            return;
        }

        if (selectedReasonIndex < 0 || selectedReasonIndex >= reasonList.size()) {

            showToastOrMsgBox(this.getString(R.string.table_return_food_select_reason));
            return;
        }

        String prefix = this.getString(R.string.table_return_food_number);

        String title = prefix + "(" + dishList.get(selectedDishIndex).getPluName() + ")";
        String val = "" + dishList.get(selectedDishIndex).getSaleQtyVal();

        // Opens the numeric editor seeded with the dish's sale quantity; the entered value comes
        // back under request code 10.
        PopEditorActivity.actionStartForResult(this, title,
                val,
                NumberUtils.formatNum(dishList.get(selectedDishIndex).getSaleQtyVal(), 2, false),
                "" + dishList.get(selectedDishIndex).getSaleQtyVal(), "numberic", 10);
    }

    @Override
    protected boolean isBackAllowed() {

        // Back ends with RESULT_CANCELED and an empty Intent, as does the back button.
        setResult(RESULT_CANCELED, new Intent());

        finish();

        return false;
    }

    @Override
    public void getReasonListCallback(boolean result, String msg,
                                      final List<ReasonInfo> reasonInfoList) {

        hideLoading();

        // The list update is posted with runOnUiThread, so adapter changes happen on the UI thread
        // whichever thread calls back.
        runOnUiThread(() -> onReasonsLoaded(result, reasonInfoList));
    }

    @Override
    public void getTableSaleListCallback(boolean result, String msg, ServerResult serverResult, List<BillItem> saleList) {

        if (!result) {

            // A failed load shows the message and leaves dishList unchanged.
            hideLoading(msg, 2000);
            return;
        }

        hideLoadingImmediately();

        // 过滤掉套餐明细和数量不大于0的菜品
        dishList = BillItem.filterBillList(saleList, new IParseBillListPredicate() {

            @Override
            public boolean add(BillItem item, FoodCate foodCate, FoodCate foodCate1) {
                if (item.isSuitDetail()) {

                    return false;
                }

                //数量必须大于0
                if (item.getSaleQtyVal() <= 0) {

                    return false;
                }

                return true;
            }
        });

        // dishList is replaced before the refresh, so the adapter sees only the filtered items.
        runOnUiThread(() -> refreshDishAdapter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 is the quantity editor; the value is parsed to a double with 0 as the
        // fallback and sent as the return quantity.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            String val = PopEditorActivity.getVal(data);

            returnFood(StringUtils.parseToDouble(val, 0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_return_food);

        ViewGroup dialogContainer = this
                .findViewById(R.id.dialog_alert_container_layout);

        layoutDialog(dialogContainer, 0.8f, 0.8f, true);

        readTitleExtra();
        initTableManager();

        TextView titleTxt = (TextView) this
                .findViewById(R.id.dialog_common_title);

        titleTxt.setText(title);

        this.findViewById(R.id.dialog_common_back_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent it = new Intent();
                        setResult(RESULT_CANCELED, it);

                        finish();
                    }
                });

        this.findViewById(R.id.dialog_common_complete_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        checkSelectionAndEdit();
                    }
                });

        // 设置已点菜列表
        setupDishList();

        // 设置退菜理由列表
        setupReasonList();

        // 查询已点菜列表
        loadSaleItems();

        // 查询退菜原因列表
        initReasonPresenter();
        loadReasons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases what onCreate set up: the reason presenter and the table manager.
        releaseReasonPresenter();
        releaseTableManager();
    }

    @Override
    public void returnTableFoodCallback(boolean result, String msg, ServerResult serverResult) {

        if (!result) {

            hideLoading(msg, 2000);
            return;
        }

        // On success the finish runs inside the Action given to hideLoading, posted to the UI
        // thread, and returns RESULT_OK with an empty Intent; on failure the dialog stays open for
        // another try.
        hideLoading(msg, 2000, new Action() {

            @Override
            public void doAction() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Intent it = new Intent();
                        setResult(RESULT_OK, it);

                        finish();
                    }
                });
            }
        });
    }
}
