/*
 * Shows the current table's bill and lets the user pay, discount or print it. A pull-to-refresh
 * triggers updateBillList, which loads the sold items, sums quantity and amount locally, then
 * calls updatePayment to fetch the server's subtotal, discount, amount due and small-change amount
 * and enable the pay and discount buttons. The discount flow starts BillDiscountActivity, sends
 * its result to the server and then reloads only the payment totals. The fields canDiscountAmount,
 * subamt, totalPay and shouldClose are written by the network callbacks and read later by the
 * button handlers and onActivityResult.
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

/**
 * Every network call works on the table returned by getCurrTableInfo(), so that table must be set
 * before this screen opens.
 */
public class TableBillActivity extends BaseActivity {

    private Button btnClose;
    private Button btnPay;
    private Button btnDiscount;
    private Button btnPrint;
    private ListView listBill;
    private TextView tvTotalPay;
    private TextView tvTotalAmount;
    private TextView tvTotalSubtotal;
    private TextView tvTotalDiscount;

    private TextView tvSmall;

    private LinearLayout areaSmall;

    private LinearLayout areaTotalDiscount;

    private BillListAdapter billListAdapter;
    /**
     * Replaced as a whole on each successful load rather than edited in place; the adapter reads
     * this field on every call, so reassigning it and then calling notifyDataSetChanged is enough
     * to redraw the list.
     */
    private List<BillListFoodInfo> listBillInfo;

    private String title;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Sum of quantity times price over the items whose canDiscount() is true, e.g. 2 × 10.5 plus 1
     * × 3 gives 24. It is passed to the discount screen as the discountable amount.
     */
    private float canDiscountAmount;

    /**
     * Server subtotal string from updatePayment; discount() parses it with a default of 0, so a
     * null or unparsable value becomes 0.
     */
    private String subamt;
    /**
     * Amount due from the server, handed to the payway screen; it stays null until the first
     * payment request succeeds, which is also the only place the pay button gets enabled.
     */
    private String totalPay;

    /**
     * Set only when the payment request fails while the list is empty; read when the resulting
     * message box returns, to decide whether to close this screen.
     */
    private boolean shouldClose;

    /**
     * Request code of the message box shown when payment info fails; handled in onActivityResult.
     */
    private static final int RQ_Box_BillList = 10;
    private static final int RQ_BillDiscountActivity = 11;

