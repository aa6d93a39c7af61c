/*
 * Stepper dialog that changes a number by one between minVal and maxVal. It returns the displayed
 * text plus the caller's extInfo unchanged. The TextView is the only holder of the current value:
 * each button parses it, steps, range-checks and writes it back, then refreshButtons re-derives
 * the button states from the same text. Missing double extras default to 0, so omitting both
 * bounds leaves 0 as the only allowed value.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import app.util2.NumberUtils;
import app.util2.StringUtils;

public class PopNumbericEditorActivity extends BaseDialogActivity {

    private Button increaseButton, decreaseButton;
    private TextView valueView;
    private String title, content, subContent, confirmTitle;
    private double displayVal, maxVal, minVal;
    /**
     * Opaque caller value, never read here, only returned in the result.
     */
    private String extInfo;

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        subContent = intent.getStringExtra("subContent");
        displayVal = intent.getDoubleExtra("displayVal", 0);
        maxVal = intent.getDoubleExtra("maxVal", 0);
        minVal = intent.getDoubleExtra("minVal", 0);
        extInfo = intent.getStringExtra("extInfo");
        confirmTitle = intent.getStringExtra("confirmTitle");
    }

    /**
     * The value goes back as the display string from NumberUtils.getShortString, not as a double,
     * so callers parse "val" themselves.
     */
    private void setResultValues() {
        Intent data = new Intent();
        data.putExtra("val", valueView.getText().toString());
        data.putExtra("extInfo", extInfo);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poup_numberic_editor);

        readIntentExtras();

        increaseButton = findViewById(R.id.btnIncrease);
        decreaseButton = findViewById(R.id.btnDecrease);

        ((TextView)findViewById(R.id.poptitle)).setText(title);
        ((TextView)findViewById(R.id.txtContent)).setText(content);

        // A blank subContent hides its view rather than showing empty text.
        if (StringUtils.isNullOrTrimEmpty(subContent)) {
            findViewById(R.id.txtSubContent).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtSubContent)).setText(subContent);
        }

        // Without confirmTitle the layout's own button label stays.
        if (!StringUtils.isNullOrTrimEmpty(confirmTitle)) {
            ((Button)findViewById(R.id.btnConfirm)).setText(confirmTitle);
        }

        valueView = findViewById(R.id.txtValue);
        valueView.setText(NumberUtils.getShortString(displayVal));

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The step is applied only if the new value lies inside [minVal, maxVal]. With min 0, max
        // 3 and 2.5 shown, increase gives 3.5 and is rejected, while decrease gives 1.5 and is
        // accepted.
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double val = StringUtils.parseToDouble(valueView.getText().toString(), 0);
                val += 1;
                if (!(val >= PopNumbericEditorActivity.this.minVal && val <= PopNumbericEditorActivity.this.maxVal)) {
                    return;
                }

                valueView.setText(NumberUtils.getShortString(val));
                PopNumbericEditorActivity.this.refreshButtons();
            }
        });

        // Mirrors the increase handler with a step of -1 and the same inclusive range check, so
        // reaching minVal exactly is allowed.
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double val = StringUtils.parseToDouble(valueView.getText().toString(),0);
                val -= 1;

                if (!(val >= PopNumbericEditorActivity.this.minVal && val <= PopNumbericEditorActivity.this.maxVal)) {
                    return;
                }

                valueView.setText(NumberUtils.getShortString(val));
                PopNumbericEditorActivity.this.refreshButtons();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopNumbericEditorActivity.this.setResultValues();
                finish();
            }
        });

        // Runs once after setup so the buttons match the starting value before any tap.
        this.refreshButtons();
    }

    /**
     * With min 0 and max 3, a value of 3 disables increase and enables decrease, and a value of 0
     * disables and grays decrease. Only the decrease button's text color changes; the increase
     * button just toggles enabled.
     */
    private void refreshButtons() {
        double val = StringUtils.parseToDouble(valueView.getText().toString(), 0);

        if (val >= maxVal) {
            increaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
        }

        if (val <= minVal) {
            decreaseButton.setEnabled(false);
            decreaseButton.setTextColor(getResources().getColor(R.color.border_gray));
        } else {
            decreaseButton.setEnabled(true);
            decreaseButton.setTextColor(getResources().getColor(R.color.border_blue));
        }
    }

    /**
     * context must be an Activity; displayVal, maxVal and minVal travel as double extras.
     */
    public static void actionStartForResult(Context context, String title, String content, String subContent, String confirmTitle, double displayVal, double maxVal, double minVal,
                                            int requestCode, String extInfo) {
        Intent intent = new Intent(context, PopNumbericEditorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("subContent", subContent);
        intent.putExtra("displayVal", displayVal);
        intent.putExtra("maxVal", maxVal);
        intent.putExtra("minVal", minVal);
        intent.putExtra("extInfo", extInfo);
        intent.putExtra("confirmTitle", confirmTitle);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the extInfo given at launch, echoed by setResultValues.
     */
    public static String getExtInfo(Intent data) {
        return data.getStringExtra("extInfo");
    }

    public static String getVal(Intent data) {
        return data.getStringExtra("val");
    }
}
