/*
 * Shows a small untitled dialog-style screen where the user edits one value, then hands it back to
 * the calling activity. Every actionStartForResult overload ends in the six-argument version,
 * which packs title, orgVal, displayVal and type into the intent. onCreate reads those extras
 * back, fills the edit box and wires the two buttons. On confirm, the result intent carries the
 * unchanged orgVal plus the edited text under "val", which callers read with getVal.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvebex.core.utils.NumberUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

public class PopEditorActivity extends BaseActivity {
    private String title;
    /**
     * Passed through untouched from the launch intent to the result intent, so the caller can tell
     * which value the edit belongs to.
     */
    private String orgVal;
    private String displayVal;
    private String type;

    private CusClearEditText editText;

    /**
     * Turns the float into text with NumberUtil.trancateToString at the given scale before
     * launching, so the edit box only ever receives a string.
     */
    public static void actionStartForResult(Context context, String title, String orgVal, float displayVal, int scale, String type, int requestCode) {
        actionStartForResult(context, title, orgVal, NumberUtil.trancateToString(displayVal, scale), type, requestCode);
    }

    public static void actionStartForResult(Context context, String title, String orgVal, String displayVal, int scale, String type, int requestCode) {
        actionStartForResult(context, title, orgVal, NumberUtil.trancateToString(displayVal, scale), type, requestCode);
    }

    /** The program's callers also pass a hint and a maxVal; this editor shows neither and checks no maximum. */
    public static void actionStartForResult(Context context, String title, String hint, String orgVal, String displayVal, String maxVal, String type, int requestCode) {
        actionStartForResult(context, title, orgVal, displayVal, type, requestCode);
    }

    /**
     * Like the hint overload, this drops maxVal and forwards the rest unchanged.
     */
    public static void actionStartForResult(Context context, String title, String orgVal, String displayVal, String maxVal, String type, int requestCode) {
        actionStartForResult(context, title, orgVal, displayVal, type, requestCode);
    }

    /**
     * Only a result produced by the confirm button carries "val", so call this only when the
     * result code is RESULT_OK.
     */
    public static String getVal(Intent data) {
        return data.getStringExtra("val");
    }

    /**
     * The context must be an Activity, because the cast is needed to call startActivityForResult;
     * any other Context fails with a ClassCastException.
     */
    public static void actionStartForResult(Context context, String title, String orgVal, String displayVal, String type, int requestCode) {
        Intent intent = new Intent(context, PopEditorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("orgVal", orgVal);
        intent.putExtra("displayVal", displayVal);
        intent.putExtra("type", type);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        orgVal = intent.getStringExtra("orgVal");
        displayVal = intent.getStringExtra("displayVal");
        type = intent.getStringExtra("type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_editor);

        initIntent();

        editText = (CusClearEditText) findViewById(R.id.input_value);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no
                // "val".
                finish();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("orgVal", orgVal);
                intent.putExtra("val", editText.editor().getText().toString());

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        editText.editor().setText(displayVal);
        // Any other type, including null, keeps whatever input type the layout declares.
        if ("int".equals(type)) {
            editText.editor().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("string".equals(type)) {
            editText.editor().setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Selecting the prefilled text makes the first keystroke replace it instead of appending
        // to it.
        editText.editor().selectAll();
    }
}
