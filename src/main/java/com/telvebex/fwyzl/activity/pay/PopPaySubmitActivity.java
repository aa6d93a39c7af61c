/*
 * Submits the paid order to the server and shows the result in a dialog. onCreate creates a
 * CouponPayPresenter for submission and a FailedCommandPresenter for discards, then calls
 * sendToClient at once. submitToClientCallback keeps the returned flow and shows the message. On
 * success it closes the order list, may play a sound, then either prints the bill or goes home.
 * After a failure, discard sends the kept flow as a failed command; once acknowledged, the stored
 * submit info is removed and the dialog finishes with the flow number. Back is never allowed, so
 * the dialog can only be left through these paths.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.coupon.pay.CouponPayPresenter;
import app.pay.PayFlowManager;
import app.pos.mvp.FailedCommandCallback;
import app.pos.mvp.FailedCommandView;
import app.taste.FailedCommandPresenter;
import app.trade.ActivityBridge;
import app.util2.StringUtils;

import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;
import com.telvebex.fwyzl.model.SendOrderPackFlow;

import pay.mvp.SubmitPresenter;
import pay.mvp.SubmitView;

public class PopPaySubmitActivity extends BaseDialogActivity implements SubmitView, FailedCommandCallback {
    private SubmitPresenter submitPresenter;
    private FailedCommandView failedPresenter;
    private SendOrderPackFlow pendingFlow;
    private Button retryButton;

    private TextView messageView;

    private Button discardButton;
    private ActivityBridge soundPlayer;

    @Override
    protected boolean isBackAllowed() {
        return false;
    }

    /**
     * Puts no extras. getPayInfoFlowNo reads the flow number that finishWithFlowNo places on the
     * result intent.
     */
    public static void actionStartForResult(Context activity, int requestCode) {
        Intent intent = new Intent(activity, PopPaySubmitActivity.class);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    public static String getPayInfoFlowNo(Intent intent) {
        return intent.getStringExtra("payInfoFlowNo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popactivity_pay_submit);

        readIntent();

        soundPlayer = new ActivityBridge(this);

        messageView = (TextView) findViewById(R.id.vt_message);
        retryButton = (Button) findViewById(R.id.btn_retry);
        discardButton = (Button) findViewById(R.id.btn_delete);

        TextView title = (TextView) findViewById(R.id.vt_title);
        title.setText(getString(R.string.print_flow_title));

        retryButton.setOnClickListener(v -> onRetryClick(v));
        discardButton.setOnClickListener(v -> onDiscardClick(v));

        hideKeyboard();

        // Discard stays hidden until a submit result reveals it.
        discardButton.setVisibility(View.INVISIBLE);

        initSubmitPresenter();
        initFailedPresenter();

        // Submission starts without any user action; retry calls the same method.
        sendToClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyFailedPresenter();
        destroySubmitPresenter();

        if (soundPlayer != null) soundPlayer.destroy();
    }

    private void destroyFailedPresenter() {
        if (failedPresenter != null) failedPresenter.onDestroy();
    }

    private void destroySubmitPresenter() {
        if (submitPresenter != null) {
            submitPresenter.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These are the six request codes passed to dispatchPrint. Either result goes home, and a
        // non-OK result first shows a print error.
        if (requestCode == 1001
                || requestCode == 1002
                || requestCode == 1003
                || requestCode == 1006
                || requestCode == 1004
                || requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                FWYZLApplication.navToHomeOnRoot(this);
            } else {
                showToastOrMsgBox(R.string.print_queue_print_error_in_app);
                FWYZLApplication.navToHomeOnRoot(this);
            }
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
    }

    private void initFailedPresenter() {
        if (failedPresenter == null) {
            failedPresenter = new FailedCommandPresenter(this, this);
        }
    }

    private void initSubmitPresenter() {
        if (submitPresenter == null) {
            submitPresenter = new CouponPayPresenter(this, this,
                    application.getDatabase(),
                    getAppConfig());
        }
    }

    private void onRetryClick(View v) {
        sendToClient();
    }

    private void onDiscardClick(View v) {
        discardPendingFlow();
    }

    private void discardPendingFlow() {
        // Does nothing until a submit callback has delivered a flow.
        if (pendingFlow == null) return;

        // The command joins content and client content with '|'. The flow itself is passed as the
        // tag so the callback can recover it, with 1 try.
        sendFailedCommand(pendingFlow.dogNo, String.format("%s|%s", pendingFlow.content, pendingFlow.clientContent), "fwyzl android delete",
                pendingFlow.flowNo, 1, pendingFlow);
    }

    private void finishWithFlowNo(String flowNo) {
        Intent results = new Intent();
        results.putExtra("payInfoFlowNo", flowNo);
        // RESULT_CANCELED is used even after a discard succeeds; the caller receives the flow
        // number in the payInfoFlowNo extra.
        setResult(RESULT_CANCELED, results);
        finish();
    }

    private void sendFailedCommand(String dogNo, String command, String strength, String flowNo, int tries, Object ntag) {
        showLoading();
        failedPresenter.submitFailedCommand(dogNo, command, strength, flowNo, tries, ntag);
    }

    private void sendToClient() {
        showLoading();
        submitPresenter.submitToClient(retainState, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword());
    }

    @Override
    public void submitFailedCommandCallback(boolean success, String message, int ocode, Object ntag) {
        hideLoading();
        // The tag comes back as the SendOrderPackFlow given in discardPendingFlow. On failure a
        // message box appears and the dialog stays open for another attempt.
        if (success) {
            runOnUiThread(() -> onFailedCommandDone(ntag));
        } else {
            runOnUiThread(() -> showMessageBox(message, false, false, 0, 0));
        }
    }

    private void onFailedCommandDone(Object ntag) {
        SendOrderPackFlow flow = (SendOrderPackFlow) ntag;
        removeFlowAndFinish(flow);
    }

    private void removeFlowAndFinish(SendOrderPackFlow flow) {
        // The locally stored submit record is removed by flow number before the result is
        // returned.
        PayFlowManager.getDefaultManager().removeSubmitInfo(application.getDatabase(), flow.flowNo);
        finishWithFlowNo(flow.flowNo);
    }

    @Override
    public void submitToClientCallback(boolean success, String message, String strBill, SendOrderPackFlow flow) {
        hideLoading();
        // pendingFlow is overwritten on every callback, failures included, so discard always uses
        // the latest flow.
        pendingFlow = flow;
        runOnUiThread(() -> showSubmitResult(message, success, strBill));
    }

    private void showSubmitResult(String message, boolean success, String strBill) {
        messageView.setText(message);
        showLongOrShortToast(message);
        // A message containing this fixed text shows discard and stops here, skipping success
        // handling even when success is true.
        if (message.contains("\u4ed8\u6b3e\u91d1\u989d\u4e0e\u5e94\u6536\u91d1\u989d\u4e0d\u7b26")) {
            discardButton.setVisibility(View.VISIBLE);
            return;
        }
        // Success hides both buttons, so the dialog then leaves only through printing or
        // navigation home.
        if (success) {
            retryButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.GONE);

            application.getOrderManager().finishOrderList();

            if (getAppConfig().isKuaiCanMode()) {
                soundPlayer.playTradeSuccessSound();
            }

            // Printing happens only when the local printer is enabled and the bill text is not
            // blank; its outcome arrives in onActivityResult.
            if (getAppConfig().useLocalPrinter() && !StringUtils.isNullOrTrimEmpty(strBill)) {
                dispatchPrint(this, strBill, getAppConfig().getPrtBillCount(), getAppConfig().PrtTailBlankLines, 1001, 1002, 1003, 1006, 1004, 1005);
            } else {
                FWYZLApplication.navToHomeOnRoot(this);
            }
        } else {
            discardButton.setVisibility(View.VISIBLE);
        }
    }
}
