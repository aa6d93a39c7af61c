/*
 * Merges the current table with another table, whose number the user types into the edit field or
 * fills from PopTableChooseActivity. Both numbers are sent to the table manager's mergeTable. A
 * server success returns RESULT_OK and closes the screen, while back and cancel return
 * RESULT_CANCELED. A failure only shows a message and keeps the screen open.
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
import com.telvebex.fwyzl.ui.custom.CusClearTitleEditText;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.PopTableChooseActivity;

import cz.msebera.android.httpclient.Header;

public class TableMergeActivity extends BaseActivity {

    /**
     * The request code that onActivityResult uses to recognise the table chooser's reply.
     */
    private static final int RQ_PopTableChooseActivity = 10;
    private String title;
    private CusClearTitleEditText editText;

    /**
     * The context is cast to Activity to start this screen for a result, so callers must pass an
     * Activity.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableMergeActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    /**
     * Back behaves like the cancel button: RESULT_CANCELED is returned with an empty intent and
     * the screen finishes.
     */
    @Override
    protected boolean onBackTap() {
        Intent intent = new Intent();

        setResult(Activity.RESULT_CANCELED, intent);

        finish();

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, because Android rejects it
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_change);
        initIntent();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        editText = (CusClearTitleEditText) findViewById(R.id.editText);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                setResult(Activity.RESULT_CANCELED, intent);

                finish();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mergeTable();
            }
        });

        findViewById(R.id.btnChooseTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选择合并的桌台
                PopTableChooseActivity.actionStartForResult(TableMergeActivity.this, 1, RQ_PopTableChooseActivity, false);

            }
        });
    }

    /**
     * Shows the loading view, then sends the current table's number and the edit field's text
     * exactly as typed; the handler below hides the loading view again.
     */
    private void mergeTable() {
        showLoading(false);

        application.getTableManager().mergeTable(this, application.getTableManager().getCurrTableInfo().getNo(), editText.editor().getText().toString(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // 解析服务器返回的操作结果
                        ServerResult serverResult = ServerResult.parseResult(responseBody);

                        // On a server success the return message is shown for 2000 ms, then
                        // RESULT_OK is set and the screen finishes; a server error shows its
                        // message and the screen stays open.
                        if (serverResult.isSuccess()) {

                            hideLoading(serverResult.getReturnMsg(), 2000L);

                            // 返回
                            Intent intent = new Intent();

                            setResult(Activity.RESULT_OK, intent);

                            finish();
                        } else {
                            // 错误信息
                            hideLoading(serverResult.getReturnMsg(), 2000L);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network failure shows op_failed for 2000 ms and leaves the screen open
                        // for another try.
                        hideLoading(R.string.op_failed, 2000L);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理选台的返回
        if (requestCode == RQ_PopTableChooseActivity) {
            // Only RESULT_OK carries a data intent, so a cancelled chooser leaves the field
            // unchanged. The chosen tableNo fills the field, and the user still has to press
            // confirm.
            if (resultCode == RESULT_OK) {
                data.getStringExtra("tableName");
                String tableNo = data.getStringExtra("tableNo");

                editText.editor().setText(tableNo);
            }
        }
    }
}
