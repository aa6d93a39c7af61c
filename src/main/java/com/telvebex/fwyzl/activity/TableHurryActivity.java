/*
 * Dialog that sends a hurry request for the current table, for one of its kitchen departments, for
 * one sub-bill, or for one ordered item. The left list holds four hurry types, and the position
 * tapped becomes hurryType; the right list shows targets for that type. Type 0 needs no data and
 * targets the table itself. Types 1 to 3 fetch the table's sale list once, filter it in
 * getTableSaleListCallback, and fill targets from foodCategories, subCategories or billList.
 * Confirm checks both indexes and calls the tableManager request that matches the type; each of
 * the three success callbacks closes the dialog with RESULT_OK.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.CommonInfo;
import com.telvebex.core.domain.FoodCate;
import com.telvebex.core.domain.predicate.IParseBillListPredicate;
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
 * 催请上菜
 */
public class TableHurryActivity extends BaseDialogTableManagerActivity {
    private String title;// 弹框标题
    /**
     * Holds the four CommonInfo entries built in initHurryTypes.
     */
    private List hurryTypes = new ArrayList();// 催请类型
    private CommonInfoAdapter hurryTypeAdapter;// 催请类型
    /**
     * Starts at 0, so the table type is selected and its single target is shown when the dialog
     * opens.
     */
    private int hurryType;// 催请类型
    /**
     * Filtered BillItem rows. It stays empty until a fetch returns rows, and loadTargetsOrRefresh
     * treats an empty list as the signal to fetch.
     */
    private List billList = new ArrayList();// 已点商品列表
    /**
     * Handed to filterBillList together with the predicate; populateByType copies it into targets
     * for type 1.
     */
    private List foodCategories = new ArrayList(); //餐别列表
    /**
     * Handed to filterBillList as well; populateByType copies it into targets for type 2.
     */
    private List subCategories = new ArrayList(); //子单列表
    /**
     * Shared list shown by targetAdapter. Its element type follows hurryType: CommonInfo for 0,
     * FoodCate for 1 and 2, BillItem for 3; hurryByType relies on this when it casts.
     */
    private List targets = new ArrayList();// 催请对象列表
    private CateFoodSelectAdapter targetAdapter;// 催请对象列表适配器
    /**
     * Not reset when the type changes, so validateAndHurry checks it against whatever targets
     * holds at confirm time.
     */
    private int targetIndex;// 催请对象列表选项下标

    /**
     * 页面跳转
     * title 业务标题
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        // loadTitle reads the title extra back; context must be an Activity because of the cast
        // below.
        Intent intent = new Intent(context, TableHurryActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isBackAllowed() {
        // Back closes the dialog as a cancel, matching the close icon.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    /**
     * 桌台商品列表 回调接口
     */
    @Override
    public void getTableSaleListCallback(boolean result, String hint, ServerResult serverResult, List<BillItem> list) {
        if (!result) {
            // On failure the hint stays for 2000 ms and the cached lists keep their earlier
            // contents.
            hideLoading(hint, 2000);
            return;
        }

        hideLoadingImmediately();
        // Rows kept are not suit details, have a sale quantity above 0, and are not in the
        // DengJiao print state.
        billList = BillItem.filterBillList(list,foodCategories,subCategories, new IParseBillListPredicate() {
            @Override
            public boolean add(BillItem billItem, FoodCate foodCate, FoodCate subCate) {
                if (billItem.isSuitDetail()) return false;// 过滤套餐明细菜品
                if (billItem.getSaleQtyVal()<=0)return false;// 过滤退单
                return !billItem.isPrintStateDengJiao();// 过滤等叫状态菜品
            }
        });
        // If the filtered list is empty, selecting type 1, 2 or 3 later triggers another fetch.
        runOnUiThread(this::onSaleListLoaded);
    }

