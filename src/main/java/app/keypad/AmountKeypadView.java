/*
 * Keypad contract for entering an amount: digit, dot, backspace, clear and sign toggle, plus
 * reading the total as text or as a number.
 */
package app.keypad;

import app.version.BasePresenter;

public interface AmountKeypadView extends BasePresenter {



    void onNegativeSwitch();
    void onClearAllClick();
    void onBackspacingClick();
    void onNumberOrDotClick(String keyValue);
    String getRealTotalRaw();
    double getRealTotalVal();
    boolean isEmpty();
    @Override
    void onDestroy();
}
