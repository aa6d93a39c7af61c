/*
 * Shows a list of refundable entries fetched from the server for the configured dog number and
 * lets the user either carry out a refund through an external payment app or cancel an entry on
 * the server. Pull-to-refresh runs loadData, and it is also triggered automatically 100 ms after
 * creation; successful cancels and successful refunds reload the list the same way. The Edit
 * toggle flips editMode, and each row's binding uses it to show either the refund or the cancel
 * button. refundLakala records currentOutTradeNo before launching the other app, and
 * onActivityResult reads it back, so the value is saved in instance state in case the activity is
 * recreated meanwhile.
 */
package com.telvebex.fwyzl.ui.lakala;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.core.domain.AppRefund;
import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.AppRefundHandler;
import com.telvebex.fwyzl.bll.handler.BaseHandler;
import com.telvebex.fwyzl.ui.share.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class RefundLakalaActivity extends BaseActivity {
    /**
     * Request code for the payment app launch; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int RQ_OUTLakala = 10;

    // data
    private ArrayList<AppRefund> listRefund;
    private LeftListAdapter leftListAdapter;
    private AppRefund currentAppRefund;
    /**
     * Trade number of the entry sent to the payment app, saved and restored under the key
     * "currentOutTradeNo".
     */
    private String currentOutTradeNo;

    // view
    private TextView tvEdit;
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerView leftListView;

    // state
    private boolean editMode;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the result reaches
     * the caller's onActivityResult with the given requestCode.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, RefundLakalaActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        getIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the trade number saved in onSaveInstanceState so a result arriving after
        // recreation can still be reported.
        if (savedInstanceState != null) {
            currentOutTradeNo = savedInstanceState.getString("currentOutTradeNo");
        }
        setContentView(R.layout.activity_refund_lakala);

        initIntent();

        // Starting with an empty list gives the adapter a count of 0 until the first load
        // finishes.
        this.listRefund = new ArrayList<>();

        this.initNavBackToolbar(null);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.menu_lakala));

        this.tvEdit = (TextView) findViewById(R.id.tvEdit);
        this.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                if (editMode) {
                    tvEdit.setText(getString(R.string.refund_edit_exit));
                } else {
                    tvEdit.setText(getString(R.string.refund_edit));
                }

                // The list is swapped for a shallow copy with the same items, and the notify makes
                // every visible row rebind, which applies the new mode through setInEditMode.
                ArrayList<AppRefund> tmp = listRefund;
                listRefund = new ArrayList<>();
                listRefund.addAll(tmp);
                leftListAdapter.notifyDataSetChanged();
            }
        });

        // The adapter has to exist before any refresh starts, because the loadData callbacks
        // notify it.
        this.setupLeftListAdapter();

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.container);
        this.mPtrFrame.setLastUpdateTimeRelateObject(this);
        this.mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when leftListView is scrolled to its top, checked on the
                // list itself rather than on the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, leftListView, header);
            }
        });
        // Posted with a 100 ms delay so the first load starts after onCreate returns; autoRefresh
        // shows the header and leads to onRefreshBegin, which calls loadData.
        this.mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("currentOutTradeNo", currentOutTradeNo);
    }

    /**
     * On success the whole list reference is replaced, and the adapter sees it because it reads
     * the field on every call; on failure the old rows stay and the server message, or
     * loading_failed when it is null, is shown. refreshComplete runs on both paths so the pull
     * indicator always closes.
     */
    private void loadData() {
        new HttpApiManager().getGetLakalaFjzList(this, this.application.getConfig().getDogNo(), new AppRefundHandler() {

            @Override
            public void onSuccess(ArrayList<AppRefund> list) {
                mPtrFrame.refreshComplete();

                listRefund = list;
                leftListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                showShortToast(StringUtil.notNullString(message, getString(R.string.loading_failed)));
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Only the upper bound is checked, so a stale position beyond the current list does nothing. A
     * loading screen covers the server cancel by trade number; success reloads the list, and
     * failure shows the server message or refund_del_failed.
     */
    private void refundLakalaCancel(int position) {
        if (listRefund.size() > position) {
            currentAppRefund = listRefund.get(position);
            showLoading(true);
            HttpApiManager hm = new HttpApiManager();
            hm.cancelLakalaFjz(this, this.application.getConfig().getDogNo(), this.currentAppRefund.getOutTradeNo(), new BaseHandler() {
                @Override
                public void onSuccess(String message) {
                    hideLoading();
                    loadData();
                }

                @Override
                public void onFailure(String message) {
                    hideLoading();

                    showShortToast(StringUtil.notNullString(message, getString(R.string.refund_del_failed)));
                }
            });
        }
    }

    /**
     * Builds an explicit intent for a fixed component in another app, carrying the entry's amount,
     * trade number, remark, this app's package name and a PayHelper timestamp. If that component
     * is not installed, ActivityNotFoundException shows refund_failed; any other exception shows
     * refund_error. Both boxes auto-dismiss with duration 5.
     */
    private void refundLakala(int position) {
        if (listRefund.size() > position) {
            currentAppRefund = listRefund.get(position);
            // Set before the launch, because onActivityResult reports success using this field
            // rather than the row.
            currentOutTradeNo = currentAppRefund.getOutTradeNo();

            try {
                ComponentName component = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", "0200"); // 报文种类
                // The entry's scan flag chooses which pair of pay_tp and proc_cd values is sent.
                if (this.currentAppRefund.isScan()) {
                    bundle.putString("pay_tp", "1");// 交易类型(1:扫码付，0 刷卡)
                    bundle.putString("proc_cd", "680000");// 交易种类(扫码付)
                } else {
                    bundle.putString("pay_tp", "0");// 交易类型(1:扫码付，0 刷卡)
                    bundle.putString("proc_cd", "200000");
                }
                bundle.putString("proc_tp", "00");
                bundle.putString("amt", this.currentAppRefund.getTotalFeeString());// 交易金额
                bundle.putString("order_no", this.currentAppRefund.getOutTradeNo());// 订单号
                bundle.putString("appid", getPackageName());// 包名
                bundle.putString("time_stamp", PayHelper.getLakalaTimeStamp());// 时间戳
                bundle.putString("order_info", this.currentAppRefund.getRemark());// 订单信息
                intent.putExtras(bundle);

                // The outcome comes back to onActivityResult under RQ_OUTLakala.
                startActivityForResult(intent, RQ_OUTLakala);
            } catch (ActivityNotFoundException e) {
                showMessageBox(R.string.refund_failed, true, true, 5);
            } catch (Exception e) {
                showMessageBox(R.string.refund_error, true, true, 5);
            }
        }
    }

    private void setupLeftListAdapter() {
        this.leftListView = (RecyclerView) findViewById(R.id.leftListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        this.leftListView.setLayoutManager(layoutManager);
        this.leftListAdapter = new LeftListAdapter();
        this.leftListView.setAdapter(leftListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (RQ_OUTLakala == requestCode) {
            switch (resultCode) {
                // -1 equals Activity.RESULT_OK.
                case -1://退款成功
                    showLoading(true);
                    HttpApiManager hm = new HttpApiManager();
                    // Relies on currentOutTradeNo, which refundLakala set just before launching the
                    // payment app and which is kept across recreation; the server is told the entry
                    // succeeded, then the list is reloaded.
                    hm.setLakalaFjzSuccess(this, this.application.getConfig().getDogNo(), this.currentOutTradeNo, new BaseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            hideLoading();
                            loadData();
                        }

                        @Override
                        public void onFailure(String message) {
                            hideLoading();

                            showShortToast(StringUtil.notNullString(message, getString(R.string.loading_failed)));
                        }
                    });

                    // The success box is shown at once, while the server call above is still in
                    // flight, so it does not wait for that acknowledgement.
                    showMessageBox(R.string.refund_success, true, true, 5);
                    break;
                // 0 equals Activity.RESULT_CANCELED. When the returned intent has a "reason"
                // extra, it is appended in parentheses to refund_failed; otherwise refund_failed
                // is shown alone.
                case 0://退款失败
                    if (data != null) {
                        String reason = data.getStringExtra("reason");
                        if (reason != null) {
                            showMessageBox(getString(R.string.refund_failed) + "(" + reason + ")", true, true, 5);
                            break;
                        }
                    }
                    showMessageBox(R.string.refund_failed, true, true, 5);
                    break;
                // Handled exactly like 0: the reason is appended when present.
                case -2://未知返回码

                    if (data != null) {
                        String reason = data.getStringExtra("reason");
                        if (reason != null) {
                            showMessageBox(getString(R.string.refund_failed) + "(" + reason + ")", true, true, 5);
                            break;
                        }
                    }
                    showMessageBox(R.string.refund_failed, true, true, 5);
                    break;
                // Any other result code shows plain refund_failed.
                default:
                    showMessageBox(R.string.refund_failed, true, true, 5);
                    break;
            }
        }
    }

    /**
     * The adapter reads the activity's listRefund and editMode fields at bind time, so replacing
     * the list and then notifying is enough to refresh it.
     */
    private class LeftListAdapter extends RecyclerView.Adapter<LeftListAdapter.CateHolder> {
        public LeftListAdapter() {
        }

        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RefundLakalaActivity.this).inflate(R.layout.refund_cell, parent, false);

            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            // position is below listRefund.size(), because getItemCount reads the same field.
            AppRefund item = listRefund.get(position);

            holder.setInEditMode(editMode);
            // Updated on every bind so the click handlers pass the row's current position rather
            // than the one it had when created.
            holder.position = position;
            holder.tvTitle.setText(item.getCreateTimeString());

            holder.tvTotalFee.setText(getString(R.string.refund_totalFee) + item.getTotalFeeStringDesc());
            holder.tvSysTraceNo.setText(getString(R.string.refund_sysTraceNo) + item.getSysTraceNo());
        }

        @Override
        public int getItemCount() {
            return listRefund.size();
        }

        class CateHolder extends RecyclerView.ViewHolder {
            LinearLayout refundCell;
            TextView tvTitle, tvTotalFee, tvSysTraceNo;
            Button btnRefund, btnRefundCancel;
            // state
            int position;

            public CateHolder(View itemView) {
                super(itemView);

                this.refundCell = (LinearLayout) itemView.findViewById(R.id.refundCell);
                this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                this.tvTotalFee = (TextView) itemView.findViewById(R.id.tvTotalFee);
                this.tvSysTraceNo = (TextView) itemView.findViewById(R.id.tvSysTraceNo);
                this.btnRefund = (Button) itemView.findViewById(R.id.btnRefund);
                this.btnRefundCancel = (Button) itemView.findViewById(R.id.btnRefundCancel);

                // Listeners are attached once per holder and read the position field at click
                // time, so a recycled holder acts on its latest bound row.
                this.btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundLakala(position);
                    }
                });
                this.btnRefundCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundLakalaCancel(position);
                    }
                });
            }

            /**
             * Exactly one of the two buttons is visible; GONE also removes the hidden one from the
             * layout.
             */
            void setInEditMode(boolean isEdit) {
                if (isEdit) {
                    this.btnRefund.setVisibility(View.GONE);
                    this.btnRefundCancel.setVisibility(View.VISIBLE);
                } else {
                    this.btnRefund.setVisibility(View.VISIBLE);
                    this.btnRefundCancel.setVisibility(View.GONE);
                }
            }
        }
    }
}