    /**
     * 催桌 回调接口
     */
    @Override
    public void hurryTableCallback(boolean result, String hint, ServerResult serverResult) {
        // Failure shows the hint for 2000 ms and leaves the dialog open for another attempt.
        if (!result) {
            hideLoading(hint, 2000);
            return;
        }

        // On success the hint stays for 2000 ms, then the dialog closes with RESULT_OK on the main
        // thread.
        hideLoading(hint, 2000, new Action() {
            @Override
            public void doAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 催请菜品 回调接口
     */
    @Override
    public void hurryTableFoodCallback(boolean result, String hint, ServerResult serverResult) {
        // Failure shows the hint for 2000 ms and leaves the dialog open.
        if (!result) {
            hideLoading(hint, 2000);
            return;
        }

        // Same success handling as the table and department requests: close with RESULT_OK after
        // 2000 ms.
        hideLoading(hint, 2000, new Action() {
            @Override
            public void doAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 催请菜品部门 回调接口
     */
    @Override
    public void hurryTableFoodCatCallback(boolean result, String hint, ServerResult serverResult) {
        // Failure shows the hint for 2000 ms and leaves the dialog open.
        if (!result) {
            hideLoading(hint, 2000);
            return;
        }

        // Types 1 and 2 both end here, since both send through hurryTableFoodCat.
        hideLoading(hint, 2000, new Action() {
            @Override
            public void doAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 界面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_hurry);

        //加载数据
        loadTitle();
        // Runs before any request can be made through tableManager.
        initTableManager();

        //设置标题
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        //关闭按钮
        findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon cancels the dialog, the same as the back key.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        //确认按钮
        findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only validates and sends; it never fetches the sale list.
                validateAndHurry();
            }
        });

        //初始化类别
        initHurryTypeRecycler();

        //初始化菜品
        initItemRecycler();

        //初始化数据
        initHurryTypes();

        //填充数据
        populateTargets();
    }

    /**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTableManager();
    }

    /**
     * 读取界面标题
     */
    private void loadTitle() {
        title = getIntent().getStringExtra("title");
    }

    /**
     * 业务回调，按类型刷新对象列表
     */
    private void onSaleListLoaded() {
        // Targets are filled for the type selected when the list arrives, which may differ from
        // the type that started the fetch. Type 0 keeps the table target built in populateTargets.
        if (hurryType == 0) return;
        populateByType();
    }

    /**
     * 填充数据
     */
    private void populateTargets() {
        // Clears and redraws at once, so the previous type's targets vanish even while new ones
        // wait on a fetch; targetAdapter must already exist, which is why initItemRecycler runs
        // earlier in onCreate.
        targets.clear();
        targetAdapter.notifyDataSetChanged();
        if (hurryType == 0) {//催桌
            CommonInfo commonInfo = new CommonInfo();
            // Type 0 has one target built from the current table's number and name; hurryByType
            // ignores it and sends the table number itself.
            commonInfo.setNo(application.getTableManager().getCurrTableNo());
            commonInfo.setName(application.getTableManager().getCurrTableName());
            targets.add(commonInfo);
            targetAdapter.updateDataSource(targets);
            targetAdapter.notifyDataSetChanged();
        } else if (hurryType == 1) {//厨部
            // Types 1 to 3 share the fetch-or-fill path; populateByType then picks the list by
            // type.
            loadTargetsOrRefresh();
        } else if (hurryType == 2) {// 子单
            loadTargetsOrRefresh();
        } else if (hurryType == 3) {//菜品
            loadTargetsOrRefresh();
        }
    }

    /**
     * 初始化数据
     */
    private void initHurryTypes() {
        // hurryType is the clicked position in this list, so the order of adds fixes its meaning:
        // 0 table, 1 kitchen department, 2 sub-bill, 3 item. populateTargets, populateByType
        // and hurryByType all branch on these positions, so reordering here changes what each
        // button sends.
        CommonInfo byTable = new CommonInfo();
        byTable.setNo(getString(R.string.hurry_table_no));
        byTable.setName(getString(R.string.hurry_table));
        hurryTypes.add(byTable);

        CommonInfo byKitchen = new CommonInfo();
        byKitchen.setNo(getString(R.string.hurry_dept_no));
        byKitchen.setName(getString(R.string.hurry_dept));
        hurryTypes.add(byKitchen);

        CommonInfo bySubBill = new CommonInfo();
        bySubBill.setNo(getString(R.string.hurry_order_no));
        bySubBill.setName(getString(R.string.hurry_order));
        hurryTypes.add(bySubBill);

        CommonInfo byItem = new CommonInfo();
        byItem.setNo(getString(R.string.hurry_food_no));
        byItem.setName(getString(R.string.hurry_food));
        hurryTypes.add(byItem);

        // 更新
        hurryTypeAdapter.updateDataSource(hurryTypes);
        // hurryTypeAdapter must already exist, so initHurryTypeRecycler runs before this in
        // onCreate.
        hurryTypeAdapter.notifyDataSetChanged();
    }

    /**
     * 加载目标
     */
    private void initItemRecycler() {
        final RecyclerView RecyclerViewTargets = findViewById(R.id.RecyclerViewTargets);
        RecyclerViewTargets.setLayoutManager(new LinearLayoutManager(this));
        targetAdapter = new CateFoodSelectAdapter(this, new CateFoodSelectAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Records the index only; the adapter also gets hurryType so it can mark the row
                // in the current type's list.
                targetIndex = position;
                targetAdapter.updateSelectedIndex(hurryType, targetIndex);
                targetAdapter.notifyDataSetChanged();
            }
        });
        targetAdapter.updateSelectedIndex(hurryType, targetIndex);
        RecyclerViewTargets.setAdapter(targetAdapter);
    }

    /**
     * 初始化：类别按钮
     */
    private void initHurryTypeRecycler() {
        final RecyclerView RecyclerViewTargetTypes = findViewById(R.id.RecyclerViewTargetTypes);
        RecyclerViewTargetTypes.setLayoutManager(new LinearLayoutManager(this));
        hurryTypeAdapter = new CommonInfoAdapter(this, new CommonInfoAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Switching type keeps targetIndex, redraws both adapters and rebuilds targets
                // through populateTargets.
                hurryType = position;
                hurryTypeAdapter.updateSelectedIndex(position);
                hurryTypeAdapter.notifyDataSetChanged();

                // 同步对象列表的选中状态
                targetAdapter.updateSelectedIndex(hurryType, targetIndex);
                populateTargets();
            }

        });
        // Marks position 0, the table type, before anything is tapped.
        hurryTypeAdapter.updateSelectedIndex(hurryType);
        RecyclerViewTargetTypes.setAdapter(hurryTypeAdapter);
    }


