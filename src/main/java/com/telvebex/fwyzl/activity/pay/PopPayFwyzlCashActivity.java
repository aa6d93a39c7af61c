/*
 * Collects a cash amount from an on-screen keypad for a cash payment that may cover only part of
 * PayFlowManager's unpaid amount, and returns it to the activity that started it. Each key goes
 * through appendKey, which turns a first 0, 00 or dot into "0.", allows one decimal point with at
 * most two decimals and refuses values outside plus or minus 100000000. Accepted values are
 * committed through setCashText, which always recomputes the change line. Submitting needs
 * non-empty, in-range cash that is not above the amount due, then sets RESULT_OK with cashAmt,
 * changeAmt and shouldPay string extras; only cashAmt has a static getter here. onCreate must set
 * cashText, changeText and shouldPay before any key press.
 */
package com.telvebex.fwyzl.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.pay.PayFlowManager;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import java.util.Locale;

import app.util2.NumberUtils;
import app.util2.StringUtils;

public class PopPayFwyzlCashActivity
    extends BaseDialogActivity {

    /**
     * UI控件
     */
    // 现金文字
    private TextView cashText;
    // 未付款金额
    private TextView notPaidText;
    // 应付金额
    private double shouldPay;
    // 找零文字
    private TextView changeText;
    // 找零金额
    private String changeAmt;
    // 关闭按钮
    private Button confirmButton;

    private final double maxAmount = 100000000D;

    private final double minAmount = -100000000D;

    // 删除最后一个字符
    private void onBackspaceClick ( View view ) {
        // Backspace; see deleteLastChar for the leading-zero case.
        deleteLastChar();
    }

    // 清除现金输入
    private void onClearClick ( View view ) {
        clearCash();
    }

    // 提交支付信息
    private void onSubmitClick ( View view ) {
        submitCash();
    }

    // 键盘点击事件
    private void onKeyTagOneClick ( View view ){
        // The digit typed comes from the button's layout tag, not from the handler's name.
        appendKey(view.getTag().toString());
    }

    private void onKeyTagTwoClick ( View view ){
        appendKey(view.getTag().toString());
    }

    private void onKeyTagThreeClick ( View view ){
        appendKey(view.getTag().toString());
    }

    private void onKeyTagFourClick ( View view ){
        appendKey(view.getTag().toString());
    }

    private void onKeyTagFiveClick ( View view ){
        appendKey(view.getTag().toString());
    }

    private void onKeyTagSixClick ( View view ){
        appendKey(view.getTag().toString());
    }

    private void onKeyTagSevenClick ( View view ){
        appendKey(view.getTag().toString());
    }

    private void onKeyTagEightClick ( View view ){
        appendKey(view.getTag().toString());
    }

    //关闭窗体
    private void onCloseClick( View view ){
        // Closes without setResult, so the caller gets the default RESULT_CANCELED.
        this.finish();
    }


    // 提交现金支付
    private void submitCash () {
        if (StringUtils.isNullOrTrimEmpty(this.getCashText())) {
            // Nothing typed: a message is shown and the dialog stays open.
            this.showToastOrMsgBox(R.string.txt_pos_pay_input_cash);
            return;
        }
        // 判断范围
        if (!isCashInRange()) {
            // Unreadable text falls back to -200000000 in getCashValue, which is below minAmount,
            // so it is refused here.
            this.showToastOrMsgBox(R.string.txt_invalid_amount);
            return;
        }
        // 只能少于或者等于应收金额
        if ( getCashValue() > shouldPay ) {
            // Worked case: with 80 due, 100 is refused with this message, while 50 or exactly 80
            // passes on to confirm.
            this.showToastOrMsgBox(R.string.txt_fwyzl_cash_patial);
            return;
        }
        // Since cash never exceeds the amount due here, changeAmt is "0.00" for an exact payment
        // and null for a partial one.
        confirm();
    }

    // 现金文字修改
    private void setCashText ( final String cash ) {
        // Every cash text change goes through here so the change line follows it.
        this.cashText.setText(cash);
        updateChange();
    }

    // 创建返回结果
    private void buildResult () {
        // shouldPay is sent through string concatenation, so 80.0 is sent as "80.0"; changeAmt may
        // be a null extra.
        Intent i = new Intent();
        // 实收金额
        i.putExtra("cashAmt", this.cashText.getText().toString());
        // 找零价格
        i.putExtra("changeAmt", this.changeAmt);
        // 应收金额
        i.putExtra("shouldPay", "" + this.shouldPay);
        setResult(RESULT_OK, i);
    }

    /***************************
     * 启动子窗体
     *******************************/
    public static void actionStartForResult ( final Context context, int requestCode ){
        // The context is cast to Activity, so it must be one; the result reaches its
        // onActivityResult under requestCode.
        final Intent intent = new Intent(context, PopPayFwyzlCashActivity.class );
        //启动窗体返回结果
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    /**********************************
     * 退出窗体处理方法
     **********************************/
    private void confirm () {
        // The result is set before finish so the caller receives RESULT_OK with the extras.
        buildResult();
        finish();
    }

    public static String getCashAmt ( final Intent intent ) {
        // notNullString keeps the caller from getting null when the extra is missing.
        return StringUtils.notNullString(intent.getStringExtra("cashAmt"));
    }

    // 删除最后一个字符
    private void deleteLastChar () {
        // Nothing to delete on empty text.
        if (StringUtils.isNullOrTrimEmpty(getCashText())) {
            return;
        }
        String txt = getCashText().substring(0, getCashText().length() - 1);
        // A remaining lone "0" is cleared too: "0." becomes "0" and then empty, so appendKey's
        // empty-text rules apply again.
        setCashText("0".equals(txt) ? StringUtils.emptyString() : txt);
    }

    // 清除现金输入
    private void clearCash () {
        setCashText(StringUtils.emptyString());
    }

    // 更新找零金额
    private void updateChange () {
        // Empty text also empties the change line; changeAmt keeps its previous value.
        if (StringUtils.isNullOrTrimEmpty(getCashText()) ) {
            this.changeText.setText(StringUtils.emptyString());
            return;
        }
        // 判断范围
        if (!isCashInRange()) {
            // Out of range: only a message; the old change text and changeAmt are left as they
            // were.
            this.showToastOrMsgBox(R.string.txt_invalid_amount);
            return;
        }
        // 找零 =实收-应付 - 为负数时不找零
        double change = NumberUtils.minusNumbers(getCashValue(),
                this.shouldPay).doubleValue();
        // Worked case: 80 due and 50 cash give -30, which takes the not-enough branch; 80 cash
        // gives 0 and shows "0.00".
        String changeTxt = String.format(Locale.CHINA,"%.2f",change);
        // 找零文字
        if ( change < 0 ) {
            this.changeText.setText(getString(R.string.txt_not_enough));
            // No change owed, so buildResult sends a null changeAmt.
            this.changeAmt = null;
        } else {
            this.changeText.setText(changeTxt);
            // Read back from the view, so changeAmt equals changeTxt.
            this.changeAmt = this.changeText.getText().toString();
        }
    }

    // 截除多余的小数位
    private String truncateDecimals(final String value, final int decimals) {
        // Worked case: "7.125" with decimals 2 has the dot at 1 and 3 digits after it, so 1
        // character is cut, giving "7.12"; values without a dot are returned as they are.
        int position = value.indexOf(".");
        if (position == -1) {
            return value;
        }
        // 小数位数
        int digits = value.length() - position - 1;
        if ( digits > decimals) {
            return value.substring(0, value.length()-(digits-decimals));
        }
        return value;
    }

    // 获取现金文本
    private String getCashText () {
        return this.cashText.getText().toString();
    }

    // 获取现金数值
    private double getCashValue () {
        // The fallback is below minAmount, so unreadable text always fails isCashInRange.
        return StringUtils.parseToDouble(getCashText(), -200000000D);
    }

    //判断当前现金是否存在小数点
    private boolean hasDecimalPoint() {
        if (StringUtils.isNullOrTrimEmpty(getCashText())) {
            return false;
        }
        // Lets appendKey refuse a second dot and start trimming decimals.
        return getCashText().contains(".");
    }

    private void readIntent(){
        Intent intent = this.getIntent();

    }



    //绑定键盘事件
    private void bindKeypad(){
        // cashText is bound here, so bindKeypad must run before any read or write of the cash
        // text.
        this.cashText = (TextView)findViewById(R.id.quantityText);

        Button buttonKey9 = (Button)findViewById(R.id.buttonKey9);
        Button buttonKey1 = (Button)findViewById(R.id.buttonKey1);
        Button buttonKey2 = (Button)findViewById(R.id.buttonKey2);
        Button buttonKey3 = (Button)findViewById(R.id.buttonKey3);
        Button buttonKey4 = (Button)findViewById(R.id.buttonKey4);
        Button buttonKey5 = (Button)findViewById(R.id.buttonKey5);
        Button buttonKey6 = (Button)findViewById(R.id.buttonKey6);
        Button buttonKey7 = (Button)findViewById(R.id.buttonKey7);
        Button buttonKey8 = (Button)findViewById(R.id.buttonKey8);
        Button buttonKey10 = (Button)findViewById(R.id.buttonKey10);
        Button buttonKey11 = (Button)findViewById(R.id.buttonKey11);
        Button buttonKey12 = (Button) findViewById(R.id.buttonKey12);
        //退格
        Button buttonKey13 = (Button) findViewById(R.id.buttonKey13);
        //清除
        Button buttonKey14 = (Button) findViewById(R.id.buttonKey14);

        //确认
        Button buttonKey15 = (Button) findViewById(R.id.buttonKey15);

        //当前Activity
        final PopPayFwyzlCashActivity activity = this;


        // Buttons are wired by id; digit keys send their tag, and buttonKey7 is the dot key, which
        // always sends ".".
        buttonKey9.setOnClickListener(view -> activity.onKeyTagNineClick(view));
        buttonKey1.setOnClickListener(view -> activity.onKeyTagOneClick(view));
        buttonKey2.setOnClickListener(view -> activity.onKeyTagTwoClick(view));
        buttonKey3.setOnClickListener(view -> activity.onKeyTagThreeClick(view));
        buttonKey4.setOnClickListener(view -> activity.onKeyTagFourClick(view));
        buttonKey5.setOnClickListener(view -> activity.onKeyTagFiveClick(view));
        buttonKey6.setOnClickListener(view -> activity.onKeyTagSixClick(view));
        buttonKey8.setOnClickListener(view -> activity.onKeyTagSevenClick(view));
        buttonKey10.setOnClickListener(view -> activity.onKeyTagEightClick(view));
        buttonKey11.setOnClickListener(view -> activity.onKeyTagTenClick(view));
        buttonKey12.setOnClickListener(view -> activity.onKeyTagElevenClick(view));
        //小数点按钮
        buttonKey7.setOnClickListener(view -> activity.onDotClick(view));
        //退格按钮
        buttonKey13.setOnClickListener(view -> activity.onBackspaceClick(view));
        // Clear button; empties the cash and the change line through setCashText.
        buttonKey14.setOnClickListener(view -> activity.onClearClick(view));
        //提交支付信息
        buttonKey15.setOnClickListener(view -> activity.onSubmitClick(view));
    }

    // 添加按键值
    private void appendKey(final String key) {
        // Keys with an empty or blank value are ignored.
        if (StringUtils.isNullOrTrimEmpty(key)) {
            return;
        }
        String tmp = getCashText() + key;
        /** 内容为空之后的处理 **/
        if (StringUtils.isNullOrTrimEmpty(getCashText())) {
            if (".".equals(key)) {
                this.setCashText("0.");
            }
            else if ("00".equals(key)) {
                this.setCashText("0.");
            }
            else if ("0".equals(key)) {
                this.setCashText("0.");
            }
            else {
                setCashText(tmp);
            }
            return;
        }
        // 有小数点之后的处理
        if ( hasDecimalPoint() ) {
            if (".".equals(key)) {
                return;
            }
            tmp = truncateDecimals(tmp, 2);
        }
        //不在范围内
        if (!isValueInRange(tmp)){
            this.showToastOrMsgBox(R.string.txt_invalid_amount);
            return;
        }
        this.setCashText(tmp);
    }

    // 判断是否在范围内
    private boolean isCashInRange () {
        // Both limits are inclusive, so exactly plus or minus 100000000 is in range.
        double cash = this.getCashValue();
        if (cash < this.minAmount) {
            return false;
        }
        return !(cash > this.maxAmount);
    }

    //判断当前值是否超出允许的范围
    private boolean isValueInRange(final String value) {
        // The -100000010 fallback is below minAmount, so an unreadable candidate is refused.
        double curAmount = StringUtils.parseToDouble(value, -100000010D);
        if (curAmount < this.minAmount) {
            return false;
        }
        return !(curAmount > this.maxAmount);
    }

    /**************
     * 键盘点击事件
     *****************/
    private void onKeyTagNineClick ( View view ){
        this.appendKey(view.getTag().toString());
    }

    private void onKeyTagTenClick ( View view ){
        this.appendKey(view.getTag().toString());
    }

    private void onKeyTagElevenClick ( View view ){
        this.appendKey(view.getTag().toString());
    }

    private void onDotClick(final View view){
        // Appends "." whatever the button's tag holds.
        appendKey(".");
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: bindKeypad binds cashText, and changeText and shouldPay are read
        // below, before any key press calls updateChange.
        setContentView(R.layout.instapos_cash_fwyzl_view);
        /**读取Intent**/
        readIntent();
        //绑定键盘事件
        bindKeypad();
        //应收价格
        TextView productAmount = (TextView)findViewById(R.id.productAmtText);
        //显示付款信息
        productAmount.setText(String.format(Locale.getDefault(), "%s: %s",
                getString(R.string.txt_should_paid), PayFlowManager.getDefaultManager().getNotPaidAmountString()));

        //关闭按钮
        this.confirmButton = (Button)findViewById(R.id.btnClose);
        this.confirmButton.setOnClickListener(view -> this.onCloseClick(view));

        // 未付款金额
        this.notPaidText = (TextView) findViewById(R.id.notPaidText);
        //找零金额
        this.changeText = (TextView) findViewById(R.id.quantityTextData);
        // 应收金额
        this.shouldPay = PayFlowManager.getDefaultManager().getNotPaidAmount();
        //显示待支付信息
        this.notPaidText.setText(
                PayFlowManager.getDefaultManager().getNotPaidAmountString());
        layoutDialog((ViewGroup)findViewById(R.id.dialogContentView),0.9f,0.8f,true);
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

}
