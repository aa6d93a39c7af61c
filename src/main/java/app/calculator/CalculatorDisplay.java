/*
 * Keeps a keypad-entered amount as one-character slots: nine integer slots, one slot for the point
 * and two fraction slots, plus a sign flag. Each keypad event (digit or dot, backspace, sign
 * switch, clear) changes those slots and then pushes the formatted text to the AmountListener
 * through onResultChanged. getRealTotalVal and getRealTotalRaw read the same slots on demand, so
 * their results always match what is currently displayed.
 */
package app.calculator;

import app.keypad.AmountListener;

import java.math.BigDecimal;

import app.util2.StringUtils;

import app.keypad.AmountKeypadView;

import static app.util2.StringUtils.isNullOrTrimEmpty;

public class CalculatorDisplay implements AmountKeypadView {

    private AmountListener listener;

    public CalculatorDisplay(AmountListener listener) {
        this.listener = listener;
    }

    // ============================= 业务方法 ============================

    private String[] integerDigits = new String[9];
    /**
     * Holds "." or null and is set and cleared together with decimalEntered; whether it is present
     * decides if buildTotalString pads the fraction with zeros.
     */
    private String[] decimalMarker = new String[1];
    /**
     * Fraction slots are filled left to right only after a point is entered, so at most two
     * decimals are ever kept.
     */
    private String[] fractionDigits = new String[2];
    private boolean decimalEntered = false;
    private boolean negative = false;

    /**
     * The " - " prefix is added only when there are digits, so a negative sign with nothing typed
     * shows an empty string.
     */
    private String formatDisplay() {
        String numberString = buildNumberString();

        if (negative && !isNullOrTrimEmpty(numberString)) {
            return " - " + numberString;
        } else {
            return numberString;
        }
    }

    /**
     * When a point exists the digits are returned as typed; otherwise ".00" is appended, e.g.
     * slots 1,2 with no point give "12.00", while 1,2,.,3 give "12.3".
     */
    private String buildTotalString() {
        StringBuilder sbValue = new StringBuilder(12);

        // 先写入整数部分
        for (int i = 0; i < integerDigits.length; i++) {
            if (!isNullOrTrimEmpty(integerDigits[i])) {
                sbValue.append(integerDigits[i]);
            }
        }

        // 如果存在小数部分，先写入小数点。然后写入小数部分
        if (!isNullOrTrimEmpty(decimalMarker[0])) {
            sbValue.append(decimalMarker[0]);
            for (int j = 0; j < fractionDigits.length; j++) {
                if (!isNullOrTrimEmpty(fractionDigits[j])) {
                    sbValue.append(fractionDigits[j]);
                }
            }
        } else {
            // 如果无小数部分，只写入小数点
            sbValue.append(".");
            // 把小数部分填充为0
            for (int k = 0; k < fractionDigits.length; k++) {
                sbValue.append("0");
            }
        }

        return sbValue.toString();
    }

    /**
     * Returns the number exactly as typed, e.g. "0." after a lone dot press; the fraction loop
     * needs no guard because fraction slots only fill after a point.
     */
    private String buildNumberString() {
        StringBuilder sbValue = new StringBuilder(12);

        // 先写入整数部分
        for (int i = 0; i < integerDigits.length; i++) {
            if (!isNullOrTrimEmpty(integerDigits[i])) {
                sbValue.append(integerDigits[i]);
            }
        }

        // 如果存在小数点，先写入小数点。然后写入小数部分
        if (!isNullOrTrimEmpty(decimalMarker[0])) {
            sbValue.append(decimalMarker[0]);
        }
        for (int j = 0; j < fractionDigits.length; j++) {
            if (!isNullOrTrimEmpty(fractionDigits[j])) {
                sbValue.append(fractionDigits[j]);
            }
        }

        return sbValue.toString();
    }

    // =========================== FacadeMethod ==========================

    @Override
    public boolean isEmpty() {
        // Only digit slots count here, never the point alone, but pressing "." also writes "0"
        // into the first integer slot, so "0." is not empty.
        boolean isEmpty = true;

        // 检测整数部分是否存在数字
        for (int i = 0; i < integerDigits.length; i++) {
            if (!isNullOrTrimEmpty(integerDigits[i])) {
                isEmpty = false;
            }
        }

        // 如果整数部分为空，则检测小数部分是否存在数字
        if (isEmpty) {
            for (int j = 0; j < fractionDigits.length; j++) {
                if (!isNullOrTrimEmpty(fractionDigits[j])) {
                    isEmpty = false;
                }
            }
        }

        return isEmpty;
    }

    @Override
    public double getRealTotalVal() {
        // Parses the as-typed string, e.g. "12.3" becomes 12.30 at scale 2; with at most two
        // fraction digits, setScale never has to drop digits, and the sign is applied afterwards
        // because the string never carries it.
        BigDecimal bd = new BigDecimal(StringUtils.notNullString(buildNumberString(), "0"));
        // 设置小数位数，使用银行家舍入（四舍六入五成双）的方式
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        double result = bd.doubleValue();
        // 处理负数的情况
        if (negative) {
            result = -1 * result;
        }
        return result;
    }

