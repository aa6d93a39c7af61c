/*
 * Sets the card payment dialog's confirm button text to the OK label followed by the seconds value
 * in parentheses, for example label(5) for 5.
 */
package com.telvebex.fwyzl.activity.pay;

import java.util.Locale;

import com.telvebex.fwyzl.R;

import telvebex.model.system.IAction;

class CountdownTextUpdater implements IAction.With1<Integer> {

    /**
     * Kept so each call can reach the activity's package-private confirmButton field directly.
     */
    final PopPayCSWxCardActivity activity;

    CountdownTextUpdater(final PopPayCSWxCardActivity activity){
        this.activity = activity;
    }

    @Override
    public void doAction(Integer seconds) {
        /**修改确认按钮文字**/
        activity.confirmButton.setText(String.format(Locale.getDefault(),"%s(%d)",
                activity.getString(R.string.txt_ok),seconds));
    }
}
