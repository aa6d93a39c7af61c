package app.keypad;

public interface AmountListener {
    /**
     * callback when result changed, provide result string
     *
     * @param value result string
     */
    void onResultChanged(String value);

    /**
     * callback when result out of min-max range
     */
    void onOutOfRange();

    /**
     * callback when negative value changed
     *
     * @param isNegative is value negative or not
     */
    void negativeChanged(boolean isNegative);
}
