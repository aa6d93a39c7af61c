/*
 * Opens the current table by sending its number and the text in the edit field to the table
 * manager's openTable. A server success returns RESULT_OK and closes the screen, and back or
 * cancel return RESULT_CANCELED; otherwise the screen stays open and shows the server or failure
 * message.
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

import cz.msebera.android.httpclient.Header;

public class TableOpenActivity extends BaseActivity {

    private String title;
    private CusClearTitleEditText editText;

    /**
     * The context is cast to Activity to start this screen with requestCode, so callers must pass
     * an Activity.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableOpenActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    /**
     * Back behaves like the cancel button: RESULT_CANCELED is returned with an empty intent and
     * the screen closes.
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
        // The no-title feature is requested before setContentView, because Android rejects window
        // features after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_open);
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
                openTable();
            }
        });
    }

    /**
     * Shows the loading view, then sends the field's text exactly as typed with the current
     * table's number; both handler paths below hide the loading view.
     */
    private void openTable() {
        showLoading(false);

        application.getTableManager().openTable(this, application.getTableManager().getCurrTableInfo().getNo(), editText.editor().getText().toString(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // 解析服务器返回的操作结果
                        ServerResult serverResult = ServerResult.parseResult(responseBody);

                        // On success the server's message is shown for 2000 ms before RESULT_OK is
                        // returned; a server error only shows its message.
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
                        // A network failure shows op_failed and keeps the screen open, so the user
                        // can try again.
                        hideLoading(R.string.op_failed, 2000L);
                    }
                }
        );
    }

}