    /**
     * 校验选择后执行催请
     */
    private void validateAndHurry() {
        // hurryType only comes from taps on the four-entry list, so this guards its range.
        if ((hurryType < 0) || (hurryType >= hurryTypes.size())) {// 提示未选择催请类型
            showToastOrMsgBox(getString(R.string.hurry_type_required));
            return;
        }
        // Catches an empty targets list, for example while a fetch for types 1 to 3 is still
        // pending.
        if ((targetIndex < 0) || (targetIndex >= targets.size())) {// 提示未选择对象
            showToastOrMsgBox(getString(R.string.hurry_target_required));
            return;
        }
        hurryByType(); //执行远程服务
    }

    /**
     * 商品列表为空时请求，否则按类型填充
     */
    private void loadTargetsOrRefresh() {
        // Fetches only while billList is empty; after one non-empty result, switching types reuses
        // the cached lists without another server call.
        if (billList.size() == 0) {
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

    /**
     * 远程业务
     */
    private void hurryByType() {
        if (hurryType == 0) {//催桌
            requestHurryTable();
        } else if (hurryType == 1) {//厨部
            // Types 1 and 2 both send the FoodCate number through hurryTableFoodCat; they differ
            // only in which list supplied the target.
            requestHurryFoodCat(((FoodCate) targets.get(targetIndex)).getNo());
        } else if (hurryType == 2) {// 子单
            requestHurryFoodCat(((FoodCate) targets.get(targetIndex)).getNo());
        } else if (hurryType == 3) {//菜品
            // Type 3 targets are BillItem rows, so their PLU number goes to hurryTableFood.
            requestHurryFood(((BillItem) targets.get(targetIndex)).getPluNo());
        }
    }

    /**
     * 催桌
     */
    private void requestHurryTable() {
        showLoading();
        // Needs no target data, only the current table number; the reply goes to
        // hurryTableCallback.
        tableManager.hurryTable(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo()
        );
    }

    /**
     * 催请菜品
     */
    private void requestHurryFood(String pluNo) {
        showLoading();
        tableManager.hurryTableFood(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(),
                pluNo
        );
    }

    /**
     * 催请菜品部门
     */
    private void requestHurryFoodCat(String foodCatNo) {
        showLoading();
        tableManager.hurryTableFoodCat(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(),
                foodCatNo
        );
    }

    /**
     * Rebuilds targets from the cached lists for types 1 to 3; for any other type, including 0,
     * targets is left empty.
     */
    private void populateByType() {
        targets.clear();
        if (hurryType == 1) {//厨部
            targets.addAll(foodCategories);
        } else if(hurryType == 2){// 子单
            targets.addAll(subCategories);
        }else if (hurryType == 3){//菜品
            targets.addAll(billList);
        }
        targetAdapter.updateDataSource(targets); // 更新数据
        targetAdapter.notifyDataSetChanged();
    }
}
