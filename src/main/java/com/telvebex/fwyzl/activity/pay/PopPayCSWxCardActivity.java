/*
 * Shows a card payment dialog for a card number passed in the launching intent, submits one card
 * payment for PayFlowManager's unpaid amount through CardPayPresenter, and reports back to the
 * caller with RESULT_OK. onCreate must read the card number and create the presenter before the
 * confirm button can reach payByCard. The paying flag blocks repeat submits, and closable blocks
 * the cancel button while a request is pending; payByCardCallback, the only CardPayView callback
 * here with a body, clears both. On success the dialog switches to a paid state in which the
 * confirm button closes it. It also calls startCountdown with 5, CountdownTextUpdater to relabel
 * the button and TimeoutAction to finish with RESULT_OK.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.pay.PayFlowManager;

import app.pay2.PayUtil;

import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.YccyPayResponse;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import app.cardpay.CardPayPresenter;
import app.cardpay.CardPayView;

import java.util.List;
import java.util.Locale;

import app.util2.StringUtils;

public class PopPayCSWxCardActivity
    extends BaseDialogActivity
    implements CardPayView
{
    TextView cardNoText;
    Button cancelButton;
    TextView amountText;
    /**
     * Package-private so CountdownTextUpdater can rewrite its text; startPayCountdown replaces its
     * click handler, so it pays before success and closes after.
     */
    Button confirmButton;
    /**
     * Read from the "cardNo" extra in onCreate; it is null if the caller did not put that extra.
     */
    private String cardNo;
    private CardPayPresenter presenter;

    /**
     * Returned by isBackAllowed: true after onCreate and after each payment callback, false while
     * payByCard waits for a reply.
     */
    private boolean  closable;

    /**
     * Set before a payment request is sent and cleared only in payByCardCallback, so extra taps in
     * between do nothing.
     */
    private boolean paying = false;

    /**
     * Static bridge so TimeoutAction can reach the private finishWithResult and close with
     * RESULT_OK.
     */
    static void finishFromAction(PopPayCSWxCardActivity popPayCSWxCardActivity){
        popPayCSWxCardActivity.finishWithResult();
    }

    private void finishIfClosable(){
        // Cancel is ignored while a payment is pending, because closable is false then.
        if(isBackAllowed()){
            finish();
        }
    }

    private void releasePresenter(){
        // presenter stays null until createPresenter runs in onCreate.
        if(presenter  != null){
            presenter.onDestroy();
        }
    }
    /***************
     * 启动子窗体
     ***************/
    public static void actionStartForResult ( final Context context, final String cardNo, final int requestCode ){
        // The context is cast to Activity, so it must be one; the result reaches that activity's
        // onActivityResult under requestCode.
        Intent intent = new Intent(context, PopPayCSWxCardActivity.class );
        /**输入参数状态**/
        intent.putExtra("cardNo",cardNo);

        //启动窗体
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    /*************
     * 获取状态
     *************/

    //获取卡号状态
    private void readCardNo () {
        Intent intent = this.getIntent();
        // Must run before showCardNo in onCreate, which displays this value.
        this.cardNo = intent.getStringExtra("cardNo");
    }


    /**********
     * 创建操作接口类
     **********/

    private void createPresenter() {
        // Created only once, so a second call keeps the existing presenter; the activity is passed
        // as the CardPayView, so payment replies come back to the callbacks below.
        if (this.presenter == null) {
            this.presenter = new presenter.CardPayPresenter(this, this);
        }
    }

    /**************
     * 控件点击事件
     **************/
    //取消按钮事件
    private void onCancelClick(final View view) {
        // Closes without setting a result, and only when no payment is pending.
        finishIfClosable();
    }

    //确认按钮事件
    private void onPayClick(final View view) {
        /**提交支付数据**/
        payByCard();
    }

    //子窗体关闭事件
    private void onCloseClick(final View view){
        // Used only after a successful payment, when the confirm button has become a close button.
        this.finishWithResult();
    }

    /**
     * Called on success to put the dialog in its paid state: cancel is hidden, and the amount line
     * gets the paid-and-close label with postInfo in parentheses. Confirm is rewired to close the
     * dialog, and a 5-second countdown starts.
     */
    private void startPayCountdown(String postInfo){
        /**隐藏取消按钮**/
        this.cancelButton.setVisibility(View.INVISIBLE);
        /**显示卡号信息**/
        showCardNo();

        // postInfo is the errorMsg from payByCardCallback, so the label reads, for example,
        // label(text from the reply).
        this.amountText.setText(String.format(Locale.CHINA,"%s(%s)",
                getString(R.string.txt2_paid_and_close),postInfo));

        /**修改确认按钮事件**/
        this.confirmButton.setOnClickListener(view -> onCloseClick(view));
        /**启动自动关闭事件**/
        startCountdown(5,new CountdownTextUpdater(this),new TimeoutAction(this));
    }

    /********************************
     * 支付控制方法
     ********************************/

    //卡支付
    private void payByCard(){
        // Checked before the paying flag, so a timed-out flow only shows a toast and leaves paying
        // and closable unchanged.
        if(PayFlowManager.getDefaultManager().isPayTimeout(getAppConfig())){
            showLongToast(R.string.txt_pay_timeout);
            return;
        }

        // Duplicate taps return here until payByCardCallback resets the flag.
        if(this.paying){
            return;
        }else{
            this.paying = true;
        }
        /**获取待支付价格**/
        double amount =
                PayFlowManager.getDefaultManager().getNotPaidAmount();
        // A new trade number is made for each attempt. The amount is sent as text by string
        // concatenation, so 12.5 is sent as "12.5".
        String tradeNo= PayUtil.genTradeNo();
        // Blocks the cancel button until the callback arrives; showLoading is matched by
        // hideLoading there.
        this.closable = false;
        this.showLoading();
        /**提交支付**/


        presenter.payByCard(
                application.getDatabase(),
                getAppConfig().DogNo,
                this.retainState,
                this.cardNo,
                amount+"",
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getMbDiscAmt(),
                tradeNo,
                "fwyzl",
                application.getLoginUser().getAccount(),
                PayFlowManager.getDefaultManager().getOrCreateOrderPayContext().getUsedPaymentInfo().getPosFlowNo(),
                application.getStoreInfo().getAppSerialId(),
                0);
    }


    /***************************
     * 界面提示方法
     ***************************/
    private void setResultOk(){
        Intent returnIntent = new Intent();
        // The result carries no extras; the caller learns only that the dialog ended with
        // RESULT_OK.
        setResult(RESULT_OK, returnIntent);
    }

    //显示卡号信息
    private void showCardNo(){
        // Called in onCreate and again in startPayCountdown, so the card number is shown in the
        // paid state too.
        this.cardNoText.setText( StringUtils.splitStringWith(this.cardNo, 4, ' ', true));
    }
    //关闭Activity
    private void finishWithResult() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResultOk();
        finish();
    }


    /******************************
     * Activity 重写方法
     ******************************/

    @Override
    protected boolean isBackAllowed() {
        // Also decides whether the cancel button may close the dialog; see closable.
        return this.closable;
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        /**
         * 加载XML
         */
        setContentView(R.layout.instapay_wxreadcard_receipt_view );
        /**必须读取的状态**/
        readCardNo();

        /**读取操作的控件**/
        cardNoText = (TextView)findViewById(R.id.txtCardNoNo);
        // The same txtYesBtn view is looked up again below to attach the pay listener.
        confirmButton = findViewById(R.id.txtYesBtn);
        amountText =  findViewById(R.id.productAmtText);
        cancelButton = findViewById(R.id.btnClose);
        // This should-pay line is replaced by the paid-and-close text once payment succeeds.
        this.amountText.setText(String.format(Locale.getDefault(), "%s: %s",
                getString(R.string.txt_should_paid), PayFlowManager.getDefaultManager().getNotPaidAmountString()));
        /**修改控件的事件**/
        this.cancelButton.setOnClickListener(view -> onCancelClick(view));
        ((Button)findViewById(R.id.txtYesBtn))
                .setOnClickListener(view -> onPayClick(view));

        /**隐藏键盘**/
        this.hideKeyboard();
        /**显示卡号信息**/
        showCardNo();
        /**创建卡支付操作类**/
        createPresenter();
        // closable starts false and becomes true only here, at the end of setup.
        this.closable = true;
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Lets the presenter release its own resources when the dialog goes away.
        releasePresenter();
    }


    @Override
    public void searchCardInfoCallback(boolean success, String errorMsg, List<FwyzlSearchCardInfo> cardInfoList) {

    }

    /**
     * State is reset before branching, so a failed attempt can be retried or cancelled. Success
     * needs the card (SaaS) or the trade reply (cloud card), and errorMsg is then shown in the paid
     * line.
     */
    @Override
    public void payByCardCallback(boolean success, String errorMsg, FwyzlPosMbCard card, String cardNo,
                                  YccyPayResponse response, int status, String mbFlowCode) {
        this.hideLoading();
        this.closable = true;
        this.paying = false;

        // Success also needs a card or a reply, so success with both card and response null still
        // falls through to the failure toast.
        if(success && (card != null || response != null)){
            // startPayCountdown changes views, so it is posted with runOnUiThread, which runs it
            // at once if already on the UI thread.
            runOnUiThread(()->startPayCountdown(errorMsg));
            return;
        }
        // After a failure the buttons stay in pay mode, so the user can press confirm again or
        // cancel.
        this.showLongOrShortToast(String.format(Locale.CHINA, "%s(%s)",
                getString(R.string.txt2_paid_and_failed), errorMsg));
    }


    @Override
    public void payByCardEndCallback(boolean success, String errMsg, FwyzlPosMbCard fwyzlPosMbCard) {

    }

    @Override
    public void doCardSAndSubmitOrderPackFailed(String errMsg, String orderNo, int status) {

    }

    @Override
    public void doCardSAndSubmitOrderPackSuccess(FwyzlPosMbCard fwyzlPosMbCard, int status) {

    }

    @Override
    public void refundByCardCallback(boolean success, String errMsg, int status) {

    }

    @Override
    public void getCardInfoFailed(String errMsg, int status) {

    }

    @Override
    public void getCardInfoSuccess(FwyzlPosMbCard fwyzlPosMbCard, int status) {

    }
}
