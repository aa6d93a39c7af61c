/*
 * Lets the cashier pick a payment method for an order total and routes that choice to the matching
 * payment screen. onCreate builds the PaywayItem list from device and config flags. It then asks
 * the server for the store's menu client setting and binds the adapter only once that call
 * answers, adding a cash entry if the setting allows it. A tap goes through listItemSelected,
 * which makes sure there is a flow number and, outside KuaiCan mode, has the server check the
 * payment before goToPay opens that method's screen. Scan-based methods open CaptureActivity and
 * continue in onEventMainThread when a CaptureEvent arrives over EventBus.
 */
package com.telvebex.fwyzl.ui.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.server.ServerResult;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.CaptureActivity;
import com.telvebex.fwyzl.bll.TableManager;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.MenuClientSettingHandler;
import com.telvebex.fwyzl.model.PaywayItem;
import com.telvebex.core.enums.Payway;
import com.telvebex.fwyzl.event.CaptureEvent;
import telvebex.model.system.Action;
import com.telvebex.fwyzl.activity.lakala.PopPayLakalaActivity;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class PaywayListActivity extends BaseActivity {
    private static final int RQ_CAMERA = 11;

    /**
     * If this is empty, every selection stops with a toast and goes no further.
     */
    private String totalPay;
    /**
     * Client trade number shared by the server check and every pay screen. When the caller
     * supplies none, it is generated on the first selection and then reused for later selections
     * in this activity.
     */
    private String uniqueFlowNo;
    /**
     * Table or order number sent to the server check and to every pay screen.
     */
    private String currTableNo;

    private ListView listViewPayway;
    /**
     * Backs both the adapter and the click listener, and both index it by list position.
     */
    private List<PaywayItem> listPayway;
    private PaywayListAdapter paywayListAdapter;

    /**
     * Launches without a caller-supplied flow number, so listItemSelected creates one when the
     * user picks a method.
     */
    public static void actionStartForResult(Context context, String totalPay, int requestCode) {
        Intent intent = new Intent(context, PaywayListActivity.class);
        intent.putExtra("totalPay", totalPay);
        intent.putExtra("uniqueFlowNo", StringUtil.emptyString());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void actionStartForResult(Context context, String totalPay, String uniqueFlowNo, int requestCode) {
        Intent intent = new Intent(context, PaywayListActivity.class);
        intent.putExtra("totalPay", totalPay);
        intent.putExtra("uniqueFlowNo", uniqueFlowNo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        totalPay = intent.getStringExtra("totalPay");
        uniqueFlowNo = intent.getStringExtra("uniqueFlowNo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payway_list);

        initIntent();

        // The current table's desk number wins. In KuaiCan mode with no current table, the order
        // manager's table number is used instead. Otherwise the value stays null until the next
        // step.
        if (application.getTableManager().getCurrTableInfo() != null) {
            currTableNo = application.getTableManager().getCurrTableInfo().deskNo;
        } else {
            if (application.getConfig().isKuaiCanMode()) {
                currTableNo = application.getOrderManager().getTableNo();
            }
        }
        // Passed through StringUtil.notNullString before any request or pay screen uses it.
        currTableNo = StringUtil.notNullString(currTableNo);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listViewPayway = (ListView) findViewById(R.id.listViewPayway);
        listViewPayway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into listPayway because the adapter serves items in
                // the same order.
                listItemSelected(listPayway.get(position));
            }
        });

        // The order of additions fixes the display order. On Lakala devices the bank card entry
        // comes first. Next comes either the Lakala scan entry or the four Ali/WeChat QR and
        // barcode entries, then the membership card entry. Cash comes last, if the server allows
        // it.
        listPayway = new ArrayList<>();
        if (application.getConfig().isLakalaDevice()) {
            PaywayItem paywayItem;

            paywayItem = new PaywayItem();
            paywayItem.setName(getString(R.string.payway_yl_card));
            paywayItem.setRemark(getString(R.string.payway_yl_card_remark));
            paywayItem.setPayway(Payway.YinLianCard);
            paywayItem.setIconResourceId(R.drawable.ci_tiao);
            // listItemSelected sends the payNo to the server check. Both Lakala entries share one
            // code, as do the two Ali entries and the two WeChat entries.
            paywayItem.setPayNo("LKL_0");
            listPayway.add(paywayItem);
        }

        if (application.getConfig().useLakalaPayType()) {
            PaywayItem paywayItem;

            paywayItem = new PaywayItem();
            paywayItem.setName(getString(R.string.payway_lakala_scan));
            paywayItem.setRemark(getString(R.string.payway_lakala_scan_remark));
            paywayItem.setPayway(Payway.LakalaScan);
            paywayItem.setIconResourceId(R.drawable.lakala_scan);
            paywayItem.setPayNo("LKL_0");
            listPayway.add(paywayItem);
        } else {
            PaywayItem paywayItem;

            paywayItem = new PaywayItem();
            paywayItem.setName(getString(R.string.payway_ali_qrcode));
            paywayItem.setRemark(getString(R.string.payway_ali_qrcode_remark));
            paywayItem.setPayway(Payway.AliQrcode);
            paywayItem.setIconResourceId(R.drawable.ali_qrcode);
            paywayItem.setPayNo("ALI");
            listPayway.add(paywayItem);

            paywayItem = new PaywayItem();
            paywayItem.setName(getString(R.string.payway_ali_barcode));
            paywayItem.setRemark(getString(R.string.payway_ali_barcode_remark));
            paywayItem.setPayway(Payway.AliBarcode);
            paywayItem.setIconResourceId(R.drawable.ali_barcode);
            paywayItem.setPayNo("ALI");
            listPayway.add(paywayItem);

            paywayItem = new PaywayItem();
            paywayItem.setName(getString(R.string.payway_wx_qrcode));
            paywayItem.setRemark(getString(R.string.payway_wx_qrcode_remark));
            paywayItem.setPayway(Payway.WxQrcode);
            paywayItem.setIconResourceId(R.drawable.wx_qrcode);
            paywayItem.setPayNo("WX");
            listPayway.add(paywayItem);

            paywayItem = new PaywayItem();
            paywayItem.setName(getString(R.string.payway_wx_barcode));
            paywayItem.setRemark(getString(R.string.payway_wx_barcode_remark));
            paywayItem.setPayway(Payway.WxBarcode);
            paywayItem.setIconResourceId(R.drawable.wx_barcode);
            paywayItem.setPayNo("WX");
            listPayway.add(paywayItem);
        }

        PaywayItem paywayItem;

        // The membership card entry is added regardless of device type or config.
        paywayItem = new PaywayItem();
        paywayItem.setName(getString(R.string.payway_wx_yccywxcard));
        paywayItem.setRemark(getString(R.string.payway_wx_yccywxcard_remark));
        paywayItem.setPayway(Payway.YccyCSWxCard);
        paywayItem.setIconResourceId(R.drawable.yccy_vip);
        paywayItem.setPayNo("MC");
        listPayway.add(paywayItem);

        // The adapter is created only inside this callback, on success or failure, so the list
        // stays empty until the request answers. The cash entry is appended before binding, which
        // is why it shows last.
        HttpApiManager httpManager = new HttpApiManager();
        httpManager.getSetting(PaywayListActivity.this, application.getConfig().DogNo, new MenuClientSettingHandler() {
            @Override
            public void onSuccess(MenuClientSetting setting) {
                if(setting.IsSupportFwzlCashPay){
                    PaywayItem paywayItem;

                    paywayItem = new PaywayItem();
                    paywayItem.setName(getString(R.string.payway_cash));
                    paywayItem.setRemark(getString(R.string.payway_cash_remark));
                    paywayItem.setPayway(Payway.Cash);
                    paywayItem.setIconResourceId(R.drawable.iconfont_xianjin);
                    paywayItem.setPayNo("SCA");
                    listPayway.add(paywayItem);
                }

                paywayListAdapter = new PaywayListAdapter();
                listViewPayway.setAdapter(paywayListAdapter);
            }

            @Override
            public void onFailure(String message) {
                // A failed settings request still shows the list, just without the cash entry.
                paywayListAdapter = new PaywayListAdapter();
                listViewPayway.setAdapter(paywayListAdapter);
            }
        });

        // view register
        EventBus.getDefault().register(PaywayListActivity.this);
    }

    /**
     * Unregistering here pairs with the registration at the end of onCreate, so EventBus stops
     * delivering CaptureEvents to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        // view cancel register
        EventBus.getDefault().unregister(PaywayListActivity.this);

        super.onDestroy();
    }

    private void listItemSelected(final PaywayItem paywayItem) {
        if (StringUtil.isEmptyString(totalPay)) {
            showShortToast(R.string.total_pay_empty);
        } else {
            // The flow number is generated from the store's DogNo only when it is missing. It is
            // kept in the field, so repeated taps reuse the same number for the check and the pay
            // screen.
            if (StringUtil.isEmptyString(uniqueFlowNo)) {
                uniqueFlowNo = PayHelper.genClientTradeNo(application.getStoreInfo().getDogNo());
            }
            // KuaiCan mode skips the server check and opens the pay screen at once. In other modes
            // the server must first accept the payNo, total, table and flow number.
            if (application.getConfig().isKuaiCanMode()) {
                goToPay(paywayItem);
            } else {
                showDftLoading(R.string.pay_checking);
                new TableManager().getCheckPayInfo(PaywayListActivity.this, paywayItem.getPayNo(),
                        totalPay, currTableNo, uniqueFlowNo, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                // A 2xx HTTP response can still be a refusal; only a successful
                                // ServerResult proceeds, and otherwise its return message is
                                // shown.
                                ServerResult response = new ServerResult(); response.parseResult(responseBody);
                                if (response.isSuccess()) {
                                    goToPay(paywayItem);
                                } else {
                                    showMessageBox(response.getReturnMsg(), true, true, 5);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                // Transport failures show a fixed message, and tapping the entry
                                // again repeats the whole check.
                                showMessageBox(R.string.pay_check_failed, true, true, 5);
                            }
                        });
            }
        }
    }

    private void goToPay(final PaywayItem paywayItem) {
        // QR-code methods open their pay screen directly. Barcode and membership card methods
        // first need camera permission so they can scan. The Lakala methods hand off to the Lakala
        // pop-up.
        if (paywayItem.getPayway() == Payway.AliQrcode) {
            PayAliQrcodeActivity.actionStart(PaywayListActivity.this, totalPay, paywayItem.getName(), currTableNo, uniqueFlowNo);
        } else if (paywayItem.getPayway() == Payway.WxQrcode) {
            PayWxQrcodeActivity.actionStart(PaywayListActivity.this, totalPay, paywayItem.getName(), currTableNo, uniqueFlowNo);
        } else if (paywayItem.getPayway() == Payway.AliBarcode) {
            checkPermissionByXX(Manifest.permission.CAMERA, PaywayListActivity.this, new Action() {
                @Override
                public void doAction() {
                    // The scanner title is the entry's remark followed by the total, truncated to
                    // two decimals. The trailing 1 is the value onEventMainThread compares against
                    // to open the Ali barcode screen.
                    CaptureActivity.actionStart(PaywayListActivity.this, paywayItem.getRemark() + "(" + getString(R.string.total_pay) + NumberUtil.trancateToString(totalPay, 2) + ")", 1);
                }
            });
        } else if (paywayItem.getPayway() == Payway.WxBarcode) {
            checkPermissionByXX(Manifest.permission.CAMERA, PaywayListActivity.this, new Action() {
                @Override
                public void doAction() {
                    CaptureActivity.actionStart(PaywayListActivity.this, paywayItem.getRemark() + "(" + getString(R.string.total_pay) + NumberUtil.trancateToString(totalPay, 2) + ")", 2);
                }
            });
        } else if (paywayItem.getPayway() == Payway.YccyCSWxCard) {
            checkPermissionByXX(Manifest.permission.CAMERA, PaywayListActivity.this, new Action() {
                @Override
                public void doAction() {
                    CaptureActivity.actionStart(PaywayListActivity.this, paywayItem.getRemark() + "(" + getString(R.string.total_pay) + NumberUtil.trancateToString(totalPay, 2) + ")", 3);
                }
            });
        } else if (paywayItem.getPayway() == Payway.YinLianCard) {
            if(application.getConfig().isLakalaDevice()) {
                // Both Lakala entries go through PopPayLakalaActivity with request code 5006,
                // passing "0" for the bank card and "1" for the scan. On other devices only a
                // toast is shown.
                PopPayLakalaActivity.actionStartForResult(PaywayListActivity.this, "0", 5006);
            }else{
                showShortToast(R.string.device_type_choose_hint2);
            }
        } else if (paywayItem.getPayway() == Payway.LakalaScan) {
            if(application.getConfig().isLakalaDevice()) {
                PopPayLakalaActivity.actionStartForResult(PaywayListActivity.this, "1", 5006);
            }else{
                showShortToast(R.string.device_type_choose_hint2);
            }
        } else if (paywayItem.getPayway() == Payway.Cash) {
            // Cash needs no scan and opens its screen with the same total, table and flow number.
            PayCashActivity.actionStart(PaywayListActivity.this, totalPay, paywayItem.getName(), currTableNo, uniqueFlowNo);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so activities can be started here.
     * Values other than 1, 2 or 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CaptureEvent event) {
        // 1, 2 and 3 are the numbers goToPay passes to CaptureActivity for Ali barcode, WeChat
        // barcode and membership card. event.c is forwarded to the chosen screen along with the
        // stored total, table and flow number.
        if (event.d == 1) {
            PayAliBarcodeActivity.actionStart(PaywayListActivity.this, totalPay, getString(R.string.payway_ali_barcode), currTableNo, event.c, uniqueFlowNo);
        } else if (event.d == 2) {
            PayWxBarcodeActivity.actionStart(PaywayListActivity.this, totalPay, getString(R.string.payway_wx_barcode), currTableNo, event.c, uniqueFlowNo);
        } else if (event.d == 3) {
            PayYccyWxCardActivity.actionStart(PaywayListActivity.this, totalPay, getString(R.string.payway_wx_yccywxcard), currTableNo, event.c, uniqueFlowNo);
        }
    }

    /**
     * Reads listPayway directly, so entries added after binding appear only once the adapter is
     * notified. Item ids are simply list positions.
     */
    private class PaywayListAdapter extends BaseAdapter {
        public int getCount() {
            return listPayway.size();
        }

        public Object getItem(int position) {
            return listPayway.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            PaywayCellHolder holder;
            PaywayItem paywayItem = listPayway.get(position);
            // A cell is inflated only when no recycled view is given, and its child views are
            // cached in a holder stored as the view tag. Recycled views reuse that holder and are
            // just refilled below.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(PaywayListActivity.this);
                v = vi.inflate(R.layout.payway_list_cell, parent, false);
                holder = new PaywayCellHolder();
                holder.paywayListCell = (LinearLayout) v.findViewById(R.id.paywayListCell);
                holder.itemIcon = (ImageView) v.findViewById(R.id.itemIcon);
                holder.itemName = (TextView) v.findViewById(R.id.itemName);
                holder.itemRemark = (TextView) v.findViewById(R.id.itemRemark);

                v.setTag(holder);
            } else {
                holder = (PaywayCellHolder) v.getTag();
            }

            holder.itemIcon.setImageResource(paywayItem.getIconResourceId());
            holder.itemName.setText(paywayItem.getName());
            holder.itemRemark.setText(paywayItem.getRemark());

            return v;
        }

        class PaywayCellHolder {
            LinearLayout paywayListCell;
            ImageView itemIcon;
            TextView itemName;
            TextView itemRemark;
        }
    }
}
