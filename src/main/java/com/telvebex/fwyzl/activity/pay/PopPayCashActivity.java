/*
 * Collects a cash amount from an on-screen keypad, shows the change due against PayFlowManager's
 * unpaid amount, and returns both to the activity that started it. Each key goes through
 * appendKey, which turns a first 0, 00 or dot into "0.", allows one decimal point with at most two
 * decimals and refuses values outside plus or minus 100000000. Accepted values are committed
 * through setCashText, which always recomputes the change in updateChange. Submitting needs
 * non-empty, in-range text and then sets RESULT_OK with cashAmt, changeAmt and shouldPay as string
 * extras, which the static getters read back. onCreate must set cashText, changeText and shouldPay
 * before the first key press.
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

/****************
 * 现金支付窗体
 ****************/
public class PopPayCashActivity
    extends BaseDialogActivity {

    //关闭按钮
    private Button confirmButton;
    //现金文字
    private TextView cashText;
    //未付金额文字
    private TextView notPaidText;
    //找零文字
    private TextView changeText;
    //找零金额
    private String changeAmt;
    //应付价格
    private double shouldPay;

    // 最大支持价格
    private final double maxAmount = 100000000D;
    // 最小支持价格
    private final double minAmount = -100000000D;

    // 删除最后一个字符
    private void onBackspaceClick(final View view) {
        // Backspace; see deleteLastChar for how a lone leading zero is handled.
        deleteLastChar();
    }

    //现金清除按钮事件
    private void onClearClick(final View view) {
        clearCash();
    }

    //现金提交按钮事件
    private void onSubmitClick(final View view) {
        submitCash();
    }

    /***********************
     * 数字键盘点击事件-
     ***********************/
    private void onKeyTagOneClick ( View view ){
        // The value appended is the button's tag string from the layout, so the handler's name
        // does not decide which digit is typed.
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

    //子窗体关闭事件
    private void onCloseClick(final View view){
        // Closes without setResult, so the caller gets the default RESULT_CANCELED and no amounts.
        this.finish();
    }


    /******************************
     * 操作处理方法
     ******************************/

    //提现金按钮按下事件
    private void submitCash() {
        //是否存在有效支付数据
        if(StringUtils.isNullOrTrimEmpty(getCashText())){
            // Nothing typed yet: a message is shown and the dialog stays open.
            this.showToastOrMsgBox(R.string.txt_pos_pay_input_cash);
            return;
        }
        //判断是否超出允许的范围
        if (!isCashInRange()) {
            // Text that parseToDouble cannot read gives the -200000000 fallback in getCashValue,
            // which is below minAmount, so it is refused here.
            this.showToastOrMsgBox(R.string.txt_invalid_amount);
            return;
        }
        // Cash below the amount due is also accepted here; changeAmt is then null, and
        // getChangeAmt turns the missing extra into a non-null string.
        confirm();
    }

    private void setCashText(final String cash) {
        // Every change to the cash text goes through here, so the change line and changeAmt stay
        // in step with it.
        this.cashText.setText(cash);
        updateChange();
    }

    private void buildResult() {
        // All three values are sent as strings. shouldPay uses string concatenation, so 38.5
        // becomes "38.5", while changeAmt keeps updateChange's two-decimal form.
        Intent intent = new Intent();
        // 实收金额
        intent.putExtra("cashAmt", this.cashText.getText().toString());
        // 找零金额
        intent.putExtra("changeAmt", this.changeAmt);
        // 应收金额
        intent.putExtra("shouldPay", "" + this.shouldPay);
        setResult(RESULT_OK, intent);
    }


    /*********************
     * 启动子窗体
     **********************/
    public static void actionStartForResult(Context context, int requestCode){
        // The context is cast to Activity, so it must be one; the amounts reach its
        // onActivityResult under requestCode.
        Intent intent = new Intent(context, PopPayCashActivity.class );
        //启动窗体
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    private void confirm() {
        // The result is set before finish so the caller receives RESULT_OK with the extras.
        buildResult();
        finish();
    }

    public static String getCashAmt(final Intent intent) {
        // notNullString keeps callers from getting null when an extra is missing, as with
        // changeAmt after underpayment.
        return StringUtils.notNullString(intent.getStringExtra("cashAmt"));
    }

    public static String getChangeAmt(final Intent intent) {
        return StringUtils.notNullString(intent.getStringExtra("changeAmt"));
    }

    public static String getShouldPay(final Intent intent) {
        return StringUtils.notNullString(intent.getStringExtra("shouldPay"));
    }

    /*************************
     * 处理支付数据方法
     *************************/
    // 删除最后一个字符
    private void deleteLastChar() {
        // Nothing to delete on empty text.
        if (StringUtils.isNullOrTrimEmpty(getCashText())) {
            return;
        }
        String txt = getCashText().substring(0, getCashText().length() - 1);
        // A remaining lone "0" is cleared too: "0." becomes "0" and then empty, so the next key
        // goes through appendKey's empty-text branch again.
        setCashText("0".equals(txt) ? StringUtils.emptyString() : txt);
    }

    //清除现金支付数据
    private void clearCash() {
        setCashText(StringUtils.emptyString());
    }

    // 更新找零金额
    private void updateChange() {
        // Empty text also empties the change line; changeAmt keeps its previous value.
        if (StringUtils.isNullOrTrimEmpty(getCashText())) {
            this.changeText.setText(StringUtils.emptyString());
            return;
        }
        //判断数据范围
        if (!isCashInRange()) {
            // Out of range: only a message is shown, and the old change text and changeAmt stay as
            // they were.
            this.showToastOrMsgBox(R.string.txt_invalid_amount);
            return;
        }
        // 找零=实收-应收
        double change = NumberUtils.minusNumbers(getCashValue(),
                this.shouldPay).doubleValue();
        // Worked case: shouldPay 38.5 and cash 50 give change 11.5, shown as "11.50"; cash 20
        // gives -18.5, which takes the not-enough branch.
        String changeTxt = String.format(Locale.CHINA,"%.2f",change);
        // 小于0
        if (change < 0d) {
            this.changeText.setText(getString(R.string.txt_not_enough));
            // No change is owed, so buildResult sends a null changeAmt.
            this.changeAmt = null;
        } else {
            this.changeText.setText(changeTxt);
            // Read back from the view, so changeAmt equals the two-decimal changeTxt.
            this.changeAmt = this.changeText.getText().toString();
        }
    }

    //获取现金支付的数据
    private String getCashText() {
        return this.cashText.getText().toString();
    }

    //获取现金支付数
    private double getCashValue() {
        // The fallback lies below minAmount, so unreadable text always fails isCashInRange.
        return StringUtils.parseToDouble(getCashText(), -200000000D);
    }

    //判断是否存在小数点
    private boolean hasDecimalPoint() {
        if(StringUtils.isNullOrTrimEmpty(getCashText())){
            return false;
        }
        // Lets appendKey refuse a second dot and start trimming decimals.
        return getCashText().contains(".");
    }

    private void readIntent(){
        Intent intent = this.getIntent();
    }

    /**************************
     * 键盘处理方法
     **************************/
    //截断多余的小数位
    private String truncateDecimals(final String value, final int decimals) {
        // Worked case: "12.345" with decimals 2 has the dot at 2 and 3 digits after it, so 1
        // character is cut, giving "12.34"; "12.3" and "12" come back unchanged.
        int position = value.indexOf(".");
        if (position == -1) {
            return value;
        }
        int digits = value.length() - position - 1;
        if (digits > decimals) {
            return value.substring(0,value.length()-(digits-decimals));
        }
        return value;
    }

    //绑定键盘事件
    private void bindKeypad(){
        // cashText is bound here, so bindKeypad must run before anything reads or writes the cash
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
        final PopPayCashActivity activity = this;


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
        // Clear button; empties the cash text and the change line through setCashText.
        buttonKey14.setOnClickListener(view -> activity.onClearClick(view));
        //提交支付信息
        buttonKey15.setOnClickListener(view -> activity.onSubmitClick(view));
    }

    //添加按键值
    private void appendKey(final String inputKey) {
        // Keys with an empty or blank value are ignored.
        if (StringUtils.isNullOrTrimEmpty(inputKey)) {
            return;
        }
        String tmp = getCashText() + inputKey;
        // On empty text, ".", "00" and "0" all start the value as "0.", so typing 0 then 5 gives
        // "0.5". Any other key, such as "7", is used as typed.
        if (StringUtils.isNullOrTrimEmpty(getCashText())) {
            if (".".equals(inputKey)) {
                setCashText("0.");
            } else if ("00".equals(inputKey)) {
                this.setCashText("0.");
            } else if ("0".equals(inputKey)) {
                this.setCashText("0.");
            }
            else {
                setCashText(tmp);
            }
            return;
        }

        // With a dot already present, a second dot is ignored and extra decimals are cut: "3.45"
        // plus "6" gives "3.456", trimmed back to "3.45", and "3.4" plus "00" gives "3.40".
        if (hasDecimalPoint()) {
            if (".".equals(inputKey)) {
                return;
            }
            tmp = truncateDecimals(tmp, 2);
        }
        // The new value is checked before it is shown: "10000000" plus "0" gives 100000000, which
        // is allowed, but one more "0" is refused with a message.
        if (!isValueInRange(tmp)){
            showToastOrMsgBox(R.string.txt_invalid_amount);
            return;
        }
        setCashText(tmp);
    }

    //判断实收数是否超出允许的范围
    private boolean isCashInRange(){
        // Both limits are inclusive, so exactly plus or minus 100000000 counts as in range.
        double cash = getCashValue();
        if(cash < this.minAmount){
            return false;
        }
        return !(cash > this.maxAmount);
    }

    //判断输入的数据是否超出允许的范围
    private boolean isValueInRange(final String value) {
        // The -100000010 fallback is below minAmount, so an unreadable candidate is refused.
        double curAmount = StringUtils.parseToDouble(value, -100000010D);
        if (curAmount < this.minAmount) {
            return false;
        }
        return !(curAmount > this.maxAmount);
    }

    /*********************************
     * 键盘按钮点击事件
     ********************************/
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
        this.appendKey(".");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: bindKeypad binds cashText, then changeText and shouldPay are read
        // below, and updateChange needs both once the first key is pressed.
        setContentView(R.layout.instapos_cash_view);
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
        this.confirmButton.setOnClickListener(view -> onCloseClick(view));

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
