/*
 * Shows the refund records that the presenter fetches for the config's DogNo in a pull-to-refresh
 * list, and lets the user cancel a refund or carry it out in the external cashier app. Choosing a
 * row stores that refund in selectedRefund. A cancel then asks the presenter to drop it. A refund
 * starts the cashier app with request code 10, and a RESULT_OK reply asks the presenter to mark
 * that trade number as successful. Each presenter callback hides the loading indicator and handles
 * its result on the UI thread. A successful cancel or mark reloads the whole list instead of
 * editing it locally.
 */
package com.telvebex.fwyzl.activity.lakala;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvebex.core.domain.AppRefund;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.RefundAdapter;
import pay.mvp.LakalaPresenter;
import pay.mvp.LakalaView;
import app.pay2.PayUtil;
import presenter.LakalaPresenterImpl;

public class RefundLakalaActivity extends BaseActivity implements LakalaView {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    protected List refundList; // 当前正在展示的退款列表。
    private RefundAdapter adapter; // 当前正在使用的适配器。
    private TextView modeToggle; // 切换模式的按钮。
    private boolean editMode; // 当前是否处于选择模式，不在选择模式则处于显示模式。
    /**
     * Created in initPresenter with this activity passed as both arguments; released in onDestroy.
     */
    private LakalaPresenter presenter;
    protected AppRefund selectedRefund; // 保存正在发出扫一扫或者刷卡请求的退款。
    /**
     * Trade number restored from saved state in onCreate. markRefundSuccess falls back to it only
     * when selectedRefund is null, as it is after recreation.
     */
    private String selectedTradeNo;

    /**
     * The context must be an Activity or the cast throws; the result reaches the caller's
     * onActivityResult under the given requestCode.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, RefundLakalaActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private void cancelRefund() {
        showLoading();
        // Reads selectedRefund, so a caller must set it first, as onCancelRefundItem does; the
        // outcome arrives in cancelLakalaFjzCallback.
        presenter.cancelLakalaFjz(retainState, getAppConfig().DogNo, selectedRefund.OutTradeNo);
    }

    @Override
    public void cancelLakalaFjzCallback(boolean done, String errorInfo) {
        // The result is handled on the UI thread through runOnUiThread because it shows messages
        // and may start another request.
        hideLoading();
        runOnUiThread(() -> onCancelResult(done, errorInfo));
    }

    private void fetchRefundList() {
        showLoading();
        // The list arrives in getLakalaFjzListCallback; onListResult then stops the
        // pull-to-refresh spinner.
        presenter.getLakalaFjzList(retainState, getAppConfig().DogNo);
    }

    @Override
    public void getLakalaFjzListCallback(boolean done, String errorInfo, List<AppRefund> refunds) {
        hideLoading();
        runOnUiThread(() -> onListResult(done, errorInfo, refunds));
    }

    private void readIntent() {
        Intent intent = getIntent();
    }

    private void initPresenter() {
        if (presenter == null) {
            presenter = new LakalaPresenterImpl(this, this);
        }
    }

    private void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    private void onCancelResult(boolean success, String message) {
        if (!success) {
            // On failure the text is the error string followed by the presenter's message in
            // parentheses. For example, the message "timeout" gives "<network_error1
            // text>(timeout)".
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", getString(R.string.network_error1), message));
        } else {
            fetchRefundList(); // 发起获取退款单请求，确认删除是否已经成功。
        }
    }

    private void onSetSuccessResult(boolean success, String message) {
        if (!success) {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", getString(R.string.network_error), message));
        } else {
            fetchRefundList(); // 发起获取退款单请求，确认退款是否已经成功。
        }
    }

    @Override
    public void setLakalaFjzSuccessCallback(boolean done, String errorInfo) {
        hideLoading();
        runOnUiThread(() -> onSetSuccessResult(done, errorInfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }

    private void onListResult(boolean success, String error, List refunds) {
        swipeRefresh.setRefreshing(false); // 无论请求是否成功，都会隐藏刷新小圈。
        if (!success) {
            // 获取失败提示。
            String errorTxt = String.format(Locale.CHINA, "%s(%s)", getString(R.string.network_error), error);
            showToastOrMsgBox(errorTxt);
        } else {
            // 获取成功，更新下列表。
            refundList = refunds;
            // The fetched list replaces refundList as a whole, so later row positions from the
            // adapter index into this new list.
            adapter.updateDataSource(refundList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses selectedRefund, which still holds the refund last sent to the cashier app from
     * onRefundItem, or its trade number saved with the screen's state.
     */
    private void markRefundSuccess() {
        showLoading();
        String tradeNo = selectedRefund != null ? selectedRefund.OutTradeNo : selectedTradeNo;
        // The outcome arrives in setLakalaFjzSuccessCallback, which reloads the list on success.
        presenter.setLakalaFjzSuccess(retainState, getAppConfig().DogNo, tradeNo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the trade number is saved, not the refund object. onCreate reads it back into
        // selectedTradeNo, and selectedRefund stays null after recreation.
        if (selectedRefund != null) outState.putString("selectedTradeNo", selectedRefund.OutTradeNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 所有问题均以弹窗方式提示。
        if (10 == requestCode) {
            // Request code 10 is the one onRefundItem uses to start the cashier app; replies with
            // other codes are ignored.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    markRefundSuccess(); // 标记当前退款成功，退款信息通过selectedRefund获取。
                    // The success box is shown at once, without waiting for the mark request to
                    // finish.
                    showMessageBox(R.string.pay_refund_success, true, true, 5); // 提示退款成功。
                    break;
                // -2 is treated like a cancel: the failure text is shown, with the reply's
                // "reason" extra added in parentheses when it is present.
                case -2:
                case Activity.RESULT_CANCELED: {
                    String message = getString(R.string.pay_refund_fail);
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String reason = bundle != null ? bundle.getString("reason") : null;
                        if (reason != null) { // 获取失败原因
                            message += "(" + reason + ")";
                            showMessageBox(message, true, true, 5);
                        } else {
                            // REASON没有值，按显示提示。
                            showMessageBox(R.string.pay_refund_fail, true, true, 5);
                        }
                    } else {
                        // 获取不到附加失败原因，按常规显示提示。
                        showMessageBox(R.string.pay_refund_fail, true, true, 5);
                    }
                } break;
                // Any other result code shows the plain failure message.
                default:
                    showMessageBox(R.string.pay_refund_fail, true, true, 5); // 提示退款失败，按显示提示。
                    break;
            }
        }
    }

