package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.CommonInfo;
import com.telvebex.core.domain.FoodCate;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;

import app.order.ui.CateFoodSelectAdapter;
import app.order.ui.CommonInfoAdapter;
import app.server.BillItem;
import app.server.ServerResult;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import telvebex.model.system.Action;

/**
 * 起菜：按桌台、大类、小类或菜品叫醒厨房
 */
public class TableWakeActivity extends BaseDialogTableManagerActivity {
    private String title;
    private List wakeTypes = new ArrayList();// 起菜类型
    private CommonInfoAdapter wakeTypeAdapter;
    private int wakeType;
    private List billList = new ArrayList();// 已点商品列表
    private List bigCategories = new ArrayList();
    private List smallCategories = new ArrayList();
    /**
     * Holds a CommonInfo for type 0, FoodCate for types 1 and 2 and BillItem for type 3.
     */
    private List targets = new ArrayList();
    private CateFoodSelectAdapter targetAdapter;
    private int targetIndex;

    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableWakeActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isBackAllowed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    @Override
    public void getTableSaleListCallback(boolean result, String hint, ServerResult serverResult, List<BillItem> list) {
        if (!result) {
            hideLoading(hint, 2000);
            return;
        }
        hideLoadingImmediately();
        // The category lists are filled by the parse; set-meal details and returned lines are left out.
        billList = BillItem.filterBillList(list, bigCategories, smallCategories, (billItem, foodCate, subCate) ->
                !billItem.isSuitDetail() && billItem.getSaleQtyVal() > 0);
        runOnUiThread(this::populateByType);
    }

    @Override
    public void wakeTableCallback(boolean result, String hint, ServerResult serverResult) {
        finishOnSuccess(result, hint);
    }

    @Override
    public void wakeTableFoodCatCallback(boolean result, String hint, ServerResult serverResult) {
        finishOnSuccess(result, hint);
    }

    @Override
    public void wakeTableFoodCallback(boolean result, String hint, ServerResult serverResult) {
        finishOnSuccess(result, hint);
    }

    /**
     * A failure only shows the hint and keeps the screen open; success closes it with RESULT_OK.
     */
    private void finishOnSuccess(boolean result, String hint) {
        if (!result) {
            hideLoading(hint, 2000);
            return;
        }
        hideLoading(hint, 2000, new Action() {
            @Override
            public void doAction() {
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent());
                    finish();
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_hurry);
        title = getIntent().getStringExtra("title");
        initTableManager();

        ((TextView) findViewById(R.id.textViewTitle)).setText(title);
        findViewById(R.id.imageViewClose).setOnClickListener(view -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
        Button confirmButton = findViewById(R.id.buttonConfirm);
        confirmButton.setText(R.string.title_table_weakup);
        confirmButton.setOnClickListener(view -> validateAndWake());

        RecyclerView typeView = findViewById(R.id.RecyclerViewTargetTypes);
        typeView.setLayoutManager(new LinearLayoutManager(this));
        wakeTypeAdapter = new CommonInfoAdapter(this, position -> {
            wakeType = position;
            wakeTypeAdapter.updateSelectedIndex(position);
            wakeTypeAdapter.notifyDataSetChanged();
            targetAdapter.updateSelectedIndex(wakeType, targetIndex);
            populateTargets();
        });
        wakeTypeAdapter.updateSelectedIndex(wakeType);
        typeView.setAdapter(wakeTypeAdapter);

        RecyclerView targetView = findViewById(R.id.RecyclerViewTargets);
        targetView.setLayoutManager(new LinearLayoutManager(this));
        targetAdapter = new CateFoodSelectAdapter(this, position -> {
            targetIndex = position;
            targetAdapter.updateSelectedIndex(wakeType, targetIndex);
            targetAdapter.notifyDataSetChanged();
        });
        targetAdapter.updateSelectedIndex(wakeType, targetIndex);
        targetView.setAdapter(targetAdapter);

        // The order of these fixes the type positions 0 to 3 that the other methods switch on.
        addWakeType("01", R.string.i5_wake_table);
        addWakeType("02", R.string.i5_wake_big_cate);
        addWakeType("03", R.string.i5_wake_small_cate);
        addWakeType("04", R.string.i5_wake_food);
        wakeTypeAdapter.updateDataSource(wakeTypes);
        wakeTypeAdapter.notifyDataSetChanged();

        populateTargets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTableManager();
    }

    private void addWakeType(String no, int nameId) {
        CommonInfo info = new CommonInfo();
        info.setNo(no);
        info.setName(getString(nameId));
        wakeTypes.add(info);
    }

    /**
     * Type 0 targets the current table itself; the others need the table's sale list, fetched
     * only while none is held.
     */
    private void populateTargets() {
        targets.clear();
        if (wakeType == 0) {
            CommonInfo commonInfo = new CommonInfo();
            commonInfo.setNo(application.getTableManager().getCurrTableNo());
            commonInfo.setName(application.getTableManager().getCurrTableName());
            targets.add(commonInfo);
            targetAdapter.updateDataSource(targets);
            targetAdapter.notifyDataSetChanged();
        } else if (billList.size() == 0) {
            tableManager.getTableSaleList(
                    retainState,
                    getAppConfig().DogNo,
                    getAppConfig().DogPwd,
                    getFWYZLApplication().getLoginUser().getAccount(),
                    getFWYZLApplication().getLoginUser().getPassword(),
                    getAppConfig().isKuaiCanMode(),
                    application.getTableManager().getCurrTableNo(),
                    StringUtils.emptyString()
            );
        } else {
            populateByType();
        }
    }

    private void populateByType() {
        targets.clear();
        if (wakeType == 1) {
            targets.addAll(bigCategories);
        } else if (wakeType == 2) {
            targets.addAll(smallCategories);
        } else if (wakeType == 3) {
            targets.addAll(billList);
        }
        targetAdapter.updateDataSource(targets);
        targetAdapter.notifyDataSetChanged();
    }

    private void validateAndWake() {
        if (wakeType < 0 || wakeType >= wakeTypes.size()) {
            showToastOrMsgBox(getString(R.string.i5_wake_type_required));
            return;
        }
        if (targetIndex < 0 || targetIndex >= targets.size()) {
            showToastOrMsgBox(getString(R.string.i5_wake_target_required));
            return;
        }
        showLoading();
        String tableNo = application.getTableManager().getCurrTableNo();
        if (wakeType == 0) {
            tableManager.wakeTable(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                    getFWYZLApplication().getLoginUser().getAccount(),
                    getFWYZLApplication().getLoginUser().getPassword(), tableNo);
        } else if (wakeType == 3) {
            tableManager.wakeTableFood(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                    getFWYZLApplication().getLoginUser().getAccount(),
                    getFWYZLApplication().getLoginUser().getPassword(), tableNo,
                    ((BillItem) targets.get(targetIndex)).getPluNo());
        } else {
            tableManager.wakeTableFoodCat(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                    getFWYZLApplication().getLoginUser().getAccount(),
                    getFWYZLApplication().getLoginUser().getPassword(), tableNo,
                    ((FoodCate) targets.get(targetIndex)).getNo());
        }
    }
}
