/*
 * Lists the locally stored send records for the configured DogNo that did not reach the client,
 * and lets the user delete or resend each one. A list button opens a confirm box that carries the
 * row position. onActivityResult reads that position back, picks the record from submitInfoList
 * and sends a failed command through the presenter, tagged BizId_Delete or BizId_Retry. The
 * presenter callback then either deletes the flow from the database or resends its XML through the
 * table manager, whose own callback marks the flow sent. Each database change is followed by a
 * full reload of the list.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.order.ui.SendFlowAdapter;
import app.pos.mvp.FailedCommandCallback;
import app.pos.mvp.FailedCommandView;
import app.pay.PayFlowManager;
import app.taste.FailedCommandPresenter;
import app.server.PayResponseFields;
import app.server.ServerResult;
import app.util2.DateUtils;
import app.util2.StringUtils;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.SendOrderPackFlow;

import java.util.ArrayList;
import java.util.List;

public class PopSendToClientFailedActivity extends BaseDialogTableManagerActivity implements FailedCommandCallback {
    /**
     * Tags passed through submitCommand so that submitFailedCommandCallback can tell a delete from
     * a retry when the presenter answers.
     */
    private static final int BizId_Delete = 1001;

    private static final int BizId_Retry = 1002;

    /**
     * Request codes for the confirm boxes; onActivityResult matches them to send the confirmed row
     * position to delete or retry.
     */
    private static final int A_DeleteConfirm = 12;

    private static final int A_RetryConfirm = 13;

    /**
     * Rows as last read from the database. Positions shown in the adapter index into this list,
     * and confirm boxes carry those positions.
     */
    private List submitInfoList;
    private SendFlowAdapter adapter;

    private FailedCommandView presenter;

    private SwipeRefreshLayout refreshLayout;

    // ==================================================

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, PopSendToClientFailedActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void readIntent() {
        Intent intent = this.getIntent();
    }

    /**
     * Creates the presenter only once. onCreate calls this before any list action can reach
     * submitCommand, which uses presenter directly.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new FailedCommandPresenter(this, this);
        }
    }

    private void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    // ==================================================

    private void sendToClient(SendOrderPackFlow packInfo) {
        // The loading indicator shown here is hidden in sendPayInfoXmlToClientCallback. A biz_type
        // of 1 is passed as true and any other value as false.
        showLoading();
        this.tableManager.sendPayInfoXmlToClient(packInfo.biz_type == 1, packInfo.dogNo, packInfo.content, packInfo);
    }

    private void retryFlow(SendOrderPackFlow packInfo) {
        // The difference is divided by 1000 and must not be strictly greater than 20 * 60 = 1200.
        // A difference of 1,500,000 gives 1500 and blocks the resend with a toast, while 1,200,000
        // gives 1200 and is allowed.
        long differ = DateUtils.calculateDifference(packInfo.create_time, "yyyy-MM-dd HH:mm:ss", 0);
        long differ_s = differ / 1000;
        if (differ_s > 20 * 60) // 超过20分钟的数据不再允许上传
        {
            showLongOrShortToast(getString(R.string.cannot_send_order_data));
            return;
        }

        // Joins the stored content and the client content with a pipe, so A and B become A|B. This
        // string goes into the orderNo slot of submitCommand, and the flow number serves as the
        // log number.
        String newContent = String.format("%s|%s", packInfo.content, packInfo.clientContent);
        String logKey = "fwyzl android retry";
        submitCommand(packInfo.dogNo, newContent, logKey, packInfo.flowNo, BizId_Retry, packInfo);
    }

    private void submitDelete(SendOrderPackFlow packInfo) {
        // Same packing as retryFlow, but under a delete log key and BizId_Delete. Unlike a retry,
        // a delete is not blocked by the record's age.
        String newContent = String.format("%s|%s", packInfo.content, packInfo.clientContent);
        String logKey = "fwyzl android delete";
        submitCommand(packInfo.dogNo, newContent, logKey, packInfo.flowNo, BizId_Delete, packInfo);
    }

    private void refreshList() {
        refreshLayout.setRefreshing(true);
        reloadSubmitInfo();
    }

    /**
     * Replaces the list with a fresh database query for the configured DogNo instead of editing it
     * in place, stops the pull spinner and hands the new list to the adapter.
     */
    private void reloadSubmitInfo() {
        submitInfoList = PayFlowManager.getDefaultManager().getAllSubmitInfoList(this.application.getDatabase(), this.getAppConfig().DogNo);
        refreshLayout.setRefreshing(false);
        adapter.updateDataSource(submitInfoList);
        adapter.notifyDataSetChanged();
    }

    private void deleteFlow(SendOrderPackFlow flow) {
        // The pay flow is flagged deleted before its submit record is removed, then the list is
        // reloaded so the row disappears.
        PayFlowManager.getDefaultManager().updatePayFlowDeleted(this.application.getDatabase(), flow.flowNo);
        PayFlowManager.getDefaultManager().removeSubmitInfo(this.application.getDatabase(), flow.flowNo);
        reloadSubmitInfo();
    }

    private void markSentToClient(SendOrderPackFlow flow) {
        // Flags the pay flow as sent to the client, drops its submit record, reloads, and only
        // then shows the success message.
        PayFlowManager.getDefaultManager().updatePayFlowSendToClient(this.application.getDatabase(), flow.flowNo);
        PayFlowManager.getDefaultManager().removeSubmitInfo(this.application.getDatabase(), flow.flowNo);
        reloadSubmitInfo();
        showMessageBox(R.string.send_to_client_success, true, true, 5);
    }

    /**
     * Closing works only once every record has been deleted or resent; otherwise the user is told
     * to clear old data. The result is RESULT_CANCELED even on this normal close.
     */
    private void finishIfNoneLeft() {
        if (submitInfoList.isEmpty()) {
            this.setResult(RESULT_CANCELED, new Intent());
            this.finish();
        } else {
            showLongToast(R.string.please_delete_old_data);
        }
    }

    private void submitCommand(String dogNo, String orderNo, String logKey, String logNo, int bizId, Object obj) {
        // Shows loading before the presenter call; submitFailedCommandCallback hides it whatever
        // the outcome.
        showLoading();
        presenter.submitFailedCommand(dogNo, orderNo, logKey, logNo, bizId, obj);
    }

    /*
     * @description 提交失败命令回调
     */
    @Override
    public void submitFailedCommandCallback(boolean isOk, String msg, int bizId, Object obj) {
        hideLoading();
        // On failure the loading indicator is hidden and msg is shown. The record stays in the
        // list.
        if (!isOk) {
            PopSendToClientFailedActivity.this.runOnUiThread(() -> showMessageBox(msg, false, false, 0, 0));
            return;
        }
        // Success handling goes through runOnUiThread because onCommandResult reloads the list and
        // updates views.
        if (isOk) {
            PopSendToClientFailedActivity.this.runOnUiThread(() -> onCommandResult(bizId, obj));
        }
    }

    private void onCommandResult(int bizId, Object obj) {
        // obj is cast back to SendOrderPackFlow, the type this class hands to submitCommand. A
        // confirmed delete is applied locally, and a confirmed retry goes on to resend the XML.
        // Any other bizId is ignored.
        if (bizId == BizId_Delete) {
            deleteFlow((SendOrderPackFlow) obj);
        } else if (bizId == BizId_Retry) {
            sendToClient((SendOrderPackFlow) obj);
        }
    }

    /*
     * @description 上传XML到客户端
     */
    @Override
    public void sendPayInfoXmlToClientCallback(boolean isOk, String msg, Object obj, ServerResult serverResult, PayResponseFields fieldInfo) {
        // On failure a message box is shown and the record stays listed. On success the flow is
        // marked sent on the UI thread.
        hideLoading();
        if (!isOk) {
            showMessageBox(msg, false, false, 0, 0);
            return;
        }
        SendOrderPackFlow flow = (SendOrderPackFlow) obj;
        PopSendToClientFailedActivity.this.runOnUiThread(() -> markSentToClient(flow));
    }

    // ======================================

    /*
     * @description 页面生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_send_to_client_failed);
        layoutDialog((ViewGroup) findViewById(R.id.base_content), 0.9f, 0.8f, true);
        readIntent();

        initTableManager();
        // The table manager and presenter exist before any list button or refresh can call
        // sendToClient or submitCommand.
        ensurePresenter();

        submitInfoList = new ArrayList<>();
        ListView listView = (ListView) findViewById(R.id.listFlow);
        adapter = new SendFlowAdapter(this, new SendFlowAdapter.SendFlowListener() {

            @Override
            public void onItemDel(int pos) {
                // The row position travels as the confirm box's extra info string and comes back
                // in onActivityResult.
                showConfirm(R.string.prompt_delete_order, A_DeleteConfirm, "" + pos);
            }

            // 再试一下
            @Override
            public void onItemSend(int pos) {
                showConfirm(getString(R.string.send_two_row), getString(R.string.must_send_order_again), getString(com.sunmi.paylib.R.string.cancel), getString(R.string.go_go_go), "" + pos, A_RetryConfirm);
            }
        });

        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIfNoneLeft();
            }
        });

        // The first refresh is posted so that it runs after the layout is attached, letting the
        // spinner show while the list loads.
        refreshLayout.post(() -> refreshOnStart());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter and table manager are released after the base teardown.
        releasePresenter();
        releaseTableManager();
    }

    private void refreshOnStart() {
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extra info is the row position as text. parseToInt falls back to 0 when it cannot parse
        // it, which selects the first row. The isEmpty checks skip the action when the list has no
        // rows.
        if (requestCode == A_DeleteConfirm) {
            if (resultCode == Activity.RESULT_OK) {
                String v = ConfirmBoxActivity.getExtInfo(data);
                if (!submitInfoList.isEmpty()) {
                    SendOrderPackFlow packInfo = (SendOrderPackFlow) submitInfoList.get(StringUtils.parseToInt(v, 0));
                    // Re-reads the record from the database by dogNo and flowNo so that the delete
                    // uses the stored values. If the record is no longer found, the listed copy is
                    // used instead.
                    SendOrderPackFlow validInfo = PayFlowManager.getDefaultManager().getOneSubmitInfo(this.application.getDatabase(), packInfo.dogNo, packInfo.flowNo);
                    if (validInfo != null) {
                        submitDelete(validInfo);
                    } else {
                        submitDelete(packInfo);
                    }
                }
            }
        } else if (requestCode == A_RetryConfirm) {
            if (resultCode == Activity.RESULT_OK) {
                String v = ConfirmBoxActivity.getExtInfo(data);
                if (!submitInfoList.isEmpty()) {
                    // A retry uses the listed copy directly and is then subject to the 20-minute
                    // check in retryFlow.
                    retryFlow((SendOrderPackFlow) submitInfoList.get(StringUtils.parseToInt(v, 0)));
                }
            }
        }
    }

    @Override
    protected boolean isBackAllowed() {
        // Reports back as not allowed to the base class, which leaves btnBack and finishIfNoneLeft
        // as the closing path.
        return false;
    }
}