    private void onCancelRefundItem(int position) {
        // A position at or past the end of refundList is ignored, and no request is made.
        if (refundList.size() <= position) {
            // 保护陷阱。
            return;
        }
        // Cancel and refund both use selectedRefund, so it always holds whichever row was chosen
        // last.
        selectedRefund = ((AppRefund)refundList.get(position));
        cancelRefund();
    }

    protected void onRefundItem(int position) {
        if (refundList.size() <= position) {
            // 保护陷阱。
            return;
        }
        // Stored before the launch so that the success path in onActivityResult can mark this
        // refund.
        selectedRefund = ((AppRefund)refundList.get(position));
        try {
            // 调起拉卡拉收银应用发起退款。
            ComponentName componentName = new ComponentName("com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            // The intent names the cashier app's package and activity explicitly. If that app is
            // absent, startActivityForResult throws ActivityNotFoundException.
            Intent intent = new Intent();
            intent.setComponent(componentName);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            // isScan() on the refund decides which pay_tp and proc_cd values are sent: one pair
            // for scan refunds and another for card refunds.
            if (selectedRefund.isScan()) {
                bundle.putString("pay_tp", "1");
                bundle.putString("proc_cd", "680000");
            } else {
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_cd", "200000");
            }
            bundle.putString("proc_tp", "00");
            // The amount is the string from getTotalFeeString(). The order number is OutTradeNo,
            // the same value later used to mark success.
            bundle.putString("amt", selectedRefund.getTotalFeeString());
            bundle.putString("order_no", selectedRefund.OutTradeNo);
            bundle.putString("appid", getPackageName());
            bundle.putString("time_stamp", PayUtil.getLakalaTimeStamp());
            bundle.putString("order_info", selectedRefund.Remark);
            intent.putExtras(bundle);
            // Request code 10 must match the check in onActivityResult.
            startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {
            // A missing cashier app shows the refund-failed message; any other launch error shows
            // the open-app failure message.
            showMessageBox(R.string.pay_refund_fail, true, true, 5);
        } catch (Exception e) {
            showMessageBox(R.string.refund_openapp_fail, true, true, 5);
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView)findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(RefundLakalaActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // Row callbacks pass only the adapter position, and the activity looks that position up in
        // refundList.
        adapter = new RefundAdapter(RefundLakalaActivity.this, new RefundAdapter.OnRefundListener() {
            @Override
            public void onRefund(int position) {
                onRefundItem(position);
            }

            @Override
            public void onRefundCancel(int position) {
                onCancelRefundItem(position); // 取消退款。
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lakala_fjz);

        readIntent();
        // Restores the trade number written by onSaveInstanceState so a reply from the cashier app
        // can still be marked.
        if (savedInstanceState != null) selectedTradeNo = savedInstanceState.getString("selectedTradeNo");

        // 创建一个空退款列表，初始情况下显示一块空白区域。
        refundList = new ArrayList<>();

        setupToolbar(null);
        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(getString(R.string.refund_title_more));

        modeToggle = (TextView)findViewById(R.id.tv_altname);
        modeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 模式切换。
                editMode = !editMode;
                if (editMode) {
                    modeToggle.setText(getString(R.string.refund_cancel_edit));
                } else {
                    modeToggle.setText(getString(R.string.refund_enter_edit));
                }
                // 取出当前退款列表。
                List copyed = refundList;
                // 覆盖原来的退款列表。
                refundList = new ArrayList();
                // 将原列表的内容倒进新的ArrayList中。
                refundList.addAll(copyed);
                // 退款适配器配置与新数据源，然后事件触发。
                adapter.setEditMode(editMode);
                // refundList now points to a new ArrayList with the same items, so the adapter
                // gets a fresh list object together with the new edit mode.
                adapter.updateDataSource(refundList);
                adapter.notifyDataSetChanged();
            }
        });

        // 初始化Presenter实际执行者对象。
        initPresenter();

        // 初始化直接使用RecyleView。
        initRecyclerView();

        // 初始化下拉刷新框。
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        // Pulling down reloads the list, and onListResult stops the spinner whether the request
        // succeeds or fails.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRefundList();
            }
        });

        // 加载所有退款单。
        swipeRefresh.post(() -> showRefreshAndLoad());
    }

    /**
     * Runs through the refresh layout's post call instead of directly inside onCreate, so the
     * spinner is shown for the first load.
     */
    private void showRefreshAndLoad() {
        swipeRefresh.setRefreshing(true);
        fetchRefundList();
    }
}
