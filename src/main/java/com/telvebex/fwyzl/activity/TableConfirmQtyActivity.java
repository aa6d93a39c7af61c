/*
 * Lets the user pick one weighable item from the current table's order and confirm its quantity,
 * returning RESULT_OK once the server accepts it. onCreate fetches the table's sale list through
 * tableManager, and the callback keeps and shows only items whose canChengZhong() is true. On
 * confirm, a client setting decides between a camera scan and a numeric editor; the setting is
 * loaded once and then cached. A scan arrives as an EventBus event, is turned into a quantity and
 * shown in a confirm box. The confirm box and the editor both return through onActivityResult
 * (codes 12 and 11), which call submitQty for the selected row.
 */
package com.telvebex.fwyzl.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.FoodCate;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.predicate.IParseBillListPredicate;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;
import com.telvebex.fwyzl.activity.share.CaptureActivity;
import com.telvebex.fwyzl.activity.share.ConfirmBoxActivity;
import com.telvebex.fwyzl.activity.share.PopEditorActivity;
import com.telvebex.fwyzl.event.CaptureEvent;

import app.pos.mvp.ClientSettingCallback;
import app.pos.mvp.ClientSettingView;

import app.server.BillItem;
import app.server.ServerResult;

import app.taste.ClientSettingPresenter;

import app.order.ui.BillFoodAdapter;

import app.util2.NumberUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import telvebex.model.system.Action;

/**
 * 桌台确认称重商品数量
 */
public class TableConfirmQtyActivity extends BaseDialogTableManagerActivity implements ClientSettingCallback {
    /**
     * Created lazily by initPresenter on the first confirm that finds no cached clientSetting; it
     * stays null otherwise, which releasePresenter checks.
     */
    private ClientSettingView presenter;
    private String title;
    /**
     * Null until a settings request succeeds; once set, later confirms skip the server and branch
     * on HaveUnWeightOtBcp directly.
     */
    private MenuClientSetting clientSetting;
    /**
     * Raw list holding BillItem objects, read with casts through selectedIndex; each sale-list
     * callback replaces it wholesale.
     */
    private List saleList = new ArrayList();// 已点商品列表
    private BillFoodAdapter adapter;// 已点商品列表适配器
    /**
     * Starts at 0, so the first row counts as selected before any tap; editQtyIfSelected and
     * scanWeightIfSelected reject it when it falls outside saleList, for example when the list is
     * empty.
     */
    private int selectedIndex;// 已点商品 选择项下标

    /**
     * 跳转页面
     * title 业务标题
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        // loadTitle reads the title extra back; context must be an Activity because of the cast
        // below.
        Intent intent = new Intent(context, TableConfirmQtyActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isBackAllowed() {
        // Back closes the dialog as a cancel, the same result the close icon gives.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    @Override
    public void getTableSaleListCallback(boolean result, String hint, ServerResult serverResult, List<BillItem> list) {
        if (!result) {
            // On failure the hint stays visible for 2000 ms and saleList keeps its previous
            // contents.
            hideLoading(hint, 2000);
            return;
        }
        hideLoadingImmediately();
        // Only items whose canChengZhong() returns true are listed; the predicate ignores the two
        // category arguments.
        saleList = BillItem.filterBillList(list, new IParseBillListPredicate() {// 过滤条件：可称重菜品
            @Override
            public boolean add(BillItem billItem, FoodCate foodCate, FoodCate subCate) {
                return billItem.canChengZhong();
            }
        });
        // The adapter is only touched on the UI thread.
        runOnUiThread(this::refreshList);
    }

    /**
     * 读取客户端配置 回调接口
     */
    @Override
    public void getClientSettingCallback(boolean result, String hint, boolean haveTable, int spendSeconds, MenuClientSetting billItemOnGuestList, HashMap<String, Object> gRecentCashierList) {
        // Only result and the MenuClientSetting argument are used; haveTable, spendSeconds and the
        // map are ignored.
        runOnUiThread(()->onClientSettingLoaded(result,billItemOnGuestList));
    }

