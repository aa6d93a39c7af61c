/*
 * Shows the current order held by the application's order-pack manager. The user can edit its
 * table number, guest count, order-wide taste tags and print state, and can then send the order to
 * the POS server. Each action that needs another screen opens it with startActivityForResult under
 * one of the RQ_ codes, and onActivityResult dispatches on that code to change the manager and
 * call the update* methods for the affected sections. The update* methods look up their views on
 * the first call and refresh the text on every call. Sending runs checkOrder, then in kuaican mode
 * a settings fetch that may ask for a paihao, then doSendOrder, and finally sendOrderSuccess.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.net.PosServerHelper;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.MenuClientSettingHandler;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.ui.custom.CusTagTextView;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.FWYZLApplication;
import com.telvebex.fwyzl.ui.share.PopEditorActivity;
import com.telvebex.fwyzl.ui.share.TableChooseActivity;
import com.telvebex.fwyzl.ui.share.TasteAddActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

/**
 * The activity keeps only view references. The adapter and every header section read the order
 * from application.getOrderPackManager() each time, so any change to the order must be followed by
 * the matching update* call before the screen shows it.
 */
public class OrderListActivity extends BaseActivity {

    /**
     * 全部清空确认
     */
    private final static int RQ_ClearOrderList = 10;
    /**
     * 菜品详情
     */
    private final static int RQ_OrderDetailActivity = 11;
    /**
     * 选择桌号
     */
    private final static int RQ_TableChooseActivity = 12;
    /**
     * 就餐人数
     */
    private final static int RQ_PopEditorActivity = 13;
    /**
     * 口味添加
     */
    private final static int RQ_TasteAddActivity = 14;
    /**
     * 送单确认
     */
    private final static int RQ_SendOrderPack = 15;
    /**
     * 取单
     */
    private final static int RQ_GuaDanActivity = 16;
    /**
     * 送单后有因沽清未成功品项的提示
     */
    private final static int RQ_SendOrderHasGuQing = 17;
    /**
     * 设置牌号
     */
    private final static int RQ_PopEditorActivity_PaiHao = 18;


    /**
     * The context is cast to Activity, so callers must pass an Activity; any other context throws
     * ClassCastException. The result comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void actionStartForResult(Context context, int requestCode) {

        Intent intent = new Intent(context, OrderListActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        getIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        initIntent();
        initNavBackToolbar(null);

        // This must run before updateOrderListInfo below, because that method calls
        // notifyDataSetChanged on orderListAdapter, which stays null until the adapter is created
        // here.
        setupOrderListAdapter();

        this.findViewById(R.id.tvClearOrderList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button acts directly. Each opens a confirm dialog, and only an OK
                // result, handled in onActivityResult, clears the list or starts sendOrder.
                showConfirm(R.string.clear_order_list_confirm, RQ_ClearOrderList);
            }
        });

        this.findViewById(R.id.tvSendOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirm(R.string.send_order_list_hint, RQ_SendOrderPack);
            }
        });

        // updateOrderListInfo also sets the save/retrieve label through updateTopMenuUI, so every
        // header section is filled before the first frame.
        updateOrderTableNo();
        updateCustomCount();
        updateOrderRemark();
        updateOrderListInfo();
    }

    /**
     * Reached after a successful send, either directly or once the sold-out message box returns as
     * RQ_SendOrderHasGuQing. In kuaican mode the order stays in the manager and the table bill
     * screen opens for its flow number. Otherwise the list is finished and every section is
     * redrawn before returning to the home root.
     */
    private void sendOrderSuccess() {
        // 快餐模式转到台单，否则结束点单并回首页
        if (this.application.getConfig().isKuaiCanMode()) {

            TableBillKCActivity.actionStartForResult(this, application.getOrderPackManager().getUniqueFlowNo(), 0);

        } else {
            // finishOrderList changes the order, so the remark, table, list and print-state
            // sections are all redrawn before navigating away.
            this.application.getOrderPackManager().finishOrderList();

            updateOrderRemark();
            updateOrderTableNo();
            updateOrderListInfo();
            updateUIForPrintStateChanged();

            showShortToast(R.string.send_order_success);
            FWYZLApplication.navToHomeOnRoot(this);
        }
    }

