/*
 * Lets the user pick the cashier from the server's list and hands that cashier back to the caller.
 * actionStartForResult passes the caller's current cashierId. onCreate keeps that id and asks a
 * CashierPresenter for the list. The answer may arrive off the UI thread, so it is posted through
 * runOnUiThread to onCashiersLoaded, which stores the list, preselects the matching row and fills
 * the adapter. setSelectionResult maps the inherited selectedIndex back into that list and returns
 * the id, name and password, which the static getters read from the result Intent.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.pos.mvp.CashierCallback;
import app.pos.mvp.CashierView;
import app.taste.CashierPresenter;

/**
 * Picks the cashier who opens or edits a table from the server's list. The chosen cashier's id,
 * name and password go back to the caller.
 */
public class PopCashierChooseActivity extends PopListBaseActivity<PosCashier> implements CashierCallback {

    private CashierView presenter;
    /**
     * The list starts empty, so confirming before it loads fails the range check and sets no
     * result.
     */
    private List<PosCashier> cashiers = new ArrayList<>();
    private String cashierId;

    public static void actionStartForResult(Context context, String cashierId, int requestCode) {
        Intent intent = PopListBaseActivity.createIntent(context, context.getString(R.string.i5_choose_cashier), null, false, PopCashierChooseActivity.class);
        // The same "cashierId" key is used for the request and the result, and getCashierId reads
        // it.
        intent.putExtra("cashierId", cashierId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static String getCashierId(Intent data) {
        return data.getStringExtra("cashierId");
    }

    public static String getCashierName(Intent data) {
        return data.getStringExtra("cashierName");
    }

    public static String getCashierPass(Intent data) {
        return data.getStringExtra("cashierPass");
    }

    @Override
    protected Class getItemClass() {
        return PosCashier.class;
    }

    @Override
    protected List getDefaultData() {
        return Collections.emptyList();
    }

    @Override
    protected boolean useDefaultData() {
        // No built-in rows are used; every row comes from the server.
        return false;
    }

    @Override
    protected SpannableStringBuilder buildSpannableItem(PosCashier d) {
        return new SpannableStringBuilder(toDisplayString(d));
    }

    @Override
    protected String toDisplayString(PosCashier d) {
        // A cashier named "Front" with id "03" is shown as "Front(03)".
        return String.format(Locale.CHINA, "%s(%s)", d.CashierName, d.CashierId);
    }

    /**
     * With no cashier chosen the result stays cancelled, so the caller keeps its cashier.
     */
    @Override
    protected void setSelectionResult() {
        // The index is checked against cashiers, the list the adapter shows, so a stale index
        // cannot pick from a different list.
        if (selectedIndex < 0 || selectedIndex >= cashiers.size()) {
            return;
        }
        PosCashier cashier = cashiers.get(selectedIndex);
        Intent data = new Intent();
        data.putExtra("cashierId", cashier.CashierId);
        data.putExtra("cashierName", cashier.CashierName);
        data.putExtra("cashierPass", cashier.CashierPass);
        setResult(RESULT_OK, data);
    }

    private void onCashiersLoaded(List<PosCashier> list) {
        cashiers = list;
        // Confirming without a tap keeps the cashier the caller passed in.
        for (int i = 0; i < list.size(); i++) {
            // If several rows share the id, the last one is chosen. If none matches, selectedIndex
            // keeps its earlier value.
            if (list.get(i).CashierId.equals(cashierId)) {
                selectedIndex = i;
            }
        }
        updateAdapterData(list);
    }

    @Override
    public void getCashierListCallback(boolean success, String msg, List<PosCashier> list) {
        // On failure or a null list nothing happens, so the picker stays empty and msg is not
        // shown.
        if (success && list != null) {
            runOnUiThread(() -> onCashiersLoaded(list));
        }
    }

    @Override
    public void getCashierInfoCallback(boolean success, String msg, PosCashier posCashier) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cashierId = getIntent().getStringExtra("cashierId");
        presenter = new CashierPresenter(this, this);
        presenter.getCashierList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the activity is torn down.
        presenter.onDestroy();
    }
}
