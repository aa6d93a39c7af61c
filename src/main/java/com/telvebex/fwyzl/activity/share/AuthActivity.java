/*
 * Asks for a cashier code and password, looks the cashier up through a presenter and returns the
 * cashier found to the caller as a JSON extra. actionStartForResult passes the dialog title.
 * onCreate shows that title, wires the submit and cancel buttons and creates the presenter, which
 * reports back through getCashierInfoCallback. On success the cashier is serialized into the
 * result and the activity finishes; on failure the error is shown and the dialog stays open for
 * another try. getPosCashier parses that extra on the caller's side.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusClearTitleEditText;

import app.pos.mvp.CashierCallback;
import app.pos.mvp.CashierView;
import app.taste.CashierPresenter;
import app.util2.JsonParser;

import java.util.List;

public class AuthActivity extends BaseDialogActivity implements CashierCallback {
    private CusClearTitleEditText cashierCodeInput,passwordInput;
    /**
     * Created in onCreate and released in onDestroy; submit relies on it already existing.
     */
    private CashierView cashierPresenter;
    private String title;

    private void submit(){
        requestCashierInfo();
    }

    private void releasePresenter()
    {
        if (cashierPresenter != null){
            cashierPresenter.onDestroy();
        }
    }

    private void requestCashierInfo(){
        // Sends both inputs exactly as typed, with retainState and the configured DogNo passed
        // through unchanged.
        cashierPresenter.getCashierInfo(retainState,getAppConfig().DogNo,
                cashierCodeInput.editor().getText().toString(),passwordInput.editor().getText().toString());
    }

    private void createPresenter()
    {
        // The null check keeps a repeated call from replacing an existing presenter.
        if (cashierPresenter == null){
            cashierPresenter = new CashierPresenter(this, this);
        }
    }

    private void readTitle(){
        title = getIntent().getStringExtra("title");
    }

    public static void actionStartForResult(Context context,String title,
                                            int requestCode) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra("title",title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void returnCashier(PosCashier posCashier) {
        setCashierResult(posCashier);
        finish();
    }

    private void setCashierResult(PosCashier posCashier) {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        // The cashier is stored as JSON under "PosCashier", the key that getPosCashier reads back.
        intent.putExtra("PosCashier", JsonParser.defaultInstance().toJson(posCashier));
    }

    public static PosCashier getPosCashier(Intent intent){
        // Reverses setCashierResult; pass the data intent of a RESULT_OK result from this
        // activity.
        return JsonParser.defaultInstance().fromJson(intent.getStringExtra("PosCashier"),PosCashier.class);
    }

    @Override
    public void getCashierListCallback(boolean isSuccessCode, String message, List<PosCashier> posCashiers) {

    }

    @Override
    public void getCashierInfoCallback(boolean isSuccessCode, String errorMessage, PosCashier posCashier) {
        if(!isSuccessCode){
            showToastOrMsgBox(errorMessage);
            return;
        }
        // Setting the result and finishing are posted to the UI thread, whatever thread the
        // presenter calls back on.
        runOnUiThread(()->{
            returnCashier(posCashier);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_passcode);
        readTitle();
        cashierCodeInput = (CusClearTitleEditText) findViewById(R.id.edit_cashier_code);
        passwordInput = (CusClearTitleEditText) findViewById(R.id.edit_pwd);
        ((TextView)findViewById(R.id.text_passcode_title)).setText(title);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without setting a result, so the caller receives the default
                // canceled result.
                finish();
            }
        });
        createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }
}
