/*
 * Delayed second step of DialogLayoutListener: makes the view visible, requests layout so the new
 * size applies, and hides the keyboard again when asked.
 */
package com.telvebex.fwyzl.activity.share;

import android.view.View;

import telvebex.model.system.Action;

class ShowViewAction extends Action {
    final DialogLayoutListener listener;

    ShowViewAction(DialogLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void doAction() {
        listener.view.setVisibility(View.VISIBLE);
        listener.view.requestLayout();
        if (listener.hideKeyboard) {
            listener.activity.hideKeyboard();
        }
    }
}
