/*
 * Requests the payment list of a shop, optionally showing a loading indicator.
 */
package app.pos.mvp;

import app.version.BasePresenter;

public interface PaymentView extends BasePresenter {
    void getPaymentList(boolean isLoading, String shopNo);

    @Override
    void onDestroy();
}
