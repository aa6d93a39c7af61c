/*
 * Lets the user change the current table's custNumber value and send it to the server. onCreate
 * fills the editor from getCurrTableInfo().getCustNumber() and selects all of it so typing
 * replaces it. Confirm calls editTable, which posts the table number and the text and finishes
 * with RESULT_OK on success. Cancel and back finish with RESULT_CANCELED, while a refused or
 * failed request keeps the screen open.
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

public class TableEditActivity extends BaseActivity {

    private String title;
    private CusClearTitleEditText editText;


    /**
     * context must be an Activity for the cast to work; requestCode comes back in the caller's
     * onActivityResult with the result.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableEditActivity.class);
        intent.putExtra("title", title);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected boolean onBackTap() {
        Intent i1 = new Intent();
        setResult(RESULT_CANCELED, i1);
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_open);
        initIntent();
        ((TextView)findViewById(R.id.tvTitle)).setText(title);
        editText = (CusClearTitleEditText)findViewById(R.id.editText);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent();
                setResult(RESULT_CANCELED, i1);
                finish();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTable();
            }
        });

        editText.editor().setText(application.getTableManager().getCurrTableInfo().getCustNumber());
        // Selecting all the text lets the user overwrite the current value simply by typing.
        editText.editor().selectAll();
    }


    private void editTable() {
        showLoading(false);
        // Sends the editor's text as it stands, with no check, so an empty field goes out as an
        // empty string.
        application.getTableManager().editTable(this,
                application.getTableManager().getCurrTableInfo().getNo(),
                editText.editor().getText().toString(),
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {

                ServerResult result = ServerResult.parseResult(rawJsonResponse);
                // Only a successful ServerResult closes the screen; otherwise the returned message
                // is shown and the user can edit and retry.
                if (result.isSuccess()) {
                    hideLoading(result.getReturnMsg(), 2000);
                    Intent i1 = new Intent();
                    setResult(Activity.RESULT_OK, i1);
                    finish();

                } else {
                    hideLoading(result.getReturnMsg(), 2000);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
                // Network or HTTP failures show op_failed and leave the screen open for another
                // try.
                hideLoading(R.string.op_failed, 2000);
            }
        });
    }


}
