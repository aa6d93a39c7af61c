/*
 * Single-field input dialog whose text can be typed or filled from CaptureActivity, and which
 * returns that text with the caller's orgVal. actionStartForResult packs the settings into extras,
 * and onCreate reads them back. Scanning starts from the scan button through the camera permission
 * check, or at once when scanFirst is set. Capture results arrive as CaptureEvent posts on
 * EventBus, so the register in onCreate must stay paired with the unregister in onDestroy. confirm
 * is the only place that sets RESULT_OK, reached from the confirm button or after a scan when
 * autoConfirmAfterScan is on.
 */
package com.telvebex.fwyzl.activity.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util2.StringUtils;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.event.CaptureEvent;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PopInputScanActivity extends BaseDialogActivity {

    private CusClearEditText inputField;
    private Button scanButton;
    /**
     * orgVal is never shown, only echoed in the result; maxVal is an optional upper bound kept as
     * text.
     */
    private String title, subTitle, hint, orgVal, displayVal, maxVal;
    private String keyboardType;
    private boolean scanFirst, autoConfirmAfterScan;

    /**
     * Lets CameraPermissionAction reuse the dialog title for the capture screen.
     */
    static String getScanTitle(PopInputScanActivity activity) {
        return activity.title;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        subTitle = intent.getStringExtra("subTitle");
        hint = intent.getStringExtra("hint");
        orgVal = intent.getStringExtra("orgVal");
        displayVal = intent.getStringExtra("displayVal");
        maxVal = intent.getStringExtra("maxVal");
        keyboardType = intent.getStringExtra("keyboardType");
        scanFirst = intent.getBooleanExtra("scanFirst", false);
        autoConfirmAfterScan = intent.getBooleanExtra("autoConfirmAfterScan", false);
    }

    /**
     * Only confirm calls this; cancel just finishes with no result data.
     */
    private void setResultValues() {
        Intent data = new Intent();
        data.putExtra("orgVal", orgVal);
        data.putExtra("val", inputField.editor().getText().toString());
        setResult(RESULT_OK, data);
    }

    private void onScanButtonClick(View view) {
        // The action passed in opens the capture screen with request code 8100 when its doAction
        // runs.
        this.checkPermissionByXX(Manifest.permission.CAMERA, this, new CameraPermissionAction(this));
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    /**
     * Blank input does nothing and keeps the dialog open. With maxVal set, both values are parsed
     * as doubles: maxVal "10" and input "12" gives 12 > 10, so the field is reset to "10", a
     * message shows and no result is set; input "8" passes.
     */
    private void confirm() {
        if (StringUtils.isNullOrTrimEmpty(inputField.editor().getText().toString())) {
            return;
        }

        if (!StringUtils.isNullOrTrimEmpty(maxVal)) {
            double max = StringUtils.parseToDouble(maxVal, 0);
            double cur = StringUtils.parseToDouble(inputField.editor().getText().toString(), 0);
            if (cur > max) {
                inputField.editor().setText(maxVal);
                showToastOrMsgBox(R.string.plsinputvalue);
                return;
            }
        }

        setResultValues();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poup_input_scan);

        readIntentExtras();

        EventBus.getDefault().register(this);

        inputField = findViewById(R.id.inputField);
        scanButton = findViewById(R.id.scanButton);

        if (!StringUtils.isNullOrTrimEmpty(hint)) {
            inputField.editor().setHint(hint);
        }
        scanButton.setOnClickListener(this::onScanButtonClick);
        ((TextView) findViewById(R.id.poptitle)).setText(title);
        ((TextView) findViewById(R.id.popsubtitle)).setText(subTitle);

        findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);
        inputField.editor().setText(displayVal);

        // Only these three keyboardType strings change the input type; any other value or null
        // keeps the layout's type.
        if ("int".equals(keyboardType)) {
            inputField.editor().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("string".equals(keyboardType)) {
            inputField.editor().setInputType(InputType.TYPE_CLASS_TEXT);
        } else if ("numberic".equals(keyboardType)) {
            inputField.editor().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        inputField.requestFocus();
        inputField.editor().selectAll();

        if (scanFirst) {
            CaptureActivity.actionStart(this, title, 8100, StringUtils.emptyString());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);  // 反注册EventBus
        super.onDestroy();
    }

    /**
     * A non-null event.f is finished and cleared before anything else. Blank event.c is ignored,
     * and only events whose d equals the 8100 used for capture write into the field. The cursor
     * then goes to the end, and autoConfirmAfterScan runs confirm with its maxVal check.
     */
    @Subscribe
    public void onEventMainThread(CaptureEvent event) {
        if (event.f != null) {
            event.f.finish();
            event.f = null;
        }

        if (StringUtils.isNullOrTrimEmpty(event.c)) {
            return;
        }
        if (8100 == event.d) {
            inputField.editor().setText(event.c);

            setCursorToEnd();

            if (this.autoConfirmAfterScan) {
                this.confirm();
            }
        }
    }

    /**
     * Collapses the select-all from onCreate into a cursor after the last character.
     */
    public void setCursorToEnd() {
        Editable editable = inputField.editor().getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * context must be an Activity, since it is cast to launch for a result.
     */
    public static void actionStartForResult(Context context, String title, String subTitle, String hint, String orgVal, String displayVal, String maxVal, String keyboardType,
                                            int requestCode, boolean scanFirst, boolean autoConfirmAfterScan) {
        Intent intent = new Intent(context, PopInputScanActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("hint", hint);
        intent.putExtra("orgVal", orgVal);
        intent.putExtra("displayVal", displayVal);
        intent.putExtra("maxVal", maxVal);
        intent.putExtra("keyboardType", keyboardType);
        intent.putExtra("scanFirst", scanFirst);
        intent.putExtra("autoConfirmAfterScan", autoConfirmAfterScan);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getVal(Intent data) {
        return data.getStringExtra("val");
    }
}
