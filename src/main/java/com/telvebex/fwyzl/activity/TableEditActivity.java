/*
 * Dialog that renames the current table. The text in nameEdit is sent through
 * tableManager.editTable together with a cashier account and password, and a successful reply
 * closes the dialog with RESULT_OK. The cashier starts as the logged-in user. When retainState is
 * true the cashier field becomes read-only, and a button opens PopCashierChooseActivity; its
 * result under request code 1002 replaces the cashier values and refills the field.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.server.ServerResult;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;
import com.telvebex.fwyzl.activity.share.PopCashierChooseActivity;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import telvebex.model.system.Action;

/**
 * 编辑桌台名称
 */
public class TableEditActivity extends BaseDialogTableManagerActivity {

    /**
     * Its editor() supplies the new table name when the dialog is submitted.
     */
    CusClearTitleEditText nameEdit;
    /**
     * Shows cashierId; it is read-only while retainState is true.
     */
    CusClearTitleEditText cashierEdit;
    TextView titleView;

    private String title;// 活动名称
    /**
     * Read from the "requestCode" extra, defaulting to 0; inside onActivityResult the parameter of
     * the same name hides this field.
     */
    private int requestCode;// 活动启动通道
    private String cashierName;// 选择拔号员姓名
    private String cashierId;// 选择拔号员号码
    private String cashierPass;// 拔号员密码

    /**
     * 桌台编辑
     */
    private void submitEditTable() {
        // 显示加载进度
        showLoading();
        // The name is read from the field at submit time, and an empty name is sent unchanged;
        // cashierId and cashierPass take the place of the login account and password used by the
        // other table dialogs.
        tableManager.editTable(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                cashierId,
                cashierPass,
                application.getTableManager().getCurrTableNo(),
                nameEdit.editor().getText().toString()
        );
    }

    /**
     * 读取交互数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        requestCode = intent.getIntExtra("requestCode", 0);
    }

    /**
     * 页面跳转
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableEditActivity.class);
        intent.putExtra("title", title);
        // The request code travels both as an extra and as the startActivityForResult code.
        intent.putExtra("requestCode", requestCode);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 返回键：取消并关闭页面
     */
    @Override
    protected boolean isBackAllowed() {
        // Back closes the dialog as a cancel, matching the close icon.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    /**
     * 桌台编辑 回调接口
     */
    @Override
    public void editTableCallback(boolean result, String hint, ServerResult serverResult) {
        if (!result) {
            // On failure the dialog stays open and the hint is shown for 2000 ms.
            hideLoading(hint, 2000L);
            return;
        }

        // On success the hint stays for 2000 ms before the dialog closes with RESULT_OK; setResult
        // and finish are posted to the main thread.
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
     * 默认添加并初始化事件，视觉控制
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_edit);
        //读取交互数据
        readIntentExtras();
        // readIntentExtras and initTableManager run before the views are wired, so title and
        // tableManager are ready for them.
        initTableManager();


        // 控件配置
        nameEdit = findViewById(R.id.nameEdit);
        cashierEdit = findViewById(R.id.cashierEdit);
        titleView = findViewById(R.id.textViewTitle);

        // 单击事件
        findViewById(R.id.imageViewClose).setOnClickListener(this::onCancelClick);
        findViewById(R.id.buttonConfirm).setOnClickListener(this::onSubmitClick);
        //选择拔号员
        Button buttonChooseCashier = findViewById(R.id.buttonChooseCashier);
        buttonChooseCashier.setOnClickListener(this::onChooseCashierClick);

        //设置
        if (retainState){// 开放选择拔号员
            // With retainState true, the cashier can only be changed through the chooser, so
            // direct typing is blocked.
            cashierEdit.setReadOnly(true);
            buttonChooseCashier.setVisibility(View.VISIBLE);
        }else{// 不开放选择拔号员
            // Otherwise the chooser is hidden and setReadOnly is not called on the field.
            buttonChooseCashier.setVisibility(View.GONE);
        }
        titleView.setText(title);
        nameEdit.requestFocus();

        // 读取默认拔号员
        cashierName = getFWYZLApplication().getLoginUser().getAccount();
        // The login account serves as both the default cashier name and the default id.
        cashierId = getFWYZLApplication().getLoginUser().getAccount();
        cashierPass = getFWYZLApplication().getLoginUser().getPassword();

        // 设置默认拔号员
        fillCashierId();
    }

    /**
     *  事件-取消
     */
    private void onCancelClick(View view) {
        btnCancelClick();
    }

    /**
     * 事件-提交
     */
    private void onSubmitClick(View view) {
        submitEditTable();
    }

    /**
     * 事件-选择拔号员
     */
    private void onChooseCashierClick(View view) {
        btnChooseCashierClick();
    }


    public void btnCancelClick() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void btnChooseCashierClick() {
        if (retainState){
            // Guarded again by retainState, so the chooser opens only when its button is visible;
            // 1002 links the result to onActivityResult.
            PopCashierChooseActivity.actionStartForResult(this, cashierId, 1002);
        }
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
     * 界面回调，选择拔号员结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {//选择拔号员
            if (resultCode == RESULT_OK) {// 选择回调成功
                // Name, id and password all come from the chooser's result; a cancel keeps the
                // previous cashier.
                cashierName = PopCashierChooseActivity.getCashierName(data);
                cashierId = PopCashierChooseActivity.getCashierId(data);
                cashierPass = PopCashierChooseActivity.getCashierPass(data);
                // 设置拔号员账号
                fillCashierId();
            }
        }
    }

    /**
     * 配置默认拔号员
     */
    private void fillCashierId() {
        cashierEdit.editor().setText(cashierId);
        // Selecting all the text lets a new entry replace the id in one go.
        cashierEdit.editor().selectAll();
    }
}
