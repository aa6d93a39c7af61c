/*
 * Shows a dialog with two numeric or text fields and returns both entries to the caller.
 * actionStartForResult packs a title into the intent, plus a hint, original value, display value,
 * maximum and keyboard type for each field. onCreate reads these back and sets up the editors. The
 * OK button checks each field against its maximum before returning the original values alongside
 * the edited texts, which callers read with getVal and getVal2.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import app.util2.StringUtils;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

public class PopTwoEditorActivity extends BaseDialogActivity {
    private String title;
    private String hint;
    private String originalValue;
    private String displayValue;
    /**
     * Maximum as text; a blank value turns off the check for the first field.
     */
    private String maxValue;
    /**
     * The values acted on are int, string and numberic; any other value leaves the layout's input
     * type.
     */
    private String keyboardType;

    private CusClearEditText valueEditor;

    private String hint2;
    private String originalValue2;
    private String displayValue2;
    private String maxValue2;
    private String keyboardType2;

    private CusClearEditText valueEditor2;

    // ========================================

    private void readExtras() {
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        originalValue = intent.getStringExtra("orgVal");
        displayValue = intent.getStringExtra("displayVal");
        maxValue = intent.getStringExtra("maxVal");
        keyboardType = intent.getStringExtra("keyboardType");
        
        hint2 = intent.getStringExtra("hint2");
        originalValue2 = intent.getStringExtra("orgVal2");
        displayValue2 = intent.getStringExtra("displayVal2");
        maxValue2 = intent.getStringExtra("maxVal2");
        keyboardType2 = intent.getStringExtra("keyboardType2");
    }

    /**
     * Both edited texts are returned as typed, with no trimming. The original values go back
     * unchanged under their own keys.
     */
    private void setResultValues() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("orgVal", originalValue);
        resultIntent.putExtra("val", valueEditor.editor().getText().toString());
        
        resultIntent.putExtra("orgVal2", originalValue2);
        resultIntent.putExtra("val2", valueEditor2.editor().getText().toString());
        setResult(RESULT_OK, resultIntent);
    }

    // ========================================

    public static void actionStartForResult(Context context, String title, String hint, String orgVal, String displayVal, String maxVal, String keyboardType, 
                String hint2, String orgVal2, String displayVal2, String maxVal2, String keyboardType2, 
                int requestCode) {
        Intent intent = new Intent(context, PopTwoEditorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("orgVal", orgVal);
        intent.putExtra("displayVal", displayVal);
        intent.putExtra("maxVal", maxVal);
        intent.putExtra("keyboardType", keyboardType);
        
        intent.putExtra("hint2", hint2);
        intent.putExtra("orgVal2", orgVal2);
        intent.putExtra("displayVal2", displayVal2);
        intent.putExtra("maxVal2", maxVal2);
        intent.putExtra("keyboardType2", keyboardType2);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the first field's text from the result; getVal2 does the same for the second.
     */
    public static String getVal(Intent intent) {
        return intent.getStringExtra("val");
    }

    public static String getVal2(Intent intent) {
        return intent.getStringExtra("val2");
    }
    
    // ========================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_two_editor);

        readExtras();

        valueEditor = (CusClearEditText) findViewById(R.id.txtVal);
        valueEditor2 = (CusClearEditText) findViewById(R.id.txtVal2);

        // Hints are set only when non-blank, so otherwise the layout's own hint stays.
        if (!StringUtils.isNullOrTrimEmpty(hint)) {
            valueEditor.editor().setHint(hint);
        }
        if (!StringUtils.isNullOrTrimEmpty(hint2)) {
            valueEditor2.editor().setHint(hint2);
        }

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without a result.
                finish();
            }
        });

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the text and the maximum go through parseToDouble with 0 as the fallback.
                // With maximum 100 and input 150, 150 > 100, so the field is reset to 100, a toast
                // shows and the dialog stays open. Input that does not parse counts as 0 and
                // passes any maximum of 0 or more.
                if (!StringUtils.isNullOrTrimEmpty(maxValue)) {
                    double maxV1 = StringUtils.parseToDouble(maxValue, 0);
                    double input = StringUtils.parseToDouble(valueEditor.editor().getText().toString(), 0);
                    if (input > maxV1) {
                        valueEditor.editor().setText(maxValue);
                        showToastOrMsgBox(R.string.max_input);
                        return;
                    }
                }
                // The second field is checked only once the first has passed, so at most one field
                // is reset per tap.
                if (!StringUtils.isNullOrTrimEmpty(maxValue2)) {
                    double maxV2 = StringUtils.parseToDouble(maxValue2, 0);
                    double input2 = StringUtils.parseToDouble(valueEditor2.editor().getText().toString(), 0);
                    if (input2 > maxV2) {
                        valueEditor2.editor().setText(maxValue2);
                        showToastOrMsgBox(R.string.max_input);
                        return;
                    }
                }
                // Only when both checks pass is the result set and the dialog closed.
                setResultValues();

                finish();
            }
        });

        // The display values, not the original values, fill the editors.
        valueEditor.editor().setText(displayValue);
        valueEditor2.editor().setText(displayValue2);

        // int allows digits only, numberic adds a decimal point, and string gives plain text.
        if ("int".equals(keyboardType)) {
            valueEditor.editor().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("string".equals(keyboardType)) {
            valueEditor.editor().setInputType(InputType.TYPE_CLASS_TEXT);
        } else if ("numberic".equals(keyboardType)) {
            valueEditor.editor().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if ("int".equals(keyboardType2)) {
            valueEditor2.editor().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("string".equals(keyboardType2)) {
            valueEditor2.editor().setInputType(InputType.TYPE_CLASS_TEXT);
        } else if ("numberic".equals(keyboardType2)) {
            valueEditor2.editor().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Focus goes to the first field. Selecting all text in both fields lets typing replace the
        // shown value.
        valueEditor.requestFocus();
        valueEditor.editor().selectAll();
        valueEditor2.editor().selectAll();
    }
}
