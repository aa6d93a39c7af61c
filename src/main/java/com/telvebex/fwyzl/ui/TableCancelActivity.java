/*
 * Asks the user to confirm cancelling the table manager's current table and, on confirm, sends a
 * cancel request with that table's number. onCreate and cancelTable both read the current table,
 * so one must be set before this screen starts. A successful result shows the server message,
 * returns RESULT_OK and finishes. A failed result or network error only shows a message and keeps
 * the screen open, so the user can retry or back out with RESULT_CANCELED.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.ui.share.BaseActivity;

import cz.msebera.android.httpclient.Header;

/**
 * <p>删除/取消桌台 Activity</p>
 *
 */
public class TableCancelActivity extends BaseActivity {

    /**
     * Title text passed in by the caller and shown in the header.
     */
    private String title;

    private TextView tvText;

    /**
     *
     * @param context       Activity
     * @param title				标题
     * @param requestCode	请求码, 在 onActivityResult 时用以判断请求来源
     */
    public static void actionStartForResult(final Context context,
                                            String title,
                                            final int requestCode) {
        Intent intent = new Intent(context, TableCancelActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected boolean onBackTap() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_cancel);
        initIntent();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        tvText = (TextView) findViewById(R.id.tvText);
        // Prompt text built from a string resource, ":", the table's number and name, and " ?".
        tvText.setText(getString(R.string.tb_cancel_confirm) + ":" + application.getTableManager().getCurrTableInfo().getNoAndName() + " ?");

        findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent data = new Intent();
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                });

        findViewById(R.id.btnConfirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelTable();
                    }
                });

    }

    private void cancelTable() {

        // Loading is shown before the request; each callback path hides it with a message shown
        // for 2000 ms.
        showLoading(false);
        application.getTableManager().cancelTable(
                this,
                application.getTableManager().getCurrTableInfo().getNo(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ServerResult result = ServerResult.parseResult(responseBody);
                        if (result.isSuccess()) {
                            // The message is shown and the screen finishes in the same callback.
                            hideLoading(result.getReturnMsg(), 2000);
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            hideLoading(result.getReturnMsg(), 2000);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // A network or HTTP failure shows a generic failure message and leaves the
                        // screen open.
                        hideLoading(R.string.op_failed, 2000);
                    }
                });
    }
}
