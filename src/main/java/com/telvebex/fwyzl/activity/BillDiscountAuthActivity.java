/*
 * Lets a cashier authorize a bill discount in a dialog and returns that cashier's discount limits
 * to the caller. A caller starts it with actionStartForResult and, on RESULT_OK, reads the values
 * back through the static getters. Confirm sends the entered code and password to the presenter.
 * The presenter answers through getCashierInfoCallback, which either shows the error message or
 * packs the cashier's amounts into the result and closes.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import app.pos.mvp.CashierCallback;
import app.pos.mvp.CashierView;
import app.taste.CashierPresenter;

import java.util.List;

/**
 * Gets the presenter's replies through CashierCallback. It uses only the single-cashier lookup.
 */
public class BillDiscountAuthActivity extends BaseDialogActivity implements CashierCallback {

    private CusClearTitleEditText cashierCodeInput;
    private CusClearTitleEditText passwordInput;
    /**
     * Created once in onCreate and released in onDestroy. Both confirm and the callback depend on
     * it being set.
     */
    private CashierView presenter;

    private void releasePresenter() {
        // Guards against onDestroy running when onCreate never reached initPresenter.
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
    }

    private void submitAuth() {
        queryCashierInfo();
    }

    private void queryCashierInfo() {
        // Sends the raw, untrimmed text of both fields, so empty input is still sent and left for
        // the presenter to reject.
        presenter.getCashierInfo(
                retainState,
                getAppConfig().DogNo,
                cashierCodeInput.editor().getText().toString(),
                passwordInput.editor().getText().toString()
        );
    }

    private void initPresenter() {
        // The null check makes repeated calls reuse the existing presenter instead of creating a
        // second one.
        if (presenter == null) {
            presenter = new CashierPresenter(this, this);
        }
    }

    private void readIntentExtras() {
        getIntent();
    }

    public static void actionStartForResult(Context context, int requestCode) {
        // The context is cast to Activity, so callers must pass an Activity, not an application or
        // service context.
        Intent intent = new Intent(context, BillDiscountAuthActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void finishWithCashier(PosCashier cashier) {
        this.putResultExtras(cashier);
        this.finish();
    }

    private void putResultExtras(PosCashier cashier) {
        Intent intent = new Intent();
        this.setResult(Activity.RESULT_OK, intent);
        // The result carries three keys: "discAmt", "spDiscAmt" and "discountAuthId". They must
        // match the static getters below.
        intent.putExtra("discAmt", cashier.getDiscAmt());
        intent.putExtra("spDiscAmt", cashier.SpDiscAmt);
        // The authorizing id is the cashier code as typed, read at finish time, not a value taken
        // from the returned cashier.
        intent.putExtra("discountAuthId", cashierCodeInput.editor().getText().toString());
    }

    public static double getDiscAmt(Intent data) {
        // Returns 0 when the extra is absent, so a missing value reads the same as no discount
        // allowed.
        return data.getDoubleExtra("discAmt", 0);
    }

    public static String getDiscountAuthId(Intent data) {
        return data.getStringExtra("discountAuthId");
    }

    public static double getSpDiscAmt(Intent data) {
        return data.getDoubleExtra("spDiscAmt", 0);
    }

    @Override
    public void getCashierListCallback(boolean isSuccess, String msg, List<PosCashier> cashierList) {
    }

    @Override
    public void getCashierInfoCallback(boolean isSuccess, String msg, PosCashier posCashier) {
        // On failure the dialog stays open with its input intact, so the cashier can correct it
        // and confirm again.
        if (!isSuccess) {
            this.showToastOrMsgBox(msg);
            return;
        }

        final BillDiscountAuthActivity dialog = this;
        // Finishing is posted to the UI thread, so it runs there whichever thread delivers the
        // callback.
        this.runOnUiThread(() -> {
            dialog.finishWithCashier(posCashier);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_discount_auth);

        this.readIntentExtras();

        cashierCodeInput = findViewById(R.id.cashier_code_input);
        passwordInput = findViewById(R.id.password_input);
        passwordInput.setPasswordEnable();

        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuth();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class has torn down.
        this.releasePresenter();
    }
}
