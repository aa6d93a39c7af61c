/*
 * Asks the user to confirm cancelling the current table, shown in a dialog whose title comes from
 * the "title" extra. OK sends cancelTable for the current table number through tableManager. On
 * success the result message stays for 2000 ms and the screen then finishes with RESULT_OK. On
 * failure the error is shown and the dialog stays open. Cancel and back finish with
 * RESULT_CANCELED.
 */
package com.telvebex.fwyzl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.server.ServerResult;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogTableManagerActivity;

import java.util.Locale;

import telvebex.model.system.Action;

public class TableCancelActivity extends BaseDialogTableManagerActivity {
    private String titleText;

    /**
     * The table number comes from the application's table manager at click time, not from an
     * extra.
     */
    private void doCancelTable() {
        showLoading();
        tableManager.cancelTable(retainState, this.getAppConfig().DogNo, this.getAppConfig().DogPwd, getFWYZLApplication().getLoginUser().getAccount(), getFWYZLApplication().getLoginUser().getPassword(), application.getTableManager().getCurrTableNo());
    }

    private void readTitleFromIntent() {
        titleText = this.getIntent().getStringExtra("title");
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {
        Intent intent = new Intent(context, TableCancelActivity.class);
        intent.putExtra("title", title);
        ((android.app.Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isBackAllowed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    /**
     * Either way the loading view shows the message for 2000 ms; only success adds the action that
     * ends the screen.
     */
    @Override
    public void cancelTableCallback(boolean success, String error, ServerResult serverResult) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_cancel);
        readTitleFromIntent();
        initTableManager();
        ((TextView)findViewById(R.id.textview_title)).setText(titleText);
        ((TextView)findViewById(R.id.textview_tableno)).setText(String.format(Locale.CHINA, "%s:%s ?", this.getString(R.string.msg_tip_cancel_table), application.getTableManager().getCurrTableNoAndName()));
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
                doCancelTable();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseTableManager();
    }
}
