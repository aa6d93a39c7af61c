/*
 * Dialog with four text inputs (quantity, amount, days, remark) that are prefilled from extras and
 * returned as typed on confirm. actionStartForResult and the static getters share the edt* keys in
 * both directions, so a key renamed in one place must be renamed in the other. No value is
 * validated or parsed here; the caller gets exactly the text in each field.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util2.StringUtils;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

public class PopJcCreateFlowActivity extends BaseDialogActivity {

    private CusClearEditText qtyInput, amtInput, daysInput, remarkInput;
    private String initialQty, initialAmt, initialDays, initialRemark;

    private void readIntentExtras() {
        Intent intent = getIntent();
        initialQty = intent.getStringExtra("edtQty");
        initialAmt = intent.getStringExtra("edtAmt");
        initialDays = intent.getStringExtra("edtDays");
        initialRemark =  intent.getStringExtra("edtRemark");
    }

    /**
     * Every field is put into the result even when empty, so callers may receive empty strings
     * rather than missing extras.
     */
    private void setResultData() {
        Intent data = new Intent();
        data.putExtra("edtQty", qtyInput.editor().getText().toString());
        data.putExtra("edtAmt", amtInput.editor().getText().toString());
        data.putExtra("edtDays", daysInput.editor().getText().toString());
        data.putExtra("edtRemark", remarkInput.editor().getText().toString());
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poup_jccreateflow);

        readIntentExtras();

        qtyInput = findViewById(R.id.edtQty);
        amtInput = findViewById(R.id.edtAmt);
        daysInput = findViewById(R.id.edtDays);
        remarkInput = findViewById(R.id.edtRemark);

        // Blank or null initial values are skipped, leaving whatever text the layout defines; "  "
        // for days, for example, never reaches the field.
        if (!StringUtils.isNullOrTrimEmpty(initialQty)) { qtyInput.editor().setText(initialQty); }
        if (!StringUtils.isNullOrTrimEmpty(initialAmt)) { amtInput.editor().setText(initialAmt); }
        if (!StringUtils.isNullOrTrimEmpty(initialDays)) { daysInput.editor().setText(initialDays); }
        if (!StringUtils.isNullOrTrimEmpty(initialRemark)) { remarkInput.editor().setText(initialRemark); }

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Confirm always succeeds; cancel finishes without setting a result, so the caller sees a
        // canceled result.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
                finish();
            }
        });

        // Focus starts on quantity with its text selected so typing replaces it.
        qtyInput.requestFocus();
        qtyInput.editor().selectAll();
    }

    /**
     * context must be an Activity because it is cast to launch for a result.
     */
    public static void actionStartForResult(Context context, String qty, String amt, String days, String remark, int requestCode) {
        Intent intent = new Intent(context, PopJcCreateFlowActivity.class);
        intent.putExtra("edtQty", qty);
        intent.putExtra("edtAmt", amt);
        intent.putExtra("edtDays", days);
        intent.putExtra("edtRemark", remark);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Each getter reads the field text written by setResultData under the same key.
     */
    public static String getQty(Intent data) { return data.getStringExtra("edtQty"); }
    public static String getAmt(Intent data) {
        return data.getStringExtra("edtAmt");
    }
    public static String getDays(Intent data) {
        return data.getStringExtra("edtDays");
    }
    public static String getRemark(Intent data) {
        return data.getStringExtra("edtRemark");
    }
}
