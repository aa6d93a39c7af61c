/*
 * Shows the current table's bill in a dialog-sized screen and lets the user pay, pay in steps,
 * apply a bill discount or print the bill. Loading runs as a chain. onCreate posts a refresh, and
 * loadBillList asks the presenter for the list. getBillListCallback moves to the UI thread, where
 * onBillListLoaded stores the list and calls loadPaymentInfo. onPaymentInfoLoaded then fills in
 * the amounts and enables the action buttons. Paying hands the stored list and amounts to the
 * shared PayFlowManager context before the cashier desk opens. Message boxes and child screens
 * report back through onActivityResult, keyed by request codes 10 to 13.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.server.BillItem;
import app.server.PayAmounts;
import app.server.ServerResult;

import app.util2.StringUtils;

import app.coupon.pay.BillQueryService;

import app.order.ui.BillListAdapter;

import pay.mvp.BillPresenter;
import pay.mvp.BillView;

import app.pay.PayFlowManager;

// 桌台账单类
public class TableBillActivity extends BaseDialogTableManagerActivity implements BillView {

    // 控件变量
    private Button payButton;
    /**
     * The pay, step-pay and discount buttons start disabled in onCreate and are enabled only when
     * onPaymentInfoLoaded receives usable amounts. A later failed reload does not disable them
     * again.
     */
    private Button stepPayButton;
    private Button discountButton;
    private ListView billListView;

    /**
     * refreshBills turns the spinner on, and onBillListLoaded turns it off first thing, whether or
     * not the load succeeded.
     */
    private SwipeRefreshLayout refreshLayout;

    private BillListAdapter billListAdapter;

    /**
     * Created once in initPresenter and released in onDestroy. Bill-list, payment-info and
     * finish-step-pay requests go through it. Discount and print requests go through the inherited
     * tableManager instead.
     */
    private BillPresenter presenter;

    /**
     * Stays null until a payment-info load succeeds, and a failed reload does not clear an earlier
     * value. While it is null, checkAndPay shows a tip and openDiscount does nothing.
     */
    private PayAmounts paymentInfo;

    private TextView smallAmountView;
    private TextView discountAmountView;
    private TextView subAmountView
            , billTotalView
            , shouldPayView;

    private LinearLayout discountLayout;
    private LinearLayout smallAmountLayout;

    // 数据变量
    private String title, uniqueFlowNo;
    /**
     * Starts as an empty list in onCreate and is replaced only by a successful onBillListLoaded.
     * It is handed unchanged to the pay context.
     */
    private List billList;
    private String pangDingFoods;
    /**
     * Reset to zero at the start of every loadBillList, so it reads 0 until the list callback
     * arrives. openDiscount passes it to BillDiscountActivity next to the subtotal.
     */
    private double listTotal;

    /**
     * Read only in onActivityResult for request code 10, where true makes closing the message box
     * also close this screen. loadPaymentInfo clears it before each request.
     */
    private boolean shouldFinish; // 是无订单情况下，金额为0

    /**
     * These keys match the ones written by actionStartForResult. This must run before onCreate
     * sets the title text.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        uniqueFlowNo = intent.getStringExtra("uniqueFlowNo");
        title = intent.getStringExtra("title");
    }

    /**
     * The null check keeps a second presenter from being created if this is called again.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new BillQueryService(
                    this,
                    this,
                    getAppConfig()
            );
        }
    }

    private void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * The table number comes from the application's table manager, not from the intent extras. The
     * reply arrives in getBillListCallback.
     */
    private void loadBillList() {
        listTotal = 0;
        presenter.getBillList(
                retainState,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(),
                StringUtils.emptyString()
        );
    }

    /**
     * Called after a successful list load and after a discount is applied. The reply arrives in
     * getBillPaymentInfoCallback.
     */
    private void loadPaymentInfo() {
        shouldFinish = false;
        presenter.getBillPaymentInfo(
                retainState,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo(),
                StringUtils.emptyString()
        );
    }

    /**
     * The permission check applies only to users with a cashier identity; users without one go
     * straight to the discount screen. The subtotal string is parsed with a fallback of 0, so an
     * unparsable value is sent as 0. Request code 11 brings the result back to onActivityResult.
     */
    private void openDiscount() {
        // 如果当前用户包含收银员身份，且权限包没有账单优惠权限
        if (application.getLoginUser().getCashier() != null && !application.getLoginUser().getCashier().hasBillDiscountAuth()) {
            showToastOrMsgBox(R.string.non_bill_discount_auth_tip_msg);
            return;
        }

        if (paymentInfo != null) {
            BillDiscountActivity.actionStartForResult(
                    this,
                    StringUtils.parseToDouble(paymentInfo.getSubAmt(), 0),
                    listTotal,
                    11
            );
        }
    }

    /**
     * The four values are written into the context from getOrCreateOrderPayContext before
     * CashierDeskActivity starts. It starts with request code 0, which onActivityResult has no
     * branch for.
     */
    private void openCashierDesk(boolean isStepPay) {
        // 如果当前用户包含收银员身份，且权限包没有收银权限
        if (application.getLoginUser().getCashier() != null && !application.getLoginUser().getCashier().hasPayBillAuth()) {
            showToastOrMsgBox(R.string.non_pay_bill_auth_tip_msg);
            return;
        }

        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().setPaymentInfo(paymentInfo);
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().BillList = billList;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().StepPay = isStepPay;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PangDingFoods = pangDingFoods;

        // 进入收银台
        CashierDeskActivity.actionStartForResult(this, 0);
    }

    // 检查并支付
    private void checkAndPay(boolean isStepPay) {
        // The checks run in order: a missing list, then missing amounts, then an empty list. Each
        // of the first two stops with its own tip.
        if (billList == null) {
            showToastOrMsgBox(R.string.no_bill_info_found_tip_msg);
            return;
        }
        if (paymentInfo == null) {
            showToastOrMsgBox(R.string.no_payment_info_found_tip_msg);
            return;
        }
        // With an empty list the amounts decide the path. For example, needPay false and isStepPay
        // false sets shouldFinish and shows a box, and accepting that box finishes the screen as
        // cancelled.
        if (billList.isEmpty()) {
            if (paymentInfo.needPay()) {
                openCashierDesk(isStepPay);
            } else {
                // The 12 passed to showConfirm matches the onActivityResult branch that calls
                // finishStepPay once the user confirms.
                if (paymentInfo.isStepPay()) {
                    // 结束本次结账
                    showConfirm(
                            getString(R.string.do_you_want_to_finish_this_bill_tip_alert),
                            getString(R.string.bill_confirm),
                            getString(com.sunmi.paylib.R.string.cancel),
                            getString(com.sunmi.paylib.R.string.confirm),
                            12
                    );
                    return;
                }

                // 没有账单且无需支付
                shouldFinish = true;
                showMessageBox(
                        getString(R.string.no_bill_and_no_amount_should_pay_tip_msg),
                        true,
                        true,
                        5,
                        10
                );
            }
        } else {
            openCashierDesk(isStepPay);
        }
    }

    /**
     * The three values come from the BillDiscountActivity result. The loading indicator is hidden
     * in giveDiscountOnTableBillCallback.
     */
    private void giveDiscount(String discType, String discValue, String discAuthNo) {
        showLoading();
        tableManager.giveDiscountOnTableBill(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                getAppConfig().isKuaiCanMode(),
                application.getTableManager().getCurrTableNo(),
                discType,
                discValue,
                discAuthNo,
                StringUtils.emptyString()
        );
    }

    /**
     * Reached only after the code-12 confirmation is accepted. The reply arrives in
     * finishBillStepPayCallback.
     */
    private void finishStepPay() {
        showLoading();
        presenter.finishBillStepPay(
                retainState,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo()
        );
    }

    /**
     * Used for the first load, where no swipe has shown the spinner, so the spinner is turned on
     * here explicitly.
     */
    private void refreshBills() {
        refreshLayout.setRefreshing(true);
        loadBillList();
    }

    /**
     * The local printer is checked first, so it wins when both printer options are on. The local
     * request passes an empty printer name and true, while the network request passes
     * NetPrinterName and false.
     */
    private void printBill() {
        if (getAppConfig().useLocalPrinter()) {
            showDftLoading(R.string.fetching_printer_info_tip_alert);
            tableManager.getTableBillListPrintContent(
                    retainState,
                    getAppConfig().DogNo,
                    getAppConfig().DogPwd,
                    getFWYZLApplication().getLoginUser().getAccount(),
                    getFWYZLApplication().getLoginUser().getPassword(),
                    getAppConfig().isKuaiCanMode(),
                    application.getTableManager().getCurrTableNo(),
                    StringUtils.emptyString(),
                    true,
                    StringUtils.emptyString()
            );
        } else if (getAppConfig().useNetPrinter()) {
            showDftLoading(R.string.fetching_printer_info_tip_alert);
            tableManager.getTableBillListPrintContent(
                    retainState,
                    getAppConfig().DogNo,
                    getAppConfig().DogPwd,
                    getFWYZLApplication().getLoginUser().getAccount(),
                    getFWYZLApplication().getLoginUser().getPassword(),
                    getAppConfig().isKuaiCanMode(),
                    application.getTableManager().getCurrTableNo(),
                    getAppConfig().NetPrinterName,
                    false,
                    StringUtils.emptyString()
            );
        } else {
            showToastOrMsgBox(R.string.no_printer_found);
        }
    }

    /**
     * Runs on the UI thread. A false hasDiscount is handled like an error: errMsg is shown and the
     * previous list stays. Only the success path goes on to loadPaymentInfo, so after a failed
     * list the amounts are never reloaded.
     */
    private void onBillListLoaded(boolean hasError,
                                  String errMsg,
                                  boolean hasDiscount,
                                  List billList,
                                  double listTotal,
                                  String pangDingFoods,
                                  String price) {
        refreshLayout.setRefreshing(false);

        if (hasError) {
            showToastOrMsgBox(errMsg);
            return;
        }

        if (!hasDiscount) {
            showToastOrMsgBox(errMsg);
            return;
        }

        this.billList = billList;
        this.listTotal = listTotal;
        this.pangDingFoods = pangDingFoods;

        // The total text is shown as received. The numeric listTotal is kept separately for the
        // discount screen.
        billTotalView.setText(price);
        billListAdapter.updateDataSource(this.billList);
        billListAdapter.notifyDataSetChanged();

        // 加载付款信息
        loadPaymentInfo();
    }

    /**
     * The hasDiscount parameter carries the callback's success flag, not a discount indicator.
     */
    private void onPaymentInfoLoaded(boolean hasError,
                                     String errMsg,
                                     boolean hasDiscount,
                                     PayAmounts paymentInfo) {

        if (hasError) {
            showToastOrMsgBox(errMsg);
            shouldPayView.setText(R.string.to_be_discussed_amt);
            return;
        }

        // If the list view has no rows, shouldFinish is set, so dismissing this code-10 box with
        // RESULT_OK also closes the screen.
        if (!hasDiscount || paymentInfo == null) {

            if (billListView.getCount() == 0) {
                shouldFinish = true;
            }
            showMessageBox(
                    errMsg,
                    true,
                    true,
                    5,
                    10
            );
            return;
        }

        this.paymentInfo = paymentInfo;
        // The discount and small-amount rows are shown only when the amounts contain them, and are
        // hidden otherwise.
        if (this.paymentInfo.hasDiscount()) {
            discountLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        if (this.paymentInfo.hasSmallAmt()) {
            smallAmountLayout.setVisibility(View.VISIBLE);
        } else {
            smallAmountLayout.setVisibility(View.GONE);
        }

        subAmountView.setText(this.paymentInfo.getSubAmt());
        discountAmountView.setText(this.paymentInfo.getDiscAmt());
        smallAmountView.setText(this.paymentInfo.getSmallAmt());
        shouldPayView.setText(this.paymentInfo.getShouldAmt());

        payButton.setEnabled(true);
        stepPayButton.setEnabled(true);
        discountButton.setEnabled(true);
    }

    /**
     * Called on the UI thread from the print callback. The number of blank tail lines comes from
     * the app config.
     */
    private void printLocalReceipt(String receiptContent, int prtTailBlankLines) {
        printReceipt(
                this,
                receiptContent,
                0,
                prtTailBlankLines
        );
    }

    /**
     * Reloads only the payment amounts after a discount. The item list and listTotal keep their
     * values.
     */
    private void onDiscountGiven() {
        loadPaymentInfo();
    }

    // 按钮点击事件
    private void onBackClick(View view) {
        finishCancelled();
    }

    private void onPayClick(View view) {
        checkAndPay(false);
    }

    /**
     * Step pay needs SupportPayStep to equal 1; any other value shows a tip. The button is visible
     * only when retainState is true.
     */
    private void onStepPayClick(View view) {
        if (getAppConfig().SupportPayStep == 1) {
            checkAndPay(true);
        } else {
            showToastOrMsgBox(getString(R.string.need_1st_set_enable_step_pay_option_tip_alert));
        }
    }

    private void onDiscountClick(View view) {
        openDiscount();
    }

    private void onPrintClick(View view) {
        printBill();
    }

    // 开始刷新
    private void onRefreshRequested() {
        refreshBills();
    }

    /**
     * Back always closes the screen with RESULT_CANCELED, and the method then returns false.
     */
    @Override
    protected boolean isBackAllowed() {
        finishCancelled();
        return false;
    }

    /**
     * On success the message goes into a box with code 13, which onActivityResult turns into
     * finishOk. The caller then receives RESULT_OK. On failure the message is shown and the screen
     * stays open.
     */
    @Override
    public void finishBillStepPayCallback(boolean hasError, boolean success, String errMsg) {
        hideLoading();

        if (hasError) {
            showToastOrMsgBox(errMsg);
            return;
        }

        if (success) {
            showMessageBox(
                    errMsg,
                    true,
                    true,
                    5,
                    13
            );
        } else {
            showToastOrMsgBox(errMsg);
        }
    }

    /**
     * Only some fields are forwarded: hasService, showMsg, the merge fields, custCount and creator
     * are ignored. The work is moved onto the UI thread.
     */
    @Override
    public void getBillListCallback(boolean hasService,
                                    boolean hasError,
                                    boolean hasDiscount,
                                    String errMsg,
                                    String showMsg,
                                    String mergeNo,
                                    String mergeTableNum,
                                    String custCount,
                                    List<BillItem> billList,
                                    String price,
                                    String creator,
                                    String pangDingFoods,
                                    double listTotal) {
        runOnUiThread(() -> onBillListLoaded(
                hasError,
                errMsg,
                hasDiscount,
                billList,
                listTotal,
                pangDingFoods,
                price
        ));
    }

    /**
     * The success flag is passed into the hasDiscount slot of onPaymentInfoLoaded, and
     * allowSmallAmt is dropped.
     */
    @Override
    public void getBillPaymentInfoCallback(boolean hasError,
                                           boolean success,
                                           String errMsg,
                                           boolean allowSmallAmt,
                                           PayAmounts info) {
        runOnUiThread(() -> onPaymentInfoLoaded(
                hasError,
                errMsg,
                success,
                info
        ));
    }

    /**
     * A failure shows the label followed by the error in brackets, so a label "X" with error
     * "timeout" becomes "X(timeout)". The printer type is read again from the current config, not
     * from the settings that were active when printing started.
     */
    @Override
    public void getTableBillListPrintContentCallback(boolean success,
                                                     String errMsg,
                                                     ServerResult result,
                                                     String printContent) {
        hideLoading();

        if (!success) {
            showToastOrMsgBox(String.format(
                    Locale.CHINA,
                    "%s(%s)",
                    getString(R.string.get_print_content_info),
                    errMsg
            ));
            return;
        }

        if (getAppConfig().useLocalPrinter()) {
            int prtTailBlankLines = getAppConfig().PrtTailBlankLines;
            runOnUiThread(() -> printLocalReceipt(
                    printContent,
                    prtTailBlankLines
            ));
        } else if (getAppConfig().useNetPrinter()) {
            showToastOrMsgBox(R.string.none_yl_request_send_tip_alert);
        }
    }

    /**
     * On success the amounts are reloaded on the UI thread. On failure the same "label(error)"
     * message format as printing is used.
     */
    @Override
    public void giveDiscountOnTableBillCallback(boolean success,
                                                String errMsg,
                                                ServerResult result) {
        hideLoading();

        if (!success) {
            showToastOrMsgBox(String.format(
                    Locale.CHINA,
                    "%s(%s)",
                    getString(R.string.bill_of_gift_discount),
                    errMsg
            ));
            return;
        }

        runOnUiThread(this::onDiscountGiven);
    }

    /**
     * Each branch acts only on RESULT_OK, and any other result code leaves the screen as it is.
     * Code 10 is the info box, 11 the discount screen, 12 the finish-step-pay confirmation and 13
     * the step-pay-finished box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                if (shouldFinish) {
                    // Finishing waits 500 ms after the box returns, and only when shouldFinish was
                    // set before the box opened.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finishCancelled();
                        }
                    }, 500);
                }
            }
        } else if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finishOk();
                    }
                }, 500);
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // 优惠类型、优惠值，授权单号
                giveDiscount(
                        BillDiscountActivity.getDiscType(data),
                        BillDiscountActivity.getDiscValue(data),
                        BillDiscountActivity.getDiscountAuthId(data)
                );
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                finishStepPay();
            }
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent; the only caller is the code-13 path after step pay
     * finishes.
     */
    private void finishOk() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns RESULT_CANCELED with an empty Intent, used for back, the back button and the
     * nothing-to-pay path.
     */
    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Order matters here. The extras are read before the title is set, and the table manager and
     * presenter exist before the first refresh. That refresh is posted to refreshLayout, so it
     * runs after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局文件
        setContentView(R.layout.activity_table_bill);
        // 窗口大小设定
        layoutDialog((ViewGroup) findViewById(R.id.zhifu_window_rl), 0.90f, 0.80f, true);
        // 输入参数读取
        readIntentExtras();
        // 初始化TableManager
        initTableManager();

        // 数据初始化
        billList = new ArrayList();

        // 控件初始化
        payButton = (Button) findViewById(R.id.payButton);
        stepPayButton = (Button) findViewById(R.id.stepPayButton);
        discountButton = (Button) findViewById(R.id.discountButton);
        billListView = (ListView) findViewById(R.id.billListView);

        shouldPayView = (TextView) findViewById(R.id.shouldPay);
        billTotalView = (TextView) findViewById(R.id.billTotal);

        subAmountView = (TextView) findViewById(R.id.subAmount);
        discountAmountView = (TextView) findViewById(R.id.discountAmount);
        smallAmountView = (TextView) findViewById(R.id.smallAmount);

        discountLayout = (LinearLayout) findViewById(R.id.discount_amount_layout);
        smallAmountLayout = (LinearLayout) findViewById(R.id.small_amount_layout);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.bill_srf);

        ((TextView) findViewById(R.id.title)).setText(title);

        // 初始化presenter
        initPresenter();

        // 刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A swipe already shows the spinner, so this calls loadBillList directly instead of
            // refreshBills.
            @Override
            public void onRefresh() {
                loadBillList();
            }
        });

        // 初始化列表
        billListAdapter = new BillListAdapter(this);
        billListView.setAdapter(billListAdapter);

        findViewById(R.id.back).setOnClickListener(view -> {
            onBackClick(view);
        });
        payButton.setOnClickListener(view -> {
            onPayClick(view);
        });
        payButton.setEnabled(false);
        stepPayButton.setOnClickListener(view -> {
            onStepPayClick(view);
        });
        stepPayButton.setEnabled(false);
        discountButton.setOnClickListener(view -> {
            onDiscountClick(view);
        });
        discountButton.setEnabled(false);
        findViewById(R.id.printBill).setOnClickListener(view -> {
            onPrintClick(view);
        });

        // INVISIBLE hides the step-pay button while keeping its space in the layout.
        if (retainState) {
            stepPayButton.setVisibility(View.VISIBLE);
        } else {
            stepPayButton.setVisibility(View.INVISIBLE);
        }

        // 隐藏软键盘
        hideKeyboard();

        // 刷新
        refreshLayout.post(() -> {
            onRefreshRequested();
        });
    }

    /**
     * Releases the presenter and the table manager after the base class has run its teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePresenter();
        releaseTableManager();
    }

    // 启动时，输入title和餐桌流水
    public static void actionStartForResult(Context context, String title, String uniqueFlowNo, int requestCode) {
        // The context is cast to Activity to start the screen for a result, so a caller passing
        // any other Context gets a ClassCastException.
        Intent intent = new Intent(context, TableBillActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uniqueFlowNo", uniqueFlowNo);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
