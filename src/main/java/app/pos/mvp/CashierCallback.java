/*
 * Receives cashier lookup results: showLoading and hideLoading bracket a request, and each
 * callback reports a success flag, a message and the cashiers found.
 */
package app.pos.mvp;

import com.telvebex.core.domain.PosCashier;

import java.util.List;

public interface CashierCallback {
    void showLoading();
    void hideLoading();
    void hideLoading(String message);
    void getCashierListCallback(boolean flag, String message, List<PosCashier> posCashiers);
    void getCashierInfoCallback(boolean flag, String message, PosCashier posCashier);
}
