/*
 * Lists refund records fetched through the presenter and lets the user either hand one to an
 * external payment app for a refund or, in edit mode, cancel it. A swipe or the delayed first
 * refresh calls loadRefundList, and each presenter callback switches to the UI thread before
 * touching refundList or the spinner. A refund starts an explicit Intent with request code 10.
 * onActivityResult then reports a RESULT_OK to the presenter with the record's trade number, and
 * setLakalaFjzSuccessCallback reloads the list once the presenter confirms. Only that trade number
 * survives recreation, through the saved state bundle, because selectedRefund itself is not saved.
 */
package com.telvebex.fwyzl.activity.newland;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvebex.core.domain.AppRefund;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;

import app.pay2.PayUtil;
import app.util2.StringUtils;
import pay.mvp.LakalaPresenter;
import pay.mvp.LakalaView;
import presenter.LakalaPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class RefundNewlandActivity extends BaseActivity implements LakalaView {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    private RefundListAdapter adapter;
    private ArrayList<AppRefund> refundList;
    private boolean editMode;
    private TextView editView;
    private AppRefund selectedRefund;
    private String selectedTradeNo;
    private LakalaPresenter presenter;

    /**
     * Casts context to Activity, so passing any other Context throws ClassCastException. The
     * refund screen's result goes back to the caller's onActivityResult under reqCode.
     */
    public static void actionStartForResult(Context context, int reqCode) {
        Intent intent = new Intent(context, RefundNewlandActivity.class);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    private void readIntent() {
        getIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_lakala);
        readIntent();
        // Restores the trade number written by onSaveInstanceState. If the activity was recreated
        // while the external app was in front, selectedRefund is null and onActivityResult falls
        // back to this value.
        if (savedInstanceState != null) selectedTradeNo = savedInstanceState.getString("selectedTradeNo");

        // Starts empty so getItemCount returns 0 and the list shows nothing until the first load
        // replaces it.
        refundList = new ArrayList<>();

        setupToolbar(null);

        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.menu_newland_refund));
        editView = findViewById(R.id.tvEdit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter reads editMode on every bind, so the notifyDataSetChanged below is
                // what swaps each row's buttons. Edit mode shows the cancel button, and normal
                // mode shows the refund button.
                editMode = !editMode;
                if (editMode) {
                    editView.setText(getString(R.string.refund_edit_exit));
                } else {
                    editView.setText(getString(R.string.refund_edit));
                }
                ArrayList<AppRefund> temp = refundList;
                refundList = new ArrayList<>();
                refundList.addAll(temp);
                adapter.notifyDataSetChanged();
            }
        });

        // Created before any load, because loadRefundList, cancelRefund and onActivityResult all
        // call through it.
        presenter = new LakalaPresenterImpl(this, this);
        initRecyclerView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRefundList();
            }
        });
        // The first fetch runs 100 ms after creation through the same path and spinner as a
        // manual pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setRefreshing(true) only shows the spinner and does not fire the
                // OnRefreshListener, so loadRefundList is called directly here.
                refreshLayout.setRefreshing(true);
                loadRefundList();
            }
        }, 100);
    }

    private void loadRefundList() {
        // The result arrives asynchronously in getLakalaFjzListCallback, which also stops the
        // spinner on both success and failure.
        presenter.getLakalaFjzList(retainState, getAppConfig().DogNo);
    }

    @Override
    public void getLakalaFjzListCallback(final boolean success, final String error, final List<AppRefund> result) {
        // Runs on the UI thread, so the list, adapter and spinner can be touched whichever thread
        // the presenter calls back on.
        runOnUiThread(() -> {
            if (success) {
                refreshLayout.setRefreshing(false);
                // Copies the result into a new list, so the adapter never shares the presenter's
                // list object.
                refundList = new ArrayList<>(result);
                adapter.notifyDataSetChanged();
            } else {
                showShortToast(StringUtils.notNullString(error, getString(R.string.loading_failed)));
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void cancelRefund(int position) {
        // Guards against a stale row position. If a reload shrank the list to 3 items, a holder
        // still holding position 3 returns here without doing anything.
        if (refundList.size() <= position) return;
        selectedRefund = refundList.get(position);

        // The spinner stays up until cancelLakalaFjzCallback calls hideLoading on either outcome.
        showLoading();
        presenter.cancelLakalaFjz(retainState, getAppConfig().DogNo, selectedRefund.OutTradeNo);
    }

    @Override
    public void cancelLakalaFjzCallback(final boolean success, final String message) {
        runOnUiThread(() -> {
            hideLoading();
            if (success) {
                // Fetches the list again after a successful cancel so the rows match the server.
                loadRefundList();
            } else {
                showShortToast(StringUtils.notNullString(message, getString(R.string.refund_del_failed)));
            }
        });
    }

    /**
     * Sends the selected record's trace number, amount, order number and remark, plus this app's
     * package name and a timestamp, to the external app's activity. Request code 10 here is the
     * one onActivityResult matches.
     */
    private void startNewlandRefund(int position) {
        if (refundList.size() <= position) return;
        selectedRefund = refundList.get(position);

        ComponentName comp = null;
        Intent it = null;
        Bundle ext = null;
        try {
            comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
            it = new Intent();
            it.setComponent(comp);
            ext = new Bundle();
            ext.putString("msg_tp", "0200");                    // 报文类型
            ext.putString("pay_tp", "0");                        // 交易类型
            ext.putString("proc_tp", "00");                        // 处理类型
            ext.putString("proc_cd", "200000");                    // 处理码
            ext.putString("systraceno", selectedRefund.SysTraceNo);                    // 系统参考号
            ext.putString("amt", selectedRefund.getTotalFeeString());            // 金额
            ext.putString("order_no", selectedRefund.OutTradeNo);                // 订单号
            ext.putString("appid", getPackageName());                    // 应用ID
            ext.putString("time_stamp", PayUtil.getNewlandTimeStamp());            // 时间戳
            ext.putString("print_info", selectedRefund.Remark);                    // 打印信息
            it.putExtras(ext);

            startActivityForResult(it, 10);

        } catch (ActivityNotFoundException e) {
            showMessageBox(R.string.refund_failed, true, true, 5);
        } catch (Exception e) {
            showMessageBox(R.string.refund_error, true, true, 5);
        }
    }

    @Override
    public void setLakalaFjzSuccessCallback(final boolean success, final String message) {
        runOnUiThread(() -> {
            hideLoading();
            if (success) {
                loadRefundList();
            } else {
                showShortToast(StringUtils.notNullString(message, getString(R.string.loading_failed)));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only OutTradeNo is saved. onCreate reads it back into selectedTradeNo.
        if (selectedRefund != null) outState.putString("selectedTradeNo", selectedRefund.OutTradeNo);
    }

    private void initRecyclerView() {
        listView = findViewById(R.id.leftListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new RefundListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (10 == requestCode) {
            Bundle ext = null;
            String result = null;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    showLoading();
                    // After recreation selectedRefund is null, so the trade number restored from
                    // the saved bundle is used.
                    String tradeNo = selectedRefund != null ? selectedRefund.OutTradeNo : selectedTradeNo;
                    // The presenter's reply goes to setLakalaFjzSuccessCallback, which hides the
                    // loading view and reloads. The success message box is shown right away,
                    // without waiting for that reply.
                    presenter.setLakalaFjzSuccess(retainState, getAppConfig().DogNo, tradeNo);
                    showMessageBox(R.string.refund_success, true, true, 5);
                    break;
                // When the external app returns a "reason" extra, it is appended in parentheses to
                // the refund_failed text, e.g. reason "timeout" gives that text plus "(timeout)".
                // The return skips the generic message.
                case Activity.RESULT_CANCELED:
                    if (data != null) {
                        ext = data.getExtras();
                        result = ext != null ? ext.getString("reason") : null;
                        if (result != null) {
                            showMessageBox(getString(R.string.refund_failed) + "(" + result + ")", true, true, 5);
                            return;

                        }
                    }
                    showMessageBox(R.string.refund_failed, true, true, 5);
                    break;
                // Result code -2 takes exactly the same path as RESULT_CANCELED.
                case -2:
                    if (data != null) {
                        ext = data.getExtras();
                        result = ext != null ? ext.getString("reason") : null;
                        if (result != null) {
                            showMessageBox(getString(R.string.refund_failed) + "(" + result + ")", true, true, 5);
                            return;

                        }
                    }
                    showMessageBox(R.string.refund_failed, true, true, 5);
                    break;
                // Any other result code shows only the generic refund_failed message.
                default:
                    showMessageBox(R.string.refund_failed, true, true, 5);
                    break;
            }
        }
    }

    /**
     * Reads the activity's refundList and editMode directly. Every replacement of refundList must
     * therefore be followed by notifyDataSetChanged.
     */
    private class RefundListAdapter extends RecyclerView.Adapter<RefundListAdapter.RefundViewHolder> {

        @Override
        public RefundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RefundNewlandActivity.this).inflate(R.layout.refund_cell, parent, false);
            RefundViewHolder holder = new RefundViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RefundViewHolder holder, int position) {
            AppRefund refund = refundList.get(position);
            holder.setEditMode(editMode);

            // The click listeners read this field at click time, so a button acts on the row this
            // holder was last bound to. The bounds checks in cancelRefund and startNewlandRefund
            // cover positions that went stale after a reload.
            holder.position = position;
            holder.titleView.setText(refund.CreateTimeString);
            // The row shows getTotalFeeStringDesc, while startNewlandRefund sends
            // getTotalFeeString to the external app.
            holder.totalFeeView.setText(getString(R.string.refund_totalFee) + refund.getTotalFeeStringDesc());
            holder.sysTraceNoView.setText(getString(R.string.refund_sysTraceNo) + refund.SysTraceNo);
        }

        @Override
        public int getItemCount() {
            return refundList.size();
        }

        class RefundViewHolder extends RecyclerView.ViewHolder {

            int position;
            LinearLayout cellLayout;
            TextView titleView;
            TextView totalFeeView;
            TextView sysTraceNoView;
            Button refundButton;
            Button cancelButton;

            public RefundViewHolder(final View itemView) {
                super(itemView);
                cellLayout = (LinearLayout) itemView.findViewById(R.id.refundCell);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                totalFeeView = (TextView) itemView.findViewById(R.id.tvTotalFee);
                sysTraceNoView = (TextView) itemView.findViewById(R.id.tvSysTraceNo);
                refundButton = (Button) itemView.findViewById(R.id.btnRefund);
                cancelButton = (Button) itemView.findViewById(R.id.btnRefundCancel);

                // Attached once per holder rather than per bind. The position field read inside is
                // what changes on recycling.
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startNewlandRefund(position);
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRefund(position);
                    }
                });
            }

            /**
             * Exactly one of the two buttons is visible in each mode.
             */
            void setEditMode(boolean editMode) {
                if (editMode) {
                    refundButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    refundButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