    /**
     * If checkOrder fails, nothing else happens, because the check has already shown its own
     * toast. The loading indicator shown here is hidden by whichever branch ends the flow: the
     * paihao prompt, the settings failure, or doSendOrder's response handler.
     */
    private void sendOrder() {
        if (checkOrder()) {
            showLoading(false);

            if (this.application.getConfig().isKuaiCanMode()) {
                // get pos server setting to check if need paihao (kuaican mode)
                new HttpApiManager().getSetting(this, this.application.getConfig().getDogNo(), new MenuClientSettingHandler() {
                    @Override
                    public void onSuccess(MenuClientSetting menuClientSetting) {
                        // The comparison is case-sensitive. Only exactly "Y" sends at once; any
                        // other value, including null, asks the user for a paihao.
                        if ("Y".equals(menuClientSetting.getKcAutoGenPaiHao())) {
                            // use auto paihao
                            doSendOrder();
                        } else {
                            // get pai hao to send
                            hideLoading();

                            // The editor opens with an empty value and default and type "string".
                            // Its result returns under RQ_PopEditorActivity_PaiHao and goes to
                            // doSendOrderWithPaiHao.
                            PopEditorActivity.actionStartForResult(OrderListActivity.this, getString(R.string.set_paihao), StringUtil.emptyString(), StringUtil.emptyString(), "string", RQ_PopEditorActivity_PaiHao);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        showLongToast(R.string.client_setting);
                    }
                });
            } else {
                // normal mode , just send order
                doSendOrder();
            }
        }
    }

    /**
     * The entered paihao is stored as the order's table number before the pack is generated, so it
     * travels in the table field. An empty value only shows the prompt toast and does not reopen
     * the editor, so the user must press send again.
     */
    private void doSendOrderWithPaiHao(String paihao) {
        if (StringUtil.isEmptyString(paihao)) {
            showLongToast(R.string.set_paihao);
        } else {
            application.getOrderPackManager().setTableNo(paihao);
            showLoading(false);
            doSendOrder();
        }
    }

    /**
     * Builds the command string from the config's dog number and password, the login user's
     * account and password, the mode flag and the printer settings, then posts it through
     * PosServerHelper. Loading must already be shown, since every response path hides it.
     */
    private void doSendOrder() {
        String sendStr = application.getOrderPackManager().genPosServerOrderPack(application.getConfig().getDogNo(), application.getConfig().getDogPwd(),
                application.getLoginUser().getAccount(), application.getLoginUser().getPassword(),
                application.getLoginUser().getAccount(), "wxc_dc", StringUtil.emptyString(),
                StringUtil.emptyString(), StringUtil.emptyString(), StringUtil.emptyString(), StringUtil.emptyString(), false
                , application.getConfig().isKuaiCanMode(), null, application.getConfig().useLocalPrinter(), application.getConfig().getOrderPackPrint(), application.getConfig().getNetPrinterName(), this);

        // An HTTP success still needs ServerResult.isSuccess. A server-side failure shows the
        // server's message for 2000 ms and leaves the order untouched, so it can be sent again.
        PosServerHelper.sendPosServerCommand(this, sendStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ServerResult result = ServerResult.parseResult(responseBody);
                if (result.isSuccess()) {
                    String resultStr = result.getReturnMsg();
                    // 有因沽清未成功的品项时先提示
                    if (resultStr.contains("因沽清未成功品项")) {
                        hideLoading();
                        showMessageBox(resultStr, false, false, 0, RQ_SendOrderHasGuQing);
                    } else {
                        // In normal mode the server's message is shown as the loading text for
                        // 2000 ms. In kuaican mode it is dropped because the table bill screen
                        // opens next.
                        if (!application.getConfig().isKuaiCanMode()) {
                            hideLoading(resultStr, 2000L);
                        } else {
                            hideLoading();
                        }
                        sendOrderSuccess();
                    }
                } else {
                    hideLoading(result.getReturnMsg(), 2000L);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and HTTP errors show one fixed message and leave the order as it was.
                hideLoading(R.string.order_submit_error, 2000L);
            }
        });
    }

