/*
 * Shows the bill for one table flow and lets the user pay, discount or print it. A
 * pull-to-refresh, fired once automatically at start, calls updateBillList, which loads the sale
 * lines, fills the list and sums quantity and subtotal. On success it chains to updatePayment,
 * which fetches the server's payment totals and is the only place that enables the pay and
 * discount buttons. pay, discount and print start other screens or server requests with the stored
 * flow number and table number. onActivityResult reacts to the message box and discount screen: a
 * confirmed discount is sent to the server and then only the payment totals are reloaded.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.BillListFoodInfo;
import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.ui.lakala.LakalaPrintActivity;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.BluetoothDeviceSearchActivity;
import com.telvebex.fwyzl.ui.share.PaywayListActivity;
import com.telvebex.fwyzl.ui.woyouxinxi.WoyouxinxiPrintActivity;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TableBillKCActivity extends BaseActivity {
    /**
     * Request code for the discount screen; onActivityResult uses it to pick up discType,
     * discValue and discountAuthId.
     */
    private static final int RQ_BillDiscountActivity = 11;
    /**
     * Request code given to the message box shown when payment info fails; onActivityResult closes
     * this screen when the box returns RESULT_OK and shouldClose is set.
     */
    private static final int RQ_Box_BillList = 10;
    /**
     * Flow number read from the launching intent and sent with every bill, payment, print and
     * discount request.
     */
    private String uniqueFlowNo;
    /**
     * Number of the table manager's current table, or the notNullString result when no current
     * table is set.
     */
    private String currTableNo;

    /**
     * Lines shown by the adapter; each successful refresh replaces the whole list rather than
     * appending to it.
     */
    private List<BillListFoodInfo> listBillInfo;

    private BillListAdapter billListAdapter;

    private Button btnPay;
    private Button btnDiscount;
    private Button btnPrint;
    private Button btnClose;

    private ListView listBill;

    private TextView tvTotalPay;
    private TextView tvTotalAmount;
    private TextView tvTotalSubtotal;
    private TextView tvTotalDiscount;
    private TextView tvSmall;

    private LinearLayout areaTotalDiscount;
    private LinearLayout areaSmall;

    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Set only when the payment lookup fails while the list has no rows, and reset at the start of
     * each updatePayment.
     */
    private boolean shouldClose;

    /**
     * Subtotal text from the payment response, parsed to a float for the discount screen; null
     * until the first successful payment response.
     */
    private String subamt;
    /**
     * Amount due (ShouldAmt) from the payment response, handed to the payment screen by pay().
     */
    private String totalPay;
    /**
     * Sum of quantity times price over lines whose canDiscount() is true, passed to the discount
     * screen as the ceiling it may discount.
     */
    private float canDiscountAmount;

    /**
     *
     * @param context       Activity
     * @param uniqueFlowNo	流水号
     * @param requestCode	请求码, 在 onActivityResult 时用以判断请求来源
     */
    public static void actionStartForResult(final Context context,
                                            String uniqueFlowNo,
                                            final int requestCode) {
        // The context is cast to Activity to start for a result, so callers must pass an Activity.
        Intent intent = new Intent(context, TableBillKCActivity.class);
        intent.putExtra("uniqueFlowNo", uniqueFlowNo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        uniqueFlowNo = getIntent().getStringExtra("uniqueFlowNo");
    }

    @Override
    protected boolean onBackTap() {
        // Back behaves like the close button: the caller receives RESULT_CANCELED with an empty
        // intent.
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_bill_kc);

        initIntent();

        // The current table can be null; the number then stays null and is passed through
        // notNullString before being sent.
        if (application.getTableManager().getCurrTableInfo() != null) {
            currTableNo = application.getTableManager().getCurrTableInfo().getNo();
        }
        currTableNo = StringUtil.notNullString(currTableNo);

        // Starts empty so getCount works before the first response arrives.
        listBillInfo = new ArrayList<BillListFoodInfo>();

        btnClose = (Button) findViewById(R.id.btnClose);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnDiscount = (Button) findViewById(R.id.btnDiscount);
        btnPrint = (Button) findViewById(R.id.btnPrint);

        listBill = (ListView) findViewById(R.id.listBill);

        tvTotalPay = (TextView) findViewById(R.id.tvTotalPay);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        tvTotalSubtotal = (TextView) findViewById(R.id.tvTotalSubtotal);
        tvTotalDiscount = (TextView) findViewById(R.id.tvTotalDiscount);
        tvSmall = (TextView) findViewById(R.id.tvSmall);

        areaTotalDiscount = (LinearLayout) findViewById(R.id.areaTotalDiscount);
        areaSmall = (LinearLayout) findViewById(R.id.areaSmall);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.bill));

        billListAdapter = new BillListAdapter();
        listBill.setAdapter(billListAdapter);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.container);
        // Ties the pull header's last-update time to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateBillList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listBill, header);
            }
        });
        // autoRefresh is posted 100 ms later, after onCreate returns, and calls onRefreshBegin,
        // which loads the bill through updateBillList.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
        // Kept off until updatePayment succeeds, because totalPay is null before then.
        btnPay.setEnabled(false);

        btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discount();
            }
        });
        // Kept off for the same reason, since subamt is unset until the payment response arrives.
        btnDiscount.setEnabled(false);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print();
            }
        });

        hideKeyboard();
    }

    /**
     * Loads the sale lines and sums them as strings with NumberUtil. For example, 2 at 5.00 and 1
     * at 3.50 give quantity 3 and subtotal 13.50. When the 5.00 line alone can be discounted,
     * canDiscountAmount becomes 10.0.
     */
    private void updateBillList() {
        // Reset first so repeated refreshes do not add onto the previous total.
        canDiscountAmount=0.0f;
        application.getTableManager().getTableSaleList(
                this,
                currTableNo,
                uniqueFlowNo,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Stops the pull header before parsing, so it ends on both the success and
                        // the error branch.
                        mPtrFrame.refreshComplete();
                        ServerResult result = ServerResult.parseResult(responseBody);
                        if (result.isSuccess()) {
                            List<BillListFoodInfo> list = BillListFoodInfo.parseBillList(result
                                    .getReturnList());
                            // The adapter reads this field directly, so reassigning it and
                            // notifying is enough to redraw.
                            listBillInfo = list;
                            billListAdapter.notifyDataSetChanged();

                            // Counters start at the string "0" and are added as strings, so an
                            // empty list shows 0 and 0.
                            String subTotalQty = "0";
                            String subAmount = "0";
                            for (BillListFoodInfo item : list) {
                                subTotalQty = NumberUtil.addStringFloat(subTotalQty, item.getSaleQty());
                                subAmount = NumberUtil.addStringFloat(
                                        subAmount,
                                        NumberUtil.multiplyStringFloat(item.getSaleQty(), item.getSalePrice()));
                                // Adds each discountable line's amount, quantity times sale
                                // price; an amount that fails to parse adds 0.
                                if(item.canDiscount()){
                                    canDiscountAmount = canDiscountAmount+StringUtil.parseToFloat(
                                            NumberUtil.multiplyStringFloat(item.getSaleQty(), item.getSalePrice()), 0f);
                                }

                            }
                            tvTotalAmount.setText(subTotalQty);
                            tvTotalSubtotal.setText(subAmount);
                            // Payment totals are fetched only after the lines loaded; on failure
                            // the buttons keep their earlier state.
                            updatePayment();
                        } else {
                            showShortToast(result.getReturnMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        showShortToast(R.string.loading_failed);
                        mPtrFrame.refreshComplete();
                    }
                });
    }

    /**
     * Requests the payment summary and reads four attributes from the response: subtotal,
     * discount, amount due and small amount. The discount and small rows are hidden when their
     * value is "0.00" or empty. On success both action buttons are enabled. On a failed result a
     * message box is shown, and if the list is empty the screen is marked to close once the box is
     * confirmed.
     */
    private void updatePayment() {
        // Cleared before each request so an earlier failure cannot close the screen after a later
        // success.
        shouldClose = false;
        application.getTableManager().getTablePaymentInfo(
                this,
                currTableNo,
                uniqueFlowNo,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Maps each attribute name the parser should extract to "ReturnValue".
                        Hashtable<String, String> attrValues = new Hashtable<String, String>();
                        attrValues.put("subamt", "ReturnValue");
                        attrValues.put("discamt", "ReturnValue");
                        attrValues.put("ShouldAmt", "ReturnValue");
                        attrValues.put("SmallAmt", "ReturnValue");
                        ServerResult result = ServerResult.parseResult(responseBody, attrValues);
                        if (result.isSuccess()) {
                            subamt = result.getAttrValues().get("subamt");
                            String discamt = result.getAttrValues().get("discamt");
                            // Only the exact text "0.00" counts as no discount; a value such as
                            // "0" would still show the row.
                            if("0.00".equals(discamt) || StringUtil.isEmptyString(discamt)){
                                areaTotalDiscount.setVisibility(View.GONE);
                            }else{
                                areaTotalDiscount.setVisibility(View.VISIBLE);
                            }
                            tvTotalDiscount.setText(discamt);
                            totalPay = result.getAttrValues().get("ShouldAmt");

                            String small = result.getAttrValues().get("SmallAmt");
                            if("0.00".equals(small) || StringUtil.isEmptyString(small)){
                                areaSmall.setVisibility(View.GONE);
                            }else{
                                areaSmall.setVisibility(View.VISIBLE);
                            }
                            tvSmall.setText(small);
                            tvTotalPay.setText(totalPay);
                            // The only place these buttons are enabled, so pay and discount always
                            // have amounts from a successful payment response.
                            btnPay.setEnabled(true);
                            btnDiscount.setEnabled(true);
                        } else {
                            // The box's result comes back through onActivityResult under
                            // RQ_Box_BillList.
                            showMessageBox(result.getReturnMsg(), true, true, 5, RQ_Box_BillList);
                            // With no lines listed there is nothing left to show, so the screen
                            // closes after the user confirms.
                            if (listBill.getCount() == 0) {
                                shouldClose = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        showShortToast(R.string.loading_failed);
                        // Amount due shows the nan text; the buttons keep whatever state they had
                        // before.
                        tvTotalPay.setText(R.string.nan);
                    }
                });
    }

    private void close() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Without a cashier on the login user the authority check is skipped and payment proceeds.
     * Request code 0 matches no case in onActivityResult, so nothing here handles the payment
     * screen's result.
     */
    private void pay() {
        if(application.getLoginUser().getCashier() != null) {
            PosCashier cashier = application.getLoginUser().getCashier();
            if(!cashier.hasPayBillAuth()) {
                showShortToast(R.string.no_auth_pay);
                return;
            }

        }
        PaywayListActivity.actionStartForResult(
                this,
                totalPay, uniqueFlowNo, 0);
    }

    /**
     * subamt is parsed with 0 as the fallback; canDiscountAmount holds the sum from the most
     * recent line refresh.
     */
    private void discount() {
        BillDiscountActivity.actionStartForResult(
                this,
                StringUtil.parseToFloat(subamt, 0f),
                canDiscountAmount,
                RQ_BillDiscountActivity);
    }

    /**
     * Handles three printer modes. With a local printer, the bill text is fetched and sent to the
     * Bluetooth, Lakala or ShangMi printing screen according to the device type. With a network
     * printer, the server is asked to print to the configured printer name. Otherwise a toast says
     * no printer is set.
     */
    private void print() {
        if (application.getConfig().useLocalPrinter()) {
            showLoading(R.string.print_get_content, false);
            // The local request passes an empty printer name and true, while the network request
            // below passes the configured name and false.
            application.getTableManager().getPrintDeskBill(
                    this,
                    currTableNo,
                    StringUtil.emptyString(),
                    true,
                    uniqueFlowNo,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            hideLoading();
                            ServerResult result = ServerResult.parseResult(responseBody);
                            if (result.isSuccess()) {
                                if (application.getConfig().isMobile()) {
                                    // Double line breaks become single ones, and four line breaks
                                    // are appended. The Lakala branch does not append them. If no
                                    // device type matches, a successful fetch shows nothing.
                                    String txt = StringUtil.notNullString(result.getReturnMsg()).replace("\n\n", "\n");
                                    txt = txt + "\n\n\n\n";
                                    BluetoothDeviceSearchActivity.actionStartForResult(
                                            TableBillKCActivity.this, txt, true, 0);
                                }else if(application.getConfig().isLakalaDevice()){
                                    String txt = StringUtil.notNullString(result.getReturnMsg()).replace("\n\n", "\n");
                                    LakalaPrintActivity.actionStartForResult(
                                            TableBillKCActivity.this, txt, 0);
                                }else if(application.getConfig().isShangMiDevice()){
                                    String txt = StringUtil.notNullString(result.getReturnMsg()).replace("\n\n", "\n");
                                    txt = txt + "\n\n\n\n";
                                    WoyouxinxiPrintActivity.actionStartForResult(
                                            TableBillKCActivity.this, txt, 0);
                                }
                            } else {
                                showShortToast(result.getReturnMsg());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // The failure message stays for 2000 ms.
                            hideLoading(R.string.print_get_content_failed, 2000);
                        }
                    });
        } else if (application.getConfig().useNetPrinter()) {
            showLoading(R.string.print_get_content, false);
            application.getTableManager().getPrintDeskBill(
                    this,
                    currTableNo,
                    application.getConfig().getNetPrinterName(),
                    false,
                    uniqueFlowNo,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            hideLoading();
                            ServerResult result = ServerResult.parseResult(responseBody);
                            if (result.isSuccess()) {
                                showShortToast(R.string.print_send_netprinter);
                            } else {
                                showShortToast(result.getReturnMsg());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading(R.string.print_get_content_failed, 2000);
                        }
                    });
        } else {
            showShortToast(R.string.setting_not_use_printer2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed, such as 0 from pay and print, fall through without any action.
        switch (requestCode) {
            case RQ_Box_BillList:
                if (resultCode == RESULT_OK) {
                    if (shouldClose) {
                        // Closes 500 ms after the box returns, not at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        }, 500);
                    }
                }
                break;
            case RQ_BillDiscountActivity:
                if(resultCode == RESULT_OK){
                    String discType = data.getStringExtra("discType");
                    String discValue = data.getStringExtra("discValue");
                    String discountAuthId = data.getStringExtra("discountAuthId");
                    // Blocks the screen until the discount request answers; both callbacks hide
                    // it.
                    showLoading(false);
                    // Sends login credentials, the configured dog number and password, the table,
                    // the flow and the chosen discount values.
                    application.getTableManager().sendDeskDiscount(this,
                            application.getLoginUser().getAccount(),
                            application.getLoginUser().getPassword(),
                            application.getConfig().getDogNo(),
                            application.getConfig().getDogPwd(),
                            currTableNo,
                            discType,
                            discValue,
                            discountAuthId,
                            uniqueFlowNo,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    hideLoading();
                                    ServerResult result = ServerResult.parseResult(responseBody);
                                    if(result.isSuccess()){
                                        // Only the payment totals are reloaded after a discount,
                                        // not the sale lines.
                                        updatePayment();
                                    }else{
                                        showMessageBox(result.getReturnMsg(), false);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    hideLoading(R.string.discount_submit_failed);
                                }
                            });
                }
                break;
        }
    }

    /**
     * Reads the activity's listBillInfo on every call, so it always shows the list most recently
     * assigned.
     */
    private class BillListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listBillInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return listBillInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillListFoodInfo billListFoodInfo = listBillInfo.get(position);
            View view;
            final BillCellHolder cellholder;
            // Inflates a row only when no recycled view is offered; a recycled view reuses the
            // holder stored in its tag, avoiding repeated findViewById calls.
            if (convertView == null) {
                view = LayoutInflater.from(TableBillKCActivity.this).inflate(
                        R.layout.bill_info_list_cell, parent, false);
                cellholder = new BillCellHolder();
                cellholder.billListCell = (LinearLayout) view.findViewById(R.id.billListCell);
                cellholder.itemName = (TextView) view.findViewById(R.id.itemName);
                cellholder.itemQty = (TextView) view.findViewById(R.id.itemQty);
                cellholder.itemPrice = (TextView) view.findViewById(R.id.itemPrice);
                cellholder.itemSubtotal = (TextView) view.findViewById(R.id.itemSubtotal);
                view.setTag(cellholder);
            } else {
                view = convertView;
                cellholder = (BillCellHolder) view.getTag();
            }

            cellholder.itemName.setText(billListFoodInfo.getPluName());
            cellholder.itemQty.setText(billListFoodInfo.getSaleQtyWithUnit());
            cellholder.itemPrice.setText(billListFoodInfo.getSalePriceFormateString());
            cellholder.itemSubtotal.setText(billListFoodInfo.getSubTotalFormateString());

            return view;
        }

        class BillCellHolder {
            LinearLayout billListCell;
            TextView itemName;
            TextView itemQty;
            TextView itemPrice;
            TextView itemSubtotal;
        }
    }
}
