/*
 * Shows a confirm box for a given message, returning RESULT_OK to the caller for the right button
 * and RESULT_CANCELED for the left one. The shorter actionStart overloads chain to the
 * six-argument one. They fill in empty strings for the title and button labels, and the
 * two-argument form also passes 0 as the request code.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class ConfirmBoxActivity extends BaseActivity {

    private String message;
    private String leftBtnTitle;
    private String rightBtnTitle;
    private String title;

    private TextView tvMessage;
    private Button btnLeft;
    private Button btnRight;

    public static void actionStart(Context context, String message){
        actionStart(context, message, StringUtil.emptyString(), StringUtil.emptyString(), 0);
    }

    public static void actionStart(Context context, String message, int requestCode){
        actionStart(context, message, StringUtil.emptyString(), StringUtil.emptyString(), requestCode);
    }

    public static void actionStart(Context context, String message, String leftBtnTitle, String rightBtnTitle, int requestCode){
        actionStart(context, StringUtil.emptyString(), message, leftBtnTitle, rightBtnTitle, requestCode);
    }

    /**
     * context must be an Activity because the box is started for a result.
     */
    public static void actionStart(Context context, String title, String message, String leftBtnTitle, String rightBtnTitle, int requestCode){
        Intent intent = new Intent(context, ConfirmBoxActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("leftBtnTitle", leftBtnTitle);
        intent.putExtra("rightBtnTitle", rightBtnTitle);
        intent.putExtra("title", title);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        leftBtnTitle = intent.getStringExtra("leftBtnTitle");
        rightBtnTitle = intent.getStringExtra("rightBtnTitle");
        title = intent.getStringExtra("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_box);

        initIntent();

        // Views are bound after initIntent so the extras are ready when the texts are set. The
        // title is passed through StringUtil.notNullString with the generic message string as the
        // fallback.
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);

        ((TextView) findViewById(R.id.tvTitle)).setText(StringUtil.notNullString(title, getString(R.string.message)));
        tvMessage.setText(message);
        // Empty or missing labels leave the buttons with their text from the layout, so callers
        // can pass empty strings to keep the defaults.
        if (!StringUtil.isEmptyString(leftBtnTitle)) {
            btnLeft.setText(leftBtnTitle);
        }
        if (!StringUtil.isEmptyString(rightBtnTitle)) {
            btnRight.setText(rightBtnTitle);
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftBtnClick();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtnClick();
            }
        });

        hideKeyboard();
    }

    @Override
    protected boolean onBackTap() {
        return false;
    }

    private void leftBtnClick(){
        // An empty Intent is still passed as data, so the caller gets non-null data from either
        // button.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void rightBtnClick(){
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

}
