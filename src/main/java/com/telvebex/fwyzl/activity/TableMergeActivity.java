/*
 * Dialog activity that merges the current table into a target table that the user types or picks
 * from a table chooser. onCreate reads the title, initializes the table manager and wires the
 * back, complete and choose buttons. Complete sends the merge request, and the manager reports
 * back through mergeTableCallback, which ends the dialog with RESULT_OK only on success. The table
 * manager set up in onCreate is released in onDestroy.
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

public class TableMergeActivity extends BaseDialogTableManagerActivity {

    private CusClearTitleEditText targetTableInput;
    private String title;

    /**
     * The caller must pass an Activity as context, because of the cast used to start for result;
     * the title extra becomes the dialog heading.
     */
    public static void actionStartForResult(Context context, String title, int requestCode) {

        Intent intent = new Intent(context, TableMergeActivity.class);
        intent.putExtra("title", title);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void readTitleExtra() {

        Intent it = getIntent();

        title = it.getStringExtra("title");
    }

    /**
     * The source is the table currently held by the application's table manager, and the
     * destination is whatever text is in the input, so an empty field is still sent.
     */
    private void requestMerge() {

        showLoading();

        String srcTableNo = application.getTableManager().getCurrTableNo();
        String desTableNo = targetTableInput.editor().getText().toString();

        tableManager.mergeTable(retainState, getAppConfig().DogNo, getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                srcTableNo, desTableNo);
    }


    @Override
    protected boolean isBackAllowed() {

        // Back always ends with RESULT_CANCELED and a non-null empty Intent, so the caller can
        // tell a cancel apart from a success.
        setResult(RESULT_CANCELED, new Intent());

        finish();

        return false;
    }

    @Override
    public void mergeTableCallback(boolean result, final String msg, ServerResult serverResult) {

        // On failure only the message is shown and the dialog stays open, so the user can correct
        // the target and retry.
        if (!result) {

            hideLoading(msg, 2000);
            return;
        }

        // On success the finish is deferred into the Action given to hideLoading and posted to the
        // UI thread, so the caller gets RESULT_OK once the message step has run.
        hideLoading(msg, 2000, new Action() {

            @Override
            public void doAction() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Intent it = new Intent();
                        setResult(RESULT_OK, it);

                        finish();
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 matches the chooser started by the choose-table button; the picked table
        // number overwrites the input.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            PopTableChooseActivity.getTableName(data);
            String tableNo = PopTableChooseActivity.getTableNo(data);

            targetTableInput.editor().setText(tableNo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge_table);

        readTitleExtra();
        initTableManager();

        // 标题
        TextView titleTxt = (TextView) this
                .findViewById(R.id.dialog_common_title);

        titleTxt.setText(title);

        targetTableInput = (CusClearTitleEditText) this.findViewById(R.id.td_table_input);

        // 返回
        this.findViewById(R.id.dialog_common_back_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent it = new Intent();
                        setResult(RESULT_CANCELED, it);

                        finish();
                    }
                });

        // 完成
        this.findViewById(R.id.dialog_common_complete_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        requestMerge();
                    }
                });

        // 选择台号
        this.findViewById(R.id.td_choose_table_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopTableChooseActivity.actionStartForResult(TableMergeActivity.this, 1, 10, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseTableManager();
    }
}
