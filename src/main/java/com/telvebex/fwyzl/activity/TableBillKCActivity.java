/*
 * Shows the bill of the current fast-food order in a dialog and lets the user pay, pay in steps,
 * apply a discount or print it. Loading is chained: the refresh posted from onCreate calls
 * presenter.getBillList, its callback fills the list on the UI thread and then calls
 * getBillPaymentInfo, and that callback fills the amount fields and is the only place that enables
 * the pay, step-pay and discount buttons. A discount opens BillDiscountActivity (request 11),
 * sends the chosen values through tableManager and then reloads only the payment amounts. Paying
 * copies the loaded bill state into the shared PayFlowManager order pay context before opening
 * CashierDeskActivity.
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

import app.coupon.pay.BillQueryService;
import app.order.ui.BillListAdapter;
import app.pay.PayFlowManager;
import app.server.BillItem;
import app.server.PayAmounts;
import app.server.ServerResult;
import app.util2.StringUtils;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pay.mvp.BillPresenter;
import pay.mvp.BillView;

//消费清单(快餐)
public class TableBillKCActivity extends BaseDialogTableManagerActivity implements BillView {
    private SwipeRefreshLayout swipeRefresh;
    private Button payButton;
    private Button stepPayButton;
    private Button discountButton;
    private ListView billListView;
    private TextView shouldAmountView;
    private TextView billTotalView;
    private TextView subAmountView;
    private TextView discountAmountView;
    private TextView smallAmountView;
    private LinearLayout discountLayout;
    private LinearLayout smallAmountLayout;
    private BillListAdapter billAdapter;
    /**
     * Starts as an empty list and is replaced by each successful load; it is the list handed to
     * the pay context.
     */
    private List billList;
    /**
     * Reset to 0 before each list request and set from the callback; passed to the discount screen
     * along with the parsed sub amount.
     */
    private double billAmount;
    private String pendingFoodsInfo;
    /**
     * Read from the "uniqueFlowNo" extra in onCreate and sent with every bill, payment, discount
     * and print request, so it must be read before the first refresh.
     */
    private String flowNo;
    /**
     * Cleared at the start of every payment info load and set only when no order or payment info
     * came back while the list is empty; it makes an OK result for request 10 close this screen.
     */
    private boolean shouldExitAfterPay;
    /**
     * Stays null until the first successful payment load; startDiscount does nothing while it is
     * null.
     */
    private PayAmounts paymentInfo;
    private BillPresenter presenter;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException.
     */
    public static void actionStartForResult(Context context, String uniqueFlowNo, int requestCode) {
        Intent intent = new Intent(context, TableBillKCActivity.class);
        intent.putExtra("uniqueFlowNo", uniqueFlowNo);
        ((android.app.Activity)context).startActivityForResult(intent, requestCode);
    }

    /**
     * The spinner is turned on here for the first, code-driven load; the swipe listener calls
     * loadBillList directly because a swipe already shows it.
     */
    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
        loadBillList();
    }

    private void loadBillList() {
        billAmount = 0;
        presenter.getBillList(retainState, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), application.getTableManager().getCurrTableNo(), flowNo);
    }

    private void loadPaymentInfo() {
        shouldExitAfterPay = false;
        presenter.getBillPaymentInfo(retainState, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), application.getTableManager().getCurrTableNo(), flowNo);
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    private void destroyPresenter() {
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
    }

    /**
     * Back closes the dialog with RESULT_CANCELED, the same result as the close button.
     */
    @Override
    protected boolean isBackAllowed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    /**
     * The permission check applies only when the login user has a cashier object; with a null
     * cashier the discount screen opens without a check.
     */
    private void startDiscount() {
        if ((application.getLoginUser().getCashier() != null) && (!application.getLoginUser().getCashier().hasBillDiscountAuth())) {
            this.showToastOrMsgBox(R.string.msg_you_donot_have_bill_discount_auth);
            return;
        }
        if (paymentInfo != null) {
            // A sub amount that can't be parsed is passed as 0; the result comes back to
            // onActivityResult as request 11.
            BillDiscountActivity.actionStartForResult(this, StringUtils.parseToDouble(paymentInfo.getSubAmt(), 0), billAmount, 11);
        }
    }

    /**
     * The loading view shown here is hidden in giveDiscountOnTableBillCallback on both success and
     * failure.
     */
    private void giveDiscount(String discType, String discountValue, String discountAuthId) {
        showLoading();
        tableManager.giveDiscountOnTableBill(retainState, this.getAppConfig().DogNo, this.getAppConfig().DogPwd, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), this.getAppConfig().isKuaiCanMode(), application.getTableManager().getCurrTableNo(), discType, discountValue, discountAuthId, flowNo);
    }

    /**
     * Created once so that repeated calls keep a single presenter, whose results arrive through
     * this activity's BillView callbacks.
     */
    private void ensurePresenter() {
        if (this.presenter == null) {
            this.presenter = new BillQueryService(this, this, this.getAppConfig());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (shouldExitAfterPay) {
                    // On an OK result, closes the screen after 500 ms with RESULT_CANCELED, but
                    // only if the last payment load found no order and an empty list.
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            cancelAndFinish();
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // The discount type, value and authorisation id are read back from the result and
                // sent to the server unchanged.
                String discType = BillDiscountActivity.getDiscType(data);
                String discountValue = BillDiscountActivity.getDiscValue(data);
                String discountAuthId = BillDiscountActivity.getDiscountAuthId(data);
                giveDiscount(discType, discountValue, discountAuthId);
            }
        }
    }

    private void readFlowNo() {
        flowNo = getIntent().getStringExtra("uniqueFlowNo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablebill_kc);

        // Sizes the dialog to 0.9 and 0.8 of the screen.
        layoutDialog((ViewGroup)findViewById(R.id.main), 0.9f, 0.8f, true);

        readFlowNo();

        initTableManager();

        this.billList = new ArrayList();
        this.payButton = ((Button) findViewById(R.id.button_pay));
        this.stepPayButton = ((Button) findViewById(R.id.button_steppay));
        this.discountButton = ((Button) findViewById(R.id.button_discount));
        this.billListView = ((ListView) findViewById(R.id.listview_bill));
        this.shouldAmountView = (TextView) findViewById(R.id.textview_shouldamt);
        this.billTotalView = (TextView) findViewById(R.id.textview_billTotal);
        this.subAmountView = (TextView) findViewById(R.id.textview_subamt);
        this.discountAmountView = (TextView) findViewById(R.id.textview_discamt);
        this.smallAmountView = (TextView) findViewById(R.id.textview_smallamt);
        this.discountLayout = (LinearLayout) findViewById(R.id.layout_disc);
        this.smallAmountLayout = (LinearLayout) findViewById(R.id.layout_smallamt);
        this.swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);

        ((TextView) findViewById(R.id.textview_title)).setText(this.getString(R.string.title_order_bill_list));
        ensurePresenter();

        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBillList();
            }
        });
        this.billAdapter = new BillListAdapter(this);
        this.billListView.setAdapter(this.billAdapter);
        this.findViewById(R.id.button_close).setOnClickListener(view -> onCancelClick(view));

        this.payButton.setOnClickListener(view -> onPayClick(view));
        // All three action buttons stay disabled until onBillPaymentInfoLoaded has real amounts,
        // so paying or discounting can't start with a null paymentInfo.
        this.payButton.setEnabled(false);

        this.stepPayButton.setOnClickListener(view -> onStepPayClick(view));
        this.stepPayButton.setEnabled(false);

        this.discountButton.setOnClickListener(view -> onDiscountClick(view));
        this.discountButton.setEnabled(false);

        this.findViewById(R.id.button_print).setOnClickListener(view -> onPrintClick(view));
        this.hideKeyboard();

        // Posting defers the first load until the view is attached, so the spinner set in
        // startRefresh can show.
        this.swipeRefresh.post(() -> refreshAfterLayout());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter and the table manager are released after the base class has run its own
        // teardown.
        this.destroyPresenter();
        this.releaseTableManager();
    }

    /**
     * The spinner stops first so it ends on every outcome. On failure or a missing order the error
     * is shown and the previous list and amounts are kept. Only success loads the payment amounts
     * next.
     */
    private void onBillListLoaded(boolean failed, String error, boolean orderExists, List list, double billAmount, String pendingFoodsInfo, String billTotal) {
        swipeRefresh.setRefreshing(false);

        if (failed) {
            showToastOrMsgBox(error);
            return;
        }

        if (!orderExists) {
            showToastOrMsgBox(error);
            return;
        }

        this.billList = list;
        this.billAmount = billAmount;
        this.pendingFoodsInfo = pendingFoodsInfo;
        billTotalView.setText(billTotal);
        this.billAdapter.updateDataSource(billList);
        this.billAdapter.notifyDataSetChanged();
        loadPaymentInfo();
    }

    @Override
    public void getBillListCallback(boolean done, boolean failed, boolean orderExists, String error, String flowNo, String errorAction, String action, String tabName, List<BillItem> list, String billTotal, String taskNo, String pendingFoodsInfo, double billAmount) {
        // Results may arrive off the UI thread, so the handling is moved onto it. The flow number,
        // action, table name and task number passed back are not used.
        runOnUiThread(() -> onBillListLoaded(failed, error, orderExists, list, billAmount, pendingFoodsInfo, billTotal));
    }

    /**
     * On failure the payable amount field shows the loading text again. If no order or payment
     * info came back, an empty list view arms shouldExitAfterPay before the message box is shown.
     * In both cases the buttons keep their current state.
     */
    private void onBillPaymentInfoLoaded(boolean failed, String error, boolean orderExists, PayAmounts paymentInfo) {
        if (failed) {
            showToastOrMsgBox(error);
            shouldAmountView.setText(R.string.title_loading_data);
            return;
        }

        if (!orderExists || paymentInfo == null) {
            if (billListView.getCount() == 0) {
                shouldExitAfterPay = true;
            }
            showMessageBox(error, true, true, 5, 10);
            return;
        }

        this.paymentInfo = paymentInfo;

        // The discount and small-amount rows are shown only when the payment info reports them;
        // otherwise they are removed from the layout.
        if (paymentInfo.hasDiscount()) {
            discountLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        if (paymentInfo.hasSmallAmt()) {
            smallAmountLayout.setVisibility(View.VISIBLE);
        }  else {
            smallAmountLayout.setVisibility(View.GONE);
        }

        subAmountView.setText(paymentInfo.getSubAmt());
        discountAmountView.setText(paymentInfo.getDiscAmt());
        smallAmountView.setText(paymentInfo.getSmallAmt());
        shouldAmountView.setText(paymentInfo.getShouldAmt());
        payButton.setEnabled(true);
        stepPayButton.setEnabled(true);
        discountButton.setEnabled(true);
    }

    @Override
    public void getBillPaymentInfoCallback(boolean failed, boolean orderExists, String error, boolean isTakeout, PayAmounts paymentInfo) {
        runOnUiThread(() -> onBillPaymentInfoLoaded(failed, error, orderExists, paymentInfo));
    }

    private void printLocally(String printContent, int prtTailBlankLines) {
        printReceipt(this, printContent, 0, prtTailBlankLines);
    }

    @Override
    public void getTableBillListPrintContentCallback(boolean success, String error, ServerResult serverResult, String printContent) {
        // The loading view started in printBill is hidden before the result is checked.
        hideLoading();

        if (!success) {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", this.getString(R.string.msg_fail_to_take_data), error));
            return;
        }

        if (this.getAppConfig().useLocalPrinter()) {
            final int prtTailBlankLines = this.getAppConfig().PrtTailBlankLines;
            // For a local printer the content is printed on the UI thread with the configured
            // number of blank tail lines; a network printer only shows a message.
            runOnUiThread(() -> printLocally(printContent, prtTailBlankLines));
        } else if (this.getAppConfig().useNetPrinter()) {
            showToastOrMsgBox(R.string.msg_network_printing_will_be_convenient_in_the_future);
        }
    }

    @Override
    public void finishBillStepPayCallback(boolean success, boolean orderExists, String error) {

    }

    private void onDiscountGiven() {
        // Only the amounts are reloaded, because a discount changes the totals and leaves the item
        // list as it is.
        loadPaymentInfo();
    }

    @Override
    public void giveDiscountOnTableBillCallback(boolean success, String error, ServerResult serverResult) {
        hideLoading();

        if (!success) {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", this.getString(R.string.msg_fail_to_give_discount), error));
            return;
        }

        runOnUiThread(() -> onDiscountGiven());
    }

    private void onCancelClick(View view) {
        cancelAndFinish();
    }

    private void onPayClick(View view) { openCashier(false); }

    private void onStepPayClick(View view) {
        openCashier(true);
    }

    private void onDiscountClick(View view) {
        startDiscount();
    }

    private void onPrintClick(View view) {
        printBill();
    }

    private void refreshAfterLayout() {
        startRefresh();
    }

    /**
     * Applies the same cashier-permission rule as startDiscount. The loaded payment info, list,
     * step-pay flag, pending foods info and flow number are written to the shared order pay
     * context before the cashier desk opens, so that context reflects the last load. stepPay is
     * true only from the step-pay button.
     */
    private void openCashier(boolean stepPay) {
        if ((application.getLoginUser().getCashier() != null) && (!application.getLoginUser().getCashier().hasPayBillAuth())) {
            this.showToastOrMsgBox(R.string.msg_you_donot_have_bill_pay_auth);
            return;
        }
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().setPaymentInfo(paymentInfo);
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().BillList = billList;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().StepPay = stepPay;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().PangDingFoods = pendingFoodsInfo;
        PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().UniquePayFlowNo = flowNo;
        CashierDeskActivity.actionStartForResult(this, 0);
    }

    private void printBill() {
        // A local printer asks for the content with an empty printer name and true; a network
        // printer sends the configured printer name and false. With neither configured, only a
        // message is shown.
        if (this.getAppConfig().useLocalPrinter()) {
            this.showDftLoading(R.string.msg_printing);
            tableManager.getTableBillListPrintContent(retainState, this.getAppConfig().DogNo, this.getAppConfig().DogPwd, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), this.getAppConfig().isKuaiCanMode(), application.getTableManager().getCurrTableNo(), StringUtils.emptyString(), true, flowNo);
        } else if (this.getAppConfig().useNetPrinter()) {
            this.showDftLoading(R.string.msg_printing);
            tableManager.getTableBillListPrintContent(retainState, this.getAppConfig().DogNo, this.getAppConfig().DogPwd, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), this.getAppConfig().isKuaiCanMode(), application.getTableManager().getCurrTableNo(), this.getAppConfig().NetPrinterName, false, flowNo);
        } else {
            this.showToastOrMsgBox(R.string.msg_system_not_set_printer_yet);
        }
    }
}
