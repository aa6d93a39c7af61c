/*
 * Collects another account's name and password and asks the server for that cashier's discount
 * limits. On success it returns discAmt, spDiscAmt and the account as discountAuthId, the keys
 * BillDiscountActivity reads in onActivityResult; on failure it shows a toast and stays open for
 * another try. Closing returns no data, so the caller sees RESULT_CANCELED.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.PosCashierHandler;
import com.telvebex.fwyzl.ui.custom.CusClearTitleEditText;
import com.telvebex.fwyzl.ui.share.BaseActivity;

public class BillDiscountAuthActivity extends BaseActivity {
    /**
     * The context must be an Activity, since it is cast to one to start for a result.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, BillDiscountAuthActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);

    }

    private CusClearTitleEditText editAccount;
    private CusClearTitleEditText editPwd;

    private void initIntent() {
        getIntent();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_discount_auth);
        initIntent();

        editAccount = findViewById(R.id.editAccount);
        editPwd = findViewById(R.id.editPwd);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountAuth();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

    }

    private void discountAuth() {
        HttpApiManager httpApiManager = new HttpApiManager();
        final String account = editAccount.editor().getText().toString();
        // Sends the configured dog number along with the typed account and password; the handler
        // runs when the reply arrives.
        httpApiManager.getCashierInfo(this, application.getConfig().getDogNo(), account, editPwd.editor().getText().toString(), new PosCashierHandler() {
            @Override
            public void onSuccess(PosCashier info) {
                Intent intent = new Intent();
                // The Intent passed here is the same object filled below, so its extras reach the
                // caller when finish runs.
                setResult(RESULT_OK, intent);

                intent.putExtra("discAmt", info.getDiscAmt());
                intent.putExtra("spDiscAmt", info.getSpDiscAmt());
                // The account text is read when the request is sent, not when the reply arrives.
                intent.putExtra("discountAuthId", account);
                finish();

            }

            @Override
            public void onFailure(String message) {
                // The screen stays open with the typed fields kept, so the user can retry.
                showShortToast(R.string.discount_get_failed);
            }
        });

    }


}
