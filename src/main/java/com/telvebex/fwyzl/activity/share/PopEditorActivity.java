package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import app.util2.StringUtils;

/**
 * A one-field editor opened for a result. It returns the edited text as "val" plus the caller's
 * orgVal. A value above maxVal, when one is given, is refused.
 */
public class PopEditorActivity extends BaseDialogActivity {
    private String title;
    private String orgVal;
    private String displayVal;
    private String maxVal;
    private String type;

    private EditText editText;

    public static void actionStartForResult(Context context, String title, String orgVal, String displayVal, String maxVal, String type, int requestCode) {
        actionStartForResult(context, title, null, orgVal, displayVal, maxVal, type, requestCode);
    }

    /** hint is shown in the empty field. */
    public static void actionStartForResult(Context context, String title, String hint, String orgVal, String displayVal, String maxVal, String type, int requestCode) {
        Intent intent = new Intent(context, PopEditorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("orgVal", orgVal);
        intent.putExtra("displayVal", displayVal);
        intent.putExtra("maxVal", maxVal);
        intent.putExtra("type", type);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getVal(Intent data) {
        return data.getStringExtra("val");
    }

    private void initIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        orgVal = intent.getStringExtra("orgVal");
        displayVal = intent.getStringExtra("displayVal");
        maxVal = intent.getStringExtra("maxVal");
        type = intent.getStringExtra("type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_editor);

        initIntent();

        editText = (EditText) findViewById(R.id.editText);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = editText.getText().toString();
                if (!StringUtils.isNullOrTrimEmpty(maxVal) && StringUtils.parseToDouble(val, 0) > StringUtils.parseToDouble(maxVal, 0)) {
                    showShortToast(getString(R.string.i6_value_too_large, maxVal));
                    return;
                }
                Intent intent = new Intent();
                // orgVal is echoed back unchanged so the caller can tell which value was edited.
                intent.putExtra("orgVal", orgVal);
                intent.putExtra("val", val);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        editText.setHint(getIntent().getStringExtra("hint"));
        editText.setText(displayVal);
        // "int" takes whole numbers, "numberic" decimals and "string" any text; other types keep
        // the layout's own input type.
        if ("int".equals(type)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("numberic".equals(type)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if ("string".equals(type)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Selecting the pre-filled value lets the first keystroke replace it.
        editText.selectAll();
    }
}