    /**
     * The checks run in order, and only the first failing one shows its toast. For example, a
     * normal-mode order with no table and no food reports only the missing table. The table check
     * is skipped in kuaican mode, where the table field is filled from the paihao later. Both
     * zero-price checks share one hint.
     */
    private boolean checkOrder() {
        boolean result = false;
        if (!application.getConfig().isKuaiCanMode() && application.getOrderPackManager().checkTableNoIsEmpty()) {
            showShortToast(R.string.order_empty_table_no);
        } else if (!application.getOrderPackManager().checkHasOrderFood()) {
            showShortToast(R.string.order_list_empty);
        } else if (application.getOrderPackManager().checkHasZeroPriceShiJia()) {
            showShortToast(R.string.shi_jia_order_list_hint);
        } else if (application.getOrderPackManager().checkHasZeroPriceTempFood()) {
            showShortToast(R.string.shi_jia_order_list_hint);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Bound lazily in updateTopMenuUI. Its listener reads the manager at click time, so it is
     * attached only once.
     */
    private TextView tvGuaDan;

    /**
     * One button does two jobs: it saves the current order when the order has food, and opens the
     * saved-order list when it is empty. The label is recomputed on every call, so this must run
     * after any change to the food list; updateOrderListInfo does that.
     */
    private void updateTopMenuUI() {
        if (this.tvGuaDan == null) {
            this.tvGuaDan = (TextView) findViewById(R.id.tvGuaDan);

            this.tvGuaDan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 有菜品就挂单,否则就去取单
                    if (application.getOrderPackManager().checkHasOrderFood()) {
                        // After saving, the remark, table and list sections are redrawn. The guest
                        // count is not among them.
                        application.getOrderPackManager().saveOrderPack(OrderListActivity.this);

                        updateOrderRemark();
                        updateOrderTableNo();
                        updateOrderListInfo();
                    } else {
                        // A retrieved order comes back under RQ_GuaDanActivity, which redraws all
                        // four sections including the guest count.
                        GuaDanActivity.actionStartForResult(OrderListActivity.this, RQ_GuaDanActivity);
                    }
                }
            });
        }

