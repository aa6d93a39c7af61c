/*
 * Lets the user set a sale quantity by typing or with step buttons of plus and minus 0.5, 1 and 5.
 * The field starts at oldQty plus orderQty. Each button reads the field through getNumber, adjusts
 * the value and writes it back, and confirm checks the upper limit before returning the result.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

import app.util2.StringUtils;

/**
 * Dialog for editing a sale quantity. Confirm returns RESULT_OK with old_number (the oldQty passed
 * in) and new_number, both as doubles. Close finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
public class PopEditSaleQtyActivity extends BaseActivity {

    /**
     * Echoed back unchanged as old_number; it is not the value first shown in the field.
     */
    private double oldQty;
    /**
     * Added to oldQty for the starting value; 1 when the caller passed no orderQty extra.
     */
    private double orderQty;
    private String title;

    private CusClearEditText editText;

    /**
     * Both getters return 0 when the extra is absent.
     */
    public static double getOldNumber(Intent data) {
        return data.getDoubleExtra("old_number", 0);
    }

    public static double getNewNumber(Intent data) {
        return data.getDoubleExtra("new_number", 0);
    }

    /**
     * context must be an Activity, because the cast is needed to start for a result; the result
     * comes back to its onActivityResult with requestCode.
     */
    public static void actionStartForResult(Context context, String title, double oldQty, double orderQty, int requestCode) {
        Intent intent = new Intent(context, PopEditSaleQtyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("oldQty", oldQty);
        intent.putExtra("orderQty", orderQty);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        oldQty = intent.getDoubleExtra("oldQty", 0);
        orderQty = intent.getDoubleExtra("orderQty", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sale_qty);

        initIntent();

        editText = (CusClearEditText) findViewById(R.id.input_value);
        ((android.widget.TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnAddHalf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doubles are written with Java's default formatting, so 2 plus 0.5 shows as "2.5"
                // and 2 plus 1 shows as "3.0".
                editText.editor().setText("" + (getNumber() + 0.5));
            }
        });
        findViewById(R.id.btnAddOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.editor().setText("" + (getNumber() + 1));
            }
        });
        findViewById(R.id.btnAddFive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.editor().setText("" + (getNumber() + 5));
            }
        });
        findViewById(R.id.btnRemoveHalf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results below zero are clamped to 0 so the minus buttons never give a negative
                // quantity; for example, 0.3 minus 0.5 is about -0.2 and becomes 0.
                double tmp = getNumber() - 0.5f;
                if (tmp < 0) {
                    tmp = 0;
                }
                editText.editor().setText("" + tmp);
            }
        });
        findViewById(R.id.btnRemoveOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double tmp = getNumber() - 1;
                if (tmp < 0) {
                    tmp = 0;
                }
                editText.editor().setText("" + tmp);
            }
        });
        findViewById(R.id.btnRemoveFive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double tmp = getNumber() - 5;
                if (tmp < 0) {
                    tmp = 0;
                }
                editText.editor().setText("" + tmp);
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double tmp = getNumber();
                // Values up to and including 1000 are accepted; 1000.5 shows the too-large toast
                // and keeps the dialog open.
                if (tmp > 1000) {
                    showShortToast(R.string.val_too_large);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("old_number", oldQty);
                    intent.putExtra("new_number", tmp);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Example: oldQty 2 and orderQty 1 prefill "3.0"; selectAll lets the first keystroke
        // replace it.
        editText.editor().setText("" + (oldQty + orderQty));
        editText.editor().selectAll();
    }

    public double getNumber() {
        // Empty or unparseable text is read with 0 passed as the fallback, so the buttons then
        // step from 0.
        return StringUtils.parseToDouble(editText.editor().getText().toString(), 0);
    }
}
