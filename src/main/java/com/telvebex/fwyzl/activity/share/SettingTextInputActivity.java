/*
 * Collects one plain text value for a setting. The static launcher puts the title, hint and
 * default value into the Intent, and onCreate pulls them out through initIntent before filling the
 * views. Both exits, back press and the toolbar arrow, call saveAndClose, which returns the text
 * that getVal reads on the caller's side.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

public class SettingTextInputActivity extends BaseActivity {

    private String navTitle;
    private String hintText;
    private String defaultVal;

    private TextView tvHint;
    private CusClearEditText editText;

    /**
     * The Context is cast to Activity, so a non-Activity context fails here. The keys must stay in
     * step with initIntent.
     */
    public static void actionStartForResult(Context context, int requestCode, String navTitle, String hintText, String defaultVal) {
        Intent intent = new Intent(context, SettingTextInputActivity.class);
        intent.putExtra("navTitle", navTitle);
        intent.putExtra("hintText", hintText);
        intent.putExtra("defaultVal", defaultVal);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * Returns the "val" extra set by saveAndClose, or null if it is absent.
     */
    public static String getVal(Intent intent) {
        return intent.getStringExtra("val");
    }

    private void initIntent() {
        Intent intent = getIntent();
        navTitle = intent.getStringExtra("navTitle");
        hintText = intent.getStringExtra("hintText");
        defaultVal = intent.getStringExtra("defaultVal");
    }

    /**
     * Back always saves: the text is sent as RESULT_OK before false is returned.
     */
    @Override
    protected boolean isBackAllowed() {
        saveAndClose();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_text_input);
        initIntent();

        tvHint = (TextView) findViewById(R.id.tvHint);
        editText = (CusClearEditText) findViewById(R.id.input_value);

        Toolbar toolbar = setupToolbar(navTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });

        tvHint.setText(hintText);
        // Shows the starting value with the cursor at its end, so the user can edit from there.
        editText.editor().setText(defaultVal);
        editText.setCursorToEnd();
        editText.editor().setFocusable(true);

    }


    private void saveAndClose() {

        // The field's text is returned even when empty or unchanged, always with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("val", editText.editor().getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

}
