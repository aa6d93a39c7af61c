/*
 * Requests the cashier list or one cashier's info by number, name and role; onDestroy releases the
 * presenter.
 */
package app.pos.mvp;

import app.version.BasePresenter;

public interface CashierView extends BasePresenter {
    void getCashierList();
    void getCashierInfo(boolean isLoading, String cashierNo, String cashierName, String roleNo);

    @Override
    void onDestroy();
}
