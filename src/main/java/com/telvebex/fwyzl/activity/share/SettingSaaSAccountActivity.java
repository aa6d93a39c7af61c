/*
 * Lets the user edit an account value and a warehouse value in two text fields, then returns both
 * to the calling activity as a result. The caller starts it with actionStartForResult, which
 * passes a title and both defaults as extras. onCreate reads those extras and fills in the fields.
 * The toolbar navigation and the back check both call returnResult, which sends the current text
 * with RESULT_OK and finishes. The caller then reads the values with getTAccount and getWarehouse.
 * The launch extras and the result extras use different keys: "defaultTAccount" goes in and
 * "tAccount" comes back.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearEditText;

public class SettingSaaSAccountActivity extends BaseActivity {
    private String navTitle;
    private String initialAccount;
    private String initialWarehouse;

    private CusClearEditText accountInput;
    private CusClearEditText warehouseInput;

    /**
     * The context is cast to Activity so it can start for a result, so passing any other kind of
     * Context throws ClassCastException.
     */
    public static void actionStartForResult(Context context, int requestCode, String title, String defaultAccount, String defaultWarehouse) {
        Intent intent = new Intent(context, SettingSaaSAccountActivity.class);
        intent.putExtra("navTitle", title);
        intent.putExtra("defaultTAccount", defaultAccount);
        intent.putExtra("defaultWarehouse", defaultWarehouse);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the result Intent, not the launch Intent, so the key matches the one returnResult
     * writes rather than the "defaultTAccount" launch key.
     */
    public static String getTAccount(Intent intent) {
        return intent.getStringExtra("tAccount");
    }

    public static String getWarehouse(Intent intent) {
        return intent.getStringExtra("warehouse");
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        navTitle = intent.getStringExtra("navTitle");
        initialAccount = intent.getStringExtra("defaultTAccount");
        initialWarehouse = intent.getStringExtra("defaultWarehouse");
    }

    /**
     * Backing out still delivers the fields with RESULT_OK, and false is returned because
     * returnResult has already called finish.
     */
    @Override
    protected boolean isBackAllowed() {
        returnResult();

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_saas_account);

        readIntentExtras();

        setupToolbar(navTitle).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        accountInput = (CusClearEditText) findViewById(R.id.editTAccount);
        accountInput.editor().setText(initialAccount);
        accountInput.setCursorToEnd();
        accountInput.editor().setFocusable(true);

        warehouseInput = (CusClearEditText) findViewById(R.id.editWarehouse);
        warehouseInput.editor().setText(initialWarehouse);
    }

    /**
     * Whatever the fields hold, including empty text, goes back as strings, and no path here
     * returns a cancelled result.
     */
    private void returnResult() {
        Intent inntent = new Intent();
        inntent.putExtra("tAccount", accountInput.editor().getText().toString());
        inntent.putExtra("warehouse", warehouseInput.editor().getText().toString());

        setResult(Activity.RESULT_OK, inntent);
        finish();
    }
}
