/*
 * Moves the table manager's current table to another table number. The user either types the
 * target number or picks a table from PopTableChooseActivity, whose returned tableNo is written
 * into the edit field. Confirm sends the current table's number and the field text to changeTable.
 * Success shows the server message, returns RESULT_OK and finishes, while failure keeps the screen
 * open. Cancel and back both return RESULT_CANCELED with an empty intent.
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

/**
 * <p>修改桌台 Activity</p>
 *
 */
public class TableChangeActivity extends BaseActivity {

    /**
     * Holds the target table number, either typed or filled from the picker, and read as text on
     * confirm.
     */
    private CusClearTitleEditText editText;

    /**
     * Request code for the table picker, matched in onActivityResult.
     */
    private static final int RQ_PopTableChooseActivity = 10;

    /**
     * Title passed by the caller and shown in the header.
     */
    private String title;

    /**
     *
     * @param context       Activity
     * @param title				标题
     * @param requestCode	请求码, 在 onActivityResult 时用以判断请求来源
     */
    public static void actionStartForResult(final Context context,
                                            String title,
                                            final int requestCode) {
        Intent intent = new Intent(context, TableChangeActivity.class);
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
        setContentView(R.layout.activity_table_change);
        initIntent();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        editText = (CusClearTitleEditText) findViewById(R.id.editText);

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
                        changeTable();
                    }
                });

        findViewById(R.id.btnChooseTable).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker's result is delivered to onActivityResult under
                        // RQ_PopTableChooseActivity.
                        PopTableChooseActivity.actionStartForResult(
                                TableChangeActivity.this, 2, RQ_PopTableChooseActivity, false);
                    }
                });
    }

    private void changeTable() {

        showLoading(false);
        // The field text is sent exactly as entered, with no trimming or empty check on this side.
        application.getTableManager().changeTable(
                this,
                application.getTableManager().getCurrTableInfo().getNo(),
                editText.editor().getText().toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ServerResult result = ServerResult.parseResult(responseBody);
                        if (result.isSuccess()) {
                            // The server message is shown and the screen finishes with RESULT_OK
                            // in the same callback.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RQ_PopTableChooseActivity:
                if(resultCode == RESULT_OK){
                    data.getStringExtra("tableName");
                    String tableNo = data.getStringExtra("tableNo");
                    // Overwrites whatever was typed with the picked number; the user can still
                    // edit it before confirming.
                    editText.editor().setText(tableNo);
                }
                break;
        }
    }
}
