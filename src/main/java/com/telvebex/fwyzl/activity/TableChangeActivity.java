/*
 * Moves the order on the current table to another table number, which the user types or picks from
 * PopTableChooseActivity (request 10), in a dialog titled from the "title" extra. OK sends
 * changeTable with the current and new numbers through tableManager. On success the message stays
 * for 2000 ms and the screen then finishes with RESULT_OK. On failure the dialog stays open for
 * another try. Cancel and back return RESULT_CANCELED.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.server.ServerResult;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;
import com.telvebex.fwyzl.activity.share.PopTableChooseActivity;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import telvebex.model.system.Action;

public class TableChangeActivity extends BaseDialogTableManagerActivity {
    private String title;
    private CusClearTitleEditText tableNoEditor;

    private void doChangeTable() {
        showLoading();
        // The new number is sent exactly as typed; an empty field is not caught here and goes to
        // the server as an empty string.
        tableManager.changeTable(retainState, this.getAppConfig().DogNo, this.getAppConfig().DogPwd, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), application.getTableManager().getCurrTableNo(), tableNoEditor.editor().getText().toString());
    }

    private void readTitleFromIntent() {
        title = this.getIntent().getStringExtra("title");
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableChangeActivity.class);
        intent.putExtra("title", title);
        ((android.app.Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isBackAllowed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    @Override
    public void changeTableCallback(boolean success, String error, ServerResult serverResult) {
        // A failure shows the error for 2000 ms and leaves the dialog open; success ends it
        // through the action passed to hideLoading.
        if (!success) {
            this.hideLoading(error, 2000);
        } else {
            this.hideLoading(error, 2000, new Action() {
                public void doAction() {
                    // The action may run off the UI thread, so the result is set and the screen
                    // finished on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for request 10 fills the field, replacing anything typed; the
        // table name is read but discarded.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            PopTableChooseActivity.getTableName(data);
            String tableNo = PopTableChooseActivity.getTableNo(data);
            tableNoEditor.editor().setText(tableNo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_change);
        readTitleFromIntent();
        initTableManager();
        ((TextView)findViewById(R.id.textview_title)).setText(title);
        tableNoEditor = (CusClearTitleEditText)findViewById(R.id.textview_newtable_no);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangeTable();
            }
        });
        findViewById(R.id.button_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 10 here is the one onActivityResult checks for.
                PopTableChooseActivity.actionStartForResult(TableChangeActivity.this, 2, 10, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseTableManager();
    }
}