    /**
     * 确认商品数量 回调接口
     */
    @Override
    public void confirmTableFoodQtyCallback(boolean result, String hint, ServerResult serverResult) {
        if (!result) {
            hideLoading(hint, 2000);
            return;
        }

        // Success keeps the hint for 2000 ms, then closes with RESULT_OK; runOnUiThread keeps
        // setResult and finish on the main thread whichever thread runs the Action.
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
        setContentView(R.layout.dialog_table_confirm_qty);
        // Registered here and unregistered in onDestroy, so the scan event reaches this activity
        // only while it exists.
        EventBus.getDefault().register(this);

        //加载数据
        loadTitle();
        // Must run before requestTableSaleList at the end of onCreate, which calls into
        // tableManager.
        initTableManager();

        //设置标题
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        // title comes from the "title" extra set by actionStartForResult, so loadTitle has to run
        // first.
        textViewTitle.setText(title);

        //关闭按钮
        findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        //确认按钮
        findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedWithClientSetting();//执行组合业务
            }
        });

        //初始化商品列表
        initRecyclerView();
        //请求数据
        requestTableSaleList();
    }

    /**
     * 回收资源
     */
    @Override
    public void onDestroy() {
        // Unregistering first stops scan events from arriving while the presenter and table
        // manager are being released.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        releasePresenter();
        releaseTableManager();
    }

    /**
     * 读取界面标题
     */
    private void loadTitle() {
        title = getIntent().getStringExtra("title");
    }


    /**
     * 释放Presenter
     */
    private void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * 【远程服务请求】读取客户端配置
     */
    private void requestClientSetting() {
        showLoading();
        // The answer arrives in getClientSettingCallback; retainState and the DogNo config value
        // are passed through unchanged.
        presenter.getClientSetting(
                retainState,
                getAppConfig().DogNo
        );
    }

    /**
     * 【远程服务请求】获取桌台商品列表
     */
    private void requestTableSaleList() {
        showLoading();
        // The reply comes back through getTableSaleListCallback; the current table number selects
        // which order is read.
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
    }

    /**
     * 数据初始化-业务控制类
     */
    private void initPresenter() {
        if (presenter == null) {
            // Created at most once; releasePresenter calls its onDestroy when the activity is
            // destroyed.
            presenter = new ClientSettingPresenter(this, this);
        }
    }

    /**
     * 初始化桌台商品列表
     */
    private void initRecyclerView() {
        final RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BillFoodAdapter(this, new BillFoodAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // A tap stores the position and redraws the whole list so the adapter can mark the
                // new row.
                selectedIndex = position;
                adapter.updateSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Seeds the adapter with the initial index 0 before any data arrives.
        adapter.updateSelectedIndex(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 业务回调，列表刷新
     */
    private void refreshList() {
        adapter.updateDataSource(saleList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 执行页面按钮组合业务控制（读取配置设定）
     */
    private void proceedWithClientSetting() {
        // When no setting is cached, the reply in onClientSettingLoaded carries on with the same
        // action, so the user does not have to tap twice.
        if (clientSetting != null) {
            // Only the exact string "Y" enables scanning; any other value, including null, opens
            // the numeric editor.
            if ("Y".equals(clientSetting.HaveUnWeightOtBcp)) {// 打开：扫码称重
                scanWeightIfSelected();
            } else {// 否则：数字录入弹框
                editQtyIfSelected();
            }
        } else {//读取客户端配置，如果为空
            initPresenter();
            requestClientSetting();
        }
    }

    /**
     * 【业务回调】处理读取客户端配置返回的数据
     */
    private void onClientSettingLoaded(final boolean result, final MenuClientSetting extra) {
        // Runs on the UI thread because getClientSettingCallback posts it with runOnUiThread.
        hideLoading();
        if (result) {//如果读取配置设定成功
            // Cached only on success; after a failure clientSetting stays null, so the next
            // confirm asks the server again.
            clientSetting = extra;
            if ("Y".equals(extra.HaveUnWeightOtBcp)) {
                scanWeightIfSelected();
            } else {
                editQtyIfSelected();
            }
        } else {//如果读取配置失败，默认不开放计重功能
            // This tap falls back to the numeric editor.
            editQtyIfSelected();
        }
    }

    /**
     * 显示数字输入框
     */
    private void editQtyIfSelected() {
        // Rejects an empty list or an out-of-range index with select_item_first instead of opening
        // the editor.
        if ((selectedIndex < 0) || (selectedIndex >= saleList.size())) {
            showToastOrMsgBox(getString(R.string.select_item_first));
            return;
        }
        openQtyEditor();
    }

    /**
     * 扫码框
     */
    private void scanWeightIfSelected() {
        if ((selectedIndex < 0) || (selectedIndex >= saleList.size())) {
            showToastOrMsgBox(getString(R.string.select_item_first));
            return;
        }
        startCameraScan();
    }

    /**
     * 【远程服务】桌台确认商品数量
     * qty 数量
     */
    private void submitQty(String qty) {
        showLoading();
        // Sends the current table number, the selected row's PLU number and item sequence, and the
        // quantity string exactly as the editor or confirm box returned it; the reply goes to
        // confirmTableFoodQtyCallback.
        tableManager.confirmTableFoodQty(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(),
                ((BillItem) saleList.get(selectedIndex)).getPluNo(),
                qty,
                ((BillItem) saleList.get(selectedIndex)).getItemSeq()
        );
    }

    /**
     * 界面回调，打开常规数量编辑框
     */
    private void openQtyEditor() {
        // Request code 11 routes the editor's result back to onActivityResult; the item's current
        // sale quantity is passed both as a plain string and formatted by NumberUtils.formatNum to
        // 2 digits.
        PopEditorActivity.actionStartForResult(
                this,
                getString(R.string.confirm_qty_title) + "(" + ((BillItem) saleList.get(selectedIndex)).getPluName() + ")",
                ((BillItem) saleList.get(selectedIndex)).getSaleQtyVal() + "",
                NumberUtils.formatNum(((BillItem) saleList.get(selectedIndex)).getSaleQtyVal(), 2, false),
                null,
                "numberic",
                11
        );
    }

    /**
     * 界面回调，打开扫码窗口
     */
    private void startCameraScan() {
        // The scanner opens only inside the Action handed to checkPermissionByXX for the CAMERA
        // permission; 10 is the value onEventMainThread later compares against.
        checkPermissionByXX(Manifest.permission.CAMERA, this, new Action() {
            @Override
            public void doAction() {
                CaptureActivity.actionStart(
                        TableConfirmQtyActivity.this,
                        getString(R.string.scan_weight_barcode),
                        10
                );
            }
        });
    }

    /**
     * 解析13位条码中的金额，按单价折算数量后确认
     */
    private void handleScannedWeight(String source) {
        // Any code that is not exactly 13 characters long is rejected with a toast, and nothing is
        // submitted.
        if (source.length() != 13) {
            showLongOrShortToast(getString(R.string.scan_weight_code_invalid));
            return;
        }
        // Takes the five characters at indexes 7 to 11 and divides them by 100; for example
        // "2000001012505" gives "01250", which becomes 12.50, and unparsable text becomes 0
        // through parseToDouble's default.
        String weightString = source.substring(7, 12);
        double weight = StringUtils.parseToDouble(weightString, 0) / 100;
        // A zero or negative price cannot serve as a divisor below, so the user is told the price
        // is not set.
        if (((BillItem) saleList.get(selectedIndex)).getSalePriceVal() <= 0) {
            showLongOrShortToast(getString(R.string.item_price_not_set));
            return;
        }

        // The quantity is the parsed value divided by the selected item's sale price, e.g. 12.50 /
        // 25 = 0.5; it travels as the confirm box's extra info under request code 12, while the
        // message shows only the parsed value to 2 decimals.
        double result = weight / ((BillItem) saleList.get(selectedIndex)).getSalePriceVal();
        showConfirm(getString(R.string.confirm_weight_title), String.format(Locale.CHINA, "%s：%.2f", getString(R.string.weight_label), weight),
                getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.ok), result + "", 12);
    }

    /**
     * 界面回调数据处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the numeric editor and 12 the scan confirm box; a cancel from either leaves
        // the dialog open with nothing sent.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {// 选择保存成功
                submitQty(PopEditorActivity.getVal(data));
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {// 选择保存成功
                submitQty(ConfirmBoxActivity.getExtInfo(data));
            }
        }
    }

    /**
     * 界面回调数据处理：扫码回调
     */
    @Subscribe
    public void onEventMainThread(CaptureEvent baseEvent) {
        // finish() is called on baseEvent.f and the field is then nulled, so the same event object
        // cannot trigger it twice.
        if (baseEvent.f != null) {
            baseEvent.f.finish();
            baseEvent.f = null;
        }
        // 10 matches the code passed to CaptureActivity.actionStart in startCameraScan; any other
        // value only shows scan_unexpected_result.
        if (baseEvent.d == 10) {
            // The value passes through StringUtils.notNullString before handleScannedWeight reads
            // its length.
            handleScannedWeight(StringUtils.notNullString(baseEvent.c));
        } else {
            showLongOrShortToast(getString(R.string.scan_unexpected_result));
        }
    }
}
