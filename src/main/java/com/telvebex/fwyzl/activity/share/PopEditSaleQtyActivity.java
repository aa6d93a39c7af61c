package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * Dialog for editing a sale quantity; the field starts at oldQty + orderQty. Confirm returns
 * RESULT_OK with old_number (the oldQty passed in) and new_number, both as doubles.
 */
public class PopEditSaleQtyActivity extends BaseDialogActivity {

    private double oldQty;
    private double orderQty;
    private String title;

    private EditText editText;

    public static void actionStartForResult(Context context, String title, double oldQty, double orderQty, int requestCode) {
        Intent intent = new Intent(context, PopEditSaleQtyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("oldQty", oldQty);
        intent.putExtra("orderQty", orderQty);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static double getOldNumber(Intent data) {
        return data.getDoubleExtra("old_number", 0);
    }

    public static double getNewNumber(Intent data) {
        return data.getDoubleExtra("new_number", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_edit_sale_qty);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        oldQty = intent.getDoubleExtra("oldQty", 0);
        orderQty = intent.getDoubleExtra("orderQty", 1);

        editText = (EditText) findViewById(R.id.editText);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnCancel).setOnClickListener(v -> finish());
        findViewById(R.id.btnAddHalf).setOnClickListener(v -> changeBy(0.5));
        findViewById(R.id.btnAddOne).setOnClickListener(v -> changeBy(1));
        findViewById(R.id.btnAddFive).setOnClickListener(v -> changeBy(5));
        findViewById(R.id.btnRemoveHalf).setOnClickListener(v -> changeBy(-0.5));
        findViewById(R.id.btnRemoveOne).setOnClickListener(v -> changeBy(-1));
        findViewById(R.id.btnRemoveFive).setOnClickListener(v -> changeBy(-5));
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double tmp = getNumber();
                // Values over 1000 are refused and the dialog stays open.
                if (tmp > 1000) {
                    showShortToast(getString(R.string.i6_value_too_large, "1000"));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("old_number", oldQty);
                    intent.putExtra("new_number", tmp);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        editText.setText(NumberUtils.getShortString(oldQty + orderQty));
        editText.selectAll();
    }

    /** The decrement buttons stop at 0. */
    private void changeBy(double step) {
        editText.setText(NumberUtils.getShortString(Math.max(0, getNumber() + step)));
    }

    private double getNumber() {
        // Empty or unparseable text yields 0.
        return StringUtils.parseToDouble(editText.getText().toString(), 0);
    }
}