        if (this.application.getOrderPackManager().checkHasOrderFood()) {
            this.tvGuaDan.setText(this.getString(R.string.save_order_list));
        } else {
            this.tvGuaDan.setText(this.getString(R.string.get_saved_order_list));
        }
    }


    /**
     * The position indexes getAllFoodInfoInOrderList, the same list the adapter reads. It comes
     * from the holder's adapter position, so the list header is not counted. updateOrderListInfo
     * then refreshes the rows, totals and save/retrieve label.
     */
    private void delFood(int position) {
        FoodInfo foodInfo = application.getOrderPackManager().getAllFoodInfoInOrderList().get(position);
        application.getOrderPackManager().delOrderListFoodInfo(foodInfo);
        updateOrderListInfo();
    }

    private void editFood(int position) {
        // The list index is passed to the detail screen. On return, onActivityResult refreshes the
        // list whatever the result code.
        OrderDetailActivity.actionStartForResult(this, position, RQ_OrderDetailActivity);
    }

    /**
     * 点单列表
     */
    private ListView lvOrderList;
    private TextView tvPrintState;

    private OrderListAdapter orderListAdapter;

    /**
     * Holds no data of its own. Every call reads the manager's current list, so
     * notifyDataSetChanged is enough after any change. Item ids are just positions.
     */
    private class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return application.getOrderPackManager().getAllFoodInfoInOrderList().size();
        }

        @Override
        public Object getItem(int i) {
            return application.getOrderPackManager().getAllFoodInfoInOrderList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled: a reused convertView carries its CellHolder in its tag. Every
            // visible field is therefore set on each bind, so a row never keeps the look of the
            // food it showed before.
            FoodInfo foodInfo = application.getOrderPackManager().getAllFoodInfoInOrderList().get(position);
            CellHolder holder;
            View result;
            if (convertView == null) {
                result = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.order_list_cell, parent, false);

                holder = new CellHolder(result);
                result.setTag(holder);
            } else {
                result = convertView;
                holder = (CellHolder) result.getTag();
            }

            // The click listeners are created once per holder and read this field at click time.
            // Without this update, a recycled row would delete or edit the food it was first bound
            // to.
            holder.position = position;
            holder.tvName.setText(foodInfo.getName());

            // Suit detail rows hide the delete button and the box frames and show a gray name with
            // the suit-specific text: quantity in suit, change flag, change amount and print
            // state. imgDelHolder becomes INVISIBLE rather than GONE so it keeps its space, and
            // tvInfo is emptied. Other rows show the delete button, price, quantity and print
            // state in tvInfo.
            if (foodInfo.isSuitDetail()) {
                holder.imgDel.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
                holder.bottomLineSuit.setVisibility(View.VISIBLE);
                holder.boxTop.setVisibility(View.GONE);
                holder.boxBottom.setVisibility(View.GONE);
                holder.imgDelHolder.setVisibility(View.INVISIBLE);
                holder.tvName.setTextColor(OrderListActivity.this.getResources().getColor(R.color.txt_gray));
                UIHelper.setOrderSuitFoodName(OrderListActivity.this, holder.tvName, foodInfo.getName(), 13, foodInfo.getFoodQtyInSuit(), foodInfo.isCanChangeFoodDetail(), foodInfo.getChangeAmt(), true, R.color.txt_black, getString(holder.getPrintStateDesc(foodInfo.getPrintState())), holder.getPrintStateColor(foodInfo.getPrintState()));
                holder.tvInfo.setText(StringUtil.emptyString());
            } else {
                holder.imgDel.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.bottomLineSuit.setVisibility(View.INVISIBLE);
                holder.boxTop.setVisibility(View.VISIBLE);
                holder.boxBottom.setVisibility(View.VISIBLE);
                holder.imgDelHolder.setVisibility(View.GONE);
                holder.tvName.setTextColor(OrderListActivity.this.getResources().getColor(R.color.txt_black));
                // The print-state text and color both come from the holder's mapping, so the two
                // always agree.
                UIHelper.setOrderFoodInfo(OrderListActivity.this, holder.tvInfo, foodInfo.getDisplaySalePrice(), "" + foodInfo.getSaleQty(), getString(holder.getPrintStateDesc(foodInfo.getPrintState())), 14, holder.getPrintStateColor(foodInfo.getPrintState()));

            }
            // Taste tags are set for every row, including suit detail rows, so a recycled cell
            // never shows stale tags.
            holder.setupTagView(foodInfo.getTasteList());
            return result;
        }

        class CellHolder {
            int position;
            LinearLayout orderListCell;
            ImageView imgDel;
            View bottomLine;
            View bottomLineSuit;
            View boxTop;
            View boxBottom;
            View imgDelHolder;
            TextView tvName;
            TextView tvInfo;
            TagCloudView tcvTaste;

            /**
             * The listeners are attached once per inflated view and call delFood or editFood with
             * whatever position was last bound.
             */
            public CellHolder(View itemView) {

                orderListCell = (LinearLayout) itemView.findViewById(R.id.orderListCell);
                imgDel = (ImageView) itemView.findViewById(R.id.imgDel);
                bottomLine = itemView.findViewById(R.id.bottomLine);
                bottomLineSuit = itemView.findViewById(R.id.bottomLineSuit);
                boxTop = itemView.findViewById(R.id.boxTop);
                boxBottom = itemView.findViewById(R.id.boxBottom);
                imgDelHolder = itemView.findViewById(R.id.imgDelHolder);


                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
                tcvTaste = (TagCloudView) itemView.findViewById(R.id.tcvTaste);

                imgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        delFood(position);

                    }
                });

                tvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        editFood(position);

                    }
                });
            }

            /**
             * State 1 maps to deng_jiao and 2 to bu_chu; any other value, such as 0 or 3, falls to
             * ji_qi. getPrintStateDesc uses the same mapping for the string.
             */
            public int getPrintStateColor(int state) {
                return state == 1 ? R.color.deng_jiao : (state == 2 ? R.color.bu_chu : R.color.ji_qi);
            }

            public int getPrintStateDesc(int state) {
                return state == 1 ? R.string.deng_jiao : (state == 2 ? R.string.bu_chu : R.string.ji_qi);
            }

            /**
             * Only selected tastes become tags, using the short display name. A null or empty list
             * removes all tag views, and a list with no selection hides the view. The second loop
             * walks the same selected tastes in the same order, with j as the child index of the
             * views made by setTags. For example, tastes [A unselected, B selected, C selected]
             * give tags [B, C], so i=1 maps to child 0 and i=2 to child 1.
             */
            public void setupTagView(final ArrayList<TasteInfo> arrTaste) {
                if (arrTaste == null || arrTaste.size() == 0) {
                    tcvTaste.removeAllViews();
                } else {
                    List<String> tags = new ArrayList<>();
                    int i;
                    for (i = 0; i < arrTaste.size(); i++) {
                        if (arrTaste.get(i).isSelected()) {
                            tags.add(arrTaste.get(i).getShortDisplayName());
                        }
                    }
                    if (tags.size() == 0) {
                        tcvTaste.setVisibility(View.GONE);
                    } else {
                        tcvTaste.setVisibility(View.VISIBLE);
                    }
                    tcvTaste.setTags(tags);

                    TasteInfo tasteInfo;
                    int j = 0;
                    for (i = 0; i < arrTaste.size(); i++) {
                        if (arrTaste.get(i).isSelected()) {
                            tasteInfo = arrTaste.get(i);

                            if (tasteInfo.isSelected() || tasteInfo.isManual()) {
                                CusTagTextView tag = (CusTagTextView) tcvTaste.getChildAt(j);
                                tag.setIsChoose(tasteInfo.isSelected());
                                tag.setIsManual(tasteInfo.isManual());
                            }
                            j++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Guarded by lvOrderList so it runs only once. The header view is added before setAdapter, so
     * ListView positions include the header; click handling therefore uses the adapter position
     * stored in each cell holder.
     */
    private void setupOrderListAdapter() {
        if (this.lvOrderList == null) {
            this.lvOrderList = (ListView) findViewById(R.id.orderList);

            LayoutInflater inflater = LayoutInflater.from(this);
            this.lvOrderList.addHeaderView(inflater.inflate(R.layout.header_order_list, this.lvOrderList, false));

            orderListAdapter = new OrderListAdapter();
            this.lvOrderList.setAdapter(orderListAdapter);

            this.tvPrintState = (TextView) findViewById(R.id.tvPrintState);
            this.tvPrintState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the manager's print state changes, both the header label and the rows
                    // are redrawn, because each cell shows its food's print state.
                    application.getOrderPackManager().setPrintState();
                    updateUIForPrintStateChanged();
                    orderListAdapter.notifyDataSetChanged();
                }
            });

            updateUIForPrintStateChanged();
        }
    }

    /**
     * bu_chu is checked first, then deng_jiao, then ji_qi. If none holds, the label keeps its
     * previous text and color. tvPrintState must already be bound by setupOrderListAdapter.
     */
    private void updateUIForPrintStateChanged() {
        if (application.getOrderPackManager().isBuChu()) {
            // bu chu
            tvPrintState.setText(this.getString(R.string.bu_chu));
            tvPrintState.setTextColor(this.getResources().getColor(R.color.bu_chu));
        } else if (application.getOrderPackManager().isDengJiao()) {
            // deng jiao
            tvPrintState.setText(this.getString(R.string.deng_jiao));
            tvPrintState.setTextColor(this.getResources().getColor(R.color.deng_jiao));
        } else if (application.getOrderPackManager().isJiQi()) {
            // ji qi
            tvPrintState.setText(this.getString(R.string.ji_qi));
            tvPrintState.setTextColor(this.getResources().getColor(R.color.ji_qi));
        }
    }

    private TextView tvTotalPrice;
    private TextView tvTotalAmount;


    /**
     * The two total views are bound on the first call. Each call then refreshes the top-menu
     * label, the rows, the total price description and the count, giving for example the bill_list
     * text followed by " (3)" when the quantity description is "3".
     */
    private void updateOrderListInfo() {
        if (tvTotalPrice == null) {
            this.tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
            this.tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        }
        updateTopMenuUI();

        orderListAdapter.notifyDataSetChanged();

        this.tvTotalPrice.setText(application.getOrderPackManager().computeOrderListTotalPriceDesc());

        this.tvTotalAmount.setText(this.getString(R.string.bill_list) + " (" + application.getOrderPackManager().getOrderListTotalQtyDesc() + ")");
    }

    /**
     * 桌号
     */
    private TextView tvTableNo;
    private TextView tvTableNoTitle;
    private ImageView imgArrowTableNo;

    /**
     * The first call decides the layout by mode. Kuaican mode hides the whole table area, though
     * its title is still set. Normal mode shows the area and makes both the text and the arrow
     * open the table chooser. The mode is read only on that first call. The text is refreshed on
     * every call, with not_set passed as the fallback value.
     */
    private void updateOrderTableNo() {
        if (tvTableNo == null) {
            // find view
            RelativeLayout areaTableNo = (RelativeLayout) findViewById(R.id.areaTableNo);
            tvTableNo = (TextView) findViewById(R.id.tvTableNo);
            tvTableNoTitle = (TextView) findViewById(R.id.tvTableNoTitle);
            imgArrowTableNo = (ImageView) findViewById(R.id.imgArrowTableNo);

            if (this.application.getConfig().isKuaiCanMode()) {
                // 快餐模式不显示桌号
                tvTableNoTitle.setText(this.getString(R.string.bill_desk_no3));
                areaTableNo.setVisibility(View.GONE);

            } else {
                areaTableNo.setVisibility(View.VISIBLE);
                tvTableNoTitle.setText(this.getString(R.string.bill_desk_no));

                tvTableNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTableNo();
                    }
                });
                imgArrowTableNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTableNo();
                    }
                });
            }
        }
        tvTableNo.setText(StringUtil.notNullString(application.getTableManager().getCurrTableNoAndName(), this.getString(R.string.not_set)));
    }

    /**
     * A locked table only shows a toast, and the chooser is not opened. The chooser's "tableNo"
     * extra comes back under RQ_TableChooseActivity.
     */
    private void selectTableNo() {
        // check if allow to change table no
        if (application.getOrderPackManager().isLockTable()) {
            showShortToast(R.string.bill_talbe_lock);
        } else {

            TableChooseActivity.actionStartForResult(OrderListActivity.this, 0, RQ_TableChooseActivity, true);
        }
    }

    /**
     * 就餐人数
     */
    private TextView tvCustomCount;
    private ImageView imgArrowCus;

    /**
     * Binds the view and both click targets on the first call. On every call it shows the
     * manager's count as a plain number.
     */
    private void updateCustomCount() {
        if (tvCustomCount == null) {
            //find view
            tvCustomCount = (TextView) findViewById(R.id.tvCustomCount);
            imgArrowCus = (ImageView) findViewById(R.id.imgArrowCus);

            tvCustomCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCusCount();
                }
            });
            imgArrowCus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCusCount();
                }
            });
        }
        tvCustomCount.setText("" + application.getOrderPackManager().getCusCount());
    }

    /**
     * The editor opens with the current count as both value and default, with type "int". Its
     * "val" result is parsed with a fallback of 0, so unparsable input sets the count to 0.
     */
    private void setCusCount() {

        PopEditorActivity.actionStartForResult(OrderListActivity.this, getString(R.string.bill_cus_count),
                "" + application.getOrderPackManager().getCusCount(),
                "" + application.getOrderPackManager().getCusCount(), "int", RQ_PopEditorActivity);
    }

    /**
     * 口味要求
     */
    private TagCloudView tcvRemark;

    /**
     * Builds one tag per taste from the full display name, plus a trailing add tag, so tag index i
     * matches arrTaste index i and the last index is the add tag. The selected and manual state is
     * copied onto the tag views after setTags creates them. The click listener is installed once
     * and keeps the arrTaste list from the first call.
     */
    private void updateOrderRemark() {

        final ArrayList<TasteInfo> arrTaste = application.getOrderPackManager().getTasteList();

        if (tcvRemark == null) {
            tcvRemark = (TagCloudView) findViewById(R.id.tcvRemark);

            tcvRemark.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    // The tag's chosen look flips at once. The add tag then opens
                    // TasteAddActivity, and any other tag toggles isSelected on the taste at the
                    // same index. For example, with 3 tastes, positions 0 to 2 toggle tastes and
                    // position 3 adds one.
                    CusTagTextView tag = (CusTagTextView) tcvRemark.getChildAt(position);
                    tag.setIsChoose(!tag.isChoose());

                    // if click ADD , nav to add
                    if (tag.isAddMoreTag()) {
                        addOrderRemark();
                    } else {
                        arrTaste.get(position).setIsSelected((arrTaste.get(position).isSelected() ? false : true));
                    }
                }
            });
        }

        List<String> tags = new ArrayList<>();

        if (arrTaste != null) {
            for (int i = 0; i < arrTaste.size(); i++) {
                tags.add(arrTaste.get(i).getDisplayName());
            }
        }
        // The add tag is always appended, even when arrTaste is null, so the user can still add
        // the first taste.
        tags.add("    +    ");
        tcvRemark.setTags(tags);
        if (arrTaste != null) {
            for (int i = 0; i < arrTaste.size(); i++) {
                TasteInfo tasteInfo = arrTaste.get(i);

                if (tasteInfo.isSelected() || tasteInfo.isManual()) {
                    CusTagTextView tag = (CusTagTextView) tcvRemark.getChildAt(i);
                    tag.setIsChoose(tasteInfo.isSelected());
                    tag.setIsManual(tasteInfo.isManual());
                }
            }
        }
    }

    private void addOrderRemark() {
        TasteAddActivity.actionStartForResult(this, RQ_TasteAddActivity, true, false);
    }

    /**
     * Most branches act only on RESULT_OK. RQ_OrderDetailActivity refreshes the list and
     * RQ_SendOrderHasGuQing calls sendOrderSuccess for any result code, so dismissing the sold-out
     * message still completes the send.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RQ_ClearOrderList) {
            if (resultCode == RESULT_OK) {
                application.getOrderPackManager().clearOrderList();

                updateOrderRemark();
                updateOrderTableNo();
                updateOrderListInfo();
                updateUIForPrintStateChanged();
            }
        } else if (requestCode == RQ_SendOrderPack) {
            if (resultCode == RESULT_OK) {
                sendOrder();
            }
        } else if (requestCode == RQ_OrderDetailActivity) {

            updateOrderListInfo();
        } else if (requestCode == RQ_PopEditorActivity) {
            if (resultCode == RESULT_OK) {
                // A missing or unparsable "val" falls back to 0, and only the guest count section
                // is redrawn.
                application.getOrderPackManager().setCusCount(StringUtil.parseToInt(data.getStringExtra("val"), 0));

                updateCustomCount();
            }
        } else if (requestCode == RQ_TasteAddActivity) {
            if (resultCode == RESULT_OK) {
                updateOrderRemark();
            }
        } else if (requestCode == RQ_TableChooseActivity) {
            //when table changed
            if (resultCode == RESULT_OK) {
                // Only the table section is redrawn, showing the table manager's current number
                // and name.
                application.getOrderPackManager().setTableNo(data.getStringExtra("tableNo"));
                updateOrderTableNo();
            }
        } else if (requestCode == RQ_GuaDanActivity) {
            if (resultCode == RESULT_OK) {
                // A retrieved saved order replaces the whole current order, so the list, table,
                // guest count and remark sections are all refreshed.
                updateOrderListInfo();
                updateOrderTableNo();
                updateCustomCount();
                updateOrderRemark();
            }
        } else if (requestCode == RQ_PopEditorActivity_PaiHao) {
            if (resultCode == RESULT_OK) {
                // The value may be empty. doSendOrderWithPaiHao then shows the prompt toast
                // instead of sending.
                doSendOrderWithPaiHao(data.getStringExtra("val"));
            }
        } else if (requestCode == RQ_SendOrderHasGuQing) {
            sendOrderSuccess();
        }
    }
}