    @Override
    public String getRealTotalRaw() {
        // The prefix here is "-" without spaces, unlike the display; e.g. negative with a single
        // slot 5 and no point gives "-5.00".
        if (negative) {
            return "-" + buildTotalString();
        } else {
            return buildTotalString();
        }
    }

    // ============================= Listener ===========================

    @Override
    public void onNumberOrDotClick(String number) {
        if (isNullOrTrimEmpty(number)) {
            return;
        }

        // 如果点击的是小数点
        if (".".equals(number)) {
            // 如果已经存在小数点，则直接返回
            if (decimalEntered) {
                return;
            }

            // 否则，设置标识位和显示
            decimalEntered = true;
            decimalMarker[0] = number;

            // 如果整数部分为空，则填充0
            if (isNullOrTrimEmpty(integerDigits[0])) {
                // Typing "." first gives "0.": the empty first integer slot is filled with "0", so
                // the text never starts with a point.
                integerDigits[0] = "0";
            }

            listener.onResultChanged(formatDisplay());
        }
        // 如果点击的是0，而且之前没有记录小数点，而且整数部分为空，则直接填充到整数部分的第0位
        else if ("0".equals(number) && !decimalEntered && isNullOrTrimEmpty(integerDigits[0])) {
            // A leading 0 always starts a decimal: the point is added at once, so pressing "0"
            // then "5" shows "0.5", never "05".
            integerDigits[0] = number;
            decimalMarker[0] = ".";// 同时自动补上小数点
            decimalEntered = true;
            listener.onResultChanged(formatDisplay());
        }
        // 否则，点击的是正常数字
        else {
            //如果需要填充小数部分
            if (decimalEntered) {
                // 则直接填充到小数部分
                for (int i = 0; i < fractionDigits.length; i++) {
                    // Fills the first empty fraction slot; when both are taken, the digit is
                    // dropped but the display is still refreshed.
                    if (isNullOrTrimEmpty(fractionDigits[i])) {
                        fractionDigits[i] = number;
                        listener.onResultChanged(formatDisplay());
                        return;
                    }
                }
                // 小数部分已填满，仅刷新显示
                listener.onResultChanged(formatDisplay());
            } else {
                // 如果填充到整数部分，则判断最高位是否已经是0。如果是0，则清零。
                if ("0".equals(integerDigits[0])) {
                    // A lone leading "0" returns when backspace removes the point of "0."; the
                    // next digit replaces it, so "0" then "7" shows "7".
                    integerDigits[0] = null;
                }

                // 然后填充到整数部分
                for (int i = 0; i < integerDigits.length; i++) {
                    // Backspace clears from the right, so the filled integer slots stay contiguous
                    // from index 0 and the first empty slot is always the next position.
                    if (isNullOrTrimEmpty(integerDigits[i])) {
                        integerDigits[i] = number;
                        listener.onResultChanged(formatDisplay());
                        return;
                    }
                }
                // 如果最后没有提前返回出来，说明此时已经超过总长度
                listener.onOutOfRange();
                listener.onResultChanged(formatDisplay());
            }
        }
    }

    // 按左移回删除键
    @Override
    public void onBackspacingClick() {
        // Removes one unit from the right: the last fraction digit, else the point, else the last
        // integer digit; e.g. "0." becomes "0". When nothing is typed, no refresh is sent.
        boolean needUpdateUs = false;

        // 先检测小数部分是否存在数字
        for (int i = fractionDigits.length - 1; i >= 0; i--) {
            if (!isNullOrTrimEmpty(fractionDigits[i])) {
                // 如果存在，则删除该数字，并退出本次检测
                fractionDigits[i] = null;
                needUpdateUs = true;
                break;
            }
        }

        // 如果未检测到小数部分的数字
        if (!needUpdateUs) {
            // 如果最后记录了小数点
            if (decimalEntered) {
                // 则去除小数点
                decimalMarker[0] = null;
                decimalEntered = false;
                needUpdateUs = true;
            }
        }

        if (!needUpdateUs) {
            // 如果小数点也没记录，则检测整数部分
            for (int j = integerDigits.length - 1; j >= 0; j--) {
                if (!isNullOrTrimEmpty(integerDigits[j])) {
                    integerDigits[j] = null;
                    needUpdateUs = true;
                    break;
                }
            }
        }

        if (needUpdateUs) {
            listener.onResultChanged(formatDisplay());
        }
    }

    @Override
    public void onNegativeSwitch() {
        // The flag is flipped before the call, so the listener receives the sign as it is after
        // the switch.
        listener.negativeChanged(negative = !negative);
        listener.onResultChanged(formatDisplay());
    }

    // 清空按钮
    @Override
    public void onClearAllClick() {
        integerDigits = new String[9];
        decimalMarker = new String[1];
        fractionDigits = new String[2];
        decimalEntered = false;
        listener.onResultChanged(formatDisplay());
    }

    @Override
    public void onDestroy() {

    }
}
