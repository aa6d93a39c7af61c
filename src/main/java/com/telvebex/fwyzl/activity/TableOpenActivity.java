/*
 * Dialog activity that collects a guest count and a cashier and opens the current table. In order
 * mode, when new-style opening is supported, it only returns those values and does not contact the
 * server. The caller reads the result extras through getCusNo and getWaiterId. A successful open
 * reaches openTableCallback, and OpenTableResultAction and OpenTableResultRunnable then put the
 * result and finish on the UI thread; for request codes 141 and 142, a failed open is followed by
 * a table-info query whose callback reports success if the table is already open.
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
import app.server.TableInfo;
import app.util2.StringUtils;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;
import com.telvebex.fwyzl.activity.share.PopCashierChooseActivity;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import java.util.List;
import java.util.Locale;

public class TableOpenActivity extends BaseDialogTableManagerActivity {

    CusClearTitleEditText cusNoInput;
    CusClearTitleEditText cashierInput;
    TextView titleView;
    private String title;
    private String cusNo;
    private String cashierId;
    private String cashierName;
    private String cashierPass;
    private boolean forOrder;
    private int requestCode;

    /**
     * requestCode is also stored as an extra because openTableCallback later branches on it;
     * context must be an Activity.
     */
    public static void actionStartForResult(Context context, String title,
                                            boolean forOrder, int requestCode) {

        Intent intent = new Intent(context, TableOpenActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("forOrder", forOrder);
        intent.putExtra("requestCode", requestCode);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getCusNo(Intent intent) {

        return intent.getStringExtra("cusNo");
    }

    public static String getWaiterId(Intent intent) {

        return intent.getStringExtra("waiterId");
    }

    private void readIntentExtras() {

        Intent it = getIntent();

        title = it.getStringExtra("title");
        forOrder = it.getBooleanExtra("forOrder", false);
        requestCode = it.getIntExtra("requestCode", 0);
    }

    /**
     * The answer arrives in getTableInfoCallback; this is only called from openTableCallback after
     * a failed open.
     */
    private void requestTableInfo(String tableNo, String cusNo) {

        tableManager.getTableInfo(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                StringUtils.emptyString(),
                tableNo);
    }

    /**
     * waiterId carries the cashier id, which is the login account unless another cashier was
     * picked.
     */
    private void putResult(String cusNo) {

        Intent it = new Intent();
        it.putExtra("cusNo", cusNo);
        it.putExtra("waiterId", cashierId);

        setResult(RESULT_OK, it);
    }

    private void fillCashierId() {

        cashierInput.editor().setText(cashierId);
    }

    private void onCancelClicked(final View v) {

        btnCancelClick();
    }

    private void onOpenClicked(final View v) {

        confirmOpen();
    }

    private void onChooseCashierClicked(final View v) {

        btnChooseCashierClick();
    }

    private void confirmOpen() {

        // With ForceInputCustomNumWhenOpenDesk on, blank text or "0.5" gives n below 1 and is
        // refused with a toast, while "3" passes; with the flag off, any text, even empty,
        // continues.
        cusNo = cusNoInput.editor().getText().toString();

        if (getAppConfig().ForceInputCustomNumWhenOpenDesk) {

            if (StringUtils.isNullOrTrimEmpty(cusNo)) {

                showLongOrShortToast(this.getString(R.string.pos_no_cus_number));
                return;
            }

            double n = StringUtils.parseToDouble(cusNo, 0);

            if (n < 1) {

                showLongOrShortToast(this.getString(R.string.pos_no_cus_number));
                return;
            }
        }

        // In this branch nothing is sent, so no loading indicator is shown and the dialog finishes
        // at once with RESULT_OK.
        if (forOrder && ServerResult.supportNewKaiTai()) {

            // 暂不提交开台，只返回人数和收银员
            putResult(cusNo);

            finish();
        } else {

            showLoading();

            // Uses the selected cashier's id and password, which differ from the login user's only
            // after a pick in retainState mode.
            tableManager.openTable(retainState,
                    cashierId,
                    cashierPass,
                    getAppConfig().DogNo,
                    getAppConfig().DogPwd,
                    application.getTableManager().getCurrTableNo(), cusNo);
        }
    }

    // 相关按钮事件

    @Override
    protected boolean isBackAllowed() {

        setResult(RESULT_CANCELED, new Intent());

        finish();

        return false;
    }

    /*按钮取消点击事件*/
    public void btnCancelClick() {

        setResult(RESULT_CANCELED, new Intent());

        finish();
    }

    /*按钮选择收银员点击事件*/
    public void btnChooseCashierClick() {

        // Choosing another cashier only works in retainState mode, matching the button being
        // hidden otherwise; the pick comes back under request code 1002.
        if (retainState) {

            PopCashierChooseActivity.actionStartForResult(this, cashierId, 1002);
        }
    }

    @Override
    public void getTableInfoCallback(boolean result, String msg, ServerResult serverResult, List<TableInfo> tables) {

        // The loading indicator still showing from the failed open is closed first.
        hideLoading();

        if (!result) {

            // A null serverResult marks a failed request, so only the message is shown and the
            // dialog stays open; a server answer with result false ends the dialog as cancelled.
            if (serverResult == null){
                showToastOrMsgBox(msg);
            }else{

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent it = new Intent();
                        setResult(RESULT_CANCELED, it);

                        finish();
                    }
                });
            }

            return;
        }

        // Only the first returned table is checked; if it is missing or not open, the failed open
        // stands and the caller gets RESULT_CANCELED.
        if (tables == null || tables.isEmpty() || !tables.get(0).isOpen()) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Intent it = new Intent();
                    setResult(RESULT_CANCELED, it);

                    finish();
                }
            });
            return;
        }

        // 台已开，返回结果
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The count returned is the one read from the input in confirmOpen.
                setResultWithCusNo(TableOpenActivity.this, readCusNo());
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cashier name, id and password replace the login-user defaults set in onCreate, and
        // the id is shown in the cashier field.
        if (requestCode == 1002 && resultCode == RESULT_OK) {

            cashierName = PopCashierChooseActivity.getCashierName(data);
            cashierId = PopCashierChooseActivity.getCashierId(data);
            cashierPass = PopCashierChooseActivity.getCashierPass(data);

            fillCashierId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_open);

        readIntentExtras();

        cusNoInput = (CusClearTitleEditText) this.findViewById(R.id.table_open_cus_number_edit);
        cashierInput = (CusClearTitleEditText) this.findViewById(R.id.table_open_cashier_edit);
        titleView = (TextView) this.findViewById(R.id.dialog_common_title);

        initTableManager();

        // 返回
        this.findViewById(R.id.dialog_common_back_layout).setOnClickListener(v -> onCancelClicked(v));

        // 完成
        this.findViewById(R.id.dialog_common_complete_layout).setOnClickListener(v -> onOpenClicked(v));

        // 选择收银员按钮
        final Button cashierBtn = (Button) this
                .findViewById(R.id.table_open_choose_cashier_btn);
        cashierBtn.setOnClickListener(v -> onChooseCashierClicked(v));
        // In retainState mode the cashier field can't be typed into, so the chooser is the only
        // way to change the cashier.
        if (retainState) {

            cashierInput.setReadOnly(true);
            cashierBtn.setVisibility(View.VISIBLE);
        } else {

            // 不需要选择收银员
            cashierBtn.setVisibility(View.GONE);
        }

        titleView.setText(title);

        // 自动最启用客人数量输入框
        cusNoInput.requestFocus();

        // 默认选中当前登录账号收银
        cashierName = getFWYZLApplication().getLoginUser().getAccount();
        cashierId = getFWYZLApplication().getLoginUser().getAccount();
        cashierPass = getFWYZLApplication().getLoginUser().getPassword();

        fillCashierId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseTableManager();
    }

    @Override
    public void openTableCallback(boolean result, final String msg,
                                  final String cusNo, ServerResult serverResult) {

        if (!result) {

            if (serverResult == null){

                // 接口请求失败
                hideLoading(String.format(Locale.CHINA, "%s(%s)", getString(R.string.open_failed), msg), 2000);
            }else{

                // 开台失败时，按请求码查询当前台的开台数据
                if (requestCode == 141 || requestCode == 142){

                    // Request codes 141 and 142 get a follow-up table-info query for the current
                    // table, and its callback decides the result instead of this one.
                    requestTableInfo(application.getTableManager().getCurrTableNo(), cusNo);
                }else{

                    hideLoading(msg, 2000);
                }
            }

            return;
        }

        // On success the server-returned cusNo, not the typed one, goes into the result once the
        // loading step runs the action.
        hideLoading(msg, 500, new OpenTableResultAction(this, cusNo));
    }

    String readCusNo() {

        return cusNo;
    }

    /**
     * Package-level bridge that lets OpenTableResultRunnable reach the private putResult.
     */
    static void setResultWithCusNo(TableOpenActivity context, String cusNo) {

        context.putResult(cusNo);
    }
}