    /**
     * Casts context to Activity, so callers must pass an Activity; the result comes back to the
     * caller's onActivityResult under requestCode.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableBillActivity.class);
        intent.putExtra("title", title);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private void initIntent()
    {
        title = getIntent().getStringExtra("title");
    }

    /**
     * Back reports RESULT_CANCELED with an empty intent, the same result as the close button.
     */
    @Override
    protected boolean onBackTap() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, which the framework
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_bill);

        initIntent();

        // Starts empty so the adapter's getCount works before the first load returns.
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
        tvTitle.setText(this.title);

        billListAdapter = new BillListAdapter();
        listBill.setAdapter(billListAdapter);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.container);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        // Pulling down runs updateBillList, which in turn refreshes the payment totals.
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

        // Runs the first load through the same onRefreshBegin path, 100 ms after creation, so the
        // refresh header is shown during it.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Pay and discount stay disabled until updatePayment succeeds, so totalPay and subamt hold
        // server values before they are used.
        btnPay.setEnabled(false);

        btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discount();
            }
        });
        btnDiscount.setEnabled(false);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });

        hideKeyboard();
    }

    /**
     * Loads the table's sold items and fills the list and the quantity and amount totals; on
     * success it chains to updatePayment, so payment totals load only after the list. Example:
     * items 2 × 10.5 and 1 × 3 give a quantity total of 3 and an amount total of 24.
     */
    private void updateBillList()
    {
        // Reset before the request so the sum built in the callback starts from zero and does not
        // add onto an earlier refresh.
        canDiscountAmount = 0;

        application.getTableManager().getTableSaleList(this, application.getTableManager().getCurrTableInfo().getNo(),
                StringUtil.emptyString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Dismisses the refresh header first, so it closes whether the result is a
                        // success or an error.
                        mPtrFrame.refreshComplete();

                        ServerResult result = ServerResult.parseResult(responseBody);
                        if(result.isSuccess())
                        {
                            List<BillListFoodInfo> list = BillListFoodInfo.parseBillList(result.getReturnList());
                            listBillInfo = list;
                            billListAdapter.notifyDataSetChanged();

                            // The totals are accumulated as strings through NumberUtil and shown
                            // as they come out, unlike canDiscountAmount, which is a float.
                            String subTotalQty = "0";
                            String subTotalAmount = "0";
                            for(BillListFoodInfo item:list)
                            {
                                subTotalQty = NumberUtil.addStringFloat(subTotalQty, item.getSaleQty());

                                subTotalAmount = NumberUtil.addStringFloat(subTotalAmount, NumberUtil.multiplyStringFloat(item.getSaleQty(), item.getSalePrice()));

                                if(item.canDiscount())
                                {
                                    // This adds quantity times sale price. A quantity or price
                                    // that cannot be parsed adds 0.
                                    canDiscountAmount += StringUtil.parseToFloat(item.getSaleQty(), 0) * StringUtil.parseToFloat(item.getSalePrice(), 0);
                                }
                            }

                            tvTotalAmount.setText(subTotalQty);
                            tvTotalSubtotal.setText(subTotalAmount);

                            // Payment info is requested only after the list, so a failure there
                            // can check whether the list is empty.
                            updatePayment();
                        }
                        else
                        {
                            showShortToast(result.getReturnMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showShortToast(R.string.loading_failed);

                        mPtrFrame.refreshComplete();
                    }
                });
    }

    /**
     * Fetches server-side totals for the current table, shows them, and enables pay and discount
     * on success; on an error reply it shows a message box whose result drives closing.
     */
    private void updatePayment()
    {
        shouldClose = false;

        application.getTableManager().getTablePaymentInfo(this, application.getTableManager().getCurrTableInfo().getNo(),
                StringUtil.emptyString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Names the four attributes parseResult should extract, which are read
                        // back below through getAttrValues.
                        Hashtable<String, String> attrValues = new Hashtable<String, String>();
                        attrValues.put("subamt", "ReturnValue");
                        attrValues.put("discamt", "ReturnValue");
                        attrValues.put("ShouldAmt", "ReturnValue");
                        attrValues.put("SmallAmt", "ReturnValue");

                        ServerResult result = ServerResult.parseResult(responseBody, attrValues);
                        if(result.isSuccess())
                        {
                            subamt = (String) result.getAttrValues().get("subamt");

                            String totalDiscount = (String) result.getAttrValues().get("discamt");
                            // The discount row is hidden only for the exact string "0.00" or an
                            // empty value; any other text, such as "0", keeps it visible.
                            if("0.00".equals(totalDiscount) || StringUtil.isEmptyString(totalDiscount))
                            {
                                areaTotalDiscount.setVisibility(View.GONE);
                            }
                            else
                            {
                                areaTotalDiscount.setVisibility(View.VISIBLE);
                            }
                            tvTotalDiscount.setText(totalDiscount);

                            totalPay = (String) result.getAttrValues().get("ShouldAmt");

                            String smallAmt = (String) result.getAttrValues().get("SmallAmt");
                            // The small-change row uses the same rule: hidden only for "0.00" or
                            // empty.
                            if("0.00".equals(smallAmt) || StringUtil.isEmptyString(smallAmt))
                            {
                                areaSmall.setVisibility(View.GONE);
                            }
                            else
                            {
                                areaSmall.setVisibility(View.VISIBLE);
                            }
                            tvSmall.setText(smallAmt);

                            tvTotalPay.setText(totalPay);

                            btnPay.setEnabled(true);
                            btnDiscount.setEnabled(true);
                        }
                        else
                        {
                            // The box's result comes back to onActivityResult under
                            // RQ_Box_BillList, where shouldClose is checked.
                            showMessageBox(result.getReturnMsg(), true, true, 5, RQ_Box_BillList);

                            // listBill's count comes from the adapter, which updateBillList
                            // already refreshed before this call, so 0 means the table has no
                            // items.
                            if(listBill.getCount() == 0)
                            {
                                shouldClose = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showShortToast(R.string.loading_failed);

                        // On a network failure only the amount due is replaced by the nan text;
                        // the buttons keep whatever state they had.
                        tvTotalPay.setText(R.string.nan);
                    }
                });
    }

    private void close()
    {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The pay-permission check applies only when the login user has a cashier; with no cashier the
     * payway screen opens unchecked.
     */
    private void pay()
    {
        if(application.getLoginUser().getCashier() != null)
        {
            PosCashier cashier = application.getLoginUser().getCashier();
            if(!cashier.hasPayBillAuth())
            {
                showShortToast(R.string.no_auth_pay);
                return;
            }
        }

        // Request code 0 falls through both branches of onActivityResult, so the payway result is
        // not handled here.
        PaywayListActivity.actionStartForResult(this, this.totalPay, 0);
    }

    private void discount()
    {
        // Passes the server subtotal (0 if unparsable) and the locally summed discountable amount;
        // the reply arrives as RQ_BillDiscountActivity.
        BillDiscountActivity.actionStartForResult(this, StringUtil.parseToFloat(subamt, 0), canDiscountAmount, RQ_BillDiscountActivity);
    }

    /**
     * Picks the print path from config: a local printer fetches the bill text and sends it to a
     * device-specific print screen, a network printer has the server print by printer name, and
     * otherwise a toast says no printer is set.
     */
    private void print()
    {
        // The local branch passes true and an empty printer name; the network branch below passes
        // false and the configured printer name.
        if(application.getConfig().useLocalPrinter())
        {
            showLoading(R.string.print_get_content, false);

            application.getTableManager().getPrintDeskBill(this, application.getTableManager().getCurrTableInfo().getNo(),
                    StringUtil.emptyString(),
                    true, StringUtil.emptyString(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            hideLoading();

                            ServerResult result = ServerResult.parseResult(responseBody);
                            if(result.isSuccess())
                            {
                                // 打印清单数据
                                if(application.getConfig().isMobile()) {
                                    // Collapses doubled newlines from the left: "a\n\n\nb" becomes
                                    // "a\n\nb". Four newlines are then added to the end.
                                    String content = StringUtil.notNullString(result.getReturnMsg()).replace("\n\n", "\n");
                                    content += "\n\n\n\n";

                                    BluetoothDeviceSearchActivity.actionStartForResult(TableBillActivity.this, content, true, 0);
                                }else if(application.getConfig().isLakalaDevice()){
                                    // The Lakala path collapses newlines the same way but adds no
                                    // trailing newlines.
                                    String content = StringUtil.notNullString(result.getReturnMsg()).replace("\n\n", "\n");

                                    LakalaPrintActivity.actionStartForResult(TableBillActivity.this, content, 0);
                                }else if(application.getConfig().isShangMiDevice()){
                                    String content = StringUtil.notNullString(result.getReturnMsg()).replace("\n\n", "\n");
                                    content += "\n\n\n\n";

                                    WoyouxinxiPrintActivity.actionStartForResult(TableBillActivity.this, content, 0);
                                }
                            }
                            else
                            {
                                showShortToast(result.getReturnMsg());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            hideLoading(R.string.print_get_content_failed, 2000);
                        }
                    });
        }
        else if(application.getConfig().useNetPrinter())
        {
            showLoading(R.string.print_get_content, false);

            application.getTableManager().getPrintDeskBill(this, application.getTableManager().getCurrTableInfo().getNo(),
                    application.getConfig().getNetPrinterName(),
                    false, StringUtil.emptyString(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            hideLoading();

                            ServerResult result = ServerResult.parseResult(responseBody);
                            if(result.isSuccess())
                            {
                                // With a network printer the server does the printing, so success
                                // only shows a toast.
                                showShortToast(R.string.print_send_netprinter);
                            }
                            else
                            {
                                showShortToast(result.getReturnMsg());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            hideLoading(R.string.print_get_content_failed, 2000);
                        }
                    });
        }
        else
        {
            showShortToast(R.string.setting_not_use_printer2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RQ_Box_BillList)
        {
            // Closes only when the box returned OK and the failed payment request found an empty
            // list.
            if(resultCode == RESULT_OK && shouldClose)
            {
                // The Handler binds to the main thread's looper; close runs 500 ms later instead
                // of straight away.
                Handler hand = new Handler();
                hand.postDelayed(new Runnable() {
                    public void run() {
                        close();
                    }
                }, 500);
            }
        }
        else if(requestCode == RQ_BillDiscountActivity)
        {
            // Expects the discount screen to return an intent carrying discType, discValue and
            // discountAuthId whenever it reports RESULT_OK.
            if(resultCode == RESULT_OK)
            {
                String discType = data.getStringExtra("discType");
                String discValue = data.getStringExtra("discValue");
                String discountAuthId = data.getStringExtra("discountAuthId");

                showLoading(false);

                // Sends the discount together with the login account and password, the dog number
                // and password from config, and the current table number.
                application.getTableManager().sendDeskDiscount(this,
                        application.getLoginUser().getAccount(),
                        application.getLoginUser().getPassword(),
                        application.getConfig().getDogNo(),
                        application.getConfig().getDogPwd(),
                        application.getTableManager().getCurrTableInfo().getNo(),
                        discType, discValue, discountAuthId, StringUtil.emptyString(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();

                                ServerResult result = ServerResult.parseResult(responseBody);
                                if(result.isSuccess())
                                {
                                    // Only the payment totals are reloaded; the item list is not
                                    // fetched again after a discount.
                                    updatePayment();
                                }
                                else
                                {
                                    showMessageBox(result.getReturnMsg(), false);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading(R.string.discount_submit_failed);
                            }
                        });
            }
        }
    }

    /**
     * Reads listBillInfo on every call rather than holding its own copy, so reassigning the field
     * updates what it shows.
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
            // The row id is the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BillListFoodInfo billListFoodInfo = listBillInfo.get(position);

            BillCellHolder holder;
            // Inflates a cell only when there is no view to recycle, and caches its child views in
            // a holder stored as the view's tag.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(TableBillActivity.this).inflate(R.layout.bill_info_list_cell, parent, false);

                holder = new BillCellHolder();
                holder.billListCell = (LinearLayout) convertView.findViewById(R.id.billListCell);
                holder.itemName = (TextView)convertView.findViewById(R.id.itemName);
                holder.itemQty = (TextView)convertView.findViewById(R.id.itemQty);
                holder.itemPrice = (TextView)convertView.findViewById(R.id.itemPrice);
                holder.itemSubtotal = (TextView)convertView.findViewById(R.id.itemSubtotal);

                convertView.setTag(holder);
            }
            else
            {
                holder = (BillCellHolder)convertView.getTag();
            }

            holder.itemName.setText(billListFoodInfo.getPluName());
            holder.itemQty.setText(billListFoodInfo.getSaleQtyWithUnit());
            holder.itemPrice.setText(billListFoodInfo.getSalePriceFormateString());
            holder.itemSubtotal.setText(billListFoodInfo.getSubTotalFormateString());

            return convertView;
        }

        /**
         * Holds the cell's views so recycled rows skip findViewById.
         */
        class BillCellHolder{
            LinearLayout billListCell;

            TextView itemName;
            TextView itemQty;
            TextView itemPrice;
            TextView itemSubtotal;
        }
    }
}
