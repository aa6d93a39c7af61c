/*
 * Asks for an account and password, checks them through PosApi against the configured DogNo, and
 * on success returns the cashier to the caller as a JSON string in the "PosCashier" extra. The
 * heading comes from the "title" extra set by actionStartForResult. The close button finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telvebex.core.model.Cashier;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.api.PosApi;
import com.telvebex.fwyzl.api.callback.CashierCallback;
import com.telvebex.fwyzl.ui.custom.CusClearTitleEditText;

public class AuthActivity extends BaseActivity {

    private String title;
    private CusClearTitleEditText accountEdit;
    private CusClearTitleEditText passwordEdit;

    /**
     * The context must be an Activity because of the cast. reqCode comes back with the result in
     * that Activity's onActivityResult.
     */
    public static void actionStartForResult(Context context, String title, int reqCode) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    private void loadTitle() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        loadTitle();

        accountEdit = (CusClearTitleEditText) findViewById(R.id.editAccount);
        passwordEdit = (CusClearTitleEditText) findViewById(R.id.editPwd);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuth();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitAuth() {
        PosApi api = new PosApi();
        // Both fields are read when the button is pressed and sent as typed, even if empty. The
        // callback decides whether the screen closes.
        api.getCashierInfo(this, httpClient, appData.getConfig().getDogNo(), accountEdit.editor().getText().toString(), passwordEdit.editor().getText().toString(), new CashierCallback() {
            @Override
            public void onSuccess(Cashier cashier) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                intent.putExtra("PosCashier", JSON.toJSONString(cashier));
                finish();
            }

            @Override
            public void onFailure(String error) {
                // The screen stays open so the user can try again. The error text is ignored, and
                // only auth_failed is shown.
                showShortToast(R.string.auth_failed);
            }
        });
    }
}
